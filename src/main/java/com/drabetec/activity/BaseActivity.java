package com.drabetec.activity;

import android.app.Activity;

/** Base of the identity check screens. */
public class BaseActivity extends Activity {
}
