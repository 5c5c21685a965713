/*
 * A scan screen whose camera preview is the scan kit's RemoteView, laid into the base fragment's
 * view. Callers reach the view's scanning and flash through getRemoteView.
 */
package weaver.fw.com.scanning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.hmsscankit.RemoteView;

/**
 * 华为扫码（RemoteView方式），闪光灯通过RemoteView操作
 */
public class HwCaptureFragment extends BaseScanFragment {
    private RemoteView remoteView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        remoteView = new RemoteView(inflater.getContext());
        // The RemoteView is inserted at index 0, under the root's other children, and fills it. If
        // the root is not a ViewGroup, the view is made but never shown.
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(remoteView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    /**
     * This is null until onCreateView has run.
     */
    public RemoteView getRemoteView() {
        return remoteView;
    }
}
