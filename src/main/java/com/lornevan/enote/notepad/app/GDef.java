package com.lornevan.enote.notepad.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

/**
 * What the screens of the open book share: the book, its password, its paper and the actions a
 * caller handed in for the to-do button.
 */
public class GDef {
	private static Context appContext;
	private static File bookPath;
	private static String password;
	private static Bitmap paper;
	private static Intent dropAction;
	private static Intent clickAction;
	private static String buttonText;
	private static String todoText;

	/** Opens the book in that folder. */
	public static void init(Context context, File book) {
		appContext = context.getApplicationContext();
		bookPath = book;
		DeviceInfo.build(context);
	}

	public static Resources getResources() {
		return appContext.getResources();
	}

	public static File getBookPath() {
		return bookPath;
	}

	public static String getBookName() {
		return bookPath == null ? "" : bookPath.getName();
	}

	/** The book's path below the notes folder, e.g. "记事本/notes". */
	public static String getShowBookName() {
		if (bookPath == null) {
			return "";
		}
		String path = bookPath.getPath();
		if (path.startsWith(PathDef.MYDOC_STORAGE + "/")) {
			return path.substring(PathDef.MYDOC_STORAGE.length() + 1);
		}
		return path;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String pwd) {
		password = pwd;
	}

	/** The blank paper pages are drawn on, as large as the window. */
	public static Bitmap getPaper() {
		if (paper == null) {
			int w = Math.max(1, DeviceInfo.windowWidth);
			int h = Math.max(1, DeviceInfo.windowHeight);
			paper = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			paper.eraseColor(Color.rgb(0xfb, 0xf8, 0xef));
		}
		return paper;
	}

	public static Intent getDropAction() {
		return dropAction;
	}

	public static void setDropAction(Intent intent) {
		dropAction = intent;
	}

	public static Intent getClickAction() {
		return clickAction;
	}

	public static void setClickAction(Intent intent) {
		clickAction = intent;
	}

	public static void setButtonText(String text) {
		buttonText = text;
	}

	public static void setTodoText(String text) {
		todoText = text;
	}
}
