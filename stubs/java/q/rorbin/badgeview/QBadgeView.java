// Stand-in for BadgeView (q.rorbin.badgeview), which the registry does not serve. A view laid over
// the target's parent that draws a round badge with the number (a dot for a negative number,
// nothing for zero) at the chosen corner.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float padding;
    private float offset;
    private float strokeWidth;
    private OnDragStateChangedListener dragListener;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
        padding = dp(5);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public Badge bindTarget(View view) {
        // BadgeView wraps any target view in a container that takes the target's place in its
        // parent. This stub only adds itself as a full-size child when the target is a ViewGroup,
        // and does nothing for any other view.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        textPaint.setTextSize(isDpValue ? dp(size) : size);
        invalidate();
        return this;
    }

    /**
     * The shadow setting is ignored, whereas BadgeView draws a shadow under the badge when it is
     * on.
     */
    @Override
    public Badge setShowShadow(boolean showShadow) {
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offset, boolean isDpValue) {
        this.offset = isDpValue ? dp(offset) : offset;
        invalidate();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        strokePaint.setColor(color);
        strokeWidth = isDpValue ? dp(width) : width;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        // The listener is kept but never called, because the stub has no touch handling. BadgeView
        // reports drag states to it while the user drags the badge away.
        this.dragListener = listener;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) {
            return;
        }
        String text = number < 0 ? "" : (number > 99 ? "99+" : String.valueOf(number));
        float radius = number < 0 ? padding : Math.max(textPaint.getTextSize() / 2 + padding,
                textPaint.measureText(text) / 2 + padding);
        boolean right = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.START
                && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT;
        boolean top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM;
        float cx = right ? getWidth() - radius - offset : radius + offset;
        float cy = top ? radius + offset : getHeight() - radius - offset;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        if (strokeWidth > 0) {
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        if (!text.isEmpty()) {
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
