package com.nj.wellsign.young.wellsignsdk.floatingeditor;

public class FloatEditorActivity extends android.app.Activity {
}
