/*
 * A dialog that asks for one line of text. It has a title, an optional message, an EditText and
 * cancel and confirm buttons. The constructor sets the layout and wires the button handlers once.
 * show fills in texts and colours and stores the two listeners in fields that the handlers read at
 * click time. Confirming dismisses the dialog, then passes the field's current text to
 * InputDialogConfirmClickListener.confirmClick. show never clears the field, so text typed into an
 * earlier showing of the same instance is still there.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.listener.InputDialogConfirmClickListener;

/**
 * 自定义输入对话框
 */
public class IOSInputDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvMessage;
    private EditText etInputText;
    private Context mContext;
    private InputDialogConfirmClickListener confirmClickListener;
    private View.OnClickListener cancelClick;


    public IOSInputDialog(Context context) {
        super(context, R.style.load_dialog);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_ios);
        initView();
        setOnClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etInputText = (EditText) findViewById(R.id.et_content);
    }

    /**
     * Unlike the message, the title and both buttons are set on every call, even with empty
     * strings.
     */
    public void show( String title, int titleColor, String msg,int msgColor, String cancelStr, int cancelStrColor, String conStr, int conStrColor,InputDialogConfirmClickListener sureClick, View.OnClickListener cancelClick){
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        // An empty message hides its row, and a non-empty message shows it again for a later
        // call.
        if(StringUtils.isEmpty(msg)){
            tvMessage.setVisibility(View.GONE);
        }else{
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(msg);
            tvMessage.setTextColor(msgColor);
        }
        tvCancel.setText(cancelStr);
        tvCancel.setTextColor(cancelStrColor);
        tvOk.setText(conStr);
        tvOk.setTextColor(conStrColor);
        this.confirmClickListener = sureClick;
        this.cancelClick = cancelClick;
        show();
    }

    private void setOnClickListener() {
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener gets the text. With a null listener,
                // the click only closes the dialog.
                dismiss();
                if(confirmClickListener !=null){
                    // If nothing was typed, this passes an empty string, never null.
                    confirmClickListener.confirmClick(etInputText.getText().toString());
                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog, then passes the clicked view to the stored listener
                // if there is one. The typed text is not passed.
                dismiss();
                if(cancelClick!=null){
                    cancelClick.onClick(v);
                }

            }
        });
    }

}
