/*
 * Edits and saves settings for network encryption authentication: an address, a UDP port, a code
 * and a certificate file path, all held by NetVertifyUtil. onCreate fills the fields from the
 * stored values. The underlined link opens a file chooser, and the picked path goes into the
 * certificate field. The button writes all four values back, turns the feature on only when both
 * code and path are non-empty, and closes the screen.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.activity.FileChooserActivity;

import org.apache.commons.lang.math.NumberUtils;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.NetVertifyUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 网络加密认证
 */
public class NetVertifyActivity extends BaseActivity {

    private TextView udp_address,udp_port,code_value,ceriter_path,import_ceriter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_vertify_activity);
        setTitle("隐身认证", R.id.tv_title);
        udp_address = (TextView)findViewById(R.id.udp_address);
        udp_address.setText(NetVertifyUtil.getEmAddress());
        udp_port = (TextView)findViewById(R.id.udp_port);
        int port = NetVertifyUtil.getUdpPort();
        // A stored port of 0 or less shows as blank rather than "0".
        udp_port.setText(port>0?(port+""):"");
        code_value = (TextView)findViewById(R.id.code_value);
        code_value.setText(NetVertifyUtil.getCode());
        import_ceriter = (TextView)findViewById(R.id.import_ceriter);
        // The underline makes the text look like a link.
        import_ceriter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        import_ceriter.getPaint().setAntiAlias(true);
        import_ceriter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetVertifyActivity.this, FileChooserActivity.class);
                intent.putExtra("singleMode", true);
                // AvoidOnResult delivers the chooser result to this callback instead of
                // onActivityResult; request code 100 is checked again inside it.
                new AvoidOnResult(NetVertifyActivity.this).startForResult(intent, 100, new AvoidOnResult.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                            Uri uri = data == null ? null : data.getData();
                            // Null data gives a null uri; an empty resolved path shows the
                            // file_exception toast and leaves the field unchanged.
                            String path = FileUtils.getPath(NetVertifyActivity.this, uri);
                            if (StringUtil.isEmpty(path)) {
                                ActivityUtil.DisplayToast(NetVertifyActivity.this, LanguageUtil.getText(NetVertifyActivity.this,"file_exception"));
                                return;
                            }
                            // ceriter_path is assigned later in onCreate, but this only runs after
                            // a file is picked, by which time it is set.
                            ceriter_path.setText(path);
                        }
                    }
                });
            }
        });
        ceriter_path = (TextView)findViewById(R.id.ceriter_path);
        ceriter_path.setText(NetVertifyUtil.getCeriterPath());
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetVertifyUtil.setEmAddress(udp_address.getText().toString());
                // A blank or non-numeric value such as "abc" becomes 0, while "8080" becomes 8080;
                // a saved 0 shows blank next time.
                int port = NumberUtils.toInt(udp_port.getText().toString(),0);
                String code = code_value.getText().toString();
                String path = ceriter_path.getText().toString();
                NetVertifyUtil.setUdpPort(port);
                NetVertifyUtil.setCode(code);
                NetVertifyUtil.setCeriterPath(path);
                // All values are saved either way, and only the flag depends on them: for example,
                // a code with a blank path is saved but the flag is set to 0.
                if(StringUtil.isNotEmpty(code) && StringUtil.isNotEmpty(path)){
                    NetVertifyUtil.setUseNetVertiry(1);
                }else{
                    NetVertifyUtil.setUseNetVertiry(0);
                }
                ActivityUtil.DisplayToast(NetVertifyActivity.this,"保存成功");
                finish();
            }
        });

    }
}
