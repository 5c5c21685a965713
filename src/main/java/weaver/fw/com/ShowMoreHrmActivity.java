/*
 * Hosts ShowMoreContactsFragment in the fl_show_more_hrm container. It passes the fragment, as
 * arguments, the server address, a localised title, the caller's "menu" extra and the
 * isSelectedMode flag.
 */
package weaver.fw.com;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import weaver.fw.com.fragment.ShowMoreContactsFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The user's other companies (all but the main one) and their people, opened from the contacts'
 * "other companies" row: it holds ShowMoreContactsFragment.
 */
public class ShowMoreHrmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_more_hrm);
        // After re-creation from a saved state, the fragment manager restores the fragment it
        // already holds, so returning here keeps a second copy from being added on top of it.
        if (savedInstanceState != null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("server", WeaverApplication.application.getServerAddress());
        arguments.putString("title", LanguageUtil.getText(this, "other_conpany"));
        arguments.putSerializable("menu", getIntent().getSerializableExtra("menu"));
        arguments.putBoolean("isSelectedMode", getIntent().getBooleanExtra("isSelectedMode", false));
        Fragment fragment = ShowMoreContactsFragment.newInstance();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_show_more_hrm, fragment).commit();
    }
}
