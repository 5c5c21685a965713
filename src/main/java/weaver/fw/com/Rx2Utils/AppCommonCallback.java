package weaver.fw.com.Rx2Utils;

/** Work for {@link AppRxTask}: doWork runs off the main thread, onSuccess and onFail on it. */
public abstract class AppCommonCallback<T> {

    public abstract T doWork() throws Exception;

    public abstract void onSuccess(T t);

    public void onFail(Throwable e) {
        e.printStackTrace();
    }
}
