/*
 * Draws a page's paper in page units, with x from 0 to 1 and y from 0 to the aspect ratio, mapped
 * to the screen by the given Transformation and cut to bBox. The paper type picks the spacing of
 * the ruling lines.
 */
package com.nj.wellsign.young.quill.jtar.write;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nj.wellsign.young.quill.Transformation;

/**
 * Draws a blank page: white paper, with ruling lines for the ruled paper types.
 */
public class Background {
    private final Paint paper = new Paint();
    private final Paint line = new Paint();
    private float aspectRatio = AspectRatio.Table[0].ratio;
    private Paper.Type paperType = Paper.Type.RULED;

    public Background() {
        paper.setColor(Color.WHITE);
        paper.setStyle(Paint.Style.FILL);
        line.setColor(Color.rgb(200, 210, 230));
        line.setStrokeWidth(1);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setPaperType(Paper.Type paperType) {
        this.paperType = paperType;
    }

    /** White paper over the part of the page inside bBox. */
    public void drawEmptyBackground(Canvas canvas, RectF bBox, Transformation t) {
        // RectF.intersect shrinks page to its overlap with bBox and returns false when there is no
        // overlap, in which case nothing is drawn.
        RectF page = new RectF(t.applyX(0), t.applyY(0), t.applyX(1), t.applyY(aspectRatio));
        if (page.intersect(bBox)) {
            canvas.drawRect(page, paper);
        }
    }

    public void draw(Canvas canvas, RectF bBox, Transformation t) {
        drawEmptyBackground(canvas, bBox, t);
        float spacing;
        switch (paperType) {
            case RULED:
                spacing = 1f / 30;
                break;
            case NARROWRULED:
                spacing = 1f / 40;
                break;
            // PLAIN and QUAD get the paper only.
            default:
                return;
        }
        // Lines start three spacings down. With RULED on A4 (ratio about 1.414), y runs 0.1, 0.133
        // and so on while it stays below the ratio, which gives about 40 lines.
        for (float y = spacing * 3; y < aspectRatio; y += spacing) {
            float sy = t.applyY(y);
            if (sy >= bBox.top && sy <= bBox.bottom) {
                // Each line is cut to both bBox and the width of the page.
                canvas.drawLine(Math.max(bBox.left, t.applyX(0)), sy, Math.min(bBox.right, t.applyX(1)), sy, line);
            }
        }
    }
}
