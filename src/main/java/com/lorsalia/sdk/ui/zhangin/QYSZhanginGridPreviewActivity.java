/*
 * Shows, in a grid, the photo and video upload entries passed in the launching intent under
 * "EXTRAS_ORIGIN_DATA". Each cell is a thumbnail above a line with the entry's status and
 * progress. The list is read once in onCreate, and the anonymous adapter reads that same list by
 * position. Nothing in this class changes the list after the grid is set up.
 */
package com.lorsalia.sdk.ui.zhangin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.util.QYSBitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All photos and videos taken on the seal-use screen, each with its upload state.
 */
public class QYSZhanginGridPreviewActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_zhangin_grid_preview);
        initActionBar();
        setActionbarTitle(getString(R.string.qys_zhangin_grid_title));
        Object extra = getIntent().getSerializableExtra("EXTRAS_ORIGIN_DATA");
        // Anything that is not a List becomes an empty list, which leaves the grid with no cells.
        // That includes a missing extra, because instanceof is false for null. The cast is
        // unchecked, so the elements are taken to be QYSPhotoUploadBean.
        final List<QYSPhotoUploadBean> datas = extra instanceof List
                ? (List<QYSPhotoUploadBean>) extra : new ArrayList<QYSPhotoUploadBean>();
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Object getItem(int position) {
                return datas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is built on every call and convertView is not used.
                LinearLayout item = new LinearLayout(parent.getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                QYSPhotoUploadBean bean = datas.get(position);
                ImageView image = new ImageView(parent.getContext());
                // Videos get no thumbnail. The empty ImageView still takes its 200 px row, so
                // video cells keep the same height as photo cells.
                if (!bean.isVideo()) {
                    // A 1600x1200 photo doubles its sample from 1 to 8, because 1600/8 = 200 still
                    // reaches 200. At 16 the sizes 100 and 75 fall under both limits, so it
                    // decodes at 200x150. A null result leaves the image empty.
                    image.setImageBitmap(QYSBitmapUtils.getSmallBitmap(bean.getFilePath(), 200, 300));
                }
                item.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                TextView state = new TextView(parent.getContext());
                // Photos show the status's string form and the progress, such as "<status> 40%".
                // Videos get the video label and a space in front.
                state.setText((bean.isVideo() ? getString(R.string.qys_zhangin_video) + " " : "")
                        + bean.getStatus() + " " + bean.getUploadProgress() + "%");
                item.addView(state);
                return item;
            }
        });
    }
}
