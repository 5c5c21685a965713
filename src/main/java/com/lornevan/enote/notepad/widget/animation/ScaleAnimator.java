/*
 * Animates a bitmap between two screen rectangles by adding an ImageView to the activity's decor
 * view, then moving and resizing it each frame through its layout margins and size. makeScaleIn
 * only builds the view and a 300 ms animator. start puts the view on the window at the first
 * rectangle and runs it. The view stays there after the end until dismiss removes it, and only the
 * view from the latest makeScaleIn is kept.
 */
package com.lornevan.enote.notepad.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grows a picture from one rectangle to another over the activity's window.
 */
public class ScaleAnimator {
	private static final int DURATION = 300;
	private final Context context;
	private ImageView imageView;

	/**
	 * start casts this context to Activity, so it must be one.
	 */
	public ScaleAnimator(Context context) {
		this.context = context;
	}

	public AnimatorFactory.Animation makeScaleIn(Bitmap bitmap, final Rect from, final Rect to) {
		final List<AnimatorFactory.Listener> listeners = new ArrayList<AnimatorFactory.Listener>();
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame blends the two rectangles by f, which runs from 0 to 1; a left edge
				// going from 0 to 100 sits at 50 when f is 0.5, and the int casts drop fractions.
				float f = (Float) animation.getAnimatedValue();
				place((int) (from.left + (to.left - from.left) * f), (int) (from.top + (to.top - from.top) * f),
						(int) (from.width() + (to.width() - from.width()) * f),
						(int) (from.height() + (to.height() - from.height()) * f));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Listeners run in the order they were added.
				for (AnimatorFactory.Listener listener : listeners) {
					listener.onComplete();
				}
			}
		});
		return new AnimatorFactory.Animation() {
			@Override
			public void addListener(AnimatorFactory.Listener listener) {
				listeners.add(listener);
			}

			@Override
			public void start() {
				ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
				decor.addView(imageView, new FrameLayout.LayoutParams(from.width(), from.height()));
				place(from.left, from.top, from.width(), from.height());
				animator.start();
			}
		};
	}

	private void place(int x, int y, int w, int h) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
			flp.leftMargin = x;
			flp.topMargin = y;
			flp.width = w;
			flp.height = h;
			imageView.setLayoutParams(flp);
		}
	}

	/** Takes the picture off the window. */
	public void dismiss() {
		if (imageView != null && imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
	}
}
