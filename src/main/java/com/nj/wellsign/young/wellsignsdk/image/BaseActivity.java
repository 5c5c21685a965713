/*
 * Base screen for the image and seal screens: it keeps itself as mContext and asks for permissions
 * through the Acp library, which reports the result to the given listener.
 */
package com.nj.wellsign.young.wellsignsdk.image;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

/**
 * Base of the image and seal screens: keeps the screen itself as mContext and asks for the
 * camera and storage permissions.
 */
public class BaseActivity extends Activity {
    /**
     * Set in onCreate, so it is null until a subclass has called super.onCreate.
     */
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void requestCamearPermission(AcpListener listener) {
        // The camera request also asks for storage writing, so a listener granted the request may
        // both take and save a photo.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build(), listener);
    }

    protected void requestStoragePermission(AcpListener listener) {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build(), listener);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
