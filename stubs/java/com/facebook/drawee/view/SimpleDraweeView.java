// Stand-in for Fresco (com.facebook.drawee): the served 2.6.0 image pipeline needs native libraries
// that do not load on the JVM. An ImageView that shows a local picture (file:, content: or res:
// Uri) decoded in place; a remote picture leaves the placeholder shown.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;

public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy;
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        hierarchy.setInvalidator(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
        if (getDrawable() == null && hierarchy.getPlaceholderImage() != null) {
            setImageDrawable(hierarchy.getPlaceholderImage());
        }
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        setImageURI(controller == null ? null : controller.getUri());
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(Uri uri) {
        // Fresco fetches and decodes in the background; this stub decodes on the calling thread,
        // so a large file blocks the caller until it is done.
        Bitmap bitmap = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            try {
                if ("res".equals(scheme) && uri.getPath() != null) {
                    setImageResource(Integer.parseInt(uri.getPath().replace("/", "")));
                    return;
                } else if ("file".equals(scheme)) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(hierarchy == null ? null : hierarchy.getPlaceholderImage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fresco moves the progress bar itself as a picture loads; here it moves only when code
        // calls setProgress on the hierarchy.
        if (hierarchy != null) {
            hierarchy.drawOverlays(canvas, getWidth(), getHeight());
        }
    }
}
