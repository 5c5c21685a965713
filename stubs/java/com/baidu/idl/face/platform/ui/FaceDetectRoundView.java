// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which no registry serves. There is no
// face engine here: the licence is always refused, and detection ends in a timeout unless a face is given.
package com.baidu.idl.face.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The round frame the face is to be held in. */
public class FaceDetectRoundView extends View {
    private boolean fold;

    public FaceDetectRoundView(Context context) {
        super(context);
    }

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsFold(boolean fold) {
        this.fold = fold;
    }
}
