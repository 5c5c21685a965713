/*
 * Shows a conversation's images full screen in a pager, one page per MessageBean. init reads the
 * start index and the message from the Intent, reads the list from DataHolder, and attaches
 * ImageAdapter. Each page builds a media URL and shows a local thumbnail if one exists. It then
 * either reuses Glide's cached original file or downloads it, and sniffs the file's real type:
 * GIFs go to the PhotoView through Glide, and other images go to the SubsamplingScaleImageView
 * with zoom limits worked out from the image and screen sizes. A long press resolves the image to
 * a local file (imageFile) and decodes a QR code from it (qrResult); the save, share and scan
 * actions in the sheet read those two fields.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.luck.picture.lib.photoview.OnOutsidePhotoTapListener;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.WaterUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.DataCacheKey;
import com.talrilia.imkit.FileTarget;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.AlbumBitmapCacheHelper;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.NoPreLoadViewPager;
import com.talrilia.imkit.widget.WaterView;
import com.talrilia.message.ImageMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.Rx2Utils.AppCommonCallback;
import weaver.fw.com.Rx2Utils.AppRxTask;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.DataHolder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ShareUtils;
import weaver.fw.com.weaverlibrary.R;

public class ConversationDetailPictureActivity extends com.zalmevel.platform.BaseActivity  {

    /**
     * Set from the opened message and used only to decide whether a groupid parameter is appended
     * to media URLs for DISCUSSION conversations.
     */
    private Conversation.ConversationType mConversationType;

    /**
     * Appended as groupid for discussions, unless it contains "|". It stays null if the message
     * can't be read in init.
     */
    private String mTargetId;

    /**
     * Filled in init from DataHolder and shared with ImageAdapter, which builds one page per
     * entry. When it is null or empty, no adapter is attached.
     */
    private List<MessageBean> msgDatas;
    private ImageAdapter mImageAdapter;
    private NoPreLoadViewPager mViewPager;
    /**
     * Passed to the pager after the adapter is attached, so the first visible page is the tapped
     * image rather than page 0.
     */
    private int mCurrentIndex = 0; // 图片开始位置,默认0
    private ImageMessage mCurrentImageMessage;
    /**
     * Defaults applied to every page in newView. setImageSpec replaces them on the long-image view
     * for long and small images, and replaces only the double-tap scale for wide images.
     */
    private float minScale = 1f;
    private float mediumScale = 3f;
    private float maxScale = 5f;
    /**
     * The activity itself. It is used for Glide requests, dialogs, toasts, and the Activity cast
     * when a scanned QR code is handled.
     */
    private Context context;

    /**
     * Set on the main thread once a long press has resolved the image to a local file. saveFile
     * copies from it, so save and share work only after that step has finished.
     */
    private File imageFile = null;
    /**
     * Records the URI of the image most recently long-pressed.
     */
    private Uri largeImageUri;
    /**
     * Text decoded from the last long-pressed image. The scan sheet item (id 2) hands it to
     * CommonRequest.
     */
    private String qrResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_pager_layout);
        context = this;
        // Initialized before init so the helper is ready before any page is created.
        AlbumBitmapCacheHelper.init(this);
        init();
    }

    /**
     * Reads the launch data and builds the pager. All reads share one try block. The list comes
     * from DataHolder before the message is read, so a missing or non-image message still leaves
     * the pager usable, but the conversation type and target id stay unset.
     */
    private void init() {
        mTargetId = null;
        try {
            setStatusBarColorBg(getResources().getColor(android.R.color.black));
            Intent data = getIntent();
            mCurrentIndex = data.getIntExtra("currentIndex", 0);
            // Unchecked cast. The launching code must store a List of MessageBean under this key
            // before starting the activity.
            msgDatas = (List<MessageBean>) DataHolder.getInstance().getData("detail_picture_id");
            Message message = data.getParcelableExtra("message");
            ImageMessage mImageMessage = (ImageMessage) message.getContent();
            mCurrentImageMessage = mImageMessage;
            mConversationType = message.getConversationType();
            mTargetId = message.getTargetId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no data the layout is left with an empty pager and no adapter.
        if (msgDatas != null && msgDatas.size() > 0) {
            mViewPager = (NoPreLoadViewPager) findViewById(R.id.viewpager);
            mImageAdapter = new ImageAdapter();
            mViewPager.setAdapter(mImageAdapter);
            mViewPager.setCurrentItem(mCurrentIndex);
        }
    }


    /**
     * Picks the viewer by the decoded file header, not by name. Glide cache files end in ".0", so
     * the extension says nothing. The variable named mime actually holds the file path.
     */
    private  void loadSuccess(File resource,SubsamplingScaleImageView longImg,ImageView photoView,ProgressBar progressBar,Uri thumbUri,boolean hasShowThumb){

        String mime = resource.getAbsolutePath();
        if(isGifImageWithMime(mime)){
            loadGifImageSpec(mime,longImg,photoView,progressBar,thumbUri,hasShowThumb);
        }else{
            loadImageSpec(mime,longImg,photoView,progressBar,thumbUri,hasShowThumb);
        }
    }

    /**
     * True when the bounds decode reports the type image/bmp.
     */
    public boolean isBmpImageWithMime(String path){
        String type = getImageTypeWithMime(path);
        return "bmp".equalsIgnoreCase(type);
    }


    /**
     * Shows the file in the subsampling view and hides the PhotoView. The scale settings are
     * applied before setImage, so they are in place when the view first fits the image. EXIF
     * orientation is honored, which matches getWidthHeight swapping width and height for 90 and
     * 270 degree images.
     */
    private void loadImageSpec(String path,SubsamplingScaleImageView longImg, ImageView photoView,ProgressBar progressBar,Uri thumbUri,boolean hasShowThumb) {
        photoView.setVisibility(View.GONE);
        longImg.setVisibility(View.VISIBLE);
        setImageSpec(path,longImg);
        longImg.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        ImageSource source = ImageSource.uri(Uri.fromFile(new File(path)));
        // With tiling disabled the BMP is decoded whole instead of in tiles.
        if (isBmpImageWithMime(path)) {//bmp不分块显示
            source.tilingDisabled();
        }
        longImg.setImage(source);

        longImg.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {
                loadFailed(longImg,photoView,progressBar,thumbUri, hasShowThumb);
            }

            @Override
            public void onImageLoadError(Exception e) {
                loadFailed(longImg,photoView,progressBar,thumbUri, hasShowThumb);
            }

            @Override
            public void onTileLoadError(Exception e) {
                loadFailed(longImg,photoView,progressBar,thumbUri, hasShowThumb);
            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    /**
     * Switches the page to the PhotoView and hides the progress bar. When a thumbnail is already
     * showing in iv_loadTip (hasShowThumb), the PhotoView is left empty so the thumbnail stays
     * visible. Otherwise thumbUri is tried, then broken_gif. Every call in this activity passes a
     * null thumbUri, so a failure without a thumbnail shows broken_gif.
     */
    private void loadFailed(SubsamplingScaleImageView longImg,ImageView photoView,ProgressBar progressBar,Uri thumbUri,boolean hasShowThumb){
        progressBar.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
        longImg.setVisibility(View.GONE);
        if (!hasShowThumb) {
            if (thumbUri != null) {
                try {
                    photoView.setImageURI(thumbUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    photoView.setImageResource(R.drawable.broken_gif);
                }
            } else {
                photoView.setImageResource(R.drawable.broken_gif);
            }
        }
    }

    /**
     * Screen width in pixels, read from the application context's default display metrics.
     */
    public int getPhoneWid(Context p_Context) {
        WindowManager wm= (WindowManager) p_Context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        return width;
    }

    /**
     * Screen height in pixels, read the same way as the width.
     */
    public int getPhoneHei(Context p_Context) {
        WindowManager wm=(WindowManager) p_Context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        return height;
    }

    /**
     * Height divided by width. For example, a 1080x2340 screen gives about 2.167.
     */
    public float getPhoneRatio(Context p_Context) {
        return (float)getPhoneHei(p_Context)/getPhoneWid(p_Context);
    }

    /**
     * A long image is a portrait image whose height-to-width ratio is at least the screen ratio
     * plus 0.1. On a 1080x2340 screen the threshold is about 2.267, so a 1000x3000 image (ratio 3)
     * is long and a 1000x2000 image (ratio 2) is not. An unknown size (0) never counts.
     */
    public boolean isLongImage(Context p_Context, String path) {
        int[] isize=getWidthHeight(path);
        float width = isize[0];
        float height = isize[1];
        float heiRatio=getPhoneRatio(p_Context.getApplicationContext())+0.1f;
        if (width > 0 && height > 0 &&  height>width ) {
            if ((height / width) >= heiRatio) {
                return true;
            }
        }
        return false;
    }

    //设置图片的缩放比例
    private void setImageSpec(String path,SubsamplingScaleImageView longImg) {

        // Long images fit the screen width first. A 1000-wide image on a 1080 screen gets min
        // scale 1.08, and max and double-tap scale 2.16, so it opens readable and scrolls
        // vertically.
        if (isLongImage(context, path)) {
            longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
            longImg.setMinScale(getLongImageMinScale(context,path));
            longImg.setMaxScale(getLongImageMaxScale(context,path));
            longImg.setDoubleTapZoomScale(getLongImageMaxScale(context,path));
        } else {
            //Wide Image
            boolean isWide=isWideImage(context,path);
            // The wide check comes first, so a wide image narrower than the screen still takes the
            // wide branch.
            boolean isSmall=isSmallImage(context,path);
            if(isWide) {
                longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                // Double tap zooms until the image height fills the screen. A 3000x1000 image on a
                // 2340-high screen zooms to 2.34. The max scale stays at the default set in
                // newView.
                longImg.setDoubleTapZoomScale(getWideImageDoubleScale(context,path));
            }else if(isSmall) {
                // A narrow image is scaled up to the screen width. A 540-wide image on a 1080
                // screen gets min scale 2, and max and double-tap scale 4.
                longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                longImg.setMinScale(getSmallImageMinScale(context,path));
                longImg.setMaxScale(getSmallImageMaxScale(context,path));
                longImg.setDoubleTapZoomScale(getSmallImageMaxScale(context,path));
            }else {
                //常规图片
                longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
           }
        }
    }

    public float getSmallImageMaxScale(Context p_Context,String path) {
        // Twice the minimum, so double tap zooms to twice the width-fitting scale.
        float r=getSmallImageMinScale(p_Context,path);
        return r*2;
    }

    public float getWideImageDoubleScale(Context p_Context,String path) {
        // Uses the orientation-corrected height from getWidthHeight. Each of these scale helpers
        // reads the file header again.
        float I_H=getWidthHeight(path)[1];
        return getPhoneHei(p_Context.getApplicationContext()) / I_H;
    }

    public float getSmallImageMinScale(Context p_Context,String path) {
        // Screen width over image width. Values above 1 enlarge a narrow image to fill the width.
        float P_W= getPhoneWid(p_Context.getApplicationContext());
        float I_W=getWidthHeight(path)[0];
        return P_W / I_W;
    }

    public float getLongImageMinScale(Context p_Context,String path) {
        // Same width-fitting ratio as for small images. A 720-wide image on a 1080 screen gives
        // 1.5.
        float P_W= getPhoneWid(p_Context.getApplicationContext());
        float I_W=getWidthHeight(path)[0];
        return P_W / I_W;
    }

    public float getLongImageMaxScale(Context p_Context,String path) {
        // Twice the width-fitting scale. For a 720-wide image on a 1080 screen that is 3.
        float r=getLongImageMinScale(p_Context,path);
        return r*2;
    }

    //得到图片的宽高，返回一个数组   inJustDecodeBounds为true时获取图片宽、高时不去分配内存
    public  int[] getWidthHeight(String photoPath) {
        // Returns {width, height} as displayed, trying three sources in turn: a bounds-only
        // decode, the EXIF size tags, and finally a full decode. For a 4000x3000 photo with EXIF
        // rotation 90 the result is {3000, 4000}. An empty path returns {0, 0} without touching
        // the file.
        int bmpHeight=0;
        int bmpWidth=0;
        if(photoPath.isEmpty()){
            return new int[]{bmpWidth, bmpHeight};
        }

        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(photoPath, mBitmapOptions);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // BitmapFactory reports -1 in both out fields when the header can't be decoded, which
        // triggers the EXIF fallback.
        bmpHeight = mBitmapOptions.outHeight;
        bmpWidth = mBitmapOptions.outWidth;
        if(bmpHeight==-1||bmpWidth==-1){
            // 解析图片的exif，以得到正确的图片宽高
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(photoPath);
                bmpHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,
                        ExifInterface.ORIENTATION_NORMAL);
                bmpWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A full decode is the last resort because it allocates the whole bitmap. The bitmap is
        // recycled as soon as its size has been read.
        if(bmpWidth<=0||bmpHeight<=0){
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            if (bitmap != null){
                bmpWidth = bitmap.getWidth();
                bmpHeight = bitmap.getHeight();
                try {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The EXIF orientation is read from the file even when the size came from the decoder,
        // because the decoder reports the stored size, not the rotated one.
        int degree= getOrientation(photoPath);
        if(degree==90||degree==270)
            return new int[]{bmpHeight, bmpWidth};
        else
            return new int[]{bmpWidth, bmpHeight};
    }


    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Flipped or transposed
     * orientations, a missing tag, or an unreadable file all give 0.
     */
    public  int getOrientation(String path) {
        int result = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wide means the width is at least twice the height. A 2000x900 image (ratio about 2.22) is
     * wide, and a 1600x900 image (about 1.78) is not.
     */
    public boolean isWideImage(Context p_Context,String path) {
        int[] isize=getWidthHeight(path);
        float width = isize[0];
        float height = isize[1];
        if (width > 0 && height > 0 &&  width>height ) {//宽图
            if ((width / height) >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the orientation-corrected width is compared, against the screen width.
     */
    public boolean isSmallImage(Context p_Context,String path){
        float width = getWidthHeight(path)[0];
        return width<getPhoneWid(p_Context.getApplicationContext());
    }


    /**
     * GIFs are shown in the PhotoView through Glide at their original size, so the animation
     * plays. The listeners return false, so Glide still performs its own target handling after the
     * progress bar is hidden or loadFailed runs.
     */
    private void loadGifImageSpec(String path, SubsamplingScaleImageView longImg, ImageView photoView, ProgressBar progressBar, Uri thumbUri, boolean hasShowThumb) {

        photoView.setVisibility(View.VISIBLE);
        longImg.setVisibility(View.GONE);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);

        Glide.with(context).asGif().load(path).apply(options).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                loadFailed(longImg,photoView,progressBar,thumbUri,hasShowThumb);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(photoView);
    }

    /**
     * True when the decoded header type is gif, whatever the file name.
     */
    public boolean isGifImageWithMime(String path){
        String t=getImageTypeWithMime(path);
        return "gif".equalsIgnoreCase(t);
    }

    /**
     * Reads only the header. For outMimeType "image/gif", substring(6) drops the six characters
     * "image/" and gives "gif". An undecodable file gives "".
     */
    public String getImageTypeWithMime(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mimeType = options.outMimeType;
        if(TextUtils.isEmpty(mimeType)){
            return "";
        }
        return mimeType.substring(6);
    }

    /**
     * Looks up the file Glide already stored for this URL without issuing a request. It rebuilds
     * the key Glide uses for original source data (a DataCacheKey of the GlideUrl with an empty
     * signature, hashed by SafeKeyGenerator). The directory name matches Glide's default disk
     * cache, and only a committed entry file is returned. A hit requires exactly the same URL
     * string that was passed to Glide.
     * Returns null on a miss or on any exception.
     */
    private File getGlideCacheFile(Context context, String url) {
        File result = null;
        try {
            GlideUrl glideUrl = new GlideUrl(url);
            DataCacheKey cacheKey = new DataCacheKey(glideUrl, EmptySignature.obtain());
            SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
            String safeKey = safeKeyGenerator.getSafeKey(cacheKey);
            File cacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
            File entryFile = new File(cacheDir, safeKey + ".0");
            if (entryFile.exists()) {
                result = entryFile;
            }
        } catch (Exception e) {
            // Any failure counts as a cache miss, and updatePhotoView then downloads the image.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the long-press sheet. The save and share items are chosen right away from the config
     * flags. The dialog is shown only after the image has been resolved to a file on an io thread.
     * A second io pass then decodes a QR code from that file and, if one is found, shows the
     * dialog again with a scan item appended. Nothing happens if the activity is already
     * destroyed.
     */
    private void createIosDialog(Uri path) {

        if (ActivityUtil.isActivityDestory(this)) {
            return;
        }
        largeImageUri = path;
        final IosDialog iosDialog = new IosDialog(context);
        final List<SheetItem> sheetItems = new ArrayList<>();
        boolean isCancelable = true;
        iosDialog.setCancelable(isCancelable);
        iosDialog.setCanceledOnTouchOutside(isCancelable);
        // When receiving chat files is disabled, only a toast appears and no save or share items
        // are added. The file is still resolved and scanned, so the dialog can still appear with
        // just the scan item.
        if (RongContext.getInstance() != null && !RongContext.getInstance().isChatFileReceive()) {
            ActivityUtil.DisplayShortToast(this, LanguageUtil.getText(this, "forbid_download_document"));
        } else {
            if (!WeaverApplication.config.shieldSavePic){
                sheetItems.add(new SheetItem(LanguageUtil.getText(this, "rc_save_picture"), null, 1));
            }
            if(!WeaverApplication.config.android_hide_external_open){
                sheetItems.add(new SheetItem(LanguageUtil.getText(this, "rc_share_picture"), null, 4));
            }
        }
        // Thread hops: resolve on io, then store the file and show the dialog on main, then decode
        // the QR code on io, then update the dialog on main.
        AppRxTask.doWork(new AppCommonCallback<File>() {
            @Override
            public File doWork() throws Exception {
                File f = null;
                Uri imageUri = path;
                if (imageUri != null) {
                    // A bare media id is turned into a service URL. file and http URIs are used as
                    // they are. The local uri is replaced by the result.
                    if (!(imageUri.toString().startsWith("file") || imageUri.toString().startsWith("http"))) {//本地文件则不需要
                        // A bare media id becomes a service URL. For id abc in a discussion with
                        // target T, this gives .../api/media/get?media_id=abc&groupid=T. The "&"
                        // form is always the one taken, since the built URL already contains "?".
                        String imageUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + imageUri.toString();
                        if (mConversationType == Conversation.ConversationType.DISCUSSION) {
                            if (!mTargetId.contains("|") && !imageUrl.contains("groupid=")) {
                                if (imageUrl.contains("?")){
                                    imageUrl += "&groupid=" + mTargetId;
                                } else {
                                    imageUrl += "?groupid=" + mTargetId;
                                }
                            }
                        }
                        imageUri = Uri.parse(imageUrl);
                    }
                    // For http(s), Glide's downloadOnly().get() blocks this io thread until the
                    // original file is on disk and returns it, so an image the pager has already
                    // loaded is served from the cache.
                    if (imageUri.getScheme().startsWith("http") || imageUri.getScheme().startsWith("https")) f = Glide.with(context)
                            .load(imageUri.toString())
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    else {
                        // A file URI is used in place through its path.
                        f = new File(imageUri.getPath());
                    }
                }
                return f;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<File, File>() {
                    @Override
                    public File apply(File file) throws Exception {
                        // Stored before the dialog is shown, so a save or share tap always sees
                        // the file for this long press.
                        imageFile = file;
                        if (sheetItems.size() > 0) {
                            iosDialog.setSheetItems(sheetItems, sheetMyItemClickListener);
                            iosDialog.show();
                        }
                        return file;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File file) throws Exception {
                       // Runs on io because decoding scans the full image. The result may be empty
                       // when no code is found.
                       return QRCodeDecoder.syncDecodeQRCode(file.getAbsolutePath());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        qrResult =s;
                        if (!TextUtils.isEmpty(s)) {
                            // The list already holds the save and share items, so the dialog is
                            // cleared and repopulated with the scan item added at the end.
                            iosDialog.removeAllItem();
                            sheetItems.add(new SheetItem(LanguageUtil.getText(context,"identifyQR"), null, 2));
                            iosDialog.setSheetItems(sheetItems, sheetMyItemClickListener);
                            iosDialog.show();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Any error in the chain ends here, including a failed download. In that
                        // case the dialog is never shown, because the first map step didn't run.
                        LogUtils.showErrorLog("createIosDialog","qrResult is null");
                    }
                });
    }

    private final OnSheetMyItemClickListner sheetMyItemClickListener = new OnSheetMyItemClickListner() {
        @Override
        public void onClickItem(int which) {
            // Item ids are those given in createIosDialog: 1 saves to the gallery folder, 4 saves
            // and then shares, and 2 opens the decoded QR result.
            switch (which) {
                case 1:
                    saveFile(false);
                    break;
                case 4:
                    saveFile(true);
                    break;
                case 2:
                    CommonRequest.ScanningRequest((Activity) context, qrResult);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for storage permission first. On grant, it copies imageFile into the default
     * saved-image folder on external storage, on an io thread. With the preview watermark enabled,
     * the copy is drawn with the watermark; otherwise it is copied as is. Sharing reuses the same
     * saved copy.
     */
    private void saveFile(final boolean isShare) {
        MessageUtils.getFilePermissionsMethodCommon(this, new com.ecology.view.task.Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                if (aBoolean) {
                    AppRxTask.doWork(new AppCommonCallback<File>() {
                        @Override
                        public File doWork() throws Exception {
                            File fileDirs = Environment.getExternalStorageDirectory();
                            String savePath = getString(R.string.rc_image_default_saved_path);
                            File saveDir = new File(fileDirs, savePath);
                            // mkdirs creates any missing parent folders too, so the first save
                            // works on a fresh device.
                            if (!saveDir.exists()) {
                                saveDir.mkdirs();
                            }
                            File savedFile = null;
                            if (imageFile != null && imageFile.exists()) {
                                if (WeaverApplication.config.watermarkData.enable_image_preview) {
                                    savedFile = WaterUtil.drawWaterOnImage(ConversationDetailPictureActivity.this,
                                            saveDir.getPath(), imageFile.getAbsolutePath(), WeaverApplication.config.watermarkData, true, 0);
                                } else {
                                    // A millisecond timestamp name, so repeated saves of the same
                                    // image don't overwrite each other.
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    savedFile = FileUtils.copyFile(imageFile, saveDir.getPath() + File.separator, fileName);
                                }
                            }

                            // Null when no image has been resolved yet or its file is gone.
                            return savedFile;
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<File>(context, LanguageUtil.getText(context, "saving")) {
                                @Override
                                public void onSuccess(File file) {
                                    if (isShare) {
                                        Uri fileUri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            fileUri = ShareUtils.getFileUri(ConversationDetailPictureActivity.this, file);
                                        } else {
                                            fileUri = Uri.fromFile(file);
                                        }
                                        ShareUtils.sharePicture(ConversationDetailPictureActivity.this, fileUri);
                                    } else {
                                        ActivityUtil.DisplayToast(context, String.format(LanguageUtil.getText(context, "rc_save_picture_at"), getString(R.string.rc_image_default_saved_path)));
                                        Uri uri = Uri.fromFile(file);
                                        // The media scan broadcast makes the new file show up in
                                        // the gallery without a device rescan.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                        sendBroadcast(intent);
                                    }
                                }

                                @Override
                                public void onFail(Throwable e) {
                                    ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "save_failure"));
                                }
                            });
                } else {
                    // Permission denied: nothing is written and only a toast is shown.
                    ToastUtils.s(mContext, LanguageUtil.getText(ConversationDetailPictureActivity.this, "no_storage_permission"));
                }
            }


        });

    }



    /**
     * Pager adapter over msgDatas. Pages are built on demand in instantiateItem and found again in
     * destroyItem by their view id.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Null-safe, so the pager shows no pages rather than crashing before data is set.
            return msgDatas == null ? 0 : msgDatas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MessageBean iamgeinfo = msgDatas.get(position);
            View view = newView(container.getContext(), iamgeinfo);
            updatePhotoView(position, view);
            // The view id is the page position, which is how destroyItem finds this view later.
            view.setId(position);
            container.addView(view);

            return view;

        }


        /**
         * Inflates a page and fills its ViewHolder, which is stored as the view tag for
         * updatePhotoView and destroyItem. It applies the default zoom limits to both image views.
         * A tap anywhere closes the viewer, and a long press on either view opens the sheet for
         * this item's imgUrl.
         */
        private View newView(Context context, final MessageBean imageInfo) {
            View view;

            view = LayoutInflater.from(context).inflate(R.layout.rc_fr_image, null);

            final ViewHolder holder = new ViewHolder();
            holder.progressBar = (ProgressBar) view.findViewById(R.id.rc_progress);
            holder.progressText = (TextView) view.findViewById(R.id.rc_txt);
            holder.photoView = (PhotoView) view.findViewById(R.id.rc_photoView);
            holder.water_layout = (WaterView)view.findViewById(R.id.water_layout);
            holder.longImg=(SubsamplingScaleImageView)view.findViewById(R.id.longImg);
            // The watermark layer is always visible, but it only gets watermark content when
            // preview watermarking is enabled in the config.
            holder.water_layout.setVisibility(View.VISIBLE);

            if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null && WeaverApplication.config.watermarkData.enable_image_preview){
                holder.water_layout.setWarterMart(WeaverApplication.config.watermarkData, true);
            }
            holder.iv_loadTip = (ImageView) view.findViewById(R.id.iv_loadTip);
            // Defaults for every page. setImageSpec later overrides them on the long-image view
            // once the image size is known.
            holder.longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            holder.longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
            holder.longImg.setDoubleTapZoomDuration(200);
            holder.longImg.setMinScale(minScale);
            holder.longImg.setMaxScale(maxScale);
            holder.longImg.setDoubleTapZoomScale(mediumScale);

            holder.photoView.setZoomTransitionDuration(200);
            holder.photoView.setMinimumScale(minScale);
            holder.photoView.setMaximumScale(maxScale);
            holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.longImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Uri uri = Uri.parse(imageInfo.imgUrl);
                    createIosDialog(uri);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            holder.longImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            holder.iv_loadTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Uri uri = Uri.parse(imageInfo.imgUrl);
                    createIosDialog(uri);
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

            view.setTag(holder);
            return view;
        }

        public MessageBean getItem(int position) {
            return msgDatas.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the page up by the position-based id set in instantiateItem, and clears the
            // PhotoView so it drops its image before removal.
            View view = container.findViewById(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.photoView.setImageURI(null);
            container.removeView((View) object);
        }

        /**
         * Builds the original-image URL, shows a thumbnail while loading, then shows the original
         * from Glide's disk cache, or downloads it when it is not cached. Both the cache lookup
         * and the download use this same URL string, so a later visit to this page hits the cache.
         */
        private void updatePhotoView(final int position, View view) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            Uri imageUri = Uri.parse(msgDatas.get(position).imgUrl);
            // 原图
            String imageUrl;
            // Only the path part of imgUrl is used as the media id, unlike createIosDialog, which
            // uses the whole string.
            imageUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + imageUri.getPath();
            if (mConversationType == Conversation.ConversationType.DISCUSSION) {
                // groupid is added for discussions only when the target id has no "|".
                if (!mTargetId.contains("|") && imageUrl.startsWith("http")) {
                    if (imageUrl.contains("?")){
                        imageUrl += "&groupid=" + mTargetId;
                    } else {
                        imageUrl += "?groupid=" + mTargetId;
                    }
                }
            }
            // A thumbnail counts only if its file exists and is non-empty. It is drawn in
            // iv_loadTip behind the main views, and loadFailed then leaves it as the fallback.
            boolean showThumb = false;
            try {
                ImageMessage messageContent = (ImageMessage) msgDatas.get(position).messageContent;
                if (messageContent != null && messageContent.getThumUri() != null) {
                    File file = new File(messageContent.getThumUri().getPath());
                    if (file.exists() && file.length() > 0) {
                        holder.iv_loadTip.setImageURI(messageContent.getThumUri());
                        showThumb = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.progressBar.setVisibility(View.VISIBLE);

            // A cache hit is shown straight from disk, with no request and no listener.
            File glideCacheFile = getGlideCacheFile(context, imageUrl);
            if (glideCacheFile != null && glideCacheFile.exists()) {
                if(isGifImageWithMime(glideCacheFile.getAbsolutePath())){
                    loadGifImageSpec(glideCacheFile.getAbsolutePath(), holder.longImg, holder.photoView, holder.progressBar, null, showThumb);
                }else {
                    loadImageSpec(glideCacheFile.getAbsolutePath(), holder.longImg, holder.photoView, holder.progressBar, null, showThumb);
                }

            } else {
                final boolean finalShowThumb = showThumb;
                // downloadOnly fetches the original bytes as a File, so loadSuccess can sniff the
                // type and pick the viewer. Both listener methods return true, which tells Glide
                // the result is handled, so the FileTarget gets no resource callback.
                RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
                Glide.with(context)
                        .downloadOnly()
                        .apply(options)
                        .load(imageUrl)
                        .listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                loadFailed(holder.longImg,holder.photoView,holder.progressBar,null, finalShowThumb);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                loadSuccess(resource,holder.longImg,holder.photoView,holder.progressBar,null, finalShowThumb);
                                return true;
                            }
                        })
                        .into(new FileTarget() {

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                            }
                        });
            }

        }

        /**
         * Per-page view references, kept as the page view's tag so they don't have to be looked up
         * again.
         */
        public class ViewHolder {

            SubsamplingScaleImageView longImg;
            ProgressBar progressBar;
            TextView progressText;
            PhotoView photoView;
            WaterView water_layout;
            ImageView iv_loadTip;
        }
    }
}
