/*
 * Lets a caller start an activity and get its result without overriding onActivityResult. A
 * retained platform Fragment, found or added under one tag, starts each activity itself and keeps
 * what waits on each request code: a PublishSubject for the Observable forms or a Callback for the
 * callback forms. When a result arrives, the fragment removes that code's entries and delivers to
 * them, so each registration fires at most once.
 */
package com.zalmevel.platform.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Starts an activity for a result and hands the result to a callback or an Observable, so that
 * the caller needs no onActivityResult of its own. A headless fragment added to the activity
 * receives the result.
 */
public class AvoidOnResult {

    private static final String TAG = "AvoidOnResult";

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final Activity activity;
    private final AvoidOnResultFragment avoidOnResultFragment;

    public AvoidOnResult(Activity activity) {
        this.activity = activity;
        avoidOnResultFragment = getAvoidOnResultFragment(activity);
    }

    /**
     * Uses the fragment's current activity, so call it only while the fragment is attached;
     * otherwise there is no activity to take a FragmentManager from.
     */
    public AvoidOnResult(androidx.fragment.app.Fragment fragment) {
        this(fragment.getActivity());
    }

    private AvoidOnResultFragment getAvoidOnResultFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        AvoidOnResultFragment fragment = (AvoidOnResultFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new AvoidOnResultFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add at once, so a second AvoidOnResult made right after finds this fragment
            // by tag instead of adding another, and the fragment is attached before it starts
            // activities.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public Observable<ActivityResultInfo> startForResult(Intent intent) {
        return avoidOnResultFragment.startForResult(intent);
    }

    public Observable<ActivityResultInfo> startForResult(Class<?> clazz) {
        return startForResult(new Intent(activity, clazz));
    }

    /**
     * The caller picks the code; reusing a code that is still pending replaces the earlier
     * callback, which then never fires.
     */
    public void startForResult(Intent intent, int requestCode, Callback callback) {
        avoidOnResultFragment.startForResult(intent, requestCode, callback);
    }

    public void startForResult(Class<?> clazz, int requestCode, Callback callback) {
        startForResult(new Intent(activity, clazz), requestCode, callback);
    }

    public void startForResult(Intent intent, Callback callback) {
        avoidOnResultFragment.startForResult(intent, avoidOnResultFragment.nextRequestCode(), callback);
    }

    /**
     * Holds the waiting callbacks and subjects by request code until the result comes back.
     */
    public static class AvoidOnResultFragment extends Fragment {

        private final Map<Integer, PublishSubject<ActivityResultInfo>> subjects = new HashMap<>();
        private final Map<Integer, Callback> callbacks = new HashMap<>();
        private int lastRequestCode = 0x7000;

        public AvoidOnResultFragment() {
            // Retaining the instance keeps both maps and the counter across a configuration
            // change, so results still find their receivers after a rotation.
            setRetainInstance(true);
        }

        int nextRequestCode() {
            lastRequestCode++;
            // Codes run from 0x7001 up to 0xFFFF and then wrap: after 0xFFFF the next code is
            // 0x7001 again.
            if (lastRequestCode > 0xFFFF) {
                lastRequestCode = 0x7001;
            }
            return lastRequestCode;
        }

        public Observable<ActivityResultInfo> startForResult(final Intent intent) {
            PublishSubject<ActivityResultInfo> subject = PublishSubject.create();
            int requestCode = nextRequestCode();
            // Registered before the activity starts, so the entry exists whenever the result comes
            // back; a PublishSubject reaches only current subscribers, so subscribe before the
            // result can arrive.
            subjects.put(requestCode, subject);
            startActivityForResult(intent, requestCode);
            return subject;
        }

        public void startForResult(Intent intent, int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PublishSubject<ActivityResultInfo> subject = subjects.remove(requestCode);
            if (subject != null) {
                subject.onNext(new ActivityResultInfo(resultCode, data));
                subject.onComplete();
            }
            Callback callback = callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
