package com.lornevan.enote.notepad.widget.animation;

/**
 * The animations of the page editor and the listener told when one ends.
 */
public class AnimatorFactory {

	public interface Listener {
		void onComplete();
	}

	public interface Animation {
		void addListener(Listener listener);

		void start();
	}
}
