package weaver.fw.com.util;

import android.content.Context;

/** The answer of a {@link CacheAPI} request, on the main thread. */
public abstract class CacheRespCallback<T> {
    protected final Context context;

    public CacheRespCallback(Context context) {
        this.context = context;
    }

    public abstract void onResponse(T data);

    public abstract void onError(String errorMsg);
}
