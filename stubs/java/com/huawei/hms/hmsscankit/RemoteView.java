// Stand-in for the HMS scan kit's RemoteView (com.huawei.hms.hmsscankit), which the registry does not serve: no camera.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.widget.FrameLayout;

/** The scan kit's camera view; here it only keeps the state of its light. */
public class RemoteView extends FrameLayout {
    private boolean lightOn;

    public RemoteView(Context context) {
        super(context);
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }
}
