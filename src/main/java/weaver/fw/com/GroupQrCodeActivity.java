/*
 * Shows a group's name and then asks the server, through CommonRequest.GroupQrCodeRequest, for the
 * group's data. It draws share_url as a QR bitmap with createQRImage. A tip line under the image
 * moves from "loading" to a success tip or a failure text, depending on whether the request, the
 * URL and the encoding all succeed. The two view fields are set in onCreate before the request is
 * sent, so the callback can update them.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.util.Hashtable;

import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The QR code of a group: its name, and a QR code of the share address that the server gives for
 * the group (share_url), which others scan to join it. Without an answer it says so.
 */
public class GroupQrCodeActivity extends BaseActivity {
    private ImageView ivQrCode;
    private TextView tvTip;

    /**
     * Both extras are read in onCreate: targetId picks the group for the request, and title is
     * shown as the group name.
     */
    public static void startActivity(Context context, String targetId, String title) {
        Intent intent = new Intent(context, GroupQrCodeActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qr_code);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "group_qr_code"));
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_group_name)).setText(title == null ? "" : title);
        ivQrCode = (ImageView) findViewById(R.id.qr_image);
        tvTip = (TextView) findViewById(R.id.tv_qr_tip);
        // The tip reads "loading" until one of the callbacks below replaces it.
        tvTip.setText(LanguageUtil.getText(this, "loading"));
        CommonRequest.GroupQrCodeRequest(this, getIntent().getStringExtra("targetId"), new CommonRequestCallback<JSONObject, Exception>() {
            @Override
            public void onSuccess(JSONObject json) {
                String url = json.optString("share_url", "");
                // A missing or empty share_url skips encoding, and a failed encoding returns null,
                // so both cases reach the failure text below.
                Bitmap bitmap = TextUtils.isEmpty(url) ? null : createQRImage(500, 500, url);
                if (bitmap == null) {
                    tvTip.setText(LanguageUtil.getText(GroupQrCodeActivity.this, "group_qr_code_failed"));
                    return;
                }
                ivQrCode.setImageBitmap(bitmap);
                tvTip.setText(LanguageUtil.getText(GroupQrCodeActivity.this, "group_qr_code_tip"));
            }

            @Override
            public void onFail(Exception e) {
                tvTip.setText(LanguageUtil.getText(GroupQrCodeActivity.this, "group_qr_code_failed"));
            }
        });
    }

    /** Black modules on white, w by h pixels; null when the text can't be encoded. */
    static Bitmap createQRImage(int w, int h, String text) {
        try {
            // The UTF-8 character set hint lets text outside ASCII be encoded, instead of relying
            // on the writer's default set.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            // Pixels are stored row by row, so (x, y) maps to y * w + x; with w = 500 the module
            // at x = 3, y = 2 lands at index 1003.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Both colours are fully opaque (alpha ff), so the image has no transparent
                    // parts on any background.
                    pixels[y * w + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
