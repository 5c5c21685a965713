package com.yuntongxun.ecsdk.core;

import android.content.Context;

/**
 * Base of the call engine's services: keeps the context they were made with.
 */
public abstract class BaseCallService {
    protected final Context context;

    protected BaseCallService(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
