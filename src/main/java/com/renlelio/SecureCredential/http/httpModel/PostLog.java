/*
 * Request model that reports a batch of risk events along with the session fields, all final and
 * set once.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;
import com.renlelio.SecureCredential.http.base.Risk;

import java.util.List;

/**
 * Reports the risk events seen on this device.
 */
public class PostLog extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final List<Risk> risks;

    public PostLog(String timestamp,
            String sid,
            String testAppFlag,
            List<Risk> risks) {
        super("postLog");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        // The list is kept by reference, so changes the caller makes to it before serialisation
        // are sent.
        this.risks = risks;
    }
}
