/*
 * Converts dp and sp to pixels with the display metrics of the application context saved by init.
 * init must run before either conversion.
 */
package com.zalmevel.teams.imkit.utils;

import android.content.Context;

public class DensityUtils {
  private static Context sContext;

  public static void init(Context context) {
    sContext = context.getApplicationContext();
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  public static int dp2px(float dpValue) {
    final float scale = sContext.getResources().getDisplayMetrics().density;
    // Adding 0.5 makes the cast round: 10dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
    return (int) (dpValue * scale + 0.5f);
  }

  public static int sp2px(float spValue) {
    final float fontScale = sContext.getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }
}
