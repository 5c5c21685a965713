package com.renlelio.SecureCredential.http.base;

/**
 * A request to the secure credential service: its fields are sent as JSON to the service's
 * interface named by the request.
 */
public abstract class BaseModel {
    private final transient String method;

    protected BaseModel(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
