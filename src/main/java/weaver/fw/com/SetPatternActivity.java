package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Sets the gesture password: the user draws a pattern over the nine points, then draws it again to
 * confirm. The confirmed pattern is kept for the logged-in user and the gesture lock is turned on.
 */
public class SetPatternActivity extends BaseActivity {
    /** PatternLockActivity reads the result of this request code whatever its result code. */
    public static final int REQUEST_CODE = 10000;
    /** A pattern joins at least this many points. */
    static final int MIN_POINTS = 4;

    private TextView tvTip;
    private PatternInput patternInput;
    private String firstPattern;

    public static void startActivityForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SetPatternActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "set_gesture"));
        tvTip = (TextView) findViewById(R.id.tv_pattern_tip);
        tvTip.setText(LanguageUtil.getText(this, "pattern_draw"));
        patternInput = new PatternInput((ViewGroup) findViewById(R.id.gl_pattern), new PatternInput.OnPatternListener() {
            @Override
            public void onPattern(String pattern, int points) {
                onPatternDrawn(pattern, points);
            }
        });
    }

    private void onPatternDrawn(String pattern, int points) {
        patternInput.clear();
        if (points < MIN_POINTS) {
            tvTip.setText(LanguageUtil.getText(this, "pattern_too_short"));
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            tvTip.setText(LanguageUtil.getText(this, "pattern_draw_again"));
        } else if (firstPattern.equals(pattern)) {
            savePattern(pattern);
            DisplayToast(LanguageUtil.getText(this, "pattern_set_success"));
            setResult(RESULT_OK);
            finish();
        } else {
            firstPattern = null;
            tvTip.setText(LanguageUtil.getText(this, "pattern_not_same"));
        }
    }

    /** The keys of the user's pattern and lock, the ones PatternLockUtils reads. */
    private static String userKey() {
        return WeaverApplication.application.getServerAddress() + WeaverApplication.application.getBaseUserId();
    }

    /** Keeps the pattern (as a digest) for the logged-in user and turns the gesture lock on. */
    static void savePattern(String pattern) {
        WeaverApplication.mPref.edit().putString(userKey() + "pattern", digest(pattern))
                .putBoolean(userKey() + "isOpenPattern", true).commit();
    }

    /** Whether the pattern is the one kept for the logged-in user. */
    static boolean isPatternRight(String pattern) {
        String saved = WeaverApplication.mPref.getString(userKey() + "pattern", "");
        return saved.length() > 0 && saved.equals(digest(pattern));
    }

    private static String digest(String pattern) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest((userKey() + pattern).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a pattern drawn over the nine point views of a group: each point the finger passes is
     * joined once, in order, and lifting the finger ends the pattern ("0-4-8" for a diagonal).
     */
    static class PatternInput implements View.OnTouchListener {
        interface OnPatternListener {
            void onPattern(String pattern, int points);
        }

        private final ViewGroup grid;
        private final OnPatternListener listener;
        private final List<Integer> points = new ArrayList<Integer>();

        PatternInput(ViewGroup grid, OnPatternListener listener) {
            this.grid = grid;
            this.listener = listener;
            grid.setOnTouchListener(this);
            clear();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                clear();
            }
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                int index = pointAt(event.getX(), event.getY());
                if (index >= 0 && !points.contains(index)) {
                    points.add(index);
                    grid.getChildAt(index).setBackgroundColor(Color.parseColor("#0666FF"));
                }
            } else if (action == MotionEvent.ACTION_UP) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < points.size(); i++) {
                    sb.append(i == 0 ? "" : "-").append(points.get(i));
                }
                listener.onPattern(sb.toString(), points.size());
            }
            return true;
        }

        private int pointAt(float x, float y) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    return i;
                }
            }
            return -1;
        }

        void clear() {
            points.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).setBackgroundColor(Color.parseColor("#C9CCD6"));
            }
        }
    }
}
