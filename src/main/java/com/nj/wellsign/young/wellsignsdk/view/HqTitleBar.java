/*
 * A Toolbar that inflates layout_toolbar and adds it as one full-width child. It then configures
 * the child from the toolbar styleable attributes. Left, right and centre icons become button
 * backgrounds, and a missing icon hides its button. A title string fills the title, and left or
 * right text shows and fills its text view. Setters change the title, the right text and the
 * icons, and attach listeners either to the icon buttons or to the wider containers around them.
 * getView caches lookups by id in mViews.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;

/**
 * 标题控件
 */
public class HqTitleBar extends Toolbar {
    /**
     * These are public, so outside code can reach the buttons and the left text directly. Changing
     * their visibility bypasses the attribute rules in the constructor.
     */
    public Button leftButton;
    public Button rightButton;
    private TextView contentTv;
    private Button centerButton;
    private LinearLayout leftView;
    private LinearLayout centerView;
    private LinearLayout rightView;
    public TextView tvLeft;
    private TextView tvRight;
    /**
     * Caches views by id for getView. It is created empty in initView.
     */
    private SparseArray<View> mViews;
    private View mView;

    public HqTitleBar(Context context) {
        // Both shorter constructors chain down to the three-argument one, which uses defStyleAttr
        // 0.
        this(context, null);
    }

    public HqTitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HqTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views must be inflated and found before the attributes are applied, since every
        // branch below dereferences them.
        initView();
        // The start and end content insets are both 10 pixels, not dp.
        setContentInsetsRelative(10, 10);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.toolbar);
        Drawable leftDrawable = typedArray.getDrawable(R.styleable.toolbar_left_icon);
        Drawable rightDrawable = typedArray.getDrawable(R.styleable.toolbar_right_icon);
        Drawable centerDrawable = typedArray.getDrawable(R.styleable.toolbar_center_icon);
        String titleString = typedArray.getString(R.styleable.toolbar_title);
        String leftString = typedArray.getString(R.styleable.toolbar_left_text);
        String rightString = typedArray.getString(R.styleable.toolbar_right_text);
        if (leftDrawable != null) {
            leftButton.setBackgroundDrawable(leftDrawable);
        } else {
            leftButton.setVisibility(View.GONE);
        }
        if (rightDrawable != null) {
            rightButton.setBackgroundDrawable(rightDrawable);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        if (centerDrawable != null) {
            centerButton.setBackgroundDrawable(centerDrawable);
        } else {
            centerButton.setVisibility(View.GONE);
        }
        if (titleString != null) {
            contentTv.setText(titleString);
        }
        // A text view is shown only when its attribute has a value. The checks below then reuse
        // that visibility to decide whether to set the text.
        tvLeft.setVisibility(leftString == null ? View.GONE : View.VISIBLE);
        tvRight.setVisibility(rightString == null ? View.GONE : View.VISIBLE);
        if (tvLeft.getVisibility() == View.VISIBLE) {
            tvLeft.setText(leftString);
        }
        if (tvRight.getVisibility() == View.VISIBLE) {
            tvRight.setText(rightString);
        }

        // The TypedArray must be recycled once all attributes are read. No attribute may be read
        // after this line.
        typedArray.recycle();
    }

    private void initView() {
        // The layout is inflated with no parent, so its root layout params are dropped. The params
        // below supply a full width, a wrapped height and horizontal centring.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar, null);
        leftView = (LinearLayout) mView.findViewById(R.id.ll_toolbar_left);
        rightView = (LinearLayout) mView.findViewById(R.id.ll_toolbar_right);
        centerView = (LinearLayout) mView.findViewById(R.id.ll_toolbar_center);
        leftButton = (Button) mView.findViewById(R.id.bt_toolbar_left);
        rightButton = (Button) mView.findViewById(R.id.bt_toolbar_right);
        centerButton = (Button) mView.findViewById(R.id.bt_toolbar_center);
        contentTv = (TextView) mView.findViewById(R.id.tv_toolbar_title);
        tvLeft = (TextView) mView.findViewById(R.id.tv_toolbar_left);
        tvRight = (TextView) mView.findViewById(R.id.tv_toolbar_right);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        addView(mView, lp);
        mViews = new SparseArray<>();
    }

    /***
     * 标题内容
     *
     * @param title
     */
    public void setTitleContent(String title) {
        if (contentTv != null) {
            contentTv.setText(title);
        }
    }

    /**
     * 右文字
     *
     * @param string 文字
     */
    public void setRightText(CharSequence string) {
        // This shows tvRight even if the constructor hid it because no right_text attribute was
        // given.
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(string);
        }
    }

    /***
     * 左icon的资源
     *
     * @param id 图片id
     */
    public void setLeftButtonIcon(int id) {
        // getResources().getDrawable throws Resources.NotFoundException for an id that is not a
        // drawable resource.
        if (leftButton != null) {
            leftButton.setBackgroundDrawable(getResources().getDrawable(id));
        }
    }

    /***
     * 右icon的资源
     *
     * @param id 图片id
     */
    public void setRightButtonIcon(int id) {
        if (rightButton != null) {
            rightButton.setBackgroundDrawable(getResources().getDrawable(id));

        }
    }

    /***
     * 右icon监听事件
     *
     * @param onclicklistener 监听事件
     */
    public void setRightIconClickListener(OnClickListener onclicklistener) {
        if (rightButton != null) {
            rightButton.setOnClickListener(onclicklistener);
        }
    }

    /***
     * 右按钮扩大监听事件
     *
     * @param onclicklistener 监听事件
     */
    public void setRightViewClickListener(OnClickListener onclicklistener) {
        // The container is larger than the button, so this listener covers a wider tap area than
        // setRightIconClickListener.
        rightView.setOnClickListener(onclicklistener);
    }

    /***
     * 左按钮扩大监听事件
     *
     * @param onclicklistener 监听事件
     */
    public void setLeftViewClickListener(OnClickListener onclicklistener) {
        leftView.setOnClickListener(onclicklistener);
    }

    /***
     * 标题中间栏目扩大监听事件
     *
     * @param onclicklistener 监听事件
     */
    public void setCenterViewClickListener(OnClickListener onclicklistener) {
        centerView.setOnClickListener(onclicklistener);
    }

    /**
     * On a cache miss the method searches this toolbar's hierarchy and stores the result. A null
     * result is stored too, so the next call searches again. The cast is unchecked, so asking for
     * the wrong type fails with ClassCastException where the caller assigns the result.
     */
    public <T extends View> T getView(int viewId) {
        View v = mViews.get(viewId);
        if (v == null) {
            v = findViewById(viewId);
            mViews.put(viewId, v);
        }

        return (T) v;
    }
}
