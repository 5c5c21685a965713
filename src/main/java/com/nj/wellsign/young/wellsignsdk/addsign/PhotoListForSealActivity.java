/*
 * Lists the images that MediaStore holds under a folder path and lets the user pick one, either to
 * turn it into a seal or to return it to the caller. onCreate reads the folder, title, file id and
 * addseal flag from the intent, then refreshData queries MediaStore on a background AsyncTask.
 * onPostExecute builds the adapter and only then wires the item listener, so the adapter stays
 * null until loading ends and both buttons check for that. The selection lives in the adapter's
 * select position, with -1 meaning none. Done either copies the image into Constant.addSealPath
 * and broadcasts it, or returns its path; Edit opens an editor for result instead.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtil;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.adapter.PhotoListForSealAdapter;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PhotoListForSealActivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView rvPhoto ;
    private GridView gridView ;
    private PhotoListForSealAdapter adapter ;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvEdit;
    private TextView tvDone;

    private String photoDir;
    private List<String> photoList = new ArrayList<>();

    private boolean isAddseal;

    /**
     * Request codes for the two editors; onActivityResult matches them to decide how this screen
     * finishes.
     */
    private static int ADDSEAL = 1;
    private static int PICK_IMG = 3 ;
    /**
     * Created once per activity instance and passed as extra_uuid to every EditImageActivity
     * launched from here.
     */
    private  String imgUuid = UUID.randomUUID().toString();

    /**
     * Optional id from the caller, echoed back in result intents only when it is non-empty.
     */
    private String mFileId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list_for_seal);
        initView();
        Intent intent = getIntent();
        mFileId = getIntent().getStringExtra("extra_file_id");
        tvTitle.setText(intent.getStringExtra("fileName"));
        photoList = new ArrayList<>();
        photoDir = intent.getStringExtra("fileDirectory");
        // When the extra is missing, the default of true puts the screen in seal mode.
        isAddseal = intent.getBooleanExtra("addseal",true);
        refreshData();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this);

        tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gv_photo_list);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
            params.setMargins(0, BaseUtil.dip2px(this, 25),0,0);
            rlTitle.setLayoutParams(params);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_back){
            // Every exit path clears Glide's bitmap pool before finishing.
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        }else if(id ==R.id.tv_done){
            // The adapter is still null while the MediaStore query runs, so a tap before loading
            // ends gets the toast instead of a crash.
            if(adapter == null || adapter.getSelectPosition() == -1){
                Toast.makeText(mContext, "您还未选择任何图片", Toast.LENGTH_SHORT).show();
            }else{
                // Disabling Done keeps a second tap from starting another copy thread while this
                // one runs.
                tvDone.setEnabled(false);
                final String path = (String) adapter.getItem(adapter.getSelectPosition());
                String temPath = path;
                String realPath;
                // 去掉 file:/// 前缀得到本地路径
                if(temPath.contains("file:///")) realPath = temPath.replace("file:///","");
                else realPath = temPath;
                final File file = new File(realPath);
                if(isAddseal){
                    // The copy runs on a plain worker thread; setResult, the broadcast and finish
                    // are called from that thread too.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The 17-digit timestamp becomes both the seal's file name and the
                            // fileName broadcast extra. Its fixed width lets SealManageActivity's
                            // string sort on names keep newest-first order.
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            String fileName = format.format(new Date());
                            String sourceFilePath = Constant.addSealPath;
                            String filePath = sourceFilePath+"/"+fileName+".png";
                            FileUtil.copyFile(file.getAbsolutePath(),filePath);

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            Glide.get(mContext).getBitmapPool().clearMemory();

                            // The action comes from the upload_seal_data string resource, and the
                            // broadcast goes only to receivers registered with
                            // LocalBroadcastManager in this app.
                            Intent data = new Intent(getResources().getString(R.string.upload_seal_data));
                            data.putExtra("fileName", fileName);
                            data.putExtra("filePath", filePath);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);

                            finish();
                        }
                    }).start();
                }else{
                    // Outside seal mode the image is not copied; the caller gets its absolute path
                    // as extra_file_uri.
                    Intent intent = new Intent();
                    intent.putExtra("extra_file_uri", file.getAbsolutePath());
                    if(!StringUtils.isEmpty(mFileId))
                        intent.putExtra("extra_file_id",mFileId);
                    setResult(RESULT_OK,intent);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                    finish();
                }
            }
        }else if(id == R.id.tv_edit){
            if(adapter == null || adapter.getSelectPosition() == -1){
                Toast.makeText(mContext, "您还未选择任何图片", Toast.LENGTH_SHORT).show();
            }else{
                if(isAddseal){
                    String imgUrl = (String) adapter.getItem(adapter.getSelectPosition());
                    final Intent intent = new Intent(mContext,EditImageForSealActivity.class);
                    intent.putExtra("photopath", imgUrl);
                    // On an OK result, onActivityResult finishes this screen with RESULT_OK and no
                    // data.
                    startActivityForResult(intent,ADDSEAL);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                }else{
                    String imgUrl = (String) adapter.getItem(adapter.getSelectPosition());
                    final Intent intent = new Intent(mContext,EditImageActivity.class);
                    intent.putExtra("photopath", imgUrl);
                    intent.putExtra("extra_uuid",imgUuid);
                    if(!StringUtils.isEmpty(mFileId))
                        intent.putExtra("extra_file_id",mFileId);
                    // On an OK result, the editor's result intent is passed through unchanged to
                    // this screen's caller.
                    startActivityForResult(intent,PICK_IMG);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                }
            }
        }
    }

    /**
     * Called only from onPostExecute, after the adapter exists.
     */
    private void initListener() {
        adapter.setOnItemClickListener(new PhotoListForSealAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the item that is already selected clears the selection.
                if(adapter.getSelectPosition() == position){
                    position = -1;
                }

                // At 0.4 alpha the buttons only look inactive; they still receive clicks, and
                // onClick shows a toast when nothing is selected.
                if(position == -1){
                    tvEdit.setAlpha((float) 0.4);
                    tvDone.setAlpha((float) 0.4);
                }else{
                    tvEdit.setAlpha((float) 1);
                    tvDone.setAlpha((float) 1);
                }
                adapter.setSelectPosition(position);
                // The refresh flag stays true for one second, until refresh() resets it.
                adapter.setIsRefresh(true);
                adapter.notifyDataSetChanged();
                refresh();
            }
        });
    }

    public void refresh(){
        // postDelayed runs the reset on the main thread after 1000 ms.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setIsRefresh(false);
            }
        },1000l);
    }

    private void refreshData() {
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // Only the DATA column is requested, so column 0 of each row is the file path.
                ArrayList<String> pictures = new ArrayList<String>();
                String[] projection = new String[]{
                        MediaStore.Images.Media.DATA
                };

                // The LIKE pattern photoDir + "%" matches every path that starts with the folder,
                // including files in subfolders. Rows come back with the newest DATE_TAKEN first.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.DATA + " like ?", new String[]{photoDir + "%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

                while (cursor.moveToNext()){
                        pictures.add(cursor.getString(0));
                }
                cursor.close();
                return pictures;
            }

            @Override
            protected void onPostExecute(ArrayList<String> list) {
                // Results that arrive after the screen began finishing are dropped rather than
                // attached to a dying grid.
                if(PhotoListForSealActivity.this==null || PhotoListForSealActivity.this.isFinishing()){
                    return;
                }
                photoList.clear();
                photoList.addAll(list);
                // A new adapter is created on each load, which resets the selection to the
                // adapter's initial state.
                adapter = new PhotoListForSealAdapter(mContext,photoList);
                gridView.setAdapter(adapter);
                initListener();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes finish this screen on RESULT_OK; any other result leaves the user on
        // the list.
        if(requestCode == ADDSEAL && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        }

        if(requestCode == PICK_IMG && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No result has been set here, so the caller gets RESULT_CANCELED unless an earlier
        // setResult call ran.
        Glide.get(mContext).getBitmapPool().clearMemory();
        finish();
    }
}
