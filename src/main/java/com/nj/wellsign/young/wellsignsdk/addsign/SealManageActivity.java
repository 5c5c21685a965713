/*
 * Shows the seal images kept in Constant.addSealPath as a grid with the newest name first. Index 0
 * holds a null entry that stands for an "add" tile, which opens the album screen. One adapter
 * serves two modes: single mode (signle true) picks one seal and returns its path as
 * extra_file_uri, while manage mode allows multi-select, select-all and deletion. The position
 * field mirrors the adapter's single selection, and tvRight's text also acts as state, with "确定"
 * meaning a seal is chosen. Deleting removes the files from disk, from sealImages and from the
 * adapter, then broadcasts the deleted base names; onResume reloads the folder in single mode.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.quill.Util;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;
import com.nj.wellsign.young.wellsignsdk.view.HqIOSDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SealManageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private TextView tvBack;
    private TextView tvRight;
    private LinearLayout llEditSeal;
    private TextView tvSelectedAll;
    private ImageView imgSelectedAll;
    private TextView tvDelete;

    private GridView gridView;
    /**
     * Recreated by each initData call, so any selection held by the previous adapter is lost.
     */
    private SignManageAdapter adapter;
    /**
     * Element 0 is the null add-tile placeholder, so real seals sit at indexes 1 to size-1 and
     * grid index i maps to sealImages.get(i).
     */
    private List<File> sealImages;
    /**
     * Holds the selected grid index, or -1 for none; in manage mode it holds the last tapped
     * index.
     */
    private int position  = -1;

    /**
     * True for single-pick mode, false for manage mode.
     */
    private boolean signle = true;
    private UUID imgUuid;
    public static int ADDSEAL = 1;

    /**
     * Tracks whether the select-all control currently shows the "cancel select all" state, so the
     * next tap knows which way to toggle.
     */
    private boolean chooseAll = false;
    private boolean first = true;
    private String path;

    private String mFileId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_manage);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Manage mode cannot add seals, so the existing adapter and its selection are kept.
        if(adapter != null && !signle)
            return;
        // The folder is reloaded on every resume in single mode so seals added from the album
        // screen appear. The earlier selection is restored by file, not by index.
        File selected = (position > 0 && sealImages != null && position < sealImages.size()) ? sealImages.get(position) : null;
        // initData replaces both the list and the adapter, so the saved File is used to find the
        // seal again.
        initData();
        if(selected != null){
            // indexOf compares File objects by path. If the seal was deleted, it returns -1 and
            // the right button goes back to its manage label.
            position = sealImages.indexOf(selected);
            if(position == -1){
                tvRight.setText("管理印章");
                tvRight.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if(position != -1)
            adapter.setSelectPosition(position);
    }

    private void initData(){
        path = Constant.addSealPath;
        File file = new File(path);
        // Creating the folder lets a first run show an empty grid with only the add tile.
        if(!file.exists()){
            file.mkdirs();
        }
        sealImages = loadFileList(path);
        // The sort runs before the placeholder is inserted, so the comparator only sees real files
        // here.
        Collections.sort(sealImages, new DateComparator());
        // The null at index 0 becomes the add tile.
        sealImages.add(0,null);
        adapter = new SignManageAdapter(this,sealImages,false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }


    private void initView() {
        mFileId = getIntent().getStringExtra("extra_file_id");
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);
        llEditSeal = (LinearLayout) findViewById(R.id.ll_edit_seal);
        llEditSeal.setVisibility(View.GONE);
        tvSelectedAll = (TextView) findViewById(R.id.tv_choose_seal);
        tvSelectedAll.setOnClickListener(this);
        imgSelectedAll = (ImageView) findViewById(R.id.img_choose_seal);
        imgSelectedAll.setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tv_delete_seal);
        tvDelete.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_seal);
    }


    private List<File> loadFileList(String path){
        File file = new File(path);
        // listFiles returns null for an unreadable or missing folder; the null check below turns
        // that into an empty list.
        File[] fileArr = file.listFiles(new FileFilterImage());
        List<File> list = new ArrayList<>();
        if(fileArr!=null){
            for(int i=0;i<fileArr.length;i++){
                list.add(fileArr[i]);
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Index 0 is the add tile. It opens the album only in single mode and does nothing in
        // manage mode.
        if(i==0){
            if(signle ){
                // Started without a result; the new seal appears when onResume reloads the folder
                // on return.
                startActivity(new Intent(mContext,PhotoAlbumForSealActivity.class));
            Glide.get(mContext).getBitmapPool().clearMemory();
            }
        }else{
            if(signle){// 单选模式
                // Tapping the selected seal again deselects it, which sets i, position and the
                // adapter's selection to -1.
                if(adapter.getSelectPosition()== i){
                    i=-1;
                }
                position = i;
                // The fresh flag is set for 100 ms, until refresh() clears it.
                adapter.setFresh(true);
                adapter.setSelectPosition(i);
                adapter.notifyDataSetChanged();
                refresh();
                if(i==-1){
                    tvRight.setText("管理印章");
                    tvRight.setTextColor(getResources().getColor(R.color.black));
                }else{
                    tvRight.setText("确定");
                    tvRight.setTextColor(getResources().getColor(R.color.red_selected));
                }
            }else{// 多选模式
                position = i;
                adapter.setFresh(true);
                adapter.setSelectPosition(i);
                adapter.notifyDataSetChanged();
                refresh();
                // The delete label and the enabled state of the delete button follow the adapter's
                // count of selected seals.
                int selectNum = adapter.getSelectedCount();
                tvDelete.setText("删除("+selectNum+")");
                if(selectNum == 0){
                    tvDelete.setEnabled(false);
                    tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                }else{
                    tvDelete.setEnabled(true);
                    tvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
                }


                // The placeholder is excluded from the total, so with 3 seals (size 4) all are
                // selected when the count reaches 3.
                if(selectNum == sealImages.size()-1){ // 全选
                    chooseAll = true;
                    tvSelectedAll.setText("取消全选");
                    imgSelectedAll.setImageResource(R.mipmap.icon_sign_selected);
                }else{
                    chooseAll = false;
                    tvSelectedAll.setText("全选");
                    imgSelectedAll.setImageResource(R.mipmap.icon_sign_unselected);
                }

            }
        }

    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_right){
            if(signle){
                // The button text doubles as state: "确定" is set only after a seal is tapped, so
                // position points at a real file here.
                if(tvRight.getText().equals("确定")){
                    // Disabling the button keeps a second tap from sending another result before
                    // finish takes effect.
                    tvRight.setEnabled(false);
                    File file = sealImages.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("extra_file_uri",file.getAbsolutePath());
                    if(!StringUtils.isEmpty(mFileId))
                        intent.putExtra("extra_file_id",mFileId);
                    setResult(RESULT_OK,intent);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                    finish();
                }else{
                    // Entering manage mode shows the edit bar and switches the adapter to
                    // multi-select.
                    signle = false;
                    adapter.setSingle(signle);
                    tvRight.setText("取消");
                    tvRight.setTextColor(getResources().getColor(R.color.black));
                    llEditSeal.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Leaving manage mode resets select-all, the single position, the delete button
                // and every multi-selection.
                signle = true;
                adapter.setSingle(signle);
                tvRight.setText("管理印章");
                tvRight.setTextColor(getResources().getColor(R.color.black));
                llEditSeal.setVisibility(View.GONE);
                chooseAll = false;
                position = -1;
                adapter.setSelectPosition(position);
                tvSelectedAll.setText("全选");
                imgSelectedAll.setImageResource(R.mipmap.icon_sign_unselected);
                tvDelete.setText("删除(0)");
                tvDelete.setEnabled(false);
                tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                adapter.clearSelected();
                adapter.notifyDataSetChanged();


            }
        }else if(id == R.id.tv_back){
            // The title-bar back button returns RESULT_OK with only the optional file id and no
            // extra_file_uri. The system back key returns RESULT_CANCELED instead.
            Intent intent = new Intent();
            if(!StringUtils.isEmpty(mFileId))
                intent.putExtra("extra_file_id",mFileId);
            setResult(RESULT_OK,intent);
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        }else if(id == R.id.tv_choose_seal || id == R.id.img_choose_seal){
            // Toggles between clearing every selection and selecting every seal, keeping the
            // label, icon and delete button in step with chooseAll.
            if(chooseAll){
                chooseAll = false;
                tvSelectedAll.setText("全选");
                imgSelectedAll.setImageResource(R.mipmap.icon_sign_unselected);
                adapter.clearSelected();
                tvDelete.setText("删除(0)");
                tvDelete.setEnabled(false);
                tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            }else{
                chooseAll = true;
                tvSelectedAll.setText("取消全选");
                imgSelectedAll.setImageResource(R.mipmap.icon_sign_selected);
                adapter.selectedAll();
                int selectNum = adapter.getSelectedCount();
                tvDelete.setText("删除("+selectNum+")");
                tvDelete.setEnabled(true);
                tvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
            }
            adapter.notifyDataSetChanged();
        }else if(id == R.id.tv_delete_seal){
            // Deletion needs at least one selected seal and goes through a confirmation dialog
            // first.
            int selectNum = adapter.getSelectedCount();
            if(selectNum == 0){
                Toast.makeText(mContext, "您未选择任何印章", Toast.LENGTH_SHORT).show();
            }else{
                // The listener passed after the delete label runs the deletion; the last listener
                // is empty, so cancelling only closes the dialog.
                new HqIOSDialog(mContext)
                        .show("删除印章？",getResources().getColor(R.color.red_dialog), "印章一旦删除，将无法恢复", "取消",
                                getResources().getColor(R.color.black), "删除", getResources().getColor(R.color.red_dialog), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The selected files are copied into a new list first, so
                                        // removing them from the adapter does not change the list
                                        // being looped over.
                                        List<File> sealFiles = new ArrayList<>();
                                        for(File sealFile : adapter.getSignImageSelected()){
                                            sealFiles.add(sealFile);
                                        }

                                        String fileName = "";
                                        for(int i=0;i<sealFiles.size();i++){
                                            File file = sealFiles.get(i);
                                            file.delete();
                                            // 移除当前印章的GridView
                                            sealImages.remove(file);
                                            adapter.removeFile(file);

                                            // Each name is cut at its first dot and followed by
                                            // ";", so deleting a.png and b.jpg gives "a;b;".
                                            fileName += file.getName().substring(0,file.getName().indexOf("."))+";";
                                        }

                                        // 发送广播，通知已删除的印章
                                        Intent data = new Intent(getResources().getString(R.string.delete_seal_data));
                                        // Receivers of the delete_seal_data action get every
                                        // deleted base name in one string.
                                        data.putExtra("file_name", fileName);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);

                                        // After deletion nothing is selected, so the select-all
                                        // and delete controls return to their empty state.
                                        chooseAll = false;
                                        tvSelectedAll.setText("全选");
                                        imgSelectedAll.setImageResource(R.mipmap.icon_sign_unselected);
                                        tvDelete.setText("删除(0)");
                                        tvDelete.setEnabled(false);
                                        tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                                        adapter.notifyDataSetChanged();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
            }
        }
    }

    /**
     * Builds a file in Constant.addSealCachePath named by Util.getImageFileName(imgUuid), creating
     * the folder when it is missing. deleteOnExit registers the file for removal when the JVM
     * exits.
     */
    private File getCacheFile() {
        String photoName = getImageFileName();
        File cachePath = new File(Constant.addSealCachePath);
        if(!cachePath.exists()) cachePath.mkdirs();
        File cacheFile = new File(cachePath.getAbsolutePath(),photoName);
        cacheFile.deleteOnExit();
        return cacheFile;
    }

    private String getImageFileName() {
        return Util.getImageFileName(imgUuid);
    }

    /**
     * The adapter's fresh flag stays true for 100 ms after a tap, then this resets it on the main
     * thread.
     */
    public void refresh(){
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setFresh(false);
            }
        },100l);
    }

    @Override
    public void onBackPressed() {
        // The system back key reports RESULT_CANCELED with an empty intent, unlike the title-bar
        // back button.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED,intent);
        Glide.get(mContext).getBitmapPool().clearMemory();
        finish();
    }

    /**
     * The suffix check is case-sensitive, so only names ending in lowercase .jpg or .png are
     * listed.
     */
    class FileFilterImage implements FileFilter {
        @Override
        public boolean accept(File pathname) {

            String path = pathname.getName();
            if(path.endsWith(".jpg") || path.endsWith(".png"))
                return  true;
            return false;
        }
    }

    // 按文件名（时间）倒序排序
    private class DateComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            // Null entries compare as equal, so the placeholder would keep its place if it were
            // ever sorted.
            if (file1 == null || file2 == null) {
                return 0;
            }
            // Takes the text between the last "/" and the last "."; the filter ensures every name
            // has a dot.
            String file1Str =  file1.getAbsolutePath().substring(file1.getAbsolutePath().lastIndexOf("/")+1, file1.getAbsolutePath().lastIndexOf("."));
            String file2Str =  file2.getAbsolutePath().substring(file2.getAbsolutePath().lastIndexOf("/")+1, file2.getAbsolutePath().lastIndexOf("."));
            // Comparing file2 to file1 gives descending string order: "99" sorts before "100", so
            // only fixed-width names like the 17-digit timestamps sort by time.
            return file2Str.compareTo(file1Str);
        }
    }
}
