/*
 * Shows a swipeable gallery of image URIs passed in the launching intent, with an "n/total" page
 * counter. Both launch methods pack the URIs into an ArrayList extra. onCreate reads that list and
 * builds a PagerAdapter that creates one FrescoView per page. The activity is also the page-change
 * listener and rewrites the counter whenever a page is selected. The adapter is attached before
 * the starting page is chosen.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmevel.teams.imkit.widget.FrescoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Both keys are shared by the launch methods, which write the intent, and onCreate, which
     * reads it back.
     */
    public static final String EXTRA_URI_LIST = "EXTRA_URI_LIST";
    public static final String EXTRA_CURRENT_INDEX = "EXTRA_CURRENT_INDEX";
    private ViewPager imagePager;
    private TextView tvPagerIndex;
    /**
     * Set once in onCreate from the intent and then read by the adapter and the counter; the pages
     * index straight into it.
     */
    private List<Uri> uriList;

    public static void launch(Context context, List<Uri> uriList, int index) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // A list that is already an ArrayList is put in as it is, and any other List is copied
        // into a new ArrayList, because the extra is stored and read back as an ArrayList.
        if (uriList instanceof ArrayList) {
            intent.putExtra(EXTRA_URI_LIST, (ArrayList) uriList);
        } else {
            intent.putExtra(EXTRA_URI_LIST, new ArrayList<>(uriList));
        }
        intent.putExtra(EXTRA_CURRENT_INDEX, index);

        context.startActivity(intent);
    }

    /**
     * Wraps one local path as a single-item list and sets no index, so onCreate falls back to 0
     * and the counter reads "1/1".
     */
    public static void launch(Context context, String filePath) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_URI_LIST, new ArrayList<>(Collections
                .singleton(Uri.parse("file://" + filePath))));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        imagePager = findViewById(R.id.image_pager);
        tvPagerIndex = findViewById(R.id.tv_page_index);

        Intent arguments = getIntent();
        uriList = arguments.getParcelableArrayListExtra(EXTRA_URI_LIST);
        final int currentIndex = arguments.getIntExtra(EXTRA_CURRENT_INDEX, 0);
        // The int sum is evaluated before the string join, so index 2 of 5 images shows "3/5", not
        // "21/5".
        tvPagerIndex.setText(currentIndex + 1 + "/" + uriList.size());

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every page gets a new FrescoView, which is added to the container before its
                // image is loaded.
                FrescoView imageView = new FrescoView(container.getContext());
                container.addView(imageView);
                imageView.setImageURI(uriList.get(position));
                // The returned view is the page key: isViewFromObject matches by identity, and
                // destroyItem removes that same view.
                return imageView;
            }

            @Override
            public int getCount() {
                return uriList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        imagePager.setAdapter(pagerAdapter);
        imagePager.addOnPageChangeListener(this);
        // Runs after the adapter and listener are attached, so the counter and pager agree.
        // Because onCreate is already on the UI thread, Activity.runOnUiThread executes this
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imagePager.setCurrentItem(currentIndex);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same one-based "position+1/size" format as the initial text in onCreate.
        tvPagerIndex.setText(position + 1 + "/" + uriList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
