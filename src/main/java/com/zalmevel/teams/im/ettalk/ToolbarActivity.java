/*
 * Sets up the toolbar layout after BaseActivity's setup and makes the toolbar the action bar. The
 * toolbar's home button is routed to onBackPressed, and the toolbar title is kept in step with the
 * screen title. Subclasses must call super.onCreate first, since toolbar is null until then and
 * setTitle uses it.
 */
package com.zalmevel.teams.im.ettalk;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zalmevel.teams.imlib.callback.CompositeCallbackWrapper;

/**
 * A screen with a toolbar (with a back arrow) over one fragment placed in R.id.fragment_layout.
 * Calls added to {@link #compositeCallbackWrapper} are cancelled when the screen is destroyed.
 */
public class ToolbarActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected View barLayout;
    protected CompositeCallbackWrapper compositeCallbackWrapper = new CompositeCallbackWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById. It holds R.id.fragment_layout, which
        // subclasses fill.
        setContentView(R.layout.activity_toolbar);
        barLayout = findViewById(R.id.bar_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow enabled above is tinted white. getNavigationIcon is null when the toolbar
        // has no icon, which is why it is checked.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The toolbar is also set directly so that the new title shows at once, including titles
        // set after onPostCreate.
        toolbar.setTitle(title);
    }

    protected void setSubTitle(CharSequence subTitle) {
        toolbar.setSubtitle(subTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are cancelled before the screen goes away, so their results never
        // reach a destroyed screen.
        compositeCallbackWrapper.cancelAll();
        super.onDestroy();
    }
}
