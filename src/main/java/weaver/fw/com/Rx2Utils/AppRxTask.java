package weaver.fw.com.Rx2Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Runs an {@link AppCommonCallback}'s work on the io threads and hands its result to the main thread. */
public class AppRxTask {

    public static <T> void doWork(final AppCommonCallback<T> callback) {
        Observable.fromCallable(() -> callback.doWork())
                .compose(RxThreadUtils.<T>observableToMain())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
