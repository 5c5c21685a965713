// Stand-in for the ID card OCR SDK's scan result (com.pelrofen.idcardscan.sdk), which the registry does not serve.
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
    private final boolean front;
    private final String name;
    private final String id;

    public ResultData(boolean front, String name, String id) {
        this.front = front;
        this.name = name;
        this.id = id;
    }

    public boolean isFront() {
        return front;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
