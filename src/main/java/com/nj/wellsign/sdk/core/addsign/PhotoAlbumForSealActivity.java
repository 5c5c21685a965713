/*
 * Lists the device's image folders and also offers a camera capture, then hands the chosen image
 * to an editor and passes its result back. Once storage permission is granted, a worker thread
 * groups MediaStore image rows by folder name and posts the sorted list to AlbumHandler, which
 * fills albumList on the UI thread. Tapping a folder opens PhotoListForSealActivity, and a capture
 * opens EditImageForSealActivity or EditImageActivity depending on the addseal extra.
 * onActivityResult forwards RESULT_OK from those screens and finishes. uuid, created on the first
 * capture in the non-seal path, is returned when leaving by back.
 */
package com.nj.wellsign.sdk.core.addsign;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mylhyl.acp.AcpListener;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.adapter.AlbumListAdapter;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PhotoAlbumForSealActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private TextView backView;
    private TextView rightView;
    private RecyclerView recyclerView;
    private AlbumListAdapter albumAdapter;
    /**
     * One map per folder with keys fileName (folder display name), filePath (path of its first
     * image row) and fileNum (count with the 张 suffix); AlbumHandler fills it on the UI thread.
     */
    public List<Map<String, String>> albumList;//最终获取的相册集合
    /**
     * Held in a field but opened and closed inside the loading thread.
     */
    private Cursor cursor;//存储图片的cursor对象

    /**
     * The three request codes are distinct: 1 for the seal editor or the photo list in seal mode,
     * 2 for the camera, 3 for the other editor or photo list.
     */
    private static int editRequestCode = 1;
    private static int cameraRequestCode = 2;
    public static int editImageRequestCode = 3;
    /**
     * Created during field initialisation on the UI thread, so its messages are handled there.
     */
    private AlbumHandler handler = new AlbumHandler(this);
    private File captureFile;
    /**
     * Read from the addseal extra in initAdapter, default true; decides which editor and request
     * code each pick uses.
     */
    private boolean addSealMode;
    /**
     * Created once on the first non-seal capture and reused for later captures; whether it is set
     * decides if back returns RESULT_OK.
     */
    private UUID uuid;
    private String fileId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fileId is copied into any returned intent before the branches run, so the
        // editImageRequestCode branch passes it on to this activity's caller.
        if (!StringUtils.isEmpty(fileId) && data != null) {
            data.putExtra("extra_file_id", fileId);
        }
        if (requestCode == editRequestCode) {
            if (resultCode == RESULT_OK) {//证明图片保存成功，否则没有保存（用户点击关闭按钮）

                setResult(RESULT_OK);
                // The Glide bitmap pool is cleared each time another screen opens or this one
                // closes.
                Glide.get(mContext).getBitmapPool().clearMemory();
                finish();
            }
        } else if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                // The camera reported OK but no file exists, so nothing opens and the list stays
                // shown.
                if (captureFile == null || !captureFile.exists()) {
                    return;
                }
                if (addSealMode) {
                    Intent intent = new Intent(mContext, EditImageForSealActivity.class);
                    intent.putExtra("photopath", captureFile.getAbsolutePath());
                    if (!StringUtils.isEmpty(fileId)) {
                        intent.putExtra("extra_file_id", fileId);
                    }
                    startActivityForResult(intent, editRequestCode);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                } else {
                    Intent intent = new Intent(mContext, EditImageActivity.class);
                    if (!StringUtils.isEmpty(fileId)) {
                        intent.putExtra("extra_file_id", fileId);
                    }
                    intent.putExtra("photopath", captureFile.getAbsolutePath());
                    if (uuid == null) {
                        uuid = UUID.randomUUID();
                    }
                    intent.putExtra("extra_uuid", uuid.toString());
                    startActivityForResult(intent, editImageRequestCode);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                }
            }
        } else if (requestCode == editImageRequestCode) {
            if (resultCode == RESULT_OK) {
                // Unlike the seal path, the editor's data intent is forwarded as the result.
                setResult(RESULT_OK, data);
                Glide.get(mContext).getBitmapPool().clearMemory();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = null;
        // Without a uuid no result is set, so the caller gets the default RESULT_CANCELED.
        if (uuid != null) {
            intent = new Intent();
            intent.putExtra("extra_uuid", uuid.toString());
            setResult(RESULT_OK, intent);
        }

        Glide.get(mContext).getBitmapPool().clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            Intent intent = null;
            // Same exit as onBackPressed.
            if (uuid != null) {
                intent = new Intent();
                intent.putExtra("extra_uuid", uuid.toString());
                setResult(RESULT_OK, intent);
            }
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        } else if (id == R.id.tv_right) {
            // Creates AppConfig.photoDir if missing, although the capture itself goes to seal.png
            // in the external storage root.
            File file = new File(AppConfig.photoDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            requestCamearPermission(new AcpListener(){

                @Override
                public void onGranted() {
                    Intent cameraIntent = new Intent();
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureFile = new File(Environment.getExternalStorageDirectory(), "seal.png");
                    captureFile.deleteOnExit();
                    // The file is exposed through the app's FileProvider authority. Write access
                    // is granted to every activity that can handle the capture intent, because the
                    // camera app writes the picture through this URI.
                    Uri uri = FileProvider.getUriForFile(mContext, AppConfig.fileProvider, captureFile);
                    List<ResolveInfo> resInfoList =
                            getPackageManager()
                                    .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // With no camera app the tap does nothing and shows no message.
                    if (resInfoList.size() == 0) {
                        return;
                    }
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, cameraRequestCode);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_for_seal);
        bindViews();
        // List setup and loading wait for storage permission; on denial the screen closes.
        requestStoragePermission(new AcpListener() {
                    @Override
                    public void onGranted() {
                        initAdapter();
                        loadAlbums();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        showToast("授权驳回，请您在权限管理中授予权限");
                        finish();
                    }
                }

        );
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(mContext, PhotoListForSealActivity.class);
        // Example: filePath /storage/x/DCIM/a.jpg gives fileDirectory /storage/x/DCIM/ with the
        // trailing slash kept; a path with no slash gives an empty string.
        String path = albumList.get(position).get("filePath");
        intent.putExtra("fileDirectory", path.substring(0, path.lastIndexOf("/") + 1));
        intent.putExtra("fileName", albumList.get(position).get("fileName"));
        if (!StringUtils.isEmpty(fileId)) {
            intent.putExtra("extra_file_id", fileId);
        }
        // Seal mode leaves addseal unset in the photo list intent and uses editRequestCode;
        // otherwise addseal false is passed and the result comes back under editImageRequestCode.
        if (addSealMode) {
            startActivityForResult(intent, editRequestCode);
        } else {
            intent.putExtra("addseal", false);
            startActivityForResult(intent, editImageRequestCode);
        }
        Glide.get(mContext).getBitmapPool().clearMemory();
    }

    /**
     * 进入该activity有两个方向，一个是用于印章建立，还有一个是印章使用（选择图片添加）
     * <p>
     * 当用于印章建立时，intent的addseal键值为true，完成图片编辑之后返回RESULT_OK即可
     * </p>
     * <p>
     * 当用于印章使用时，intent的addseal键值为false，完成图片编辑之后返回RESULT_OK及编辑结果
     * </p>
     */

    private void initAdapter() {//初始化recyclerview
        addSealMode = getIntent().getBooleanExtra("addseal", true);//从intent中获取键值，如果没有键值则为true
        fileId = getIntent().getStringExtra("extra_file_id");
        // albumList must exist before loadAlbums posts its result, because AlbumHandler appends to
        // it; this is why initAdapter runs first.
        albumList = new ArrayList<>();
        albumAdapter = new AlbumListAdapter(this, R.layout.item_sdko_album_list, (ArrayList<Map<String, String>>) albumList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickListener(this);
    }

    private void bindViews() {
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        rightView = findViewById(R.id.tv_right);
        rightView.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_album_list);
        // Before Lollipop the space view is sized to the status bar height and made transparent
        // (colour 0).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View spaceView = findViewById(R.id.space_view);
            ViewGroup.LayoutParams params = spaceView.getLayoutParams();
            params.height = DisplayUtils.getStatusBarHeight(this);
            spaceView.setLayoutParams(params);
            spaceView.setBackgroundColor(0);
        }
    }

    private void loadAlbums() {//开线程去加载所有的图片文件夹
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns one row per image: its folder name and its DATA path. Rows are grouped
                // per folder below.
                String[] mProjection = {//表示我们输出哪一列，就是column的值
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATA
                };
                List<Map<String, String>> folders = new ArrayList<>();
                final Map<String, Integer> counts = new HashMap<>();
                // No selection or sort order is passed, so rows arrive in the provider's default
                // order, and the first row for each name sets that folder's filePath.
                cursor = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection,
                                null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Rows are grouped by display name alone, so two directories with the same
                        // name share one entry and the first one's path. A new name gets a folder
                        // map and a count starting at 0, and every row adds one.
                        String name = cursor.getString(0);
                        Integer count = counts.get(name);
                        if (count == null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("fileName", name);
                            map.put("filePath", cursor.getString(1));
                            folders.add(map);
                            count = 0;
                        }
                        counts.put(name, count + 1);
                    }
                    cursor.close();
                }
                for (Map<String, String> map : folders) {
                    // A count of 12 becomes "12张".
                    map.put("fileNum", counts.get(map.get("fileName")) + "张");
                }
                // Folders are ordered by count, largest first.
                Collections.sort(folders, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        // Comparing b's count with a's gives descending order: a folder with 12
                        // images comes before one with 3. Equal counts keep their query order, as
                        // Collections.sort is stable.
                        return counts.get(b.get("fileName")).compareTo(counts.get(a.get("fileName")));
                    }
                });
                // The message's what value is not checked. The handler adds the folders and
                // refreshes the list on the UI thread.
                handler.obtainMessage(1, folders).sendToTarget();
            }
        }).start();
    }

    static class AlbumHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive.
         */
        private WeakReference<PhotoAlbumForSealActivity> activityRef;

        public AlbumHandler(PhotoAlbumForSealActivity activity) {
            activityRef = new WeakReference<PhotoAlbumForSealActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Appends to the same list the adapter was built with, so notifyDataSetChanged is
            // enough to show the folders.
            activityRef.get().albumList.addAll((List<Map<String, String>>) msg.obj);
            activityRef.get().albumAdapter.notifyDataSetChanged();

        }
    }
}
