// Stand-in for the ID card OCR SDK's scan screen (com.pelrofen.idcardscan.sdk), which the registry does not serve.
// The real screen checks its APP_KEY with the SDK's licence server on first use; that server can't be had, so
// this screen always refuses as the SDK does without a network: RESULT_CANCELED with error code 204.
package com.pelrofen.idcardscan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ISCardScanActivity extends Activity {
    public static final int ERROR_NETWORK = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_RESULT_ERROR_CODE", ERROR_NETWORK);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
