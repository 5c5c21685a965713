package weaver.fw.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A picture with a round mark of a colour (cicleColor) in its corner, such as a group's colour. */
public class ConnerDrawImageView extends AppCompatImageView {
    public int cicleColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ConnerDrawImageView(Context context) {
        this(context, null);
    }

    public ConnerDrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cicleColor == 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        paint.setColor(cicleColor);
        canvas.drawCircle(getWidth() - radius, radius, radius, paint);
    }
}
