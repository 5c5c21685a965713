/*
 * Builds an alpha ObjectAnimator for one view that also sets the view's visibility. The target
 * visibility is always applied when the animation ends, whichever way it fades.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades a view in or out, leaving it with the given visibility.
 */
public class AudioViewObjectAnimator {
	private final View view;
	private final int visibility;

	public AudioViewObjectAnimator(View view, int visibility) {
		this.view = view;
		this.visibility = visibility;
	}

	public ObjectAnimator getAlphaAnimator(float from, float to, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// When fading in, the view is made visible at the start so the fade can be seen.
				// For GONE or INVISIBLE, the view keeps its current visibility until the end.
				if (visibility == View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(visibility);
			}
		});
		return animator;
	}
}
