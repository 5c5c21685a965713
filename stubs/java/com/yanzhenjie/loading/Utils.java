// Stand-in for the loading helpers of com.yanzhenjie.loading, which the registry does not serve.
package com.yanzhenjie.loading;

import android.content.Context;

public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
