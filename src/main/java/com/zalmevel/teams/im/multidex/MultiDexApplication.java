package com.zalmevel.teams.im.multidex;

import android.app.Application;

/**
 * Application base of the demo. Since API 21 the platform loads every dex file of the app itself,
 * so there is nothing to install here.
 */
public class MultiDexApplication extends Application {
}
