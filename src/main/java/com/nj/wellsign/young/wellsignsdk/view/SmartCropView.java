/*
 * A CropImageView built with its mask alpha set to 0. setPointVisibility either places the four
 * crop corners at positions HqSmartCropper.scan finds in the source bitmap, passed through
 * useDefaultPoint, or moves all four corners to (-500, -500), outside the view.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import me.pqpo.smartcropperlib.HqSmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * 裁剪视图<br/>
 * 刷新左上右下四角视图的位置
 */
public class SmartCropView extends CropImageView {

    public SmartCropView(Context context) {
        this(context, null);
    }

    public SmartCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaskAlpha(0);
    }

    public void setPointVisibility(boolean isNormal, @Nullable Bitmap sourceBitmap) {
        if (isNormal) {//正常展示四角点，位置由图片识别得出
            setCropPoints(useDefaultPoint(HqSmartCropper.scan(sourceBitmap)));
        } else {//展示在视图外
            setCropPoints(new Point[]{new Point(-500, -500), new Point(-500, -500),
                    new Point(-500, -500), new Point(-500, -500)});
        }
    }

}
