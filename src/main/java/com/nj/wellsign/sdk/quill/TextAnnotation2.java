package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.PointF;

import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

/**
 * The date label that goes with an inserted signature image: a text box of the given size centred
 * on point, linked to the image as its child.
 */
public class TextAnnotation2 extends TextAnnotation {

    public TextAnnotation2(PointF point, PointF size, String text, int textColor, int textAlignment,
                           DV_PageView pageView, Context context, boolean skipScale) {
        super(point, size, text, textColor, textAlignment, pageView, context, skipScale);
    }
}
