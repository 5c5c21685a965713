/*
 * The field starts at the caller's current limit and the tip shows the allowed range. save checks
 * the number locally before sending it through the XMPP client. The client's callbacks post to the
 * UI thread before touching the screen. A failure only shows a toast and leaves the screen open.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import org.apache.commons.lang3.math.NumberUtils;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Sets the most members a group may have (2 up to the server's limit, Constants.group_limit_deafault):
 * the number goes to the server (setMaxGroupMember); once it answers, the screen closes with
 * RESULT_OK and the new limit in currentLimit.
 */
public class SetGroupAmountActivity extends BaseActivity {
    private String targetId;
    private EditText etAmount;

    /**
     * Builds the start intent; the result this screen sets carries the new value under the same
     * key, currentLimit.
     */
    public static Intent getIntent(Activity activity, String targetId, int currentLimit) {
        Intent intent = new Intent(activity, SetGroupAmountActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("currentLimit", currentLimit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_group_amount);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "group_members_limit"));
        targetId = getIntent().getStringExtra("targetId");
        etAmount = (EditText) findViewById(R.id.et_group_amount);
        // Without the extra, the field shows the server limit itself.
        etAmount.setText(String.valueOf(getIntent().getIntExtra("currentLimit", Constants.group_limit_deafault)));
        ((TextView) findViewById(R.id.tv_group_amount_tip)).setText(
                String.format(LanguageUtil.getText(this, "group_amount_range"), 2, Constants.group_limit_deafault));
        TextView save = (TextView) findViewById(R.id.tv_group_amount_save);
        save.setText(LanguageUtil.getText(this, "sure"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // NumberUtils.toInt gives -1 for empty or non-numeric text, so "abc" or "" fails the range
        // test below just as "1" does.
        final int amount = NumberUtils.toInt(etAmount.getText().toString().trim(), -1);
        // Both bounds are inclusive: 2 and the limit itself pass.
        if (amount < 2 || amount > Constants.group_limit_deafault) {
            DisplayToast(String.format(LanguageUtil.getText(this, "group_amount_range"), 2, Constants.group_limit_deafault));
            return;
        }
        XmppClient.getInstance().setMaxGroupMember(targetId, amount, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result carries the amount that was sent, captured as a final local,
                        // not a value read back from the server.
                        setResult(RESULT_OK, new Intent().putExtra("currentLimit", amount));
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(String messageId, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayToast(LanguageUtil.getText(SetGroupAmountActivity.this, "set_failed"));
                    }
                });
            }
        });
    }
}
