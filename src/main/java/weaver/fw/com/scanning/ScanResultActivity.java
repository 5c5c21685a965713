/*
 * Shows the scanned text, plus the server's error message when there is one. startActivity packs
 * both into the intent, and onCreate reads them back.
 */
package weaver.fw.com.scanning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.base.PBaseActivity;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 扫码结果页：服务器没有给出处理方式（或请求失败）时显示扫到的内容
 */
public class ScanResultActivity extends PBaseActivity {
    public static final String QR_RESULT = "qr_result";
    public static final String ERR_MSG = "err_msg";

    public static void startActivity(Activity activity, ScanResultBean bean, String qrResult) {
        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra(QR_RESULT, qrResult);
        // The message is passed only for a bean with a nonzero errcode and a non-null errmsg. A
        // null bean or errcode 0 shows the scanned text alone.
        if (bean != null && bean.getErrcode() != 0 && bean.getErrmsg() != null) {
            intent.putExtra(ERR_MSG, bean.getErrmsg());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        TextView title = (TextView) findViewById(R.id.tv_scan_result_title);
        title.setText(LanguageUtil.getText(this, "scan_result"));
        TextView content = (TextView) findViewById(R.id.tv_scan_result);
        content.setText(getIntent().getStringExtra(QR_RESULT));
        TextView message = (TextView) findViewById(R.id.tv_scan_result_msg);
        String errMsg = getIntent().getStringExtra(ERR_MSG);
        // A missing or empty message hides its view with GONE, so it takes no space in the layout.
        if (errMsg == null || errMsg.length() == 0) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(errMsg);
        }
    }
}
