/*
 * Shows the signed-in user's own contact card as a QR code, with their avatar and name above it.
 * onCreate colors the header from an optional Menu extra and draws the avatar from the stored
 * contacts config. It then fetches the user record from the server in the background. The callback
 * picks the record for the main tenant and builds a vCard text preceded by a user-id line.
 * createQRImage renders that text as a black-on-white bitmap for the image view, and the loading
 * overlay stays up until the callback gets a non-null response.
 */
package weaver.fw.com;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.RoundText;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MyQrCodeActivity extends BaseActivity {
    private TextView title;
    private View rl_loading;

    /**
     * Returns null for a null or empty string, and also when encoding throws, so callers must
     * accept a null bitmap.
     */
    public Bitmap createQRImage(int w, int h, String url) {
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets non-ASCII names and organizations in the vCard be encoded as
            // such.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h, hints);
            // One int per pixel in row-major order: for w = 500, the module at x = 3, y = 2 lands
            // at index 2 * 500 + 3 = 1003.
            int[] pixels = new int[w * h];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Set modules become opaque black and the rest opaque white, with the alpha
                    // byte always full, so the ARGB_8888 bitmap has no transparent pixels.
                    if (bitMatrix.get(x, y))
                        pixels[y * w + x] = 0xff000000;
                    else
                        pixels[y * w + x] = 0xffffffff;
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A stride of w matches the row-major layout built above.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qr_code_layout);
        setWaterView(false);
        rl_loading = findViewById(R.id.rl_loading);
        // The Menu extra is optional; without it the header keeps its layout background.
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");

        if (menu != null) {
            try {
                // Any exception while applying the color is logged, and the default background
                // stays.
                findViewById(R.id.head_layout).setBackgroundColor(menu.top_bgcolor);
                setStatusBarColorBg(menu.top_bgcolor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        title = (TextView) findViewById(R.id.tv_title);
        try {
            // If menu is null, reading top_txtcolor throws and the catch sets black; an unparsable
            // color string ends in the same fallback.
            if (StringUtil.isEmpty(menu.top_txtcolor)) {
                title.setTextColor(this.getResources().getColor(R.color.black));
            } else {
                title.setTextColor(Color.parseColor(menu.top_txtcolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            title.setTextColor(Color.BLACK);
        }
        ((TextView) findViewById(R.id.name)).setText(WeaverApplication.config.contacts.userName);
        try {
            RoundText head_text = (RoundText) findViewById(R.id.head_text);
            ImageView head_image = (ImageView) findViewById(R.id.head_image);

            // The avatar is stored as JSON text; if it does not parse, the constructor throws and
            // both avatar views keep their layout state.
            String avatar_json = WeaverApplication.config.contacts.avatar;
            JSONObject json = new JSONObject(avatar_json);
            String media_id = ActivityUtil.getDataFromJson(json, "media_id");
            // A media_id means an uploaded picture, loaded in a circle from the server media
            // endpoint with the default portrait as placeholder; otherwise the image view is
            // hidden and the text avatar shows show_name on show_color.
            if (StringUtil.isNotEmpty(media_id)) {
                head_text.setVisibility(View.GONE);
                String src = server + "/api/media/get?media_id=" + media_id;
                GlideUtil.getInstance().loadCicle(this, head_image, src, R.drawable.rc_default_portrait);
            } else {
                String userName = ActivityUtil.getDataFromJson(json, "show_name");
                String color = ActivityUtil.getDataFromJson(json, "show_color");
                head_image.setVisibility(View.GONE);
                head_text.setText(userName);
                head_text.setBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetches the base user record for the current userId in the background and hands the JSON
        // to the callback below.
        EMobileTask.doAsync(MyQrCodeActivity.this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = server + "/api/baseuser/get?id=" + WeaverApplication.config.contacts.userId;
                JSONObject jsonObject = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                return jsonObject;
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                // A null response leaves the QR image empty and the loading view visible.
                if (jsonObject != null) {
                    String name = ActivityUtil.getDataFromJson(jsonObject, "base_user_name");
                    JSONArray userlist = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
                    String main_tenant_id = ActivityUtil.getDataFromJson(jsonObject, "main_tenant_id");
                    String mobile = "";
                    String tel = "";
                    String email = "";
                    String position = "";
                    String tenantName = "";
                    // For each tenant membership whose tenant_id equals main_tenant_id, copies its
                    // contact fields; if several match, the last wins, and if none match, the
                    // fields stay empty strings in the vCard. An exception in one entry is logged
                    // and the loop goes on.
                    for (int i = 0; i < userlist.length(); i++) {
                        try {
                            JSONObject userobj = (JSONObject) userlist.get(i);
                            String tenant_id = ActivityUtil.getDataFromJson(userobj, "tenant_id");
                            if (tenant_id.equals(main_tenant_id)) {
                                tenantName = ActivityUtil.getDataFromJson(userobj, "tenant_name");
                                mobile = ActivityUtil.getDataFromJson(userobj, "mobile");
                                tel = ActivityUtil.getDataFromJson(userobj, "telephone");
                                position = ActivityUtil.getDataFromJson(userobj, "position");
                                email = ActivityUtil.getDataFromJson(userobj, "email");
                                JSONArray deptlist = ActivityUtil.getArrDataFromJson(userobj, "deptlist");
                                if (deptlist.length() > 0) {
                                    JSONObject obj = (JSONObject) deptlist.get(0);
                                    ActivityUtil.getDataFromJson(obj, "name");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The id line comes ahead of the vCard block, so the scanned text is that line
                    // followed by a vCard 3.0 record.
                    String content = "em-userid:" + WeaverApplication.config.contacts.userId + "\n";
                    content += "BEGIN:VCARD\n";
                    content += "VERSION:3.0\n";
                    content += "N:" + name + "\n";// 姓名
                    content += "TEL;CELL;VOICE:" + mobile + "\n";// 手机
                    content += "TEL;WORK;VOICE:" + tel + "\n";// 固定电话
                    content += "EMAIL:" + email + "\n";// EMAIL
                    content += "TITLE:" + position + "\n";// 职位
                    content += "ORG:" + tenantName + "\n";// 组织
                    content += "ADR;WORK:\n";// 地址
                    content += "END:VCARD";
                    ImageView iv_my_qr_code = (ImageView) findViewById(R.id.qr_image);
                    // The image is 500 x 500 pixels; a null bitmap from createQRImage leaves the
                    // view empty, while the loading view is still hidden.
                    iv_my_qr_code.setImageBitmap(createQRImage(500, 500, content));
                    hideLoadingView();
                }
            }
        });
        initMultiLanguage();
    }

    private void hideLoadingView() {
        if (rl_loading != null) {
            rl_loading.setVisibility(View.GONE);
        }
    }

    private void initMultiLanguage() {
        // All three texts are looked up by key through LanguageUtil instead of being taken from
        // the layout.
        title.setText(LanguageUtil.getText(this,"my_qr_code1"));
        ((TextView) findViewById(R.id.tev_qr_code_hint)).setText(LanguageUtil.getText(this,"qr_code_hint"));
        ((TextView) findViewById(R.id.tev_scan_add_add)).setText(LanguageUtil.getText(this,"scan_add_add1"));
    }
}
