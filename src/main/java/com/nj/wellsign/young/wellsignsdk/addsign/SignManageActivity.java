/*
 * Lets the user pick one saved signature image, or select several and delete them. Images are read
 * from the addsigndata folder under Constant.ROOT_PATH into signImages, with a null at index 0 for
 * the grid's add cell. That same list is handed to SignManageAdapter, which draws it and holds the
 * selection. The signle flag switches between two modes. In single mode a tap selects one image
 * and the right button sends its path back with RESULT_OK. In manage mode taps toggle a selection
 * set that the delete button removes from disk. onResume reloads the list in single mode, so
 * images made in AddSignActivity appear.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nj.wellsign.young.quill.Util;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.view.HqIOSDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SignManageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity mContext;
    /**
     * Grid data: index 0 is always null for the add cell and image files follow it. The adapter
     * holds this same list by reference.
     */
    private List<File> signImages;
    private GridView signGridView;
    private SignManageAdapter adapter;
    private TextView tvBack;
    private TextView tvRight;
    private TextView tvSelectedAll;
    private TextView tvDelete;
    private String path;

    private ImageView imgSelectedAll;
    /**
     * Mirrors the select-all checkbox; it is recomputed after each manage-mode tap.
     */
    private boolean chooseAll = false;
    /**
     * -1 means nothing is selected. In single mode it is the grid index sent back on confirm; in
     * manage mode it only records the last tapped index.
     */
    private int position = -1;  //选中位置
    /**
     * Made once per activity instance. It is passed to AddSignActivity, returned on cancel and
     * used to name the cache file.
     */
    private UUID imgUuid;//图片的uuid

    /**
     * True in single-choice mode; false in manage mode, where the edit bar is visible.
     */
    private boolean signle = true;//当前是否单选

    private LinearLayout llSignEdit; //签名编辑布局

    /**
     * Optional id from the launching intent, echoed back in the confirm result only when it is
     * non-empty.
     */
    private String mFileId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_sign_manage);
        // The grid is filled later by init() from onResume, because adapter is still null on the
        // first resume.
        initView();
    }

    private void initView() {
        tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);
        tvSelectedAll = findViewById(R.id.tv_choose_all);
        tvSelectedAll.setOnClickListener(this);
        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        imgSelectedAll = findViewById(R.id.img_choose_all);
        imgSelectedAll.setOnClickListener(this);
        llSignEdit = findViewById(R.id.ll_edit_sign);
        llSignEdit.setVisibility(View.GONE);
        signGridView = findViewById(R.id.gv_sign);

        mFileId = getIntent().getStringExtra("extra_file_id");
        imgUuid = UUID.randomUUID();
    }

    /**
     * Builds the grid and its adapter. The folder is created if absent, so listing sees an empty
     * folder instead of a missing one.
     */
    private void init() {
        path = Constant.ROOT_PATH + "/addsigndata";
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        signImages = loadFileList(path);
        // Placeholder for the add cell, which shifts every image up one index; for example, the
        // first listed file becomes grid index 1.
        signImages.add(0, null);
        adapter = new SignManageAdapter(mContext, signImages, true);
        signGridView.setAdapter(adapter);
        signGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Manage mode cannot add images, so the existing adapter and its selection are kept.
        if (adapter != null && !signle)
            return;
        // The selected File is kept rather than the index, because a reload can shift indexes when
        // files were added or removed.
        File selected = position != -1 ? signImages.get(position) : null;
        // Runs on every resume in single mode, so images added in AddSignActivity show up. It also
        // rebuilds the adapter, which throws away the adapter's own selection state.
        init();
        if (selected != null) {
            // For example, the selection was grid index 2 and a new image now lists before it:
            // indexOf returns 3, so the same file stays selected.
            position = signImages.indexOf(selected);
            // -1 here means the file is no longer on disk, so the button goes back to the manage
            // label.
            if (position == -1) {
                tvRight.setText("管理签名");
                tvRight.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if (position != -1)
            adapter.setSelectPosition(position);
    }

    /**
     * Returns image files in whatever order listFiles gives. listFiles returns null for a missing
     * or unreadable folder, which yields an empty list.
     */
    private List<File> loadFileList(String path) {
        File[] files = new File(path).listFiles(new FileFilterImage());
        List<File> fileList = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                fileList.add(files[i]);
            }
        }
        return fileList;
    }

    /**
     * The suffix match is case-sensitive, so names ending in .JPG or .jpeg are not listed.
     */
    class FileFilterImage implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            String filName = pathname.getName();
            return filName.endsWith(".jpg") || filName.endsWith(".png");
        }
    }

    /**
     * Builds a File named from imgUuid inside Constant.addSignCachePath, creating the folder if
     * needed, and registers it for deletion when the VM exits. Nothing is written to the file
     * here.
     */
    private File getCacheFile() {
        String fileName = getImageFileName();
        File fileDir = new File(Constant.addSignCachePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File signFile = new File(fileDir.getAbsolutePath(), fileName);
        signFile.deleteOnExit();
        return signFile;
    }


    /**
     * Pairs with setFresh(true) in onItemClick. The redraw right after a tap skips decoding
     * bitmaps, and 100 ms later the flag is cleared so later redraws load images again.
     */
    public void refresh() {
        signGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setFresh(false);
            }
        }, 100);
    }

    private String getImageFileName() {
        return Util.getImageFileName(imgUuid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button has three roles: confirm (single mode with a selection), enter manage
        // mode (single mode with no selection), or leave manage mode.
        if (id == R.id.tv_right) {
            if (signle) {
                // The label text decides the state. onItemClick sets it to 确定 only when position
                // is not -1, so signImages.get(position) below gets a file.
                if (tvRight.getText().equals("确定")) {
                    // Disabled so a second tap cannot send a second result before finish takes
                    // effect.
                    tvRight.setEnabled(false);
                    // Only the side effects matter here: the cache folder is created and the file
                    // is registered for exit deletion.
                    getCacheFile();
                    File file = signImages.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("extra_file_uri", file.getPath());
                    if (!StringUtils.isEmpty(mFileId)) {
                        intent.putExtra("extra_file_id", mFileId);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // From here the adapter draws checkmarks from its selection set instead of
                    // from selectPosition.
                    signle = false;
                    adapter.setSingle(signle);
                    tvRight.setText("取消");
                    tvRight.setTextColor(getResources().getColor(R.color.black));
                    llSignEdit.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Leaving manage mode resets position, the selection set, select-all and the
                // delete button, so single mode starts with nothing chosen.
                signle = true;
                adapter.setSingle(signle);
                tvRight.setText("管理签名");
                tvRight.setTextColor(getResources().getColor(R.color.black));
                llSignEdit.setVisibility(View.GONE);
                chooseAll = false;
                position = -1;
                adapter.setSelectPosition(position);
                imgSelectedAll.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                tvDelete.setText("删除(0)");
                tvDelete.setEnabled(false);
                tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                adapter.clearSelected();
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.tv_back) {
            // Returns RESULT_CANCELED carrying imgUuid, the same result as onBackPressed.
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", imgUuid.toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (id == R.id.tv_choose_all || id == R.id.img_choose_all) {
            if (chooseAll) {
                chooseAll = false;
                imgSelectedAll.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                adapter.clearSelected();
                tvDelete.setText("删除(0)");
                tvDelete.setEnabled(false);
                tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            } else {
                chooseAll = true;
                imgSelectedAll.setImageResource(R.mipmap.icon_sign_selected);
                // selectedAll skips the null add cell, so the count equals the number of images;
                // for example, 3 files give 删除(3).
                adapter.selectedAll();
                int count = adapter.getSelectedCount();
                tvDelete.setText("删除(" + count + ")");
                tvDelete.setEnabled(true);
                tvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
            }
            adapter.notifyDataSetChanged();
        } else if (id == R.id.tv_delete) {
            // Shows a toast instead of the confirm dialog when the selection set is empty.
            if (adapter.getSelectedCount() == 0) {
                Toast.makeText(mContext, "您未选择任何签名", Toast.LENGTH_SHORT).show();
            } else {
                HqIOSDialog dialog = new HqIOSDialog(mContext);
                dialog.show(
                        "删除签名？", getResources().getColor(R.color.red_dialog), "签名一旦删除，将无法恢复", "取消", getResources().getColor(R.color.black), "删除", getResources().getColor(R.color.red_dialog), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //删除事件
                                List<File> fileList = new ArrayList<>();
                                // The selection is copied first because removeFile below removes
                                // from the same list the adapter returns. Removing while iterating
                                // that list would throw ConcurrentModificationException.
                                Iterator<File> iterator = adapter.getSignImageSelected().iterator();
                                while (iterator.hasNext()) {
                                    File next = iterator.next();
                                    fileList.add(next);
                                }
                                String fileName="";
                                for (int i = 0; i < fileList.size(); i++) {
                                    File file = fileList.get(i);
                                    // 同名的 txt 数据文件一并删除
                                    String jsonFilePath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".") +1 ) + "txt";
                                    File jsonFile = new File(jsonFilePath);
                                    if (jsonFile.exists()) jsonFile.delete();

                                    file.delete();
                                    // signImages is the adapter's own list, so this already
                                    // removes the file there. removeFile then mainly drops it from
                                    // the selection set.
                                    signImages.remove(file);
                                    adapter.removeFile(file);
                                    String name = file.getName();
                                    // Keeps the name up to the first dot, so abc.png gives abc.
                                    // With two files, fileName ends up as abc;def; with a trailing
                                    // semicolon.
                                    String substring = name.substring(0, name.indexOf("."));
                                    fileName = fileName + substring + ";";
                                }
                                // Sent as a local broadcast whose action is the delete_sign_data
                                // string resource, so only receivers inside this app that
                                // registered for it get the deleted names.
                                Intent intent = new Intent(getResources().getString(R.string.delete_sign_data));
                                intent.putExtra("file_name", fileName);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                tvDelete.setText("删除(0)");
                                tvDelete.setEnabled(false);
                                tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                                // position is left unchanged, because in manage mode it only
                                // records the last tap.
                                chooseAll = false;
                                imgSelectedAll.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                                adapter.notifyDataSetChanged();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //取消事件
                            }
                        });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid index 0 is the add cell; in manage mode a tap on it does nothing.
        if (position == 0) {
            if (signle) {
                Intent intent = new Intent(this, AddSignActivity.class);
                intent.putExtra("extra_uuid", imgUuid.toString());
                // Request code 4. The result is not read in onActivityResult; new images appear
                // through the reload in onResume instead.
                startActivityForResult(intent, 4);
            }
        } else {
            if (signle) {
                // Tapping the already selected image again clears the selection.
                if (adapter.getSelectPosition() == position) {
                    this.position = -1;
                } else {
                    this.position = position;
                }
                // Suppresses bitmap decoding for this redraw; refresh() clears the flag after 100
                // ms.
                adapter.setFresh(true);
                adapter.setSelectPosition(this.position);
                adapter.notifyDataSetChanged();
                refresh();

                if (this.position == -1) {
                    tvRight.setText("管理签名");
                    tvRight.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tvRight.setText("确定");
                    tvRight.setTextColor(getResources().getColor(R.color.red_selected));
                }
            } else {
                // In manage mode setSelectPosition toggles the tapped file in the adapter's
                // selection set rather than marking one cell.
                this.position = position;
                adapter.setFresh(true);
                adapter.setSelectPosition(this.position);
                adapter.notifyDataSetChanged();
                refresh();
                int count = adapter.getSelectedCount();
                tvDelete.setText("删除(" + count + ")");
                if (count == 0) {
                    tvDelete.setEnabled(false);
                    tvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                } else {
                    tvDelete.setEnabled(true);
                    tvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
                }
                // signImages.size() - 1 leaves out the add cell. For example, with 4 entries all 3
                // images are chosen when count is 3.
                if (count != signImages.size() - 1) {
                    chooseAll = false;
                    imgSelectedAll.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                } else {
                    chooseAll = true;
                    imgSelectedAll.setImageResource(R.mipmap.icon_sign_selected);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_uuid", imgUuid.toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    private void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                System.out.println("文件：" + newPath + "拷贝成功");
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
}
