/*
 * A two-button confirmation dialog built from a fixed layout and theme. Callers configure it
 * through chained setters for text, button colours and single-button mode, and refreshView copies
 * the stored values into the views. refreshView runs once in onCreate and again after every show,
 * so setters called between shows take effect the next time the dialog appears. Button clicks are
 * forwarded to the OnClickBottomListener when one is set, and neither handler dismisses the
 * dialog, so the listener decides when it closes.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;

public class CircularDialog extends Dialog {

    private String message;
    private String positive;
    private String negative;
    private int imageResId = -1;

    private Button negativeBn;
    private Button positiveBn;
    private TextView messageTv;
    private TextView titleTv;
    private ImageView imageIv;
    private String title;
    /**
     * When true, refreshView hides the negative button and the column divider, leaving only the
     * positive button.
     */
    private boolean isSingle = false;
    private View columnLineView;
    /**
     * Colours are held as decimal strings of a colour resource id, which refreshView parses with
     * Integer.valueOf, so a non-numeric string throws NumberFormatException there.
     */
    private String negativeBnColor;
    private String positiveBnColor;
    private LinearLayout mRootView;

    public CircularDialog(Context context) {
        super(context, R.style.circularDialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circular_dialog);
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);
        // Views must be looked up before refreshView writes to them and before initEvent attaches
        // click listeners.
        initView();
        refreshView();
        initEvent();

    }

    private void initView() {
        negativeBn = (Button) this.findViewById(R.id.negative);
        positiveBn = (Button) this.findViewById(R.id.positive);
        messageTv = (TextView) this.findViewById(R.id.message);
        columnLineView = this.findViewById(R.id.column_line);
        mRootView = (LinearLayout) this.findViewById(R.id.dialog_root);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });

        negativeBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegativeClick();
                }
            }
        });
    }

    /**
     * Copies each stored value into its view and falls back to a built-in default text or colour
     * resource when the value is null or empty; for example, setPositive(null) leaves the positive
     * button with its default label.
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        } else {
            messageTv.setText("确定提交？");
        }
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        } else {
            positiveBn.setText("确定");
        }
        if (!TextUtils.isEmpty(negative)) {
            negativeBn.setText(negative);
        } else {
            negativeBn.setText("取消");
        }
        if (!TextUtils.isEmpty(positiveBnColor)) {
        	positiveBn.setTextColor(getContext().getResources().getColor(Integer.valueOf(positiveBnColor)));
        }else {
        	positiveBn.setTextColor(getContext().getResources().getColor(R.color.pbtn_text_color));
        }
        if (!TextUtils.isEmpty(negativeBnColor)) {
        	negativeBn.setTextColor(getContext().getResources().getColor(Integer.valueOf(negativeBnColor)));
        }else {
        	negativeBn.setTextColor(getContext().getResources().getColor(R.color.nbtn_text_color));
        }
        if (isSingle) {
            columnLineView.setVisibility(View.GONE);
            negativeBn.setVisibility(View.GONE);
        } else {
            negativeBn.setVisibility(View.VISIBLE);
            columnLineView.setVisibility(View.VISIBLE);
        }
        	// Writes fixed width and height values into the root view's existing params object, so
        	// the root must sit in a FrameLayout or the cast throws ClassCastException.
        	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        	params.width = 816;
        	params.height = 412;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views exist before this refresh,
        // and later shows reapply any values changed since.
        super.show();
        refreshView();
    }

    /**
     * May be null, in which case both buttons do nothing when clicked.
     */
    public OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * Returns this so configuration calls can be chained with the other setters.
     */
    public CircularDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    //get and set
    public String getMessage() {
        return message;
    }

    /**
     * Only stored here; the text becomes visible on the next refreshView, which runs on show.
     */
    public CircularDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CircularDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public CircularDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negative;
    }

    public CircularDialog setNegtive(String negative) {
        this.negative = negative;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public CircularDialog setSingle(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    public CircularDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }
    
    public void setNegativeBnColor(String negativeBnColor) {
		this.negativeBnColor = negativeBnColor;
	}
    
    public void setPositiveBnColor(String positiveBnColor) {
		this.positiveBnColor = positiveBnColor;
	}
    
    public String getNegativeBnColor() {
		return negativeBnColor;
	}
    
    public String getPositiveBnColor() {
		return positiveBnColor;
	}
    
    private int width,height; //dialog size

	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeigth(int height) {
		this.height = height;
	}
}
