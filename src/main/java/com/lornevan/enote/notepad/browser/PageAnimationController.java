/*
 * Plays a one-off shrink of a blank page. A window-sized ImageView showing the shared paper bitmap
 * is laid over the activity's decor view, then moved and scaled into the target rectangle, and
 * removed when the animation ends. The animation flag is only stored and read back; startAnimation
 * neither reads nor sets it.
 */
package com.lornevan.enote.notepad.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;

/**
 * The browser's opening: the page the user left shrinks from the whole window into its
 * thumbnail. It runs once a browser is shown.
 */
public class PageAnimationController {
	private static final long DURATION = 300;
	private final Context context;
	private boolean animation;

	public PageAnimationController(Context context) {
		this.context = context;
	}

	public boolean isAnimation() {
		return animation;
	}

	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

	/** Shrinks the page from the window into toRect (screen coordinates). */
	public void startAnimation(Rect toRect) {
		// It needs an Activity for its window and a built DeviceInfo, because the scale factors
		// below divide by the window's width and height.
		if (!(context instanceof Activity) || DeviceInfo.windowWidth <= 0 || DeviceInfo.windowHeight <= 0) {
			return;
		}
		final ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		final ImageView page = new ImageView(context);
		page.setImageBitmap(GDef.getPaper());
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		decor.addView(page, new FrameLayout.LayoutParams(DeviceInfo.windowWidth, DeviceInfo.windowHeight));
		// The pivot is the top-left corner, so scaling keeps that corner at the animated x and y.
		// For example, a 1080x1920 window going into a 270x480 rect scales by 0.25 both ways.
		page.setPivotX(0);
		page.setPivotY(0);
		page.animate().x(toRect.left).y(toRect.top)
				.scaleX((float) toRect.width() / DeviceInfo.windowWidth)
				.scaleY((float) toRect.height() / DeviceInfo.windowHeight)
				.setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator a) {
						decor.removeView(page);
					}
				}).start();
	}
}
