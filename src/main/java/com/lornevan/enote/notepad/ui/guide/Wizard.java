/*
 * Runs the startup sequence of hint dialogs through static state shared by all callers.
 * startOnNecessary builds the guides that want to appear, then queues timed SHOW and DISMISS
 * messages for each on one Handler. close sets the closed flag, cancels pending shows and
 * dismisses every guide. Because the state is static, a second start replaces the lists of the
 * first without closing them.
 */
package com.lornevan.enote.notepad.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class Wizard {

	private static final String WIZARD = "wizard";

	private static final int SHOW = 0;

	private static final int DISMISS = 1;

	private static final long TIME_MARGIN = 4 * 1000;

	private static List<Guide> guides;

	/**
	 * new GuideHandler() binds to the Looper of the thread that calls startOnNecessary, so that
	 * thread must have one, such as the main thread.
	 */
	private static GuideHandler guideHandler;

	private static boolean closed;

	private static class GuideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages still in the queue after close, such as DISMISS, which close does not
			// remove, arrive here and are dropped.
			if(closed){
				return;
			}
			switch (msg.what) {
			case SHOW:
				Guide guide = (Guide) msg.obj;
				guide.show();
				break;
			case DISMISS:
				guide = (Guide) msg.obj;
				guide.dismiss();
				break;
			default:
			}
		}
	}

	public static void startOnNecessary(Context context) {
		closed = false;
		guides = load(context);
		if (guides.size() > 0) {
			guideHandler = new GuideHandler();
			start(guideHandler, guides);
		}
	}

	public static void close() {
		closed = true;
		if (guideHandler != null) {
			guideHandler.removeMessages(SHOW);
		}
		if (guides != null) {
			for (Guide guide : guides) {
				guide.dismiss();
			}
			guides = null;
		}
		guideHandler = null;
	}

	/**
	 * Calling updateNecessary here both filters the guides and spends one showing from each guide
	 * that passes.
	 */
	private static List<Guide> load(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(WIZARD, Context.MODE_PRIVATE);
		List<Guide> list = new LinkedList<Guide>();
		Guide[] guides = { new AudioMsgGuide(context, preferences) };
		for (Guide guide : guides) {
			if (guide.updateNecessary()) {
				list.add(guide);
			}
		}
		return list;
	}

	/**
	 * Guides play one after another: with the 4 s duration and 4 s margin, the first shows at 2 s
	 * and closes at 6 s, the second shows at 10 s and closes at 14 s.
	 */
	private static void start(Handler handler, List<Guide> guides) {
		long firstDelay = 2 * 1000;
		for (Guide guide : guides) {
			handler.sendMessageDelayed(handler.obtainMessage(SHOW, guide), firstDelay);
			long during = guide.getDuring();
			handler.sendMessageDelayed(handler.obtainMessage(DISMISS, guide), firstDelay + during);
			firstDelay += during + TIME_MARGIN;
		}
	}

}
