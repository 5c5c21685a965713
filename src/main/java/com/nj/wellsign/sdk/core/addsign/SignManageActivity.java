/*
 * Shows the handwritten signature images stored in a folder on external storage as a grid, where
 * the user either picks one to return to the caller or deletes several. Each onResume captures the
 * current pick or multi-selection as File objects and calls loadSigns, which rescans the folder
 * and builds a fresh ImageGridAdapter with a null add tile at position 0. The mode and selection
 * are then reapplied at the files' new positions. onItemClick and onClick share isSelectMode,
 * clickedItemPos and isSelectAll with onResume, while the adapter holds the actual selection. A
 * random UUID made in initViews tags the cancel results, the AddSignActivity launch and the name
 * of the file that newSignFile prepares.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.view.ConfirmDialog;
import com.nj.wellsign.sdk.quill.BitmapRotator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Grid position equals the index in mSigns, and unlike the seal screen the signatures are not
 * sorted, so their order is whatever listFiles returns.
 */
public class SignManageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTvBack;
    private TextView mTvRight;
    private TextView mTvLeft;
    private TextView mTvDelete;
    private ImageView mImgLeft;
    private LinearLayout mLlEdit;
    /**
     * 用来区分不同开启此Activity的tag
     */
    private UUID mUUID;
    /**
     * 选中item的position
     */
    private int clickedItemPos = -1;
    /**
     * 是否是选择模式
     */
    private boolean isSelectMode = true;
    private List<File> mSigns;
    //签名手写板保存签名位置
    private String mSignDir;
    /**
     * Holds this instance for use as a Context inside the anonymous listeners.
     */
    private Activity activity;
    /**
     * fileId
     */
    private String fileId;
    private GridView mGvSign;
    /**
     * 适配gridview的adapter
     */
    private ImageGridAdapter mGridAdapter;

    /**
     * 全选 默认为false
     */
    private boolean isSelectAll = false;

    /**
     * Only defers to the superclass; a signature added in AddSignActivity reaches the grid through
     * the rescan in onResume, not through this result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // System back and tv_back both report RESULT_CANCELED with this instance's UUID as
        // extra_uuid.
        Intent intent = new Intent();
        intent.putExtra("extra_uuid", mUUID.toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In select mode with a pick the label reads 确定 and the chosen signature is returned;
        // otherwise select mode switches to manage mode, and manage mode switches back.
        if (id == R.id.tv_right) {
            if (isSelectMode) {
                //如果是确定状态，执行确定
                if (mTvRight.getText().equals("确定")) {
                    //防止重复点击
                    mTvRight.setEnabled(false);
                    //手写板保留手写签名
                    newSignFile();
                    // clickedItemPos is at least 1 here, since 确定 is only shown after a real pick,
                    // and onResume relabels the button when the pick is lost.
                    File file = mSigns.get(clickedItemPos);
                    // The result carries the file path, plus extra_file_id only when the caller
                    // supplied a non-empty one.
                    Intent intent = new Intent();
                    intent.putExtra("extra_file_uri", file.getPath());
                    if (!StringUtils.isEmpty(fileId)) {
                        intent.putExtra("extra_file_id", fileId);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    isSelectMode = false;
                    mGridAdapter.setSingleChoice(false);
                    mTvRight.setText("取消");
                    mTvRight.setTextColor(getResources().getColor(R.color.black));
                    mLlEdit.setVisibility(View.VISIBLE);
                    mGridAdapter.notifyDataSetChanged();
                }
            } else {
                // Returning to select mode clears the pick, select-all, the delete counter and the
                // adapter selection; on this screen mTvLeft keeps its text and only the icon
                // changes.
                isSelectMode = true;
                mGridAdapter.setSingleChoice(true);
                mTvRight.setText("管理签名");
                mTvRight.setTextColor(getResources().getColor(R.color.black));
                mLlEdit.setVisibility(View.GONE);
                isSelectAll = false;
                clickedItemPos = -1;
                mGridAdapter.setSelectedPosition(-1);
                mImgLeft.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                mTvDelete.setText("删除(0)");
                mTvDelete.setEnabled(false);
                mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                mGridAdapter.clearSelection();
                mGridAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.tv_back) {
            Intent intent = new Intent();
            intent.putExtra("extra_uuid", mUUID.toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (id == R.id.tv_choose_all || id == R.id.img_choose_all) {
            // Toggling select-all flips only the icon; the delete label takes its count from the
            // adapter after selectAll.
            if (isSelectAll) {
                isSelectAll = false;
                mImgLeft.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                mGridAdapter.clearSelection();
                mTvDelete.setText("删除(0)");
                mTvDelete.setEnabled(false);
                mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            } else {
                isSelectAll = true;
                mImgLeft.setImageResource(R.mipmap.icon_sign_selected);
                mGridAdapter.selectAll();
                int number = mGridAdapter.getSelectedCount();
                mTvDelete.setText("删除(" + number + ")");
                mTvDelete.setEnabled(true);
                mTvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
            }
            mGridAdapter.notifyDataSetChanged();
        } else if (id == R.id.tv_delete) {
            // With no selection only a toast appears; otherwise deletion runs in the first
            // listener passed to showConfirm, and the second does nothing.
            if (mGridAdapter.getSelectedCount() == 0) {
                Toast.makeText(activity, "您未选择任何签名", Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.showConfirm("删除签名？", getResources().getColor(R.color.red_dialog),
                        "签名一旦删除，将无法恢复", "取消", getResources().getColor(R.color.black), "删除", getResources().getColor(R.color.red_dialog),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The selection is copied first, so the loop does not walk a
                                // collection that removeSelectedFile changes.
                                List<File> files = new ArrayList<>();
                                for (File file : mGridAdapter.getSelectedFiles()) {
                                    files.add(file);
                                }
                                //删除文件
                                String name="";//截取文件名
                                for (int i = 0; i < files.size(); i++) {
                                    File file = files.get(i);
                                    // Each image may have a companion text file with the same base
                                    // name, which is removed first. The last dot of the full path
                                    // is used, so /dir/x.png maps to /dir/x.txt.
                                    String strPath = file.getAbsolutePath();
                                    int index = strPath.lastIndexOf(".");
                                    final String txFile = strPath.substring(0, index + 1) + "txt";
                                    File textFile = new File(txFile);
                                    if (textFile.exists()) {
                                        textFile.delete();
                                    }
                                    // The image itself is then removed from disk, from mSigns and
                                    // from the adapter selection.
                                    file.delete();
                                    mSigns.remove(file);
                                    mGridAdapter.removeSelectedFile(file);
                                    String fileName = file.getName();
                                    // The broadcast name is cut at the first dot of the file name,
                                    // so x.png and y.jpg produce x;y;.
                                    name+=fileName.substring(0, fileName.indexOf("."))+";";
                                }
                                // 用Intent传递删除的签名名字
                                Intent intent = new Intent(getResources().getString(R.string.delete_sign_data));
                                // Receivers for the delete_sign_data action get these names under
                                // file_name.
                                intent.putExtra("file_name", name);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                mTvDelete.setText("删除(0)");
                                mTvDelete.setEnabled(false);
                                mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                                isSelectAll = false;
                                mImgLeft.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                                mGridAdapter.notifyDataSetChanged();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The grid is filled later by onResume, which follows onCreate.
        setContentView(R.layout.activity_sdko_sign_manage);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //position=0 ；显示加号，跳转到手写签名
        if (position == 0) {
            // In select mode the add tile opens AddSignActivity with request code 4 and this
            // screen's UUID; manage mode ignores the tile.
            if (isSelectMode) {
                Intent intent = new Intent(this, AddSignActivity.class);
                intent.putExtra("extra_uuid", mUUID.toString());
                startActivityForResult(intent, 4);
            }
        } else {
            //选择模式
            if (isSelectMode) {
                // A second tap on the picked tile clears the pick.
                if (mGridAdapter.getSelectedPosition() == position) {
                    clickedItemPos = -1;
                } else {
                    clickedItemPos = position;
                }
                // The item-clicked flag stays raised for 100 ms, until disableSelectionDelayed
                // lowers it.
                mGridAdapter.setItemClicked(true);
                mGridAdapter.setSelectedPosition(clickedItemPos);
                mGridAdapter.notifyDataSetChanged();
                disableSelectionDelayed();
                //确保手指没有点中空白区域，但是仍点击确定按钮,此时按钮为初始状态
                if (clickedItemPos == -1) {
                    mTvRight.setText("管理签名");
                    mTvRight.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mTvRight.setText("确定");
                    mTvRight.setTextColor(getResources().getColor(R.color.red_selected));
                }
            } else {
                // Manage mode passes the tapped position to the adapter and reads the selection
                // count back, rather than tracking it here.
                clickedItemPos = position;
                mGridAdapter.setItemClicked(true);
                mGridAdapter.setSelectedPosition(clickedItemPos);
                mGridAdapter.notifyDataSetChanged();
                disableSelectionDelayed();
                int number = mGridAdapter.getSelectedCount();
                mTvDelete.setText("删除(" + number + ")");
                if (number == 0) {
                    mTvDelete.setEnabled(false);
                    mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                } else {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
                }
                // mSigns counts the add tile, so select-all holds when the count equals size minus
                // one; with 4 signatures the size is 5, and selecting all 4 turns it on.
                if (number != mSigns.size() - 1) {
                    isSelectAll = false;
                    mImgLeft.setImageResource(R.mipmap.icon_sign_manage_unchecked);
                } else {
                    isSelectAll = true;
                    mImgLeft.setImageResource(R.mipmap.icon_sign_selected);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picked File is captured before rebuilding. Short-circuit evaluation skips mSigns,
        // which is still null on the first resume, because clickedItemPos is -1 then.
        File selectedSign = (clickedItemPos > 0 && clickedItemPos < mSigns.size()) ? mSigns.get(clickedItemPos) : null;
        List<File> selectedFiles = new ArrayList<>();
        // In manage mode the multi-selection is copied as File objects, since loadSigns replaces
        // the adapter and file positions may shift.
        if (mGridAdapter != null && !isSelectMode) {
            for (File file : mGridAdapter.getSelectedFiles()) {
                selectedFiles.add(file);
            }
        }
        loadSigns();
        // The list and adapter are rebuilt on every resume, then the current mode and the earlier
        // selection are reapplied to the chosen files at their new positions.
        mGridAdapter.setSingleChoice(isSelectMode);
        if (isSelectMode) {
            if (clickedItemPos != -1) {
                // indexOf gives -1 when the picked file is no longer listed; the button then
                // leaves 确定, so onClick does not read that slot.
                clickedItemPos = selectedSign != null ? mSigns.indexOf(selectedSign) : -1;
                mGridAdapter.setSelectedPosition(clickedItemPos);
                if (clickedItemPos == -1) {
                    mTvRight.setText("管理签名");
                    mTvRight.setTextColor(getResources().getColor(R.color.black));
                }
            }
        } else {
            // Starting at 1 skips the null add tile; each position whose file was selected before
            // is marked again through the adapter.
            for (int i = 1; i < mSigns.size(); i++) {
                if (selectedFiles.contains(mSigns.get(i))) {
                    mGridAdapter.setSelectedPosition(i);
                }
            }
            int number = mGridAdapter.getSelectedCount();
            mTvDelete.setText("删除(" + number + ")");
            mTvDelete.setEnabled(number != 0);
            mTvDelete.setBackgroundColor(getResources().getColor(number == 0 ? R.color.gray_bg : R.color.red_selected));
            // The number != 0 test keeps an empty folder from counting as all selected, since
            // there size minus one is also 0.
            isSelectAll = number != 0 && number == mSigns.size() - 1;
            mImgLeft.setImageResource(isSelectAll ? R.mipmap.icon_sign_selected : R.mipmap.icon_sign_manage_unchecked);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private String getUuidFileName() {
        // The name is derived from mUUID by BitmapRotator.toFileName, so it stays the same for
        // this activity instance.
        return BitmapRotator.toFileName(mUUID);
    }

    /**
     * 从指定文件夹中加载签名
     */
    private void loadSigns() {
        // When AppConfig.signUser is set, the folder is external storage plus
        // /wellsign/<userId>/addsigndata, e.g. /wellsign/42/addsigndata for user id 42; otherwise
        // it is /wellsign/addsigndata.
        if (AppConfig.signUser != null) {
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sbBuilder.append("/wellsign/");
            sbBuilder.append(AppConfig.signUser.getUserId() + "");
            String path = sbBuilder.toString();
            // Only the user folder is created here; the addsigndata subfolder is created by mkdirs
            // below.
            FileUtil2.makeDirs(path);
            sbBuilder.append("/addsigndata");
            mSignDir = sbBuilder.toString();
            AppConfig.addSignDir = mSignDir;
        } else {
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sbBuilder.append("/wellsign/addsigndata");
            mSignDir = sbBuilder.toString();
        }

        // The scanned folder is published to AppConfig.addSignDir in both branches.
        AppConfig.addSignDir = mSignDir;
        File dir = new File(mSignDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Files keep the order listFiles returns, which Java leaves unspecified; the null add tile
        // is then put at index 0.
        mSigns = scanSigns(mSignDir);
        mSigns.add(0, null);
        // A fresh adapter is built on every load and replaces the old one on the grid.
        mGridAdapter = new ImageGridAdapter(activity, mSigns, true);
        mGvSign.setAdapter(mGridAdapter);
        mGvSign.setOnItemClickListener(this);
    }

    private void initViews() {
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(this);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvRight.setOnClickListener(this);
        mTvLeft = (TextView) findViewById(R.id.tv_choose_all);
        mTvLeft.setOnClickListener(this);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDelete.setOnClickListener(this);
        mImgLeft = (ImageView) findViewById(R.id.img_choose_all);
        mImgLeft.setOnClickListener(this);
        mLlEdit = (LinearLayout) findViewById(R.id.ll_edit_sign);
        mLlEdit.setVisibility(View.GONE);
        mGvSign = (GridView) findViewById(R.id.gv_sign);

        fileId = getIntent().getStringExtra("extra_file_id");

        // The UUID is new for each activity instance and identifies it in results and in the
        // AddSignActivity launch.
        mUUID = UUID.randomUUID();
    }

    public void disableSelectionDelayed() {
        // Lowers the adapter's item-clicked flag 100 ms after a tap, posted on the grid's message
        // queue.
        mGvSign.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridAdapter.setItemClicked(false);
            }
        }, 100);
    }

    /**
     * 得到指定文件夹中的签名
     *
     * @param dir
     * @return
     */
    private List<File> scanSigns(String dir) {
        File f = new File(dir);
        // A missing or unreadable folder makes listFiles return null, which yields an empty list.
        File[] imgFiles = f.listFiles(new SignImageFilter());
        List<File> files = new ArrayList<File>();
        if (imgFiles != null) {
            for (int i = 0; i < imgFiles.length; i++) {
                files.add(imgFiles[i]);
            }
        }
        return files;
    }

    /**
     * 生成手写签名要存储的文件
     */
    private File newSignFile() {
        // Creates AppConfig.signFileDir when it is missing and returns a File there named from
        // mUUID. The file itself is not created here; it is only registered for deletion when the
        // virtual machine terminates.
        String uuidFileName = getUuidFileName();
        File dir = new File(AppConfig.signFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getAbsolutePath(), uuidFileName);
        file.deleteOnExit();
        return file;
    }

    class SignImageFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // The suffix test is case-sensitive, and the .txt companions and any other files are
            // excluded.
            String name = pathname.getName();
            return (name.endsWith(".jpg") || name.endsWith(".png"));
        }
    }


}
