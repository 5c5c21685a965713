/*
 * Shows the single image named in the launching intent on one pager page, where it can be turned
 * by 90 degrees or cropped in a crop mode. On "insert", the current crop view bitmap is written as
 * a PNG on a worker thread and its path is returned as the activity result. The pages, the click
 * handlers and the save step share three things: bitmapCache, which holds each page's bitmap and
 * selection flag by page index, and cropView and currentPosition, which setPrimaryItem points at
 * the visible page. onCreate must run initViews first, because initIntentData and initTitleBar
 * touch the title bar.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.viewpager.widget.PagerAdapter;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;
import com.nj.wellsign.young.wellsignsdk.image.Photo;
import com.nj.wellsign.sdk.core.image.RectifyBitmap;
import com.nj.wellsign.sdk.core.view.HqTitleBar;
import com.nj.wellsign.young.wellsignsdk.view.NoScrollViewPager;
import com.nj.wellsign.sdk.core.view.SmartCropView;
import com.nj.wellsign.sdk.quill.BitmapRotator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Carries out the five bottom-bar buttons itself through onClick, so every one of them is routed
 * by view id.
 */
public class EditImageActivity extends BaseActivity implements View.OnClickListener {
    HqTitleBar titleBar;
    NoScrollViewPager viewPager;
    LinearLayout withdrawLayout;
    LinearLayout rotateLeftLayout;
    LinearLayout rotateRightLayout;
    LinearLayout saveLayout;
    LinearLayout rectifyLayout;

    private List<Photo> photos = new ArrayList<>();
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Index of the visible page, set in setPrimaryItem. Rotate and crop results are stored under
     * this index.
     */
    private int currentPosition;
    private CheckBox checkBox;
    private SmartCropView cropView;
    /**
     * Starts at photos.size(), so 1 here, and moves up or down as page checkboxes are toggled.
     */
    int photoCount;
    private String fileId;
    /**
     * Parsed from the "extra_uuid" extra. It alone decides the saved file's name.
     */
    private UUID uuid;

    /**
     * Bitmaps keyed by page index. An entry may be evicted under memory pressure, so readers treat
     * null as "decode again".
     */
    LruCache<Integer, RectifyBitmap> bitmapCache;

