package weaver.fw.com.request;

/** The result of a request: the value on success, the error otherwise. */
public interface CommonRequestCallback<T, E> {
    void onSuccess(T t);

    default void onFail(E e) {
    }
}
