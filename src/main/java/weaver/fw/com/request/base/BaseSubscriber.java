package weaver.fw.com.request.base;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/** An RxJava Flowable subscriber that takes every value and hands each to onSuccess. */
public abstract class BaseSubscriber<T> implements Subscriber<T> {

    public abstract void onSuccess(T t);

    public void onFail(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        onFail(t);
    }

    @Override
    public void onComplete() {
    }
}
