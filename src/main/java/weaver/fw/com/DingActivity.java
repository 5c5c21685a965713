/*
 * Shows ding messages in three tabs (all, sent by me, received), each a DingListFragment built for
 * its tab index. onCreate fills the tab names and adds a create button to the header when
 * Constants.ding_chat is set. It then wires a PagerSlidingTabStrip to a ViewPager fed by
 * MyViewPagerAdapter, which keeps one fragment per position in fragmentArray. getdata copies the
 * chat storage folder and the databases folder to external storage.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.base.TextFontUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.PagerSlidingTabStrip;
import com.yanzhenjie.loading.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.fragment.DingListFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class DingActivity extends com.zalmevel.platform.BaseActivity implements View.OnClickListener {
    private RelativeLayout top_back;
    private List<String> tabNames = new ArrayList<String>();
    /**
     * Holds one slot per tab; getItem fills a slot on its first request and returns the same
     * fragment after that.
     */
    private SparseArray<DingListFragment> fragmentArray = new SparseArray<DingListFragment>(3);
    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding);
        setWaterView(false);
        initData();
        RelativeLayout head_layout = (RelativeLayout) findViewById(R.id.head_layout);

        if (Constants.ding_chat) {
            RelativeLayout add_tags_layout = new RelativeLayout(this);
            add_tags_layout.setGravity(13);
            RelativeLayout.LayoutParams hLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The button area sits at the right edge of the header, at full header height and 10
            // dp in from the edge.
            hLayoutParams.rightMargin = (int) Utils.dip2px(this, 10);
            hLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            add_tags_layout.setLayoutParams(hLayoutParams);
            head_layout.addView(add_tags_layout);

            ImageView create_participant = new ImageView(this);
            create_participant.setImageResource(R.drawable.add);
            try {
                // The navigation button color is a string parsed by Color.parseColor; if the value
                // is bad or missing, the error is printed and the icon keeps the drawable's own
                // color.
                create_participant.setColorFilter(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams((int) Utils.dip2px(this, 15), (int) Utils.dip2px(this, 15));
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            create_participant.setLayoutParams(imageViewParams);
            add_tags_layout.addView(create_participant);

            add_tags_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(DingActivity.this, AddDingWorkActivity.class);
                    // Opens AddDingWorkActivity with "isUseCache" set to "1".
                    it.putExtra("isUseCache", "1");
                    startActivity(it);
                }
            });
        }
        top_back = (RelativeLayout) findViewById(R.id.iv_back);
        top_back.setOnClickListener(this);
        TextView tv_tab_name = (TextView) findViewById(R.id.tv_title);
        tv_tab_name.setText(LanguageUtil.getText(this, "peg"));

        tabs = (PagerSlidingTabStrip) findViewById(R.id.ding_tab);
        tabs.setTextColor(getResources().getColor(R.color.cureblack));
        tabs.setSelectedTextColor(getResources().getColor(R.color.blue));
        tabs.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.indicator));
        tabs.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.underlin2));
        tabs.setDividerColorResource(R.color.transparent);
        ViewPager pager = (ViewPager) findViewById(R.id.ding_viewpager);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue));
        tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.work_center_offset));
        tabs.setShouldExpand(true);
        float fontsize = TextFontUtil.sp2px(16);
        // This second setTextSize call overrides the one above: 16 sp in pixels times the font
        // scale. Example: if sp2px(16) gives 48 and the scale is 1.25, the size is 60.
        tabs.setTextSize((int) (TextFontUtil.getFontScale() * fontsize));
    }

    private void initData() {
        // Fills tabNames, but the tab strip takes its titles from MyViewPagerAdapter's TITLES;
        // both use the same three keys in the same order.
        if (tabNames != null) {
            tabNames.clear();
            tabNames.add(LanguageUtil.getText(this, "all"));
            tabNames.add(LanguageUtil.getText(this, "i_sent_out"));
            tabNames.add(LanguageUtil.getText(this, "i_received"));
        }
    }

    public class MyViewPagerAdapter extends FragmentPagerAdapter {


        /**
         * The titles are read through the outer activity when the adapter is created. getCount
         * returns their length, so the pager has three pages.
         */
        private final String[] TITLES = {LanguageUtil.getText(DingActivity.this, "all"), LanguageUtil.getText(DingActivity.this, "i_sent_out"), LanguageUtil.getText(DingActivity.this, "i_received")};

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        /**
         * Overriding without calling super means pages that leave the pager's range are not
         * detached, and fragmentArray keeps them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentArray.get(position) == null) {
                // The tab index passed to newInstance (0, 1 or 2) is the same position that
                // indexes TITLES.
                fragmentArray.put(position, DingListFragment.newInstance(position));
            }
            return fragmentArray.get(position);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Copies two folders to external storage. The first is the chat store under the files
     * directory, in a subfolder named by the literal key and "uid|ryudid". The second is the app's
     * databases folder. Each copy has its own try, so a failure in the first still lets the second
     * run.
     */
    private void getdata() {
        String uid = "";
        try {
            String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            String current_msg_userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            if (current_msg_userId != null) {
                // The user id is the part of current_msg_userId before the first "|"; for example,
                // "42|abc" gives uid "42".
                String[] split = current_msg_userId.split("\\|");
                if (split != null && split.length > 0) {
                    uid = split[0];
                }
            }

            String path = getFilesDir().getAbsolutePath() + File.separator + "YOUR_RONG_APP_KEY" + File.separator + uid + "|" + ryudid;
            File file = new File(path);
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat2" + File.separator + "rong");
            if (!f.exists()) {
                f.mkdirs();
            }
            // listFiles returns null when the folder does not exist; the loop then throws, and the
            // catch below only prints the error.
            for (File f1 : file.listFiles()) {
                File distFile = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat2" + File.separator + "rong", f1.getName());
                FileUtils.copyFile2(f1.getAbsolutePath(), distFile.getAbsolutePath(),"test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String path = getFilesDir().getAbsolutePath();
            // The databases path is the files path with its first "files" replaced; for example,
            // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/databases".
            File file = new File(path.replaceFirst("files", "databases"));
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat" + File.separator + "emobile");
            if (!f.exists()) {
                f.mkdirs();
            }
            for (File f1 : file.listFiles()) {
                File distFile = new File(Environment.getExternalStorageDirectory() + File.separator + "weaverlogcat" + File.separator + "emobile", f1.getName());
                FileUtils.copyFile2(f1.getAbsolutePath(), distFile.getAbsolutePath(),"test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
