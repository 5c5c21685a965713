/*
 * Shows a list of images in a swipeable pager with a page counter, rotation, and a long-press
 * sheet for saving, sharing or scanning a QR code. onCreate reads the image list and mode flags
 * from the intent and prepares local files on a background task; only then does it attach
 * ImageAdapter, so pages are bound after that setup. newView builds each page and updatePhotoView
 * fills it, treating each entry as an http URL, a local path or base64 data depending on isBase64
 * and isBase64AndUrl. Files decoded from base64 are kept in base64Files by position and reused by
 * later binds and long-press actions.
 */
package weaver.fw.com;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.photoview.OnOutsidePhotoTapListener;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.WaterUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.common.RLog;
import com.talrilia.imageloader.core.DisplayImageOptions;
import com.talrilia.imageloader.core.imageaware.ImageAware;
import com.talrilia.imkit.activity.AlbumBitmapCacheHelper;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.HackyViewPager;
import com.talrilia.imkit.widget.PicturePopupWindow;
import com.talrilia.imkit.widget.WaterView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ShareUtils;
import weaver.fw.com.weaverlibrary.R;

public class PicPagerActivity extends com.zalmevel.platform.BaseActivity{

    private TextView zhuan;
    private TextView pageNumber;
    private boolean isFirstTime = false;
    private HackyViewPager mViewPager;
    private ImageAdapter mImageAdapter;
    private ImageAware mDownloadingImageAware;
    /**
     * Page shown first; it stays 0 when currenturl is not found in urls.
     */
    private int mCurrentIndex = 0;
    /**
     * Replaced in onCreate by the "urls" extra. Entries are http URLs, local file paths in
     * isBase64 mode, or a mix of http URLs and base64 data in isBase64AndUrl mode.
     */
    private List<String> urls = new ArrayList<>();

