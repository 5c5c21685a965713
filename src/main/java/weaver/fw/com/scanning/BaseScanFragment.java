/*
 * Hosts a scanning screen whose view comes from a layout id passed in the fragment arguments under
 * CodeUtils.LAYOUT_ID, while the scan-result callback set from outside is kept for subclasses to
 * use.
 */
package weaver.fw.com.scanning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫码Fragment的统一容器：显示CodeUtils.setFragmentArgs设置的布局，扫码结果交给AnalyzeCallback。
 */
public class BaseScanFragment extends Fragment {
    protected CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing arguments and a missing key both give -1, which makes the fragment show an empty
        // FrameLayout instead of inflating a layout.
        int layoutId = bundle != null ? bundle.getInt(CodeUtils.LAYOUT_ID, -1) : -1;
        if (layoutId != -1) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }
}
