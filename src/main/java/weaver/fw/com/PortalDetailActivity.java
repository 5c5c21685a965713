/*
 * Shows PortalDetailFragment on a screen of its own. enter packs the menu, server, func_id and
 * drag flag into the intent, and onCreate copies them into the fragment's arguments. onCreate also
 * adds a title taken from the menu.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.fragment.PortalDetailFragment;
import weaver.fw.com.weaverlibrary.R;

/** A portal (a page of apps and banners that the server configures) on a screen of its own. */
public class PortalDetailActivity extends BaseActivity {

    /**
     * isFromAppDrag is passed through unchanged to the fragment; it defaults to false when the
     * extra is missing.
     */
    public static void enter(Activity activity, Menu menu, String server, String funcId, boolean isFromAppDrag) {
        Intent intent = new Intent(activity, PortalDetailActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("server", server);
        intent.putExtra("func_id", funcId);
        intent.putExtra("isFromAppDrag", isFromAppDrag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // On a restore the fragment manager brings back the fragment already added, so adding it
        // again would leave two.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Menu menu = (Menu) intent.getSerializableExtra("menu");
        Bundle bundle = new Bundle();
        bundle.putString("server", intent.getStringExtra("server"));
        bundle.putString("func_id", intent.getStringExtra("func_id"));
        bundle.putBoolean("isFromAppDrag", intent.getBooleanExtra("isFromAppDrag", false));
        bundle.putSerializable("menu", menu);
        if (menu != null) {
            // The title is top_title, or nav_func when top_title is empty; with no menu, no
            // "title" argument is set at all.
            bundle.putString("title", TextUtils.isEmpty(menu.top_title) ? menu.nav_func : menu.top_title);
        }
        Fragment fragment = PortalDetailFragment.newInstance();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, fragment).commitAllowingStateLoss();
    }
}
