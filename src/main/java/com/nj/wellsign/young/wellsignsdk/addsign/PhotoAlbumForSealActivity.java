/*
 * Lists the device's image buckets from MediaStore, one row per bucket with its image count and
 * one sample path, largest bucket first. Tapping a row opens PhotoListForSealActivity for that
 * folder, and the camera button captures to a file and opens an editor. The "addseal" extra
 * decides whether the seal editor (request ADDSEAL) or EditImageActivity (PICK_IMG) is used.
 * onActivityResult relays their results to this activity's caller. When this activity closes
 * through back, it returns `imgUuid` if one was created.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mylhyl.acp.AcpListener;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.adapter.AlbumListAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 相册
 */
public class PhotoAlbumForSealActivity extends com.nj.wellsign.young.wellsignsdk.image.BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Request codes for startActivityForResult. They have distinct values so that onActivityResult
     * can tell the camera, seal-editor and picker results apart.
     */
    private static int TAKE_PHOTO = 2;
    private static int ADDSEAL = 1;
    public static int PICK_IMG = 3;

    private TextView tvBack;
    private TextView tvTakePhoto;

    private RecyclerView rvPhotoAlbum;
    private AlbumListAdapter albumListAdapter;
    /**
     * Backs the adapter. Each map holds "fileName" (bucket), "filePath" (one image in it) and
     * "fileNum" (count text). It is filled only on the UI thread, by AlbumHandler.
     */
    public List<Map<String, String>> photoDirectorys;
    /**
     * Created on the first non-seal camera capture and reused after that. Once it is set, leaving
     * through back returns it as "extra_uuid".
     */
    private UUID imgUuid;

    /**
     * Holds the activity weakly, so a pending album message does not keep a closed activity
     * reachable.
     */
    private AlbumHandler handler = new AlbumHandler(this);
    private Cursor cursor;
    private File tempFile;
    private boolean isAddSeal;
    private String mFileId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_album_for_seal);

        initView();

        // List setup and the MediaStore query run only after storage permission is granted; if it
        // is denied, a toast is shown and the activity closes.
        requestStoragePermission(new AcpListener() {
            @Override
            public void onGranted() {
                init();
                getAlbum();
            }

            @Override
            public void onDenied(List<String> permissions) {
                showToast("授权驳回，请您在权限管理中授予权限");
                finish();
            }
        });
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvTakePhoto = (TextView) findViewById(R.id.tv_right);
        tvTakePhoto.setOnClickListener(this);
        rvPhotoAlbum = (RecyclerView) findViewById(R.id.rv_album_list);
        // Below API 21, the spacer view is given the status bar's height, and color 0 makes it
        // fully transparent.
        if (Build.VERSION.SDK_INT < 21) {
            View viewSpace = findViewById(R.id.space_view);
            ViewGroup.LayoutParams paramsSpace = viewSpace.getLayoutParams();
            paramsSpace.height = BaseUtil.getStatusBarHeight(this);
            viewSpace.setLayoutParams(paramsSpace);
            viewSpace.setBackgroundColor(0x0000000);
        }
    }

    private void init() {
        // Seal mode is the default when the extra is absent.
        isAddSeal = getIntent().getBooleanExtra("addseal", true);
        mFileId = getIntent().getStringExtra("extra_file_id");
        photoDirectorys = new ArrayList<>();
        albumListAdapter = new AlbumListAdapter(this, R.layout.item_album_list, photoDirectorys);
        rvPhotoAlbum.setLayoutManager(new LinearLayoutManager(this));
        rvPhotoAlbum.setAdapter(albumListAdapter);
        albumListAdapter.setOnItemClickListener(this);
    }

    /**
     * 获得相册数据
     */
    private void getAlbum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each row holds the bucket name and the path of one image; the rows are grouped
                // per bucket below.
                String[] propertys = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
                List<Map<String, String>> folders = new ArrayList<>();
                final Map<String, Integer> counts = new HashMap<>();
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, propertys, null, null, null);
                if (cursor != null) {
                    // The first row seen for a bucket supplies its sample path, and later rows
                    // only raise the count. For example, rows A, B, A give folders [A, B] with A=2
                    // and B=1.
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        Integer count = counts.get(name);
                        if (count == null) {
                            Map<String, String> item = new HashMap<>();
                            item.put("fileName", name);
                            item.put("filePath", cursor.getString(1));
                            folders.add(item);
                            count = 0;
                        }
                        counts.put(name, count + 1);
                    }
                    cursor.close();
                }
                for (Map<String, String> item : folders) {
                    // Count text such as "2张" is attached only after all rows are counted.
                    item.put("fileNum", counts.get(item.get("fileName")) + "张");
                }
                // The largest bucket comes first.
                Collections.sort(folders, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        // Comparing b to a sorts in descending order. Collections.sort is stable,
                        // so buckets with equal counts keep their query order.
                        return counts.get(b.get("fileName")).compareTo(counts.get(a.get("fileName")));
                    }
                });
                // The handler adds the folders to the list and notifies the adapter on the UI
                // thread.
                handler.obtainMessage(1, folders).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            // Back returns the capture UUID with RESULT_OK if one exists, and clears Glide's
            // bitmap pool before closing.
            if (imgUuid != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_uuid", imgUuid.toString());
                setResult(RESULT_OK, intent);
            }
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        } else if (id == R.id.tv_right) {
            // Ensures that Constant.addSealCachePath exists before the camera is launched.
            File file = new File(Constant.addSealCachePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            //获取相机权限
            requestCamearPermission(new AcpListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture target is a fixed "seal.png" in the external storage root. It is
                    // exposed through FileProvider with the authority Constant.HQ_FILE_PROVIDER.
                    tempFile = new File(Environment.getExternalStorageDirectory(), "seal.png");
                    tempFile.deleteOnExit();
                    Uri contentUri = FileProvider.getUriForFile(mContext,
                            Constant.HQ_FILE_PROVIDER, tempFile);
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // With no camera app to handle the intent, nothing happens.
                    if (resInfoList.size() == 0) {
                        return;
                    }
                    // Write access is granted on the URI to every matching package, so whichever
                    // app handles the capture can write the output.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    startActivityForResult(intent, TAKE_PHOTO);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    showToast("授权驳回，请您在权限管理中授予权限");
                }
            });

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(mContext, PhotoListForSealActivity.class);
        String fileDirectory = photoDirectorys.get(position).get("filePath");
        // The folder is the sample path cut after its last slash, keeping the slash:
        // "/DCIM/Camera/x.jpg" gives "/DCIM/Camera/".
        intent.putExtra("fileDirectory", fileDirectory.substring(0, fileDirectory.lastIndexOf("/") + 1));
        intent.putExtra("fileName", photoDirectorys.get(position).get("fileName"));
        if (!StringUtils.isEmpty(mFileId)) {
            intent.putExtra("extra_file_id", mFileId);
        }
        // Seal mode waits for ADDSEAL; otherwise the list opens with addseal=false under PICK_IMG,
        // so its result is relayed as a picked image.
        if (isAddSeal) {
            startActivityForResult(intent, ADDSEAL);
        } else {
            intent.putExtra("addseal", false);
            startActivityForResult(intent, PICK_IMG);
        }
        Glide.get(mContext).getBitmapPool().clearMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file id is added to any returned data before it is relayed, so the caller gets it
        // back on every path.
        if (data != null && !StringUtils.isEmpty(mFileId)) {
            data.putExtra("extra_file_id", mFileId);
        }
        if (requestCode == ADDSEAL) {
            // A successful seal edit closes this screen with RESULT_OK and no data, because the
            // seal editor already broadcast the saved path.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                Glide.get(mContext).getBitmapPool().clearMemory();
                finish();
            }
        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // A cancelled capture, or one that left no file, does nothing.
            if (tempFile == null || !tempFile.exists()) {
                return;
            }
            if (isAddSeal) {
                Intent intent = new Intent(mContext, EditImageForSealActivity.class);
                intent.putExtra("photopath", tempFile.getAbsolutePath());
                if (!StringUtils.isEmpty(mFileId)) {
                    intent.putExtra("extra_file_id", mFileId);
                }
                startActivityForResult(intent, ADDSEAL);
                Glide.get(mContext).getBitmapPool().clearMemory();
            } else {
                Intent intent = new Intent(mContext, EditImageActivity.class);
                if (!StringUtils.isEmpty(mFileId)) {
                    intent.putExtra("extra_file_id", mFileId);
                }
                intent.putExtra("photopath", tempFile.getAbsolutePath());
                // The UUID is created on the first capture and reused, so repeated captures share
                // one id.
                if (imgUuid == null) {
                    imgUuid = UUID.randomUUID();
                }
                intent.putExtra("extra_uuid", imgUuid.toString());

                startActivityForResult(intent, PICK_IMG);
                Glide.get(mContext).getBitmapPool().clearMemory();
            }
        } else if (requestCode == PICK_IMG) {
            // A successful pick is passed on to this activity's caller, including the file id
            // added above.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                Glide.get(mContext).getBitmapPool().clearMemory();
                finish();
            }
        }
    }

    /**
     * 获取缓存文件
     */
    private File getCacheFile() {
        String fileName = getImageFileName();
        File saveDir = new File(Constant.addSealCachePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File takePictureFile = new File(saveDir.getAbsolutePath(), fileName);
        takePictureFile.deleteOnExit();
        return takePictureFile;
    }

    /**
     * 获取缓存图片名字
     */
    private String getImageFileName() {
        return com.nj.wellsign.young.quill.Util.getImageFileName(imgUuid);
    }

    @Override
    public void onBackPressed() {
        // Behaves like the back button in the title bar: it returns the UUID if one exists, then
        // clears the bitmap pool and closes.
        if (imgUuid != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", imgUuid.toString());
            setResult(RESULT_OK, intent);
        }
        Glide.get(mContext).getBitmapPool().clearMemory();
        finish();
    }

    /**
     * Runs on the main thread, because the activity creates it there. It appends the folder list
     * sent in msg.obj and refreshes the adapter.
     */
    static class AlbumHandler extends Handler {
        private WeakReference<PhotoAlbumForSealActivity> albumActivityWeakReference;

        public AlbumHandler(PhotoAlbumForSealActivity activity) {
            albumActivityWeakReference = new WeakReference<PhotoAlbumForSealActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            albumActivityWeakReference.get().photoDirectorys.addAll((List<Map<String, String>>) msg.obj);
            albumActivityWeakReference.get().albumListAdapter.notifyDataSetChanged();
        }
    }

}
