/*
 * Adapts SimpleDraweeView to Displayable. Its inherited setImageURI overloads and View's setTag
 * and getTag already satisfy the interface, so only the constructors are declared.
 */
package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoView extends SimpleDraweeView implements Displayable {
    public FrescoView(Context context) {
        super(context);
    }

    public FrescoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
