/*
 * Resolves string, dimension and color resources, mostly through the application context held by
 * App. Each getter passes its numeric id through getId, which ignores the R2 type and the res name
 * and returns the id unchanged, so only the int argument selects the resource.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.util;

import android.content.Context;

import com.nj.wellsign.young.verticalScreen.hq.manager.App;

public class AppResource {
	
	/**
	 * Lists resource type names; toString yields the lowercase type string, such as "dimen".
	 */
	public static enum R2 {
		anim("anim"),
		animator("animator"),
		array("array"),
		attr("attr"),
		bool("bool"),
		color("color"),
		dimen("dimen"),
		drawable("drawable"),
		id("id"),
		layout("layout"),
		menu("menu"),
		raw("raw"),
		string("string"),
		style("style");

		private final String mType;

		R2(String type) {
	        mType = type;
	    }
		
	    @Override
	    public String toString() {
	        return mType;
	    }
	}
	
	public static int getId(R2 r2, String res, int id) {
		
		return id;
	}
	
	/**
	 * Uses the caller's context instead of the application context.
	 */
	public static String getString(Context context, String res, int id) {
		return context.getResources().getString(getId(R2.string, res, id));
	}
	
	public static String getString(String res, int id) {
		return App.instance().getApplicationContext().getString(getId(R2.string, res, id));
	}
	
	public static int getDimensionPixelSize(String res, int id) {
		return App.instance().getApplicationContext().getResources().getDimensionPixelSize(getId(R2.dimen, res, id));
	}
	
	public static float getDimension(String res, int id) {
		return App.instance().getApplicationContext().getResources().getDimension(getId(R2.dimen, res, id));
	}

	public static int getColor(String res, int id) {
		return App.instance().getApplicationContext().getResources().getColor(getId(R2.color, res, id));
	}
}
