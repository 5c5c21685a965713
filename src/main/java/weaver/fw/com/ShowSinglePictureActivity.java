/*
 * Shows one picture full screen, or, when no picture path is given, a name on a coloured
 * RoundText. onCreate sets up the window and calls init, which reads the "filePath" extra; an http
 * path is first downloaded to a file by Glide, a local path is used as is, and loadImageFile then
 * picks PhotoView or SubsamplingScaleImageView from the image bounds. A long press on either view
 * calls LongClickMethod, which opens a save/share sheet and decodes a QR code in the background,
 * adding an identify item when one is found. The sheet listener copies the picture into
 * DCIM/Camera, watermarking non-GIFs when enabled, then broadcasts a media scan or shares it.
 * QrResult and qrDisposable are shared between the long press, the sheet listener and onDestroy.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.photoview.OnOutsidePhotoTapListener;
import com.luck.picture.lib.photoview.OnPhotoTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.WaterUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.WaterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.Rx2Utils.AppCommonCallback;
import weaver.fw.com.Rx2Utils.AppRxTask;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.scanning.QRCodeDecoder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ShareUtils;
import weaver.fw.com.weaverlibrary.R;

public class ShowSinglePictureActivity  extends BaseActivity {

    /**
     * Set to this in init; used by Glide in the background save and in loadImageFile.
     */
    private Context context;
    /**
     * Value of the "filePath" extra, either an http(s) URL or a local file path; read by init, the
     * QR decode and the save step.
     */
    private String picturePath;
    private PhotoView photoView;
    private ProgressBar rc_progress;
    private SubsamplingScaleImageView longImg;

    /**
     * 用于显示消息列表中显示的图片
     * @param filePath 图片路径
     */
    public static void startActivity(Context c,String filePath){
        Intent intent = new Intent(c,ShowSinglePictureActivity.class);
        intent.putExtra("filePath",filePath);
        c.startActivity(intent);
    }

    /**
     * 用于显示用户头像为空时，显示用户名称的第一个字符
     * @param showName 用户名称
     * @param showColor 用户所在背景色
     */
    public static void startActivity(Context c,String showName,String showColor){
        Intent intent = new Intent(c,ShowSinglePictureActivity.class);
        intent.putExtra("showName",showName);
        intent.putExtra("showColor",showColor);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; a failure here is only logged, so
        // the screen still opens, just not full screen.
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_single_picture_show);
        // Runs after setContentView because init looks up views with findViewById.
        init();
    }

    private String QrResult; // QR code content decoded from the picture on long click

    /**
     * Subscription of the latest QR decode; it is replaced on each long press and disposed in
     * onDestroy so its consumer does not touch the dialog after the activity is gone.
     */
    private Disposable qrDisposable;

    @Override
    protected void onDestroy() {
        if (qrDisposable != null) {
            qrDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sheet items carry a code that the listener switches on: 1 save, 4 share, 2 identify QR code.
     */
    private void LongClickMethod() {
        if (ActivityUtil.isActivityDestory(this))
            return;
        final IosDialog iosDialog = new IosDialog(this);
        final List<SheetItem> sheetItems = new ArrayList<>();
        iosDialog.setCancelable(true);
        iosDialog.setCanceledOnTouchOutside(true);

        // Share is offered only when saving is allowed, so shieldSavePic hides both.
        if(!WeaverApplication.config.shieldSavePic){
            sheetItems.add(new SheetItem(LanguageUtil.getText(this,"rc_save_picture"), null, 1));
            if (!WeaverApplication.config.android_hide_external_open)
                sheetItems.add(new SheetItem(LanguageUtil.getText(this,"rc_share_picture"), null, 4));
        }

        // With no save/share items the dialog is not shown here; it may still appear later with
        // only the QR item if decoding finds a code.
        if (sheetItems.size() > 0) {
            iosDialog.setSheetItems(sheetItems, onSheetMyItemClickListner);
            iosDialog.show();
        }

        // doWork runs on the io scheduler; QrResult is reset first so a code from an earlier
        // picture or press is never offered again.
        AppCommonCallback<String> qrCodeCallback=new AppCommonCallback<String>() {
            @Override
            public String doWork() throws Exception {
                QrResult = null;
                if (!TextUtils.isEmpty(picturePath)) {
                    QrResult=QRCodeDecoder.syncDecodeQRCode(picturePath);
                }
                return QrResult;
            }
        };

        Consumer<String > consumerOne=new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {

                // An empty result adds nothing; otherwise the dialog is rebuilt from the same
                // list, so the QR item appears after any save/share items, and it is shown again.
                if(!TextUtils.isEmpty(path)){
                    iosDialog.removeAllItem();
                    sheetItems.add(new SheetItem(LanguageUtil.getText(ShowSinglePictureActivity.this,"identifyQR"), null, 2));
                    iosDialog.setSheetItems(sheetItems, onSheetMyItemClickListner);
                    iosDialog.show();

                }
            }
        };

        // Decode errors are ignored and the dialog keeps only the save/share items.
        Consumer<Throwable> consumerTwo=new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        };

        // Cancelling the previous decode means only the latest long press can update its dialog.
        if (qrDisposable != null) {
            qrDisposable.dispose();
        }
        qrDisposable = AppRxTask.doWork(qrCodeCallback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumerOne,consumerTwo);
    }

    /**
     * which is the code of the tapped SheetItem, set in LongClickMethod.
     */
    OnSheetMyItemClickListner onSheetMyItemClickListner = new OnSheetMyItemClickListner() {
        @Override
        public void onClickItem(final int which) {
            switch (which) {
                // Save and share both make the same copy in the camera folder and differ only in
                // the success callback.
                case 1:
                case 4:
                    try {
                        EMobileTask.doAsync(ShowSinglePictureActivity.this,
                                null,
                                LanguageUtil.getText(ShowSinglePictureActivity.this,"saving"),
                                new Callable<File>() {
                                    @Override
                                    public File call() throws Exception {
                                        // picturePath is first treated as a local file; an URL
                                        // gives a File that does not exist, which is handled
                                        // below.
                                        File file=new File(picturePath);
                                        // mkdir creates only the last folder, so the copy below
                                        // relies on DCIM already existing.
                                        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
                                        File dir = new File(dirName);
                                        if (!dir.exists()) {
                                            dir.mkdir();
                                        }

                                        // downloadOnly(...).get() blocks until Glide has fetched
                                        // the original-size file, so this Callable must not run on
                                        // the main thread.
                                        if(!file.exists()){
                                            file =  Glide.with(context)
                                                    .load(picturePath)
                                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                    .get();
                                        }

                                        if(file!=null && file.exists()){
                                            // Watermarking redraws the image, so GIFs are skipped
                                            // and copied byte for byte with a .gif name.
                                            boolean isGif=ActivityUtil.isGif(file);

                                            if (!isGif && WeaverApplication.config.watermarkData.enable_image_preview) {
                                                file = WaterUtil.drawWaterOnImage(ShowSinglePictureActivity.this, dir.getPath(), file.getAbsolutePath(), WeaverApplication.config.watermarkData, true, 0);
                                            } else {
                                                // The copy is named after the current time in
                                                // milliseconds plus ".gif" or ".jpg".
                                                String name = System.currentTimeMillis() + (isGif  ? ".gif":".jpg");
                                                file = FileUtils.copyFile(file, dir.getPath() + File.separator, name);
                                            }
                                            return file;
                                        }
                                        // Null means neither a local file nor a download was
                                        // found; the success callback turns it into the
                                        // save_failure toast.
                                        return null;
                                    }
                                },
                                new Callback<File>() {
                                    @Override
                                    public void onCallback(File file) {
                                        if(file==null){
                                           ActivityUtil.DisplayToast(ShowSinglePictureActivity.this,
                                                   LanguageUtil.getText(ShowSinglePictureActivity.this,"save_failure"));
                                        }else{
                                            // which is captured from onClickItem, so the same copy
                                            // step ends in a gallery save (1) or a share (4).
                                            if(which==1){
                                                Uri uri = Uri.fromFile(file);
                                                // The media scan broadcast makes the saved copy show
                                                // up in gallery apps.
                                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                                Toast.makeText(ShowSinglePictureActivity.this, String.format(LanguageUtil.getText(ShowSinglePictureActivity.this,"rc_save_picture_at"), getString(R.string.rc_image_default_saved_path)), Toast.LENGTH_LONG).show();
                                            }else{
                                                Uri uri;
                                                if (Build.VERSION.SDK_INT >= 24) {
                                                    uri = ShareUtils.getFileUri(ShowSinglePictureActivity.this, file);
                                                } else {
                                                    uri = Uri.fromFile(file);
                                                }
                                                ShareUtils.sharePicture(ShowSinglePictureActivity.this,uri);
                                            }
                                        }
                                    }
                                },new Callback<Exception>() {
                                    // Exceptions from the Callable end here and show the same
                                    // failure toast as a null result.
                                    @Override
                                    public void onCallback(Exception e) {
                                        ActivityUtil.DisplayToast(ShowSinglePictureActivity.this,
                                                LanguageUtil.getText(ShowSinglePictureActivity.this,"save_failure"));
                                    }
                                }
                                ,false,true);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Uses the code stored by the last decode; this item is only added when that code
                // was not empty.
                case 2:
                    try {
                        CommonRequest.ScanningRequest(ShowSinglePictureActivity.this, QrResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Wires the views, the watermark overlay and the close/long-press handlers, then picks picture
     * mode or name mode from the "filePath" extra.
     */
    private void init() {

        context=this;
        longImg = (SubsamplingScaleImageView) findViewById(R.id.longImg);
        RoundText tv = (RoundText) findViewById(R.id.head_text);
        rc_progress = (ProgressBar) findViewById(R.id.rc_progress);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        WaterView water_layout = findViewById(R.id.water_layout);
        // The overlay stays hidden unless the config, its watermark data and enable_image_preview
        // are all present.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null && WeaverApplication.config.watermarkData.enable_image_preview) {
            water_layout.setVisibility(View.VISIBLE);
            water_layout.setWarterMart(WeaverApplication.config.watermarkData, true);
        }
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickMethod();

                // Returning false leaves the long press unconsumed, so the view can still handle
                // it as well.
                return false;
            }
        });

        longImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LongClickMethod();
                return false;
            }
        });
        // Taps on the large-image view close the screen; PhotoView taps are handled by the tap
        // listeners set below.
        longImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        picturePath = getIntent().getStringExtra("filePath");
        // A non-empty path selects picture mode; otherwise the name and colour extras are shown.
        if (StringUtil.isNotEmpty(picturePath)) {
            tv.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            rc_progress.setVisibility(View.VISIBLE);
            // Taps both on the photo and outside it close the screen.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    finish();
                }
            });
            photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                @Override
                public void onOutsidePhotoTap(ImageView imageView) {
                    finish();
                }
            });
            RequestManager rm=Glide.with(this);

            // SIZE_ORIGINAL loads full resolution, and both caches are skipped, so each open
            // decodes or fetches the picture again.
            final RequestOptions options = new RequestOptions()
                    .override(Target.SIZE_ORIGINAL);
            options.skipMemoryCache(true); //过滤内存缓存
            options.diskCacheStrategy(DiskCacheStrategy.NONE);  //不存入磁盘缓存
            options.error(R.drawable.rc_default_portrait);
            // The large-image view stays hidden until loadImageFile has checked the bounds.
            longImg.setVisibility(View.GONE);

            // The "http" prefix also matches https; the download lands in a File that goes through
            // the same loadImageFile as a local path.
            if(picturePath.startsWith("http")){
                rm.load(picturePath).apply(options).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, Transition<? super File> transition) {
                        loadImageFile(file,options);
                    }
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On a failed download only the spinner is hidden and the PhotoView stays
                        // empty.
                        rc_progress.setVisibility(View.GONE);
                    }
                });

            }else{
                // The local file is not checked for existence before its bounds are read.
                File file=new File(picturePath);
                loadImageFile(file,options);
            }
        } else {
            // In name mode a tap anywhere on the layout closes the screen.
            findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            try {
                rc_progress.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                String showName = getIntent().getStringExtra("showName");
                String showColor = getIntent().getStringExtra("showColor");
                tv.setText(showName);
                // showColor is handed over as a string; any exception here is logged and leaves
                // the text as far as it was set.
                tv.setBackgroundColor(showColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decodes only the image size, then shows big images tiled in the SubsamplingScaleImageView
     * and others through Glide in the PhotoView.
     */
    private void loadImageFile(File file,RequestOptions options){
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), ops);//此处解析的只是图片的属性并不是图片本身
        // ActivityUtil.isLargeImg decides from the bounds just read; the tiled view decodes
        // regions on demand instead of holding one full bitmap.
        if (ActivityUtil.isLargeImg(ops.outWidth, ops.outHeight)) {
            photoView.setVisibility(View.GONE);
            longImg.setVisibility(View.VISIBLE);
            longImg.setQuickScaleEnabled(true);
            longImg.setZoomEnabled(true);
            longImg.setPanEnabled(true);
            longImg.setDoubleTapZoomDuration(100);
            // CENTER_INSIDE sets the smallest zoom to the scale at which the whole image fits
            // inside the view.
            longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
            // The initial state given is scale 0, centre point (0,0) and no rotation.
            longImg.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
            rc_progress.setVisibility(View.GONE);
        } else {
            photoView.setVisibility(View.VISIBLE);
            longImg.setVisibility(View.GONE);
            // Uses the same options as the download, so full size and no caching; the spinner is
            // hidden right away rather than when Glide finishes.
            Glide.with(context)
                    .asDrawable()
                    .apply(options)
                    .load(file).into(photoView);
            rc_progress.setVisibility(View.GONE);
        }
    }

}
