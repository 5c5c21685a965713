/*
 * Full-screen preview of local images: it reads a list of file paths and a starting index from the
 * launching Intent, shows each path as one ViewPager page and keeps a one-based "current/total"
 * label in step with the visible page. onCreate styles the bar and finds the views before initData
 * attaches the adapter, because the adapter and the label both depend on them. The inner adapter
 * reads the activity's mImagesPath directly, so the list must be loaded before the adapter is set.
 * With no paths in the Intent the activity finishes at once.
 */
package com.lorsalia.sdk.ui;

import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.util.QYSBitmapUtils;
import com.lorsalia.sdk.util.StatusUtil;

import java.util.ArrayList;

public class QYSPhotoPreviewActivity extends BaseActivity {

    private ViewPager mViewPage;
    private PhotoPageAdapter mAdapter;
    private ArrayList<String> mImagesPath;
    public static final String EXTRAS_IMAGES = "images";
    /**
     * Intent key for the zero-based index of the first page shown; initData falls back to 0 when
     * it is absent.
     */
    public static final String EXTRAS_POSITIN = "position";
    private TextView mTvCurPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_photo_preview);
        StatusUtil.setStatusBarLightMode(this,getResources().getColor(R.color.qys_seal_preview));
        initActionBar();
        mActionBar.setBackgroundColor(getResources().getColor(R.color.qys_seal_preview));
        mTitleTv.setTextColor(getResources().getColor(android.R.color.white));
        ImageView left = (ImageView) findViewById(R.id.qiyuesuo_default_action_back);
        left.setImageResource(R.drawable.pic_white_blue_seal_sdk);
        mViewPage = findViewById(R.id.viewpage);
        mTvCurPosition = findViewById(R.id.tv_position);
        // Runs last because it sets the adapter on mViewPage and writes to mTvCurPosition, both
        // found just above.
        initData();

    }

    private void initData() {
        mImagesPath = getIntent().getStringArrayListExtra(EXTRAS_IMAGES);
        int position = getIntent().getIntExtra(EXTRAS_POSITIN, 0);
        if (mImagesPath == null || mImagesPath.isEmpty()){
            finish();
            // finish() does not end this method, so without the return the adapter would be built
            // over a null or empty list.
            return;
        }
        mAdapter = new PhotoPageAdapter();
        mViewPage.setAdapter(mAdapter);
        mViewPage.setCurrentItem(position);
        // The listener is registered only after setCurrentItem, so the first label is written here
        // by hand: position 0 with 3 paths shows "1/3".
        mTvCurPosition.setText((position + 1) + "/" + mImagesPath.size());
        mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Converts the zero-based page to the label, e.g. page 2 of 5 paths shows "3/5".
                mTvCurPosition.setText((i + 1) + "/" + mImagesPath.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private class PhotoPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImagesPath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, so it can be removed from
            // the container directly.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Each page decodes its file anew whenever the pager instantiates it, passing 1080 and
            // 1540 as the size arguments; nothing is cached between pages.
            imageView.setImageBitmap(QYSBitmapUtils.getSmallBitmap(mImagesPath.get(position),1080,1540));
            container.addView(imageView);
            // Returning the view itself as the page key is what lets isViewFromObject match by
            // identity.
            return imageView;
        }

    }
}
