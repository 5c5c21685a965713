/*
 * Shows GroupNoticeListFragment, built with newInstance(0), in the titled host layout, under the
 * title taken from the intent's "title" extra.
 */
package weaver.fw.com;

import android.os.Bundle;
import android.widget.TextView;

import weaver.fw.com.fragment.GroupNoticeListFragment;
import weaver.fw.com.weaverlibrary.R;

/** The notices of the user's groups (the "group_notice|" conversation), under the conversation's title. */
public class GroupNoticeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment_host);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // The fragment is added only on a fresh start, because after a restore the fragment
        // manager brings back the one already there and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host, GroupNoticeListFragment.newInstance(0))
                    .commitAllowingStateLoss();
        }
    }
}
