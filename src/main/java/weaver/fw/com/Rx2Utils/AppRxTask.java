package weaver.fw.com.Rx2Utils;

import io.reactivex.Observable;

/**
 * Makes work into an RxJava stream: the work runs when the stream is subscribed to, on the
 * scheduler the caller chooses, and its result (or its exception) goes down the stream.
 */
public class AppRxTask {

    public static <T> Observable<T> doWork(final AppCommonCallback<T> callback) {
        return Observable.fromCallable(callback::doWork);
    }
}
