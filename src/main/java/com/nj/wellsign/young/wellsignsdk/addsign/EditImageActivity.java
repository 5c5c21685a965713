/*
 * Shows one picked image in a view pager where it can be rotated, cropped through a SmartCropView,
 * and then saved as a JPEG in a cache folder whose path goes back to the caller as the activity
 * result. Edited bitmaps are kept in an LruCache keyed by page position. The pager pages, the
 * toolbar buttons and a delayed preload in onResume all read and replace entries in it.
 * setPrimaryItem records the visible page's crop view and position, and every toolbar action and
 * the final save work on that recorded view. Saving runs on a worker thread and hands the file
 * path to a Handler, which closes the loading dialog, sets the result and finishes.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.collection.LruCache;
import androidx.viewpager.widget.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nj.wellsign.young.quill.Util;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;
import com.nj.wellsign.young.wellsignsdk.image.Photo;
import com.nj.wellsign.young.wellsignsdk.image.RectifyBitmap;
import com.nj.wellsign.young.wellsignsdk.view.HqTitleBar;
import com.nj.wellsign.young.wellsignsdk.view.NoScrollViewPager;
import com.nj.wellsign.young.wellsignsdk.view.SmartCropView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 实现编辑图片界面的UI
 */

public class EditImageActivity extends BaseActivity implements View.OnClickListener {
    HqTitleBar title;

    NoScrollViewPager vpPreviewRectify;
    LinearLayout llRectifyWithdraw;
    LinearLayout llRectifyRotateLeft;
    LinearLayout llRectifyRotateRight;
    LinearLayout llRectifySave;
    LinearLayout llRectifyRectify;

    private RectifyViewpagerAdapter viewpagerAdapter;
    /**
     * Pages shown by the pager. initDate adds exactly one photo, and the adapter reads this same
     * list, so an index here is also the pager position and the cache key.
     */
    private List<Photo> selectPhotos = new ArrayList<>();

    /**
     * Starts at the photo count and goes up or down by one on each checkbox change; the new value
     * is shown in the title text.
     */
    private int totalCount;
    /**
     * Set only by getAllSelectBitmapFromCache, to the number of selected bitmaps it found.
     */
    private int selectCount;
    /**
     * Crop view, checkbox and position of the page the pager last made primary. They stay null or
     * zero until setPrimaryItem first runs, and every toolbar button and the title save act on
     * them.
     */
    private SmartCropView curSmartCrop;
    private CheckBox curCheckBox;
    private int curPosition;

