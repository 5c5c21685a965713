/*
 * Reads an NFC tag while this screen is in front and returns the first record's payload to the
 * caller as the "nfc_payload" result extra. onResume turns on foreground dispatch using the
 * adapter, pending intent, filters and tech lists held statically on NfcUtils, and onPause turns
 * it off, so a tag scanned while the screen is visible arrives at onNewIntent. That intent is
 * stored and parsed, and the first record is shown, set as the result, and the activity finishes.
 * The button returns the last stored payload. writeTag writes an NdefMessage to a tag, formatting
 * it first when it does not yet support NDEF.
 */
package weaver.fw.com;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.util.LogUtils;

import java.io.IOException;

import weaver.fw.com.util.NfcUtils;
import weaver.fw.com.weaverlibrary.R;

public class NFCActivity extends Activity implements View.OnClickListener {
    // NFC适配器
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent; // PendingIntent
    private TextView tvNFCMessage;
    private Button btn_upload;
    /**
     * Last payload read; it stays null until a tag is read, so pressing upload first returns a
     * null extra.
     */
    String NFC_INFO;

    NfcUtils nfcUtils;
    /**
     * Latest tag intent, kept so a later write can reach the tag it carries.
     */
    Intent intent2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        // NfcUtils is created here, before onResume reads its static fields.
        nfcUtils = new NfcUtils(this);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        tvNFCMessage = (TextView) findViewById(R.id.tv_show_nfc);

        btn_upload.setOnClickListener(this);

        // Screenshots are blocked with FLAG_SECURE only when the config exists, its
        // and_no_screenshot flag is set, and the isLogOut preference is false.
        if (!(WeaverApplication.config == null
                || !WeaverApplication.config.and_no_screenshot ||
                WeaverApplication.mPref.getBoolean("isLogOut", false)))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcUtils != null) {
            if (NfcUtils.mNfcAdapter != null) {
                // Foreground dispatch routes tag intents to this activity while it is resumed;
                // Android requires it to be disabled again before pausing, which onPause does.
                NfcUtils.mNfcAdapter.enableForegroundDispatch(this,
                        NfcUtils.mPendingIntent, NfcUtils.mIntentFilter,
                        NfcUtils.mTechList);
            }
        }
         }

    @Override
    protected void onPause() {
        super.onPause();
        if (NfcUtils.mNfcAdapter != null) {
            NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // Stored before parsing, so even a failed parse leaves the tag available to
            // writeNFCToTag.
            intent2 = intent;
            resolveIntent(intent);
        } catch (Exception e) {
            LogUtils.showErrorLog("nfc", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 解析扫描到的标签中的NDEF消息
     */
    private void resolveIntent(Intent intent) {
        NdefMessage[] msgs = new NdefMessage[0];
        try {
            msgs = NfcUtils.getNdefMsg(intent);
            // A null result is treated as a launch not caused by NFC: the user gets a toast and
            // the activity stays open.
            if (null == msgs) {
                Toast.makeText(this, "非NFC启动", Toast.LENGTH_SHORT).show();
                return;
            } else {
                setNFCMsgView(msgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNFCMsgView(NdefMessage[] msgs) {
        if (msgs == null || msgs.length == 0) return;

        // Scan only top message
        NdefRecord[] rds = msgs[0].getRecords();
        // The raw payload bytes are decoded with the platform default charset; for a standard NDEF
        // text record, the status byte and language code are part of the payload and end up in the
        // string too.
        String result = new String(rds[0].getPayload());
        NFC_INFO = result;
            tvNFCMessage.setText("已读取NFC Payload:\n" + result);
            Intent intent = new Intent();

            intent.putExtra("nfc_payload", NFC_INFO);
            setResult(RESULT_OK, intent);
            Toast.makeText(this, "标签信息已上传", Toast.LENGTH_SHORT).show();
            // The result is set and the screen closes on the first successful read, without
            // waiting for the upload button.
            finish();

    }

    NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[]{};
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
            }
        } else {
            Log.d("nfc", "Unknown intent.");
            finish();
        }

        return msgs;
    }

    private void promptForContent(final NdefMessage msg) {
        String body = new String(msg.getRecords()[0].getPayload());
        tvNFCMessage.setText(body);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_upload) {
            Intent intent = new Intent();

            intent.putExtra("nfc_payload", NFC_INFO);
            setResult(RESULT_OK, intent);
            Toast.makeText(this, "标签信息已上传", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void writeNFCToTag(String str, Intent intent) throws IOException, FormatException {
        try {
            // The tag comes from EXTRA_TAG of the stored intent; a null tag is logged and nothing
            // is written.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NdefMessage message = null;
            try {
                // A null language code makes createTextRecord use the default locale's language;
                // if building fails, message stays null.
                NdefRecord[] records = {NdefRecord.createTextRecord(null, str)};
                message = new NdefMessage(records);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag == null) {
                Log.e("nfc", "tag为空");
                return;
            } else {
                Log.e("nfc", "tag" + tag);
            }
            writeTag(message, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onWriteNfcClick(View view) {
        try {
            String text = "I love you very much!";
            writeNFCToTag(text, intent2);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
    }


    public boolean writeTag(NdefMessage message, Tag tag) {
        try {
            // Ndef.get returns null when the tag is not NDEF-formatted; NdefFormatable then
            // formats it and writes the message in one step.
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                NdefFormatable format = NdefFormatable.get(tag);
                format.connect();
                try {
                    format.format(message);
                } finally {
                    if (format.isConnected()) {
                        format.close();
                    }
                }
            } else {
                ndef.connect();
                try {
                    ndef.writeNdefMessage(message);
                } finally {
                    if (ndef.isConnected()) {
                        ndef.close();
                    }
                }
            }
            Toast.makeText(this, "写入成功！", Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            Log.d("WriteTextActivity", e.toString());
            Toast.makeText(this, "写入失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
