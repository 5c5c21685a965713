/*
 * Shows a translucent reply panel that slides up from the bottom and sends the typed reply for the
 * ding whose id arrives in the launching Intent. Save clicks build a "reply" parameter map and
 * send it through the XMPP client as an IQ SET, showing a loading dialog until a callback arrives.
 * A response whose success field is "1" sets result 1001, closes the panel and may broadcast an
 * update. Any other response also closes the panel, while a failure only hides the dialog. The
 * back arrow, the back key and a touch on the dim area all close the panel with the slide-out
 * animation, and the keyboard is toggled on 500 ms after creation.
 */
package weaver.fw.com;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 设置背景透明的遮罩层
 */
public class DingReplyEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so the anonymous listeners and callbacks can pass the activity as a Context.
     */
    private DingReplyEditActivity activity;
    private EditText input_edittext;
    /**
     * Read from the Intent extras; each stays null when its extra is absent.
     */
    private String  dingID;
    private String  sendID;
    private String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that it applies to the inflated layout.
        setTheme(R.style.myTransparent);
        setContentView(R.layout.app_new_notice_layout);
        overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
        if(getIntent()!=null){
            dingID = getIntent().getStringExtra("dingID");
            sendID = getIntent().getStringExtra("sendID");
            content = getIntent().getStringExtra("content");
        }
        activity = this;
        input_edittext = (EditText) findViewById(R.id.input_edittext);
        input_edittext .setFocusable(true);
        input_edittext .requestFocus();
        TextView  tip = (TextView) findViewById(R.id.tip);
        tip.setText(LanguageUtil.getText(this,"doc_feedback_writting1"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        ImageView save = (ImageView) findViewById(R.id.iv_save);
        RxBindingUtils.setViewClicks(save, 2, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                try{
                    String desc= input_edittext.getText().toString();
                    // Only null or zero-length text is rejected, so a reply made only of spaces is
                    // still sent.
                    if(isNull(desc)){
                        DisplayToast(getString(R.string.content_is_empty));
                        return;
                    }
                    Dialog  prosessDialog = null;
                    // A failure while building or showing the dialog is swallowed so the reply is
                    // still sent; the dialog reference may then be null.
                    try{
                        prosessDialog = ActivityUtil.createLoadingDialog(activity, LanguageUtil.getText(activity,"processing"), true);
                        prosessDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Final copy so both callbacks can dismiss the dialog, each with a null check
                    // for the case above.
                    final Dialog finalProcessing = prosessDialog;
                    HashMap<String,String> params  =   new HashMap<>();
                    params.put("method","reply");
                    // dingID comes straight from the Intent and may be null.
                    params.put("dingId",dingID);
                    params.put("content",desc);
                    XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
                        @Override
                        public void onScuccess(String type, Object object) {
                            if(finalProcessing!=null){
                                finalProcessing .dismiss();
                            }
                            JSONObject result = (JSONObject) object;
                            BiDaInfo info = new Gson().fromJson(result.toString(),BiDaInfo.class);
                            // Only a parsed response whose success field equals the string "1"
                            // counts as done; a null parse result or any other value such as "0"
                            // just finishes without setting a result.
                            if(null!=info && "1".equals(info.getSuccess())){
                                setResult(1001);
                                finish();
                                // The update broadcast carries the ding id and is skipped when
                                // that id equals the current user id.
                                if(!TextUtils.equals(dingID, MessageUtils.getCurrentUserIdNotContainsUid())){
                                    Intent i = new Intent("Ding_Reply_Update_Tag");
                                    i.putExtra("service_ding_id",dingID);
                                    sendBroadcast(i);
                                }
                                overridePendingTransition(R.anim.push_bottom_out, 0);
                            }else {
                                finish();
                            }
                        }

                        @Override
                        public void onFailed(String fail, Object object) {
                            if(finalProcessing!=null){
                                finalProcessing .dismiss();
                            }
                        }
                    },params, IQ.Type.SET);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Any touch on the dim area, including the first press, closes the panel; returning false
        // leaves the event unconsumed.
        findViewById(R.id.diss_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                overridePendingTransition(R.anim.push_bottom_out, 0);
                return false;
            }
        });

        // bring up the keyboard shortly after the screen opens
        final Timer t=new Timer();
        // TimerTask runs on the Timer's background thread after 500 ms. Cancelling inside the task
        // ends that thread after its single run.
        t.schedule(new TimerTask() {
            public void run() {
                t.cancel();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput switches the keyboard's state, so it opens only if it is hidden
                // at that moment.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }


    /**
     * Reads the window token from getCurrentFocus(), so it needs a focused view in the activity.
     */
    private  void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm .isActive()){
            imm .hideSoftInputFromWindow(activity.getCurrentFocus() .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() ==  R.id.iv_back){
            finish();
            overridePendingTransition(R.anim.push_bottom_out,0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_bottom_out,0);
        }
        // After finishing, the back key is still passed to the superclass handler.
        return super.onKeyDown(keyCode,event);
    }
    public boolean isNull(String str){
        return str==null || "".equals(str);
    }
}
