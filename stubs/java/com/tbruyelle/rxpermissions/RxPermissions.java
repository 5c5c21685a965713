// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1), whose version here the registry does not serve.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import rx.Observable;

/** Asks for permissions and tells, once, whether all were granted. */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        if (activity instanceof FragmentActivity) {
            io.reactivex.Observable<Boolean> answer =
                    new com.luck.picture.lib.permissions.RxPermissions((FragmentActivity) activity).request(permissions);
            return Observable.unsafeCreate(subscriber -> answer.subscribe(
                    value -> {
                        subscriber.onNext(value);
                        subscriber.onCompleted();
                    }, subscriber::onError));
        }
        // Other activities get false with no prompt, unlike the library, which asks the system
        // through a fragment of any activity.
        return Observable.just(false);
    }
}
