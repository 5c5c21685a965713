package com.talrilia.push;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads what a tapped Honor push notification carries, as HwPushHelper does for the others.
 */
public class HonorPushHelper {

    public static void getHonorPushIntentData(Intent intent, Activity activity) {
        HwPushHelper.readPushAction(intent);
    }
}
