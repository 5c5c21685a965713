/*
 * Acts as a hub that fans application events out to registered listeners. It implements each of
 * four listener interfaces itself and forwards every callback, in registration order, to the list
 * kept for that interface. A main-thread runnable, first posted in the constructor, checks once
 * per second and fires the idle callback whenever more than five seconds have passed since the
 * last triggerInteractTimer call. The memory and work-timer lists skip duplicate registrations,
 * while the lifecycle and read lists accept them.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.event;

import android.app.Activity;
import android.os.Bundle;

import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;

import java.util.ArrayList;
import java.util.List;

public class AppEventManager implements IMemoryEventListener, IWorkTimerEventListener, ILifecycleEventListener, IReadEventListener {
	private static final long IDLE_TIME_TO_HIDE_TOOLBAR = 5 * 1000; // 5 seconds
	
	/**
	 * Millisecond timestamp of the last interaction. It starts at 0, so until triggerInteractTimer
	 * is first called the elapsed time is huge and every tick reports idle.
	 */
	private long mIdleStartTime;
	
	/**
	 * Re-posts itself after each run, so it keeps ticking once per second for as long as the
	 * handler's looper lives. While the user stays idle, onIdleForALongTime fires on every tick,
	 * not just once: with the last touch at 0 ms, the ticks at 6000 and 7000 ms both fire.
	 */
	Runnable timeRunnable = new Runnable(){
		@Override
        public void run() {
			// The comparison is strict, so an elapsed time of exactly 5000 ms does not count as
			// idle.
			if((System.currentTimeMillis() - mIdleStartTime) > IDLE_TIME_TO_HIDE_TOOLBAR) {
				onIdleForALongTime();
			}
        	
        	App.instance().getThreadManager().getMainThreadHandler().postDelayed(timeRunnable, 1000);
        }
	};
	
	public AppEventManager() {
		// The first check runs one second after construction, so the App thread manager must
		// already exist when this manager is built.
		App.instance().getThreadManager().getMainThreadHandler().postDelayed(timeRunnable, 1000);
		
	}

	/**
	 * Call this on each user interaction to restart the idle window; the next tick measures from
	 * this timestamp.
	 */
	public void triggerInteractTimer() {
		mIdleStartTime = System.currentTimeMillis();
	}
	
	/**
	 * The listener lists are walked with for-each loops, so a listener that registers or
	 * unregisters from inside a callback causes a ConcurrentModificationException.
	 */
	private List<IMemoryEventListener> mMemoryListeners = new ArrayList<IMemoryEventListener>();
	private List<IWorkTimerEventListener> mWorkTimerListeners = new ArrayList<IWorkTimerEventListener>();
	
	/**
	 * Duplicate registrations are ignored, so each listener receives each memory event at most
	 * once.
	 */
	public void registerMemoryEventListener(IMemoryEventListener evtListener) {
		if(mMemoryListeners.contains(evtListener) == false) {
			mMemoryListeners.add(evtListener);
		}
	}
	
	public void unregisterMemoryEventListener(IMemoryEventListener evtListener) {
		if (mMemoryListeners.contains(evtListener)) {
			mMemoryListeners.remove(evtListener);
		}
	}
	
	/**
	 * Forwards in registration order; an exception thrown by one listener stops delivery to the
	 * listeners after it.
	 */
	@Override
	public void onLowMemory() {
		for(IMemoryEventListener evtListener : mMemoryListeners) {
			evtListener.onLowMemory();
		}
	}
	
	public void registerWorkTimerEventListener(IWorkTimerEventListener evtListener) {
		if(mWorkTimerListeners.contains(evtListener) == false) {
			mWorkTimerListeners.add(evtListener);
		}
	}
	
	public void unregisterWorkTimerEventListener(IWorkTimerEventListener evtListener) {
		if(mWorkTimerListeners.contains(evtListener)) {
			mWorkTimerListeners.remove(evtListener);
		}
	}
	
	@Override
	public void onIdleForALongTime() {
		for(IWorkTimerEventListener evtListener : mWorkTimerListeners) {
			evtListener.onIdleForALongTime();
		}
	}
	
	private ArrayList<ILifecycleEventListener> mLifecycleEventList = new ArrayList<ILifecycleEventListener>();
	/**
	 * Unlike the memory and timer lists, this one accepts duplicates. A listener added twice gets
	 * each lifecycle event twice, and one unregister call removes only one copy. Always returns
	 * true.
	 */
	public boolean registerLifecycleListener(ILifecycleEventListener listener) {
		mLifecycleEventList.add(listener);
		return true;
	}

	
	public boolean unregisterLifecycleListener(ILifecycleEventListener listener){
		mLifecycleEventList.remove(listener);
		return true;
	}

	@Override
	public void onCreate(Activity act, Bundle saveInstanceState) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onCreate(act, saveInstanceState);
		}
	}

	@Override
	public void onStart(Activity act) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onStart(act);
		}
	}

	@Override
	public void onPause(Activity act) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onPause(act);
		}
	}

	@Override
	public void onResume(Activity act) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onResume(act);
		}
	}

	@Override
	public void onStop(Activity act) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onStop(act);
		}
	}

	@Override
	public void onDestroy(Activity act) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onDestroy(act);
		}
	}

	@Override
	public void onSaveInstanceState(Activity act, Bundle saveInstanceState) {
		for(ILifecycleEventListener evtListener : mLifecycleEventList) {
			evtListener.onSaveInstanceState(act, saveInstanceState);
		}
	}
	
	/**
	 * Follows the same duplicate rules as the lifecycle list: repeated adds lead to repeated
	 * delivery, and unregister removes only the first occurrence.
	 */
	private ArrayList<IReadEventListener> mReadEventList = new ArrayList<IReadEventListener>();
	public boolean registerReadEventListener(IReadEventListener listener) {
		mReadEventList.add(listener);
		return true;
	}

	
	public boolean unregisterReadEventListener(IReadEventListener listener){
		mReadEventList.remove(listener);
		return true;
	}

	/**
	 * Each read event is passed unchanged to every registered read listener in insertion order.
	 */
	@Override
	public void onDocumentOpened(DM_Document document, int pageNumber, int totalPage) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentOpened(document, pageNumber, totalPage);
		}
	}

	@Override
	public void onDocumentOpenFailed(DM_FileDescriptor fileDescriptor, int pageNumber, int totalPage) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentOpenFailed(fileDescriptor, pageNumber, totalPage);
		}
	}

	@Override
	public void onDocumentClosed(DM_Document document, int pageNumber, int totalPage) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentClosed(document, pageNumber, totalPage);
		}
	}

	@Override
	public void onDocumentModified(DM_Document document) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentModified(document);
		}
	}


	@Override
	public void onDocumentSaved(DM_Document document) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentSaved(document);
		}
		
	}
	
	@Override
	public void onDocumentSaveAsed(DM_Document document) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentSaveAsed(document);
		}
	}
	
	@Override
	public void onCurrentPageChanged(DM_Document document, int pageNumber, int totalPages) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onCurrentPageChanged(document, pageNumber, totalPages);
		}
	}


	@Override
	public void onDocumentFlattened(DM_Document document, int pageNumber, int totalPages) {
		for(IReadEventListener evtListener : mReadEventList) {
			evtListener.onDocumentFlattened(document, pageNumber, totalPages);
		}
	}
}
