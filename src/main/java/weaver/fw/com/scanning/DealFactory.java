/*
 * Decides what happens after a code is scanned: createDealAction maps an action type to one of two
 * actions, and each action starts a screen from the given activity and then finishes that activity
 * when closeScan is 1.
 */
package weaver.fw.com.scanning;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalmevel.platform.WebViewActivity;

/**
 * 根据扫码结果的action_type创建对应的处理
 */
public class DealFactory {

    public interface DealAction {
        void deal(Activity activity, String qrResult, String server, String actionSetting, int closeScan);
    }

    /**
     * Only type 1 opens a link; every other value, including 0 and unknown types, shows the
     * scanned text.
     */
    public static DealAction createDealAction(int actionType) {
        if (actionType == 1) {
            return new OpenUrlAction();
        }
        return new ShowResultAction();
    }

    /**
     * 打开action_setting中的链接，不是http开头的按当前服务器的路径处理
     */
    static class OpenUrlAction implements DealAction {
        @Override
        public void deal(Activity activity, String qrResult, String server, String actionSetting, int closeScan) {
            if (TextUtils.isEmpty(actionSetting)) {
                ScanResultActivity.startActivity(activity, null, qrResult);
            } else {
                // A setting that does not start with http is appended directly to server with no
                // separator added, so server "S" and setting "/a" give "S/a".
                String url = actionSetting.startsWith("http") ? actionSetting : server + actionSetting;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
            if (closeScan == 1) {
                activity.finish();
            }
        }
    }

    /**
     * 显示扫码内容
     */
    static class ShowResultAction implements DealAction {
        @Override
        public void deal(Activity activity, String qrResult, String server, String actionSetting, int closeScan) {
            ScanResultActivity.startActivity(activity, null, qrResult);
            if (closeScan == 1) {
                activity.finish();
            }
        }
    }
}
