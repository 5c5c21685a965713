// Stand-in for the base activity of the Kinggrid iAppPDF reader SDK (not served by the registry):
// it routes the activity's life cycle to the onXxxImpl methods that its subclasses override.
package com.kinggrid.iapppdf.emdev.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AbstractActionActivity extends Activity {

    /** The reader screen showing now; its subclasses set it in onCreateImpl. */
    public static Context context;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        onCreateImpl(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    protected final void onDestroy() {
        onDestroyImpl(isFinishing());
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    protected void onResumeImpl() {
    }

    protected void onDestroyImpl(boolean isFinishViewWhenDestroy) {
    }
}
