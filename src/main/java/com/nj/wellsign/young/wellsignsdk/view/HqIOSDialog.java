/*
 * Shows a confirm dialog with a title, a message, and cancel and confirm text buttons. The
 * constructor picks a tablet or phone layout through BaseUtil.isPad, looks up the views once and
 * wires fixed click handlers once. Each show overload fills in texts and colours, stores the two
 * callbacks in fields and then shows the dialog. The handlers read those fields at click time, so
 * the callbacks from the latest show call are the ones that run. The overloads differ in which
 * optional rows they reveal: the close icon, the child message and the confirm row.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;

/**
 * 仿ios对话框
 */
public class HqIOSDialog extends Dialog {
    private TextView tvComfirm;
    private ImageView imgConfirm;
    private ImageView imgClose;
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvMessage;
    private TextView tvChildMessage;
    private LinearLayout llConfirm;
    private Context mContext;
    /**
     * Unlike okClick and cancelClick, no shown code reads or writes this listener.
     */
    private View.OnClickListener noMoreClick;
    private View.OnClickListener okClick;
    private View.OnClickListener cancelClick;
    private boolean nomore =false;

    public HqIOSDialog(Context context){
        super(context, R.style.load_dialog);
        // Android requires the feature request before setContentView. If it comes after content is
        // added, the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (BaseUtil.isPad(context)){
            setContentView(R.layout.dialog_ios_pad_hq);
        }else{
            setContentView(R.layout.dialog_ios_hq);

        }
        // initView must run after setContentView, or findViewById returns null. It must also run
        // before setOnClickListener, which attaches the handlers to the views it finds.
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
        tvComfirm = (TextView) findViewById(R.id.tv_comfirm);
        imgConfirm = (ImageView) findViewById(R.id.img_confirm);
        llConfirm = (LinearLayout) findViewById(R.id.ll_confirm);
        imgClose = (ImageView) findViewById(R.id.img_close);
        tvChildMessage= (TextView) findViewById(R.id.tv_child_message);
    }

    /**
     * This overload hides the close icon and always shows the message row, even for empty text. It
     * sets no message colour. It leaves the confirm row and the child message at whatever the
     * layout or an earlier call set.
     */
    public void show(String title, int titleColor, String msg, String cancelStr, int cancelStrColor, String conStr, int conStrColor,
                     View.OnClickListener sureClick, View.OnClickListener cancelClick){
        imgClose.setVisibility(View.GONE);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(msg);
        tvCancel.setText(cancelStr);
        tvCancel.setTextColor(cancelStrColor);
        tvOk.setText(conStr);
        tvOk.setTextColor(conStrColor);
        this.okClick = sureClick;
        this.cancelClick = cancelClick;
        show();
    }

    /**
     * This overload hides the close icon and forces the confirm row visible. It leaves the child
     * message row as it was.
     */
    public void show(String title, int titleColor, String msg,int msgColor, String cancelStr, int cancelStrColor, String conStr, int conStrColor,
                     View.OnClickListener sureClick, View.OnClickListener cancelClick){
        imgClose.setVisibility(View.GONE);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        // An empty message hides its row. A later call with text on the same instance shows it
        // again.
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
        llConfirm.setVisibility(View.VISIBLE);
        this.okClick = sureClick;
        this.cancelClick = cancelClick;
        show();
    }

    /**
     * This overload reveals every optional row: the close icon, the message, the confirm row and
     * the child message.
     */
    public void show( String title, int titleColor, String message,int  messageColor, String tvChildMessageStr,int tvChildMessageStrColor,String cancelStr, int cancelStrColor, String conStr, int conStrColor,
                      View.OnClickListener sureClick, View.OnClickListener cancelClick){
       imgClose.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
        tvMessage.setTextColor(messageColor);
        tvCancel.setText(cancelStr);
        tvCancel.setTextColor(cancelStrColor);
        tvOk.setText(conStr);
        tvOk.setTextColor(conStrColor);
        llConfirm.setVisibility(View.VISIBLE);
        this.okClick = sureClick;
        this.cancelClick = cancelClick;
        tvChildMessage.setVisibility(View.VISIBLE);
        tvChildMessage.setText(tvChildMessageStr);
        tvChildMessage.setTextColor(tvChildMessageStrColor);
        show();
    }

    private void setOnClickListener() {
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the stored callback runs with the clicked
                // view. A null callback just closes the dialog.
                dismiss();
                if(okClick!=null){
                    okClick.onClick(v);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(cancelClick!=null){
                    cancelClick.onClick(v);
                }

            }
        });

        // The close icon only dismisses the dialog. Neither stored callback runs.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public boolean getConfirm() {
        return nomore;
    }

}
