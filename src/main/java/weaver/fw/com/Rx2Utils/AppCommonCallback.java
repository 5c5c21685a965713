package weaver.fw.com.Rx2Utils;

/** Work for {@link AppRxTask}: what doWork returns becomes the value of the task's stream. */
public interface AppCommonCallback<T> {
    T doWork() throws Exception;
}