    /**
     * Edited bitmaps keyed by page position and sized in kilobytes. A missing key makes a page
     * decode its original file again.
     */
    private LruCache<Integer, RectifyBitmap> bitmapLruCache;
    private UUID imgUuid;
    /**
     * Sent back unchanged with the result, but only when it is not empty.
     */
    private String mFileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hq_preview_and_rectify);
        // initView must run first because initDate and initTitleBar use title, and initDate must
        // fill selectPhotos before initTitleBar counts it and the adapter wraps it. The cache is
        // created last; pages read it only inside posted runnables, which run after onCreate
        // returns, so it already exists when they use it.
        initView();
        initDate();
        initTitleBar();
        initViewPager();
        initBitmapCache();
    }

    private void initView() {
        title = (HqTitleBar) findViewById(R.id.title);

        vpPreviewRectify = (NoScrollViewPager) findViewById(R.id.vp_preview_rectify);
        llRectifyWithdraw = (LinearLayout) findViewById(R.id.ll_rectify_withdraw);
        llRectifyWithdraw.setOnClickListener(this);
        llRectifyRotateLeft = (LinearLayout) findViewById(R.id.ll_rectify_rotate_left);
        llRectifyRotateLeft.setOnClickListener(this);
        llRectifyRotateRight = (LinearLayout) findViewById(R.id.ll_rectify_rotate_right);
        llRectifyRotateRight.setOnClickListener(this);
        llRectifySave = (LinearLayout) findViewById(R.id.ll_rectify_save);
        llRectifySave.setOnClickListener(this);
        llRectifyRectify = (LinearLayout) findViewById(R.id.ll_rectify_rectify);
        llRectifyRectify.setOnClickListener(this);

        // Below API 21 the spacer is resized to the status bar height and made fully transparent,
        // so the layout keeps clear of the status bar.
        if (Build.VERSION.SDK_INT < 21) {
            View spaceView = findViewById(R.id.space_view);
            ViewGroup.LayoutParams spaceViewLp = spaceView.getLayoutParams();
            spaceViewLp.height = BaseUtil.getStatusBarHeight(this);
            spaceView.setLayoutParams(spaceViewLp);
            spaceView.setBackgroundColor(0x00000000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a 1500 ms delay, decodes every photo that has no cache entry. It runs on each
        // resume, but only missing positions are loaded again, so edited bitmaps are kept.
        vpPreviewRectify.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectPhotos.size(); i++) {
                    RectifyBitmap rectbit = bitmapLruCache.get(i);
                    if (rectbit == null) {
                        // Uses 1000 by 1000 as the compression bounds, while pages use the crop
                        // view's own size.
                        Bitmap bit = BitmapUtil.decodeBitmapFromFileWithCompress(selectPhotos.get(i).photoPath, 1000, 1000);
                        rectbit = new RectifyBitmap(bit);
                        replaceBitmapOfCache(i, bit);
                    }

                }
            }
        }, 1500);

    }
    private void initViewPager() {
        viewpagerAdapter = new RectifyViewpagerAdapter(this, selectPhotos);
        vpPreviewRectify.setAdapter(viewpagerAdapter);
    }

    private void initDate() {

        boolean backNotShow = getIntent().getBooleanExtra("backNotShow", false);
        mFileId = getIntent().getStringExtra("extra_file_id");
        // When backNotShow is true, both the left button and its text are hidden, leaving no
        // cancel action in the title bar.
        if (backNotShow) {
            title.leftButton.setVisibility(View.GONE);
            title.tvLeft.setVisibility(View.GONE);
        }

        String photoPath = getIntent().getStringExtra("photopath");
        // extra_uuid must hold a valid UUID string, because UUID.fromString throws otherwise and
        // onCreate fails.
        imgUuid=UUID.fromString(getIntent().getStringExtra("extra_uuid"));
        Photo photo=new Photo();
        photo.isSelected=true;
        photo.photoPath=photoPath;
        selectPhotos.add(photo);
    }

    private void initTitleBar() {
        // Starts at 1 here, since initDate always adds a single photo.
        totalCount = selectPhotos.size();
        SpannableStringBuilder spansb = StringUtils.getColorText("插入图片", Color.parseColor("#dd444b"));
        title.setRightText(spansb);

        //取消按钮
        title.setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //保存图片按钮
        title.setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tip.showLoadDialog(mContext, "正在保存图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
          /*
         * 以文件形式保存编辑完成后的图片.
         */
                        File cacheDir = getCacheFile();
                        // The file returned by getCacheFile is not written here; its path only
                        // supplies the target name.
                        String url = cacheDir.getAbsolutePath();
                        // The path must contain a dot, because lastIndexOf returns -1 otherwise
                        // and substring(0, -1) throws. For example, ".../seal/a.jpg" gives the
                        // base ".../seal/a", and "jpg" is passed separately.
                        int end = url.lastIndexOf(".");
                        String fileName = url.substring(0, end); //文件名
                        String extension = "jpg";//文件后缀名
                        // Saves whatever bitmap the primary page's crop view holds, including its
                        // rotations and crops. curSmartCrop must already be set by setPrimaryItem.
                        BitmapUtil.saveImg(curSmartCrop.getBitmap(), fileName, extension);
                        // The message carries the full path with its extension, which is what the
                        // caller receives as extra_file_uri.
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = url;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }


    private void initBitmapCache() {
        // The cache limit is a quarter of the heap limit, in kilobytes. For example, a 256 MB
        // limit gives 262144 KB, so the cache allows 65536 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        bitmapLruCache = new LruCache<Integer, RectifyBitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, RectifyBitmap rectifyBitmap) {
                // Counts each entry in whole kilobytes so it matches the limit's unit. A 1000 by
                // 1000 bitmap at 4 bytes per pixel counts as 3906.
                return rectifyBitmap.bitmap.getByteCount() / 1024;
            }
        };

    }

    public void addBitmapToCache(Integer position, RectifyBitmap bit) {
        bitmapLruCache.put(position, bit);
    }

    public RectifyBitmap getBitmapFromCache(Integer position) {
        return bitmapLruCache.get(position);
    }

    /**
     * The new entry's ifSelect is whatever RectifyBitmap's constructor sets, so any earlier
     * selection flag for this position is not carried over.
     */
    public void replaceBitmapOfCache(Integer position, Bitmap bit) {
        bitmapLruCache.remove(position);
        bitmapLruCache.put(position, new RectifyBitmap(bit));
    }

    /**
     * Keeps a given selection flag. The rotate buttons use this to keep the current entry's flag,
     * and the checkbox uses it to store the new state.
     */
    public void replaceBitmapOfCache(Integer position, Bitmap bit, boolean ifSelect) {
        RectifyBitmap rb = new RectifyBitmap(bit);
        rb.ifSelect = ifSelect;
        bitmapLruCache.remove(position);
        bitmapLruCache.put(position, rb);
    }

    /**
     * Only keys 0 through 8 are checked. Entries that are missing, evicted, without a bitmap or
     * not selected are skipped, and selectCount records how many were returned.
     */
    public List<Bitmap> getAllSelectBitmapFromCache() {
        List<Bitmap> listBitmap = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            RectifyBitmap rb = getBitmapFromCache(i);
            if (rb != null && rb.bitmap != null && rb.ifSelect) {
                listBitmap.add(rb.bitmap);
            }
        }
        selectCount = listBitmap.size();
        return listBitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaves crop mode without changing the bitmap: it hides the crop points, swaps save back
        // to rectify, dims withdraw, re-enables both rotate buttons and lets the pager swipe
        // again.
        if (id == R.id.ll_rectify_withdraw) {
            curSmartCrop.setPointVisibility(false, null);
            llRectifySave.setVisibility(View.GONE);
            llRectifyRectify.setVisibility(View.VISIBLE);
            llRectifyWithdraw.setClickable(false);
            llRectifyWithdraw.setAlpha(0.5f);
            llRectifyRotateLeft.setClickable(true);
            llRectifyRotateRight.setClickable(true);
            llRectifyRotateLeft.setAlpha(1.0f);
            llRectifyRotateRight.setAlpha(1.0f);
            vpPreviewRectify.setScroll(true);
        } else if (id == R.id.ll_rectify_rotate_left) {
            // Rotating by -90 degrees swaps width and height in the new bitmap. A 1000x750 image
            // becomes 750x1000.
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            Bitmap bitmap = Bitmap.createBitmap(curSmartCrop.getBitmap(), 0, 0, curSmartCrop.getBitmap().getWidth(), curSmartCrop.getBitmap().getHeight(), matrix, false);
            // Reads the current entry's ifSelect so the rotated bitmap keeps its selection state.
            // An entry for curPosition must be in the cache at this point.
            replaceBitmapOfCache(curPosition, bitmap, bitmapLruCache.get(curPosition).ifSelect);
            curSmartCrop.setImageBitmap(bitmap);
        } else if (id == R.id.ll_rectify_rotate_right) {
            Matrix matrix = new Matrix();
            // setRotate on a fresh Matrix gives the same 90-degree turn that postRotate would,
            // just in the opposite direction to the left button.
            matrix.setRotate(90);
            Bitmap bitmap = Bitmap.createBitmap(curSmartCrop.getBitmap(), 0, 0, curSmartCrop.getBitmap().getWidth(), curSmartCrop.getBitmap().getHeight(), matrix, false);
            replaceBitmapOfCache(curPosition, bitmap, bitmapLruCache.get(curPosition).ifSelect);
            curSmartCrop.setImageBitmap(bitmap);
        } else if (id == R.id.ll_rectify_save) {
            // The cropped bitmap replaces the cache entry through the two-argument variant and is
            // shown without crop points. The buttons then return to the same state that withdraw
            // sets.
            Bitmap cropBitmap = curSmartCrop.crop();
            replaceBitmapOfCache(curPosition, cropBitmap);
            curSmartCrop.setImageBitmap(cropBitmap);
            curSmartCrop.setPointVisibility(false, cropBitmap);
            llRectifyRectify.setVisibility(View.VISIBLE);
            llRectifySave.setVisibility(View.GONE);
            llRectifyWithdraw.setClickable(false);
            llRectifyWithdraw.setAlpha(0.5f);
            vpPreviewRectify.setScroll(true);
            llRectifyRotateLeft.setClickable(true);
            llRectifyRotateRight.setClickable(true);
            llRectifyRotateLeft.setAlpha(1.0f);
            llRectifyRotateRight.setAlpha(1.0f);
        } else if (id == R.id.ll_rectify_rectify) {
            // 截图
            if (BaseUtil.isCPU64()) {
                // When BaseUtil.isCPU64 returns true, only a toast is shown and crop mode is never
                // entered.
                Toast.makeText(mContext, "该机型暂不支持！", Toast.LENGTH_SHORT).show();
            } else {
                // Enters crop mode: the crop points are shown and paging is locked, so curPosition
                // cannot change during cropping. The rotate buttons are dimmed and disabled so the
                // bitmap being cropped stays the same.
                curSmartCrop.setPointVisibility(true, curSmartCrop.getBitmap());
                vpPreviewRectify.setScroll(false);
                llRectifyRectify.setVisibility(View.GONE);
                llRectifyWithdraw.setClickable(true);
                llRectifyWithdraw.setAlpha(1.0f);
                llRectifySave.setVisibility(View.VISIBLE);
                llRectifyRotateLeft.setClickable(false);
                llRectifyRotateRight.setClickable(false);
                llRectifyRotateLeft.setAlpha(0.5f);
                llRectifyRotateRight.setAlpha(0.5f);
            }
        }
    }

    /**
     * Created with the activity, so it handles messages on the thread that built the activity
     * rather than on the save thread. That lets it close the dialog and finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                Tip.closeLoadDialog();
                String url = (String) msg.obj;
                //获得url为图片的url地址.
                System.out.println("接收到url为：" + url);
                Intent intent = new Intent();
                intent.putExtra("extra_file_uri", url);
                // extra_file_id is added only when the caller passed a non-empty one.
                if(!StringUtils.isEmpty(mFileId)){
                    intent.putExtra("extra_file_id", mFileId);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Builds one page per photo. Each page decodes or reuses a cached bitmap, and setPrimaryItem
     * exposes the visible page to the activity.
     */
    class RectifyViewpagerAdapter extends PagerAdapter {
        List<Photo> photoList;
        private Context mContext;
        private ViewGroup curView;

        RectifyViewpagerAdapter(Context mContext, List<Photo> photoList) {
            this.mContext = mContext;
            this.photoList = photoList;
        }

        @Override
        public int getCount() {
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The checkbox is inflated but hidden, so selection changes only come from code that
            // sets it.
            View view = View.inflate(mContext, R.layout.hqviewpager_preview_rectify_layout, null);
            final SmartCropView cropImageView = (SmartCropView) view.findViewById(R.id.cropview_rectify_view);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_rectify_view);
            checkBox.setVisibility(View.GONE);
            cropImageView.setDragLimit(false);
            // 判断在编辑过后的LruCache是否有该key的value,如果有就显示编辑后的bitmap,如果没有就维持显示原图.

            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs as a posted task after the page has been added to the container. The
                    // crop view's current width and height then serve as the decode bounds.
                    Bitmap bit;
                    RectifyBitmap rbit = bitmapLruCache.get(position);
                    //取出图片的旋转角度.
                    final int degree = BitmapUtil.readPictureDegree(photoList.get(position).photoPath);
                    // On a cache miss, the file is decoded to fit the crop view and stored. rbit
                    // is then read back from the cache, so the code below always has an entry.
                    if (rbit == null) {
                        // 压缩该图片.
                        bit = BitmapUtil.decodeBitmapFromFileWithCompress(photoList.get(position).photoPath,
                                cropImageView.getWidth(), cropImageView.getHeight());
                        replaceBitmapOfCache(position, bit);
                        rbit = getBitmapFromCache(position);
                    } else {
                        // On a cache hit, the stored bitmap is reused and its selection flag is
                        // copied into the checkbox.
                        bit = rbit.bitmap;
                        checkBox.setChecked(rbit.ifSelect);
                    }
                    // The file's rotation angle is applied to the chosen bitmap, whether it came
                    // from the file or from the cache.
                    final Bitmap finalBit = BitmapUtil.rotaingImageView(degree, bit);
                    // The rectify button is enabled only while this page's entry is marked
                    // selected.
                    if (rbit.ifSelect) {
                        llRectifyRectify.setAlpha(1.0f);
                        llRectifyRectify.setClickable(true);
                    } else {
                        llRectifyRectify.setAlpha(0.5f);
                        llRectifyRectify.setClickable(false);
                    }
                    //监听checkbox.
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Stores the displayed bitmap with the new checked state and updates
                            // the title counter and the rectify button to match.
                            replaceBitmapOfCache(position, finalBit, isChecked);

                            // ++ and -- change the field before the assignment, so each event
                            // moves totalCount by exactly one.
                            totalCount = isChecked ? ++totalCount : --totalCount;
                            SpannableStringBuilder spansb = StringUtils.getColorText(getString(R.string.build_pdf, totalCount), Color.parseColor("#dd444b"));
                            title.setRightText(spansb);
                            if (isChecked) {
                                llRectifyRectify.setAlpha(1.0f);
                                llRectifyRectify.setClickable(true);
                            } else {
                                llRectifyRectify.setAlpha(0.5f);
                                llRectifyRectify.setClickable(false);
                            }
                        }
                    });
                    cropImageView.setImageBitmap(finalBit);
                    cropImageView.setShowGuideLine(false);
                    cropImageView.setPointVisibility(false, finalBit);
                }
            });
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity and destroyItem removes the object directly.
            container.addView(view);

            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called for the visible page. It updates the shared current view, crop view, checkbox
            // and position that the toolbar actions and the title save read.
            curView = (ViewGroup) object;
            curSmartCrop = (SmartCropView) curView.findViewById(R.id.cropview_rectify_view);
            curCheckBox = (CheckBox) curView.findViewById(R.id.cb_rectify_view);
            curPosition = position;
        }
    }

    /**
     * Creates the seal folder under Constant.cachePath if needed and returns a file in it named
     * from imgUuid. The file is marked for deletion when the VM exits.
     */
    private File getCacheFile() {
        String filename = getImageFileName();
        File dir = new File(Constant.cachePath + "/seal");
        if (!dir.exists())
            dir.mkdirs();
        File imageFile = new File(dir.getAbsolutePath(), filename);
        imageFile.deleteOnExit();
        return imageFile;
    }

    private String getImageFileName() {
        // Always built from imgUuid, so every save in this activity targets the same file name.
        return Util.getImageFileName(imgUuid);
    }
}