    /**
     * The Handler is built while the activity is constructed, so it is bound to the main looper.
     * The save thread can post here and the result is still set on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message 1001 carries the saved file's full path. The dialog is closed, the path and
            // any non-empty file id are returned with RESULT_OK, and the activity finishes.
            if (msg.what == 1001) {
                Tip.closeLoadDialog();
                String path = (String) msg.obj;
                System.out.println("接收到url为：" + path);
                Intent intent = new Intent();
                intent.putExtra("extra_file_uri", path);
                if (!StringUtils.isEmpty(fileId)) {
                    intent.putExtra("extra_file_id", fileId);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdko_preview_and_rectify);
        initViews();
        initIntentData();
        initTitleBar();
        initPager();
        initBitmapCache();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs 1500 ms after each resume. It refills any cache slot that is empty, because it was
        // never filled or was evicted, by decoding within 1000 by 1000 pixels.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    RectifyBitmap bitmap = bitmapCache.get(i);
                    if (bitmap == null) {
                        Bitmap b = BitmapUtils.decodeFileWithin(photos.get(i).photoPath, 1000, 1000);
                        RectifyBitmap rectifyBitmap = new RectifyBitmap(b);
                        setBitmap(i, b);
                    }
                }
            }
        }, 1500);
    }

    private void initBitmapCache() {
        // a quarter of the maximum heap, measured in KB
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
        // Both the budget and each entry are in KB, so the units match. With a 256 MB heap the
        // budget is 262144 / 4 = 65536 KB, and a bitmap of 4,000,000 bytes counts as 3906.
        bitmapCache = new LruCache<Integer, RectifyBitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, RectifyBitmap value) {
                return value.bitmap.getByteCount() / 1024;
            }
        };
    }

    private void initIntentData() {
        // "backNotShow" hides both parts of the title bar's left side. The left click listener set
        // later stays attached.
        boolean backNotShow = getIntent().getBooleanExtra("backNotShow", false);
        fileId = getIntent().getStringExtra("extra_file_id");
        if (backNotShow) {
            titleBar.leftImage.setVisibility(View.GONE);
            titleBar.leftText.setVisibility(View.GONE);
        }
        String imagePath = getIntent().getStringExtra("photopath");
        // UUID.fromString throws on a null or badly formed string, so callers must always pass
        // "extra_uuid".
        uuid = UUID.fromString(getIntent().getStringExtra("extra_uuid"));
        // Only one Photo is ever added, marked selected, so the pager has a single page.
        Photo photo = new Photo();
        photo.isSelected = true;
        photo.photoPath = imagePath;
        photos.add(photo);
    }

    private void initTitleBar() {
        photoCount = photos.size();
        SpannableStringBuilder builder = StringUtils.getColorText("插入图片", Color.parseColor("#dd444b"));
        titleBar.setRightText(builder);
        titleBar.setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Saving runs off the main thread. The message then brings the result back to the handler.
        titleBar.setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tip.showLoadDialog(mContext, "正在保存图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String imagePath = getSealFile().getAbsolutePath();
                        // the extension is passed separately to the save call
                        String path = imagePath.substring(0, imagePath.lastIndexOf("."));
                        BitmapUtils.savePngBytes(cropView.getBitmap(), path, "png");
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = imagePath;
                        handler.sendMessage(msg);
                    }
                }).start();

            }
        });

    }

    private void initViews() {
        titleBar = (HqTitleBar) findViewById(R.id.title);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_preview_rectify);
        withdrawLayout = (LinearLayout) findViewById(R.id.ll_rectify_withdraw);
        withdrawLayout.setOnClickListener(this);
        rotateLeftLayout = (LinearLayout) findViewById(R.id.ll_rectify_rotate_left);
        rotateLeftLayout.setOnClickListener(this);
        rotateRightLayout = (LinearLayout) findViewById(R.id.ll_rectify_rotate_right);
        rotateRightLayout.setOnClickListener(this);
        saveLayout = (LinearLayout) findViewById(R.id.ll_rectify_save);
        saveLayout.setOnClickListener(this);
        rectifyLayout = (LinearLayout) findViewById(R.id.ll_rectify_rectify);
        rectifyLayout.setOnClickListener(this);

        // Below API 21, the spacer view is made as tall as the status bar and left transparent.
        if (Build.VERSION.SDK_INT < 21) {
            View spaceView = findViewById(R.id.space_view);
            ViewGroup.LayoutParams linearParams = spaceView.getLayoutParams();
            linearParams.height = DisplayUtils.getStatusBarHeight(this);
            spaceView.setLayoutParams(linearParams);
            spaceView.setBackgroundColor(0x00000000);
        }

    }


    private void initPager() {
        pagerAdapter = new PhotoPagerAdapter(this, photos);
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onClick(View v) {
        // The buttons switch between two modes. In view mode, rotate and paging are on and
        // withdraw is greyed out. In crop mode, rotate and paging are off and withdraw and save
        // are shown.
        int clickId = v.getId();
        if (clickId == R.id.ll_rectify_withdraw) {
            // Leaves crop mode without applying the crop and brings back view mode.
            cropView.setCropMode(false, null);
            saveLayout.setVisibility(View.GONE);
            rectifyLayout.setVisibility(View.VISIBLE);
            withdrawLayout.setClickable(false);
            withdrawLayout.setAlpha((float) 0.5);
            rotateLeftLayout.setClickable(true);
            rotateRightLayout.setClickable(true);
            rotateLeftLayout.setAlpha((float) 1);
            rotateRightLayout.setAlpha((float) 1);
            viewPager.setScroll(true);

        } else if (clickId == R.id.ll_rectify_rotate_left) {
            Matrix matrix = new Matrix();
            // A -90 degree rotation turns the image counterclockwise. The new bitmap swaps its
            // sides, so 800x600 becomes 600x800. The cached selection flag for the page is carried
            // over.
            matrix.postRotate(-90);
            Bitmap newBitmap = Bitmap.createBitmap(cropView.getBitmap(), 0, 0,
                    cropView.getBitmap().getWidth(), cropView.getBitmap().getHeight(), matrix, false);
            setBitmapSelected(currentPosition, newBitmap, bitmapCache.get(currentPosition).ifSelect);
            cropView.setImageBitmap(newBitmap);

        } else if (clickId == R.id.ll_rectify_rotate_right) {
            Matrix matrix = new Matrix();
            // setRotate(90) turns the image clockwise and swaps width and height in the same way.
            matrix.setRotate(90);
            Bitmap newBitmap = Bitmap.createBitmap(cropView.getBitmap(), 0, 0,
                    cropView.getBitmap().getWidth(), cropView.getBitmap().getHeight(), matrix, false);
            setBitmapSelected(currentPosition, newBitmap, bitmapCache.get(currentPosition).ifSelect);
            cropView.setImageBitmap(newBitmap);

        } else if (clickId == R.id.ll_rectify_save) {
            // The cropped bitmap replaces the cached one, and the view goes back to view mode
            // showing it.
            Bitmap newBitmap = cropView.crop();
            setBitmap(currentPosition, newBitmap);
            cropView.setImageBitmap(newBitmap);
            cropView.setCropMode(false, newBitmap);
            rectifyLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.GONE);
            withdrawLayout.setClickable(false);
            withdrawLayout.setAlpha((float) 0.5);
            viewPager.setScroll(true);
            rotateLeftLayout.setClickable(true);
            rotateRightLayout.setClickable(true);
            rotateLeftLayout.setAlpha((float) 1);
            rotateRightLayout.setAlpha((float) 1);

        } else if (clickId == R.id.ll_rectify_rectify) {
            // Crop mode is refused on 64-bit ARM CPUs. A toast is shown and the mode stays as it
            // was.
            if (DisplayUtils.isAarch64Cpu()) {
                Toast.makeText(mContext, "该机型暂不支持！", Toast.LENGTH_SHORT).show();
                return;
            }
            cropView.setCropMode(true, cropView.getBitmap());
            // Paging is switched off during crop mode, so cropView and currentPosition keep
            // pointing at the page being edited.
            viewPager.setScroll(false);
            rectifyLayout.setVisibility(View.GONE);
            withdrawLayout.setClickable(true);
            withdrawLayout.setAlpha(1);
            saveLayout.setVisibility(View.VISIBLE);
            rotateLeftLayout.setClickable(false);
            rotateRightLayout.setClickable(false);
            rotateLeftLayout.setAlpha((float) 0.5);
            rotateRightLayout.setAlpha((float) 0.5);
        }
    }

    /**
     * Builds one page per Photo. Each page holds a SmartCropView and a checkbox.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private ViewGroup primaryView;
        private Context context;

        List<Photo> photos;

        PhotoPagerAdapter(Context context, List<Photo> photos) {
            this.context = context;
            this.photos = photos;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int i) {
            View view = View.inflate(context, R.layout.hqviewpager_sdko_preview_rectify_layout, null);
            final SmartCropView cropview = (SmartCropView) view.findViewById(R.id.cropview_rectify_view);
            final CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_rectify_view);
            // The checkbox is hidden on every page. Its selection state is still read from the
            // cache and drives the rectify button.
            checkbox.setVisibility(View.GONE);
            cropview.setDragLimit(false);
            // Posted so that it runs after onCreate has set up bitmapCache, and once the crop view
            // has a size to use as the decode bound.
            cropview.post(new Runnable() {

                @Override
                public void run() {
                    RectifyBitmap rectifyBitmap = bitmapCache.get(i);
                    int degree = BitmapUtils.readExifRotation(photos.get(i).photoPath);
                    Bitmap b;
                    // On a cache miss, the image is decoded to fit the view, stored, and read back
                    // so rectifyBitmap is not null below.
                    if (rectifyBitmap == null) {
                        b = BitmapUtils.decodeFileWithin(photos.get(i).photoPath, cropview.getWidth(), cropview.getHeight());
                        setBitmap(i, b);
                        rectifyBitmap = getBitmap(i);

                    } else {
                        b = rectifyBitmap.bitmap;
                        checkbox.setChecked(rectifyBitmap.ifSelect);
                    }
                    // The EXIF rotation is applied to the bitmap that is displayed. The cached
                    // bitmap keeps its decoded orientation.
                    Bitmap bitmap = BitmapUtils.rotateBitmap(degree, b);
                    // The rectify button is live only while the page is selected.
                    if (rectifyBitmap.ifSelect) {
                        rectifyLayout.setAlpha((float) 1);
                        rectifyLayout.setClickable(true);
                    } else {
                        rectifyLayout.setAlpha((float) 0.5);
                        rectifyLayout.setClickable(false);
                    }

                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setBitmapSelected(i, bitmap, isChecked);
                            // Adds one when checked and subtracts one when unchecked. The title
                            // then shows the new count through the build_pdf string.
                            photoCount = isChecked ? ++photoCount : --photoCount;
                            SpannableStringBuilder builder = StringUtils.getColorText(getString(R.string.build_pdf, photoCount), Color.parseColor("#dd444b"));
                            titleBar.setRightText(builder);
                            if (isChecked) {
                                rectifyLayout.setAlpha((float) 1);
                                rectifyLayout.setClickable(true);
                            } else {
                                rectifyLayout.setAlpha((float) 0.5);
                                rectifyLayout.setClickable(false);
                            }
                        }
                    });
                    cropview.setImageBitmap(bitmap);
                    // 不显示辅助线
                    cropview.setShowGuideLine(false);
                    cropview.setCropMode(false, bitmap);
                }
            });


            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called for the page in view. It points the shared cropView, checkBox and
            // currentPosition at that page, which onClick and the save step use.
            primaryView = (ViewGroup) object;
            cropView = (SmartCropView) primaryView.findViewById(R.id.cropview_rectify_view);
            checkBox = (CheckBox) primaryView.findViewById(R.id.cb_rectify_view);
            currentPosition = position;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == o;
        }
    }

    public RectifyBitmap getBitmap(Integer i) {
        return bitmapCache.get(i);
    }

    /**
     * Replaces the page's entry with a new wrapper, so any selection flag on the old entry is not
     * copied over.
     */
    public void setBitmap(Integer i, Bitmap bitmap) {
        bitmapCache.remove(i);
        RectifyBitmap rectifyBitmap = new RectifyBitmap(bitmap);
        bitmapCache.put(i, rectifyBitmap);
    }

    /**
     * Same as setBitmap, but the selection flag is set explicitly, which is how rotation keeps it.
     */
    public void setBitmapSelected(Integer i, Bitmap bitmap, boolean selected) {
        RectifyBitmap rectifyBitmap = new RectifyBitmap(bitmap);
        rectifyBitmap.ifSelect = selected;
        bitmapCache.remove(i);
        bitmapCache.put(i, rectifyBitmap);
    }

    /**
     * Makes sure the "seal" folder under AppConfig.rootDir exists. The file is marked with
     * deleteOnExit, so it is removed when the JVM exits.
     */
    private File getSealFile() {
        String pdfName = buildFileName();
        File baseFile = new File(AppConfig.rootDir + "/seal");
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        File file = new File(baseFile.getAbsolutePath(), pdfName);
        file.deleteOnExit();
        return file;
    }

    /**
     * The name is derived only from the intent's UUID, so the same UUID always gives the same
     * file.
     */
    private String buildFileName() {
        return BitmapRotator.toFileName(uuid);

    }
}
