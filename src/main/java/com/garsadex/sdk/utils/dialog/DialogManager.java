/*
 * Lets only one dialog show at a time and picks the next one by weight. Each weight has its own
 * queue of weak references, so queued dialogs can still be garbage collected. mShowing records the
 * current dialog together with the queue it came from. Callers must call init once, then call
 * checkShowEnable before showing a dialog and dismissDialog when it closes. dismissDialog then
 * shows the live head of the highest non-empty queue. All shared state changes happen under mLock.
 */
package com.garsadex.sdk.utils.dialog;

import android.util.Pair;

import com.garsadex.sandbox.common.Assert;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogManager {
    private static final String TAG = "DialogManager";

    private static final class InstanceHolder {
        private static final DialogManager instance = new DialogManager();
    }

    /**
     * Filled by init. A weight with no entry gets a null queue, so its dialogs are never queued.
     */
    private Map<DialogWeight, Queue<WeakReference<IDialog>>> queueMap = new HashMap<>();
    private Queue<WeakReference<IDialog>> mLowQueue = new ConcurrentLinkedQueue<>();
    private Queue<WeakReference<IDialog>> mMediaQueue = new ConcurrentLinkedQueue<>();
    private Queue<WeakReference<IDialog>> mHighQueue = new ConcurrentLinkedQueue<>();
    /**
     * The first part is the current dialog and the second is its queue. The current dialog is
     * assumed to be that queue's head, because removing it uses poll.
     */
    private Pair<WeakReference<IDialog>, Queue<WeakReference<IDialog>>> mShowing = null;
    private final Object mLock = new Object();
    private AtomicBoolean mIsInit = new AtomicBoolean(false);


    public static final DialogManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init() {
        // A repeat call returns at once, so the map is built only once.
        if (mIsInit.get()) {
            return;
        }
        mIsInit.set(true);
        queueMap.put(DialogWeight.LOW, mLowQueue);
        queueMap.put(DialogWeight.MEDIA, mMediaQueue);
        queueMap.put(DialogWeight.HIGH, mHighQueue);
    }

    public boolean checkShowEnable(IDialog iDialog) {
        // Requires init to have run, so that queueMap holds the queues.
        Assert.state(mIsInit.get());
        Assert.notNull(iDialog, "DialogManager checkShowEnable error!iDialog object is null!");

        SFLogN.info(TAG, "checkShowEnable IDialog:" + iDialog.toString());
        synchronized (mLock) {
            boolean isChecked = true;
            if (mShowing != null) {
                // The current dialog was collected, so its head entry is dropped and nothing
                // counts as showing.
                if (mShowing.first.get() == null) {
                    mShowing.second.poll();
                    mShowing = null;
                } else
                    // 优先级高的会替换低的
                    if (mShowing.first.get().getWeight().weight() < iDialog.getWeight().weight()) {
                        // Only a strictly higher weight takes over: with current weight 1 and new
                        // weight 2, the old head is removed and the old dialog dismissed; on equal
                        // weights the new dialog is refused.
                        mShowing.second.poll();
                        mShowing.first.get().dismiss();
                    } else {
                        isChecked = false;
                    }
            }
            // The new dialog is queued even when refused, so showNext may show it later.
            Queue<WeakReference<IDialog>> queue = queueMap.get(iDialog.getWeight());
            if (queue != null) {
                queue.add(new WeakReference<>(iDialog));
            }
            if (isChecked) {
                SFLogN.info(TAG, "showDialog IDialog: " + iDialog.toString());
                mShowing = new Pair<>(new WeakReference<>(iDialog), queue);
            }
            return isChecked;
        }
    }

    public void dismissDialog(IDialog iDialog) {
        Assert.state(mIsInit.get());
        Assert.notNull(iDialog, "DialogManager dismissDialog error!iDialog object is null!");
        SFLogN.info(TAG, "dismissDialog IDialog:" + iDialog.toString());
        synchronized (mLock) {
            // Matched by identity with the current dialog only; dismissing a dialog that is merely
            // queued leaves it in its queue.
            if (mShowing != null && mShowing.first.get() == iDialog) {
                mShowing.second.poll();
                mShowing = null;
                // Runs while mLock is still held, so the next dialog is chosen without
                // interleaving.
                showNext();
            }
        }
    }

    private void clearQueue(Queue<WeakReference<IDialog>> queue) {
        synchronized (mLock) {
            if (queue.contains(mShowing.first)) {
                mShowing.first.get().dismiss();
            }
            queue.clear();
        }
    }

    private void clearAll() {
        synchronized (mLock) {
            mLowQueue.clear();
            mMediaQueue.clear();
            mHighQueue.clear();
            mShowing = null;
        }

    }


    private void dropCollectedHeads(Queue<WeakReference<IDialog>> queue) {
        // Drops collected entries so the peek calls below see a live dialog or an empty queue.
        while (!queue.isEmpty() && queue.peek().get() == null) {
            queue.poll();
        }
    }

    private void showNext() {
        IDialog iDialog = null;
        dropCollectedHeads(mHighQueue);
        dropCollectedHeads(mMediaQueue);
        dropCollectedHeads(mLowQueue);
        // Queues are checked in order HIGH, then MEDIA, then LOW; the first non-empty one supplies
        // the next dialog.
        if (!mHighQueue.isEmpty()) {
            iDialog = mHighQueue.peek().get();
            mShowing = new Pair<>(new WeakReference<>(iDialog), mHighQueue);
        } else if (!mMediaQueue.isEmpty()) {
            iDialog = mMediaQueue.peek().get();
            mShowing = new Pair<>(new WeakReference<>(iDialog), mMediaQueue);
        } else if (!mLowQueue.isEmpty()) {
            iDialog = mLowQueue.peek().get();
            mShowing = new Pair<>(new WeakReference<>(iDialog), mLowQueue);
        }
        // All queues are empty.
        if (iDialog == null) {
            return;
        }
        SFLogN.info(TAG, "showNext IDialog");
        // Called while the caller still holds mLock.
        iDialog.showIDialog();
    }
}
