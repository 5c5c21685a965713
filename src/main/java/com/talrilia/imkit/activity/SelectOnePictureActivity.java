/*
 * Shows local image paths passed in under "Urilist" as swipeable full-size pages and returns them
 * to the caller with an "isPictureOriginal" flag. onCreate reads the extras, initView wires the
 * toolbar and bottom bar, and initPicData builds one ImageView per path and hands them to the
 * ViewPager through the inner adapter. The edit and crop buttons work on the first path only.
 * onActivityResult replaces the whole list with the single returned image and rebuilds the pages.
 * The confirm and send buttons both finish with RESULT_OK, carrying the current list and flag.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.common.FileUtils;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.widget.RightPointView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SelectOnePictureActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager mViewPaper;
    /**
     * Holds one view per entry of imageLists at the same index; the adapter reads it by position,
     * so it must be rebuilt whenever imageLists changes.
     */
    private ImageView[] mImageViews;// 滑动的图片集合
    ArrayList<String> imageLists;
    /**
     * Sent back as "isPictureOriginal"; it starts false, is set true in edit mode and is flipped
     * by the checkbox.
     */
    public boolean isChecked = false;
    View top_back, rl_picture_select_bottom;
    RightPointView sure;
    ImageView iv_picture_select;
    private boolean edit_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_select_layout);
        imageLists = getIntent().getStringArrayListExtra("Urilist");
        // A missing extra becomes an empty list, so the pager shows no pages instead of failing on
        // null.
        if (imageLists == null) {
            imageLists = new ArrayList<>();
        }
        edit_mode = getIntent().getBooleanExtra("edit_mode", false);
        // Reset before initView, which sets it true again when edit mode is on.
        isChecked = false;
        initView();
    }

    public void initView() {
        ImageView fourth_text = (ImageView) findViewById(R.id.ll_edit);
        View group3 = findViewById(R.id.ll_old_pic);
        ImageView fifth_text = (ImageView) findViewById(R.id.ll_crop);
        // Theme lookups are wrapped so that an exception only leaves the default tint and the
        // screen still opens.
        try {
            fifth_text.setColorFilter(TopMenuManager.getManager().getTitleColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fifth_text.setOnClickListener(this);
        // Edit mode shows the edit button and hides the ll_old_pic group; otherwise the reverse.
        if (edit_mode) {
            isChecked = true;
            fourth_text.setVisibility(View.VISIBLE);
            try {
                fourth_text.setColorFilter(TopMenuManager.getManager().getTitleColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            group3.setVisibility(View.GONE);
            fourth_text.setOnClickListener(this);
        } else {
            fourth_text.setVisibility(View.GONE);
            group3.setVisibility(View.VISIBLE);
        }
        rl_picture_select_bottom = findViewById(R.id.rl_picture_select_bottom);
        iv_picture_select = (ImageView) findViewById(R.id.iv_picture_select);
        iv_picture_select.setOnClickListener(this);
        TextView tv_clicktip = (TextView) findViewById(R.id.tv_clicktip);
        tv_clicktip.setText(LanguageUtil.getText(this, "big_picticue"));
        final Button send = (Button) findViewById(R.id.picture_send);
        send.setText(LanguageUtil.getText(this, "send"));
        send.setOnClickListener(this);
        try {
            rl_picture_select_bottom.setBackgroundColor(TopMenuManager.getManager().getBackGroundColor());
            // The nav button color is a string parsed by Color.parseColor, which throws on an
            // unparsable value; the catch then leaves the tip's default text color.
            tv_clicktip.setTextColor(Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        top_back = findViewById(R.id.iv_back);
        top_back.setOnClickListener(this);
        sure = (RightPointView) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        sure.setColor(TopMenuManager.getManager().
                getNav_btn_color());
        sure.setPointMode(false);
        mViewPaper = (ViewPager) findViewById(R.id.vp_picture_select);
        initPicData();
    }

    private void initPicData() {
        // 初始化图片视图列表
        mImageViews = new ImageView[imageLists.size()];
        // Each call allocates a fresh array sized to the current list, so views from an earlier
        // list are dropped.
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView iv = new ImageView(this);
            mImageViews[i] = iv;
            String path = imageLists.get(i);
            if (StringUtil.isNotEmpty(path)) {
                if (!path.startsWith("file:///")) {
                    path = "file:///" + path;
                }
                ImageLoader.getInstance().displayImage(path, iv);
            }
        }
        // 添加数据适配器
        mViewPaper.setAdapter(new MyAdapter());
        mViewPaper.setOnPageChangeListener(this);
        // 开始时从第一个开始滑动
        mViewPaper.setCurrentItem(0);
    }

    /**
     * Pages are the prebuilt views themselves, so isViewFromObject is an identity check and
     * instantiateItem returns the view as its key. getCount comes from imageLists and must match
     * mImageViews' length.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageLists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position], 0);
            return mImageViews[position];
        }
    }

    /**
     * The page-change callbacks do nothing, so selecting a page has no effect on state.
     */
    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.sure) {
            Intent intent = new Intent();
            intent.putExtra("isPictureOriginal", isChecked);
            intent.putExtra("Urilist", imageLists);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_picture_select) {
            // Flips the flag and swaps the checkbox image to match.
            if (isChecked) {
                isChecked = false;
                iv_picture_select.setImageResource(R.drawable.picture_unchecked);
            } else {
                isChecked = true;
                iv_picture_select.setImageResource(R.drawable.picture_checked);
            }
        } else if (id == R.id.picture_send) {
            Intent intent = new Intent();
            intent.putExtra("isPictureOriginal", isChecked);
            intent.putExtra("Urilist", imageLists);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.ll_edit) {
            // 复制一份图片到应用目录后交给标注页面编辑
            String pressImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/image/";
            // The copy's target is the app's external image folder plus a generated name. It is
            // stored in the static AnnotationWithZoneActivity.PATH before that activity starts.
            // Only the first path is copied, so this needs at least one entry in the list.
            String fileName = AnnotationWithZoneActivity.getFileName();
            AnnotationWithZoneActivity.PATH = pressImgPath + fileName;
            FileUtils.copyFile(imageLists.get(0), AnnotationWithZoneActivity.PATH, pressImgPath);
            Intent annotationIntent = new Intent(this, AnnotationWithZoneActivity.class);
            annotationIntent.putExtra("shouldAddToBitmap", true);
            annotationIntent.putExtra("isFromPicEdit", true);
            // Request code 103 is handled in onActivityResult, which reads the edited image from
            // Bimp.selectedMap.
            startActivityForResult(annotationIntent, 103);
        } else if (id == R.id.ll_crop) {
            // navColor and titleColor stay 0 if the theme lookup throws.
            int navColor=0;
            try {
                navColor = TopMenuManager.getManager().getBackGroundColor();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // True only when the config exists and its and_no_screenshot flag is set.
            boolean and_no_screen = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot ? true : false;
            int titleColor=0;
            try {
                titleColor = TopMenuManager.getManager().getTitleColor();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The font size style comes from the "currentIndex" preference, defaulting to 1. The
            // cropper is given the first path only.
            PictureSelector.create(this)
                    .openCrop(  )
                    .setNoScreen(and_no_screen)
                    .setStatusBarColorPrimaryDark(navColor)
                    .setTitleTextColor(titleColor)
                    .setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex", 1))
                    .forCropResult(this,imageLists.get(0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 103: 图片编辑返回; 112: 裁剪返回
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 103)) {
            // Bimp.selectedMap is a shared static map.
            Map<String, Bitmap> selectedMap = Bimp.selectedMap;
            if (selectedMap != null && selectedMap.size() > 0) {
                Iterator<Map.Entry<String, Bitmap>> it = selectedMap.entrySet().iterator();
                // The list is cleared on every entry, so only the last key survives; e.g. keys a
                // then b leave the list as just b.
                while (it.hasNext()) {
                    Map.Entry<String, Bitmap> entry = it.next();
                    String key = entry.getKey();
                    imageLists.clear();
                    imageLists.add(key);
                }
                initPicData();
                // Cleared after use so a later return from the editor does not pick up these
                // entries again.
                selectedMap.clear();
            }
        } else if (requestCode == 112) {
            try {
                // Any exception from reading the result is caught. Because clear runs after
                // getCropImage, a throw here leaves the list and pages unchanged.
                String cropImage = PictureConfig.getCropImage(intent);
                imageLists.clear();
                imageLists.add(cropImage);
                initPicData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
