// Stand-in for BadgeView (q.rorbin.badgeview), which the registry does not serve: a number badge
// drawn over a view. Only the members this program calls.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    int STATE_START = 1;
    int STATE_DRAGGING = 2;
    int STATE_DRAGGING_OUT_OF_RANGE = 3;
    int STATE_CANCELED = 4;
    int STATE_SUCCEED = 5;

    Badge bindTarget(View view);

    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setGravityOffset(float offset, boolean isDpValue);

    Badge stroke(int color, float width, boolean isDpValue);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    interface OnDragStateChangedListener {
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