    private String currentip;
    private String currenturl;
    /**
     * One File per entry of urls, built in onCreate's background task only when isBase64 is set;
     * read by position in updatePhotoView and in the long-press actions.
     */
    private List<File> imgfiles;
    private boolean isBase64;
    /**
     * When set, this flag is checked before isBase64 in updatePhotoView and in both long-press
     * file lookups.
     */
    private boolean isBase64AndUrl;
    /**
     * Maps position to decoded file for base64 entries in isBase64AndUrl mode. It is written by
     * the decode task and checked first on later binds, saves and QR scans, so a successful decode
     * is reused instead of repeated.
     */
    private Map<Integer,File> base64Files = new HashMap<>();
    /**
     * Start index used in isBase64 mode in place of matching a URL.
     */
    private int currentPositonBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fr_photo);
        if (canUseStatueBar()) {
                int statusColor = Color.BLACK;
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusColor);
                // The status color is fixed at black, whose luminance is 0, so the check below
                // always takes the SYSTEM_UI_FLAG_VISIBLE branch.
                double luminance = ColorUtils.calculateLuminance(statusColor);
                if (luminance >= 0.5) {
                    // 状态栏图标颜色黑色
                    window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    // 状态栏图标颜色白色
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
        }
        isFirstTime = true;

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        pageNumber = (TextView) findViewById(R.id.pageNumber);

        currentip = getIntent().getStringExtra("currentip");
        isBase64 = getIntent().getBooleanExtra("isBase64",false);
        isBase64AndUrl = getIntent().getBooleanExtra("isBase64AndUrl",false);
        this.urls = getIntent().getStringArrayListExtra("urls");
        currenturl = getIntent().getStringExtra("currenturl");
        // In isBase64 mode currenturl becomes the start index as text, e.g. "3", so it is
        // non-empty and passes the emptiness check in getConversationImageUris. The index itself
        // still comes from currentPositonBase64.
        if(isBase64){
            currentPositonBase64 = getIntent().getIntExtra("currentPositonBase64",0);
            currenturl = ""+currentPositonBase64;
        }

        // The adapter is created only in the success callback, after call() has filled imgfiles,
        // so updatePhotoView never reads imgfiles before it is built.
        EMobileTask.doAsync(this,null,"加载中..",new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                if(isBase64){
                    imgfiles = new ArrayList<>();
                    // Each entry is taken as a file path and wrapped in a File without checking
                    // that it exists.
                    for (int i = 0; i < urls.size(); i++) {
                        imgfiles.add(new File(urls.get(i)));
                    }
                }

                return null;
            }
        },new Callback<Map<String, String>>(){

            @Override
            public void onCallback(Map<String, String> stringStringMap) {

                getConversationImageUris(currenturl);
            }
        },new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        },false,true);


    }

    /**
     * Picks the start page, attaches a fresh ImageAdapter and writes the counter. An empty
     * currentUri returns before the adapter is set, so the pager gets no pages. In URL mode the
     * first exact match wins: with urls [a, b, b] and currentUri b, the index is 1 and the counter
     * reads "2/3".
     */
    private void getConversationImageUris(String currentUri) {

        if (TextUtils.isEmpty(currentUri))
            return;

        if (isBase64) {
            mCurrentIndex = currentPositonBase64;
        } else {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).equals(currentUri)) {
                    mCurrentIndex = i;
                    break;
                }
            }
        }
        mImageAdapter = new ImageAdapter(urls);
        mViewPager.setAdapter(mImageAdapter);
        mImageAdapter.notifyDataSetChanged();

        isFirstTime = false;
        mViewPager.setCurrentItem(mCurrentIndex);

        if (pageNumber != null) {
            pageNumber.setText((mCurrentIndex + 1) + "/" + mViewPager.getAdapter().getCount());
        }

    }

    /**
     * Keeps the "n/total" counter in step with swipes. The index is zero-based, so index 0 of 4
     * pages shows "1/4".
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            if(pageNumber != null){
                pageNumber.setText((index + 1) + "/" + mViewPager.getAdapter().getCount());
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper that updatePhotoView registers decoded file paths with; any
        // exception is only printed.
        try {
            AlbumBitmapCacheHelper.getInstance().uninit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one page per entry of the list given at construction, so the page count never changes
     * afterwards. Each page view is built fresh in instantiateItem, removed in destroyItem, and is
     * itself the page key.
     */
    class ImageAdapter extends PagerAdapter {

        private List<Data> datas = new ArrayList<>();

        private View.OnClickListener onMenuWindowClick;
        private PicturePopupWindow menuWindow;

        private ImageAdapter(List<String> useruris) {
            for (String useruri : useruris) {
                Data data = new Data();
                data.url = useruri;
                datas.add(data);
            }

            onMenuWindowClick = (View v) -> {
                if (v.getId() == R.id.rc_content) {
                }
                menuWindow.dismiss();
            };
        }

        public String getItem(int position) {
            return datas.get(position).url;
        }

        /**
         * Shows a downloaded file in one of the page's two views. It reads only the image size
         * first; sizes judged large by ActivityUtil.isLargeImg go to the tiled longImg view, and
         * others go to the PhotoView through Glide with the caller's options.
         */
        private void loadImageFile(final ViewHolder holder,File f,RequestOptions options){
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

            // 设置为true之后 表示只解析图片的边界信息 再次获取图片时不会返回图片对象 但其实所有的信息都已经解析好了
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), bitmapOptions);

            if (!ActivityUtil.isLargeImg(bitmapOptions.outWidth,bitmapOptions.outHeight)) {
                holder.photoView.setVisibility(View.VISIBLE);
                holder.longImg.setVisibility(View.GONE);
                Glide.with(PicPagerActivity.this)
                        .asDrawable()
                        .apply(options)
                        .load(f)
                        .into(holder.photoView);
            }else {
                holder.photoView.setVisibility(View.GONE);
                holder.longImg.setVisibility(View.VISIBLE);
                holder.longImg.setQuickScaleEnabled(true);
                holder.longImg.setZoomEnabled(true);
                holder.longImg.setPanEnabled(true);
                holder.longImg.setDoubleTapZoomDuration(100);
                holder.longImg.setMinimumScaleType(1);
                holder.longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                // The initial ImageViewState passes scale 0, centre (0, 0) and ORIENTATION_0 for
                // the first display of the file.
                holder.longImg.setImage(ImageSource.uri(Uri.fromFile(f)),new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
            }
        }

        /**
         * Fills one page, checking the mode flags in this order. isBase64AndUrl: http entries load
         * from the network and other entries are treated as base64. isBase64: entries come from
         * imgfiles. Otherwise every entry is a URL downloaded to a file first. Results arrive
         * asynchronously and are written into this page's holder, which newView attached as the
         * view tag.
         */
        private void updatePhotoView(final int position, View convertView) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Each page keeps its own angle, so binding a page resets only that page's angle to 0.
            // The arrow buttons then rotate relative to 0 again.
            holder.angle = 0;
            String url = datas.get(position).url;
            if (isBase64AndUrl){
                // Any entry starting with "http", including https, counts as a URL here. It loads
                // straight into the PhotoView without disk caching and never uses longImg.
                if (url.startsWith("http")){

                    holder.progressBar.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.NONE);
                    final String finalImageurl = url;
                    Glide.with(PicPagerActivity.this).load(url)
                            .apply(options)
                            .listener(new RequestListener<Drawable>() {

                                // Returning false in both callbacks lets Glide go on with its
                                // normal target handling. The listener only hides the progress
                                // bar; on failure it also logs the URL and error to a file and
                                // shows a toast.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    LogUtils.writeLog2File("picture_view","requst url: "+ finalImageurl + "\n" + e.getMessage());
                                    holder.progressBar.setVisibility(View.GONE);
                                    ToastUtils.showToast(PicPagerActivity.this, LanguageUtil.getText(PicPagerActivity.this,"message_viewpager_error_tip"));
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(holder.photoView);
                }else{
                    // A file decoded earlier for this position is reused instead of decoding the
                    // base64 text again.
                    File thumbnailFile = base64Files.get(position);
                    if (thumbnailFile != null) {
                        AlbumBitmapCacheHelper.getInstance().addPathToShowlist(thumbnailFile.getAbsolutePath());
                        Glide.with(PicPagerActivity.this).load(thumbnailFile).into(holder.photoView);
                    }
                    else {

                        String base64data = url;
                        // Decodes the base64 text into a timestamp-named .jpg in an
                        // imageFileFromWeb folder under the app's directory on external storage.
                        // Only a successful decode is stored in base64Files. On failure null is
                        // returned and the callback loads nothing.
                        EMobileTask.doAsync(PicPagerActivity.this, null, "加载中..", new Callable<File>() {
                            @Override
                            public File call() {
                                String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/weaver/imageFileFromWeb/";
                                File fileBaseDir = new File(tempDir);
                                if (!fileBaseDir.exists())
                                    fileBaseDir.mkdirs();

                                File file = new File(tempDir, System.currentTimeMillis() + ".jpg");
                                String path = file.getAbsolutePath();

                                if (MessageUtils.base64ToFile(base64data, path)) {
                                    base64Files.put(position, file);
                                    return file;
                                }
                                else{
                                    return null;
                                }
                            }
                        },new Callback<File>(){

                            @Override
                            public void onCallback(File file) {
                                if (file != null) {
                                    AlbumBitmapCacheHelper.getInstance().addPathToShowlist(file.getAbsolutePath());
                                    Glide.with(PicPagerActivity.this).load(file).into(holder.photoView);
                                }
                            }

                        },new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {

                            }
                        },true,true);

                    }
                }

            } else if (isBase64) {
                // imgfiles is already filled here because the adapter is attached only after
                // onCreate's background task has built it.
                File thumbnailFile = imgfiles.get(position);
                AlbumBitmapCacheHelper.getInstance().addPathToShowlist(thumbnailFile.getAbsolutePath());
                Glide.with(PicPagerActivity.this).load(thumbnailFile).into(holder.photoView);

            } else {
                final String imageurl = url.startsWith("http:") && !url.startsWith("http://")
                        ? url.replaceFirst("http:","http://")
                        : url;
                final String urlWithProtocol = imageurl.startsWith("https:") && !imageurl.startsWith("https://")
                        ? imageurl.replaceFirst("https:","https://")
                        : imageurl;

                holder.progressBar.setVisibility(View.VISIBLE);

                RequestManager requestManager = Glide.with(PicPagerActivity.this);
                // The same options object is later passed to loadImageFile. The final PhotoView
                // load therefore also skips both caches and shows rc_default_portrait on error.
                RequestOptions options = new RequestOptions()
                        .override(Target.SIZE_ORIGINAL);          // 屏蔽缓存,始终请求原图;
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                options.error(R.drawable.rc_default_portrait);

                // longImg is hidden up front; loadImageFile shows it again only for a large image.
                holder.longImg.setVisibility(View.GONE);
                requestManager.load(urlWithProtocol)
                        .apply(options)
                        .downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, Transition<? super File> transition) {
                                //下载完成,加载到imageview上!
                                loadImageFile(holder,resource,options);
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            // On a failed download only the progress bar is hidden; neither view
                            // receives an image.
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });

            }
        }

        /**
         * Builds image-loader options: the view is not cleared before loading, memory caching is
         * off and disk caching on. Bitmaps use RGB_565, 2 bytes per pixel instead of 4 for
         * ARGB_8888, and callbacks go through a Handler bound to the calling thread's looper.
         */
        private DisplayImageOptions createDisplayImageOptions() {
            return new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .handler(new Handler())
                    .build();
        }

    /**
     * Holds the views of one page plus angle, its rotation in degrees, which rotateImg keeps at 0,
     * 90, 180 or 270. It is stored as the page view's tag, so updatePhotoView, destroyItem and the
     * rotate handlers all reach the same page state.
     */
    public class ViewHolder {
        PhotoView photoView;
        ImageView zhuan;
        SubsamplingScaleImageView longImg;
        WaterView water_layout;
        ProgressBar progressBar;
        TextView progressText;
        LinearLayout rotateLayout;
        ImageView leftRotateImg,rightRotateImg;
        int angle;
    }

        /**
         * Inflates one page without a parent, since instantiateItem adds it to the pager, and
         * wires its controls. holder.zhuan and the right arrow rotate clockwise, and the left
         * arrow rotates counter-clockwise. A long press on either image view opens showLongDialog
         * for imageUri and position, and a tap on or outside the photo closes the activity.
         */
        private View newView(final Context context, String imageUri, final boolean isBase64, final int position){
            View convertView = LayoutInflater.from(context).inflate(R.layout.rc_fr_image, null);

            ViewHolder holder = new ViewHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.rc_progress);
            holder.progressText = (TextView) convertView.findViewById(R.id.rc_txt);
            holder.photoView = (PhotoView) convertView.findViewById(R.id.rc_photoView);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.longImg = (SubsamplingScaleImageView) convertView.findViewById(R.id.longImg);
            holder.longImg.setVisibility(View.GONE);

            holder.water_layout = (WaterView) convertView.findViewById(R.id.water_layout);
            holder.water_layout.setVisibility(View.VISIBLE);
            holder.rotateLayout = (LinearLayout) convertView.findViewById(R.id.rotate_layout);
            holder.leftRotateImg = (ImageView) convertView.findViewById(R.id.left_rotate_img);
            holder.rightRotateImg = (ImageView) convertView.findViewById(R.id.right_rotate_img);

            holder.rotateLayout.setVisibility(View.VISIBLE);
            // The watermark is drawn only when the app config exists and enables it for image
            // preview.
            if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null
                    && WeaverApplication.config.watermarkData.enable_image_preview)
                holder.water_layout.setWarterMart(WeaverApplication.config.watermarkData,true);

            holder.zhuan = (ImageView) convertView.findViewById(R.id.zhuan);
            holder.zhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotateImg(holder,true);
                }
            });
            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        showLongDialog(context,imageUri,position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            holder.longImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        showLongDialog(context,imageUri,position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            holder.photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    finish();
                }
            });
            holder.photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                @Override
                public void onOutsidePhotoTap(ImageView imageView) {
                    finish();
                }
            });

            holder.leftRotateImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotateImg(holder,false);
                }
            });

            holder.rightRotateImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotateImg(holder,true);
                }
            });
            // updatePhotoView and destroyItem find the holder through this tag.
            convertView.setTag(holder);

            return convertView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RLog.i("PicPagerActivity", "instantiateItem.position:" + position);
            final View convertView = newView(container.getContext(),datas.get(position).url,isBase64,position);
            updatePhotoView(position, convertView);
            // The view id is set to the position so destroyItem can find the page with
            // container.findViewById(position); page 3, for example, gets id 3.
            convertView.setId(position);
            container.addView(convertView);
            // Returning the view itself as the key matches the identity test in isViewFromObject.
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RLog.i("PicPagerActivity", "destroyItem.position:" + position);
            ViewHolder holder = (ViewHolder) container.findViewById(position).getTag();
            // The PhotoView's image is cleared before the page view leaves the pager.
            holder.photoView.setImageURI(null);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Builds the long-press action sheet. Save (1) and share (4) appear only when the app
         * config exists and does not shield saving, and share also needs
         * android_hide_external_open to be off. A background task then fetches the image file and
         * decodes any QR code; a non-empty result adds an identify item (2). The sheet is shown
         * only if it ends up with at least one item.
         */
        private void showLongDialog(final Context context,final String imgUrl,final int position){
            IosDialog dialog = new IosDialog(PicPagerActivity.this);
            // This local list of sheet items is separate from the adapter's page list of the same
            // name. Its codes 1, 2 and 4 are the values the click switch tests.
            List<SheetItem> datas = new ArrayList<>();

            if (WeaverApplication.config != null && !WeaverApplication.config.shieldSavePic) {
                datas.add(new SheetItem(LanguageUtil.getText(PicPagerActivity.this,"rc_save_picture"), null, 1));
                if (!WeaverApplication.config.android_hide_external_open){
                    datas.add(new SheetItem(LanguageUtil.getText(PicPagerActivity.this,"rc_share_picture"), null, 4));
                }
            }

            EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "processing"), new Callable<String>() {
                @Override
                public String call() throws Exception {
                    //判断是否是base64加缓存地址
                    File file;
                    // Looks up the file the same way as the save path below. isBase64AndUrl uses a
                    // cached base64 decode or a Glide download, isBase64 uses imgfiles, and any
                    // other mode uses a Glide download at original size. get() waits for the
                    // download before the QR decode runs.
                    if (isBase64AndUrl){
                        file = base64Files.get(position);
                        if (file == null){//地址请求和本地图片相加,如果查不到本地图片则走下载配置
                            file = Glide.with(context).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                        }
                    }else if (isBase64){//本地图片
                        file = imgfiles.get(position);
                    }else{//地址请求
                        file = Glide.with(context).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                    }
                    String path = file.getAbsolutePath();
                    // The callback treats a null or empty result as no QR code.
                    return QRCodeDecoder.syncDecodeQRCode(path);
                }
            },new Callback<String>() {
                @Override
                public void onCallback(String result) {
                    if (!TextUtils.isEmpty(result)){
                        datas.add(new SheetItem(LanguageUtil.getText(context,"identifyQR"), null, 2));
                    }
                    // With no config, or with saving shielded and no QR code found, the list is
                    // empty and no sheet appears.
                    if (datas == null || datas.size() == 0) {
                        return;
                    }
                    dialog.setSheetItems(datas, new OnSheetMyItemClickListner() {
                        @Override
                        public void onClickItem(final int which) {


                            // which is the code of the tapped item. Save and share run the same
                            // save path and differ only in what happens to the saved file.
                            switch (which) {
                                case 1:
                                case 4:
                                   try {
                                        // Both storage permissions are requested before writing. A
                                        // denial shows a no-permission toast, and errors from the
                                        // request are ignored.
                                        new RxPermissions(PicPagerActivity.this)
                                                .request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                .subscribe(new Observer<Boolean>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    @Override
                                                    public void onNext(Boolean aBoolean) {
                                                        if (aBoolean){
                                                            EMobileTask.doAsync(PicPagerActivity.this, null, LanguageUtil.getText(PicPagerActivity.this, "saving"), new Callable<File>() {
                                                                @Override
                                                                public File call() throws Exception {
                                                                    File cacheFile = null;
                                                                    //判断是否是base64加缓存地址
                                                                    if (isBase64AndUrl){
                                                                        cacheFile = base64Files.get(position);
                                                                        if (cacheFile == null){//地址请求和本地图片相加,如果查不到本地图片则走下载配置
                                                                            cacheFile = Glide.with(context).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                                                                        }
                                                                    }else if (isBase64){//本地图片
                                                                        cacheFile = imgfiles.get(position);
                                                                    }else{//地址请求
                                                                        cacheFile = Glide.with(context).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
                                                                    }
                                                                    // Saves into DCIM/Camera on external storage; mkdir
                                                                    // creates only that last folder level.
                                                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
                                                                    File targetFile = new File(path);
                                                                    if (!targetFile.exists()) {
                                                                        targetFile.mkdir();
                                                                    }
                                                                    File file = null;
                                                                    boolean isGif = ActivityUtil.isGif(cacheFile);

                                                                    // A missing cacheFile leaves file null, which the
                                                                    // callback reports as a save failure.
                                                                    if (cacheFile !=null && cacheFile.exists()) {
                                                                        // WeaverApplication.config is non-null here because
                                                                        // the save and share items are added only when it
                                                                        // exists. A GIF is never watermarked and is copied
                                                                        // with a .gif name. Any other image gets the
                                                                        // watermark when preview watermarking is on;
                                                                        // otherwise it is copied as a timestamp-named .jpg.
                                                                        if (!isGif &&
                                                                                WeaverApplication.config.watermarkData != null &&
                                                                                WeaverApplication.config.watermarkData.enable_image_preview) {
                                                                            file = WaterUtil.drawWaterOnImage(PicPagerActivity.this, targetFile.getPath(),cacheFile.getAbsolutePath(), WeaverApplication.config.watermarkData, true, 0);
                                                                        }
                                                                        else {
                                                                            String fileName = System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
                                                                            file = FileUtils.copyFile(cacheFile,targetFile.getPath() + File.separator,fileName);
                                                                        }
                                                                    }

                                                                    return file;
                                                                }
                                                            }, new Callback<File>() {
                                                                @Override
                                                                public void onCallback(File file) {
                                                                    if (file == null) {
                                                                        ActivityUtil.DisplayToast(PicPagerActivity.this, LanguageUtil.getText(PicPagerActivity.this, "save_failure"));
                                                                    } else {
                                                                        // Save asks the media scanner to index the new file
                                                                        // and toasts the default saved path; share hands the
                                                                        // file to ShareUtils.
                                                                        if (which == 1) {
                                                                            Uri uri = Uri.fromFile(file);
                                                                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                                                            Toast.makeText(PicPagerActivity.this, String.format(LanguageUtil.getText(PicPagerActivity.this, "rc_save_picture_at"), getString(R.string.rc_image_default_saved_path)), Toast.LENGTH_LONG).show();

                                                                        } else {
                                                                            Uri uri;
                                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                                uri = ShareUtils.getFileUri(PicPagerActivity.this, file);
                                                                            } else {
                                                                                uri = Uri.fromFile(file);
                                                                            }
                                                                            ShareUtils.sharePicture(PicPagerActivity.this, uri);
                                                                        }
                                                                    }
                                                                }
                                                            }, new Callback<Exception>() {
                                                                @Override
                                                                public void onCallback(Exception e) {
                                                                    // Any exception from the save task gets the same
                                                                    // failure toast as a null file.
                                                                    ActivityUtil.DisplayToast(PicPagerActivity.this, LanguageUtil.getText(PicPagerActivity.this, "save_failure"));
                                                                }
                                                            }, false, true);
                                                        }
                                                        else{
                                                            ToastUtils.s(mContext,LanguageUtil.getText(PicPagerActivity.this,"no_storage_permission"));
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case 2:

                                    try {
                                        // The QR text decoded in the background step is passed on
                                        // for handling.
                                        CommonRequest.ScanningRequest(PicPagerActivity.this, result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    // The task can finish after the activity is gone, so the dialog is shown only
                    // while the activity is still alive.
                    if (!ActivityUtil.isActivityDestory(PicPagerActivity.this)){
                        dialog.show();
                    }
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e) {
                    e.printStackTrace();
                }
            }, false, true);

        }

    }

    /**
     * Turns a page by 90 degrees and applies the new angle; a null holder is ignored.
     */
    private void rotateImg(final ImageAdapter.ViewHolder holder, boolean isRight){
        if (null == holder) return;

        // Clockwise from 270 gives (270 + 90) % 360 = 0.
        if (isRight){
            // 顺时针旋转90度
            holder.angle = (holder.angle + 90) % 360;
        }else{
            // Adding 360 keeps the sum non-negative, so turning 0 left gives (0 + 270) % 360 = 270
            // rather than -90.
            holder.angle = (holder.angle + 360 - 90) % 360;
        }
        refreshAngleUi(holder,holder.angle);
    }

    /**
     * Sets an absolute rotation on the PhotoView only while it is visible, so pages shown in
     * longImg ignore the rotate buttons.
     */
    private void refreshAngleUi(final ImageAdapter.ViewHolder holder, int angle){

        if (holder.photoView != null && holder.photoView.getVisibility() == View.VISIBLE)
            holder.photoView.setRotationTo(angle);
    }

    /**
     * One page entry. url holds the raw list entry, whose meaning depends on the mode flags.
     */
    class Data{
        String url;
        boolean isLagerImage;
    }

}
