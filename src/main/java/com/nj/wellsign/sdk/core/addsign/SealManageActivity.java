/*
 * Shows the seal images in AppConfig.sealTemplateDir as a grid, where the user either picks one to
 * return to the caller or deletes several. Each onResume in select mode calls loadSeals, which
 * rescans the folder, sorts the files by name in descending order, puts the null add tile first
 * and installs a fresh ImageGridAdapter; the earlier pick is then found again at its new position.
 * Grid taps go to onItemClick and button taps to onClick. Both read and write the shared
 * isSelectMode, clickedItemPos and isSelectAll flags, while the adapter holds the actual
 * selection. Deleting removes files from disk, from mSeals and from the adapter, then sends the
 * removed base names in a local broadcast.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;
import com.nj.wellsign.sdk.core.view.ConfirmDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists seal images from AppConfig.sealTemplateDir in a grid. Grid position equals the index in mSeals,
 * and position 0 holds a null entry that acts as the add tile. tv_right switches between select
 * mode (pick one seal and return it) and manage mode (multi-select and delete).
 */
public class SealManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTvBack;
    private TextView mTvRight;
    private TextView mTvLeft;
    private TextView mTvDelete;
    private GridView mGvSeal;
    private ImageGridAdapter mGridAdapter;
    /**
     * Grid position of the seal picked in select mode, or -1 when none; position 0 is the add
     * tile, so a real pick is always at least 1.
     */
    private int clickedItemPos = -1;
    /**
     * True while the grid picks a single seal to return; false in manage mode, where taps build a
     * multi-selection for deletion.
     */
    private boolean isSelectMode = true;
    private List<File> mSeals;
    /**
     * 签章存储的文件夹
     */
    private String mSealDir;
    private LinearLayout mLlEdit;
    private ImageView mImgLeft;
    /**
     * 全选 默认为false
     */
    private boolean isSelectAll = false;
    /**
     * fileId
     */
    private String fileId;

    @Override
    public void onBackPressed() {
        // System back reports RESULT_CANCELED with an empty intent and clears Glide's bitmap pool
        // before closing, unlike tv_back, which reports RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        Glide.get(mContext).getBitmapPool().clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // tv_right has three roles depending on state: in select mode with a pick it reads 确定 and
        // returns the seal, in select mode without a pick it enters manage mode, and in manage
        // mode it cancels back to select mode.
        if (id == R.id.tv_right) {
            if (isSelectMode) {
                //如果是确定状态，执行
                if (mTvRight.getText().equals("确定")) {
                    //防止重复点击
                    mTvRight.setEnabled(false);
                    // clickedItemPos is at least 1 here, because the label only becomes 确定 after
                    // onItemClick records a real pick, and both the cancel branch and onResume
                    // relabel it when the pick is cleared.
                    File file = mSeals.get(clickedItemPos);
                    Intent intent = new Intent();
                    // The caller receives the absolute path, plus the fileId it passed in when
                    // that was non-empty.
                    intent.putExtra("extra_file_uri", file.getAbsolutePath());
                    if (!StringUtils.isEmpty(fileId)) {
                        intent.putExtra("extra_file_id", fileId);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                    finish();
                } else {
                    // Manage mode shows the edit bar holding select-all and delete; the label
                    // turns to 取消, so the next tap lands in the branch below.
                    isSelectMode = false;
                    mGridAdapter.setSingleChoice(false);
                    mTvRight.setText("取消");
                    mTvRight.setTextColor(getResources().getColor(R.color.black));
                    mLlEdit.setVisibility(View.VISIBLE);
                    mGridAdapter.notifyDataSetChanged();
                }
            } else {
                // Leaving manage mode resets every piece of selection state (the pick, select-all,
                // the delete counter and the adapter's selection), so select mode starts with
                // nothing chosen and the button back at 管理印章.
                isSelectMode = true;
                mGridAdapter.setSingleChoice(true);
                mTvRight.setText("管理印章");
                mTvRight.setTextColor(getResources().getColor(R.color.black));
                mLlEdit.setVisibility(View.GONE);
                isSelectAll = false;
                clickedItemPos = -1;
                mGridAdapter.setSelectedPosition(-1);
                mTvLeft.setText("全选");
                mImgLeft.setImageResource(R.mipmap.icon_sign_unselected);
                mTvDelete.setText("删除(0)");
                mTvDelete.setEnabled(false);
                mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                mGridAdapter.clearSelection();
                mGridAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.tv_back) {
            // tv_back finishes with RESULT_OK but without extra_file_uri, so the result code alone
            // does not mean a seal was chosen.
            Intent intent = new Intent();
            if (!StringUtils.isEmpty(fileId)) {
                intent.putExtra("extra_file_id", fileId);
            }
            setResult(Activity.RESULT_OK, intent);
            Glide.get(mContext).getBitmapPool().clearMemory();
            finish();
        } else if (id == R.id.tv_choose_seal || id == R.id.img_choose_seal) {
            // Toggles between selecting every seal and none; the delete counter is read back from
            // the adapter, so it matches what selectAll actually marked.
            if (isSelectAll) {
                isSelectAll = false;
                mTvLeft.setText("全选");
                mImgLeft.setImageResource(R.mipmap.icon_sign_unselected);
                mGridAdapter.clearSelection();
                mTvDelete.setText("删除(0)");
                mTvDelete.setEnabled(false);
                mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            } else {
                isSelectAll = true;
                mTvLeft.setText("取消全选");
                mImgLeft.setImageResource(R.mipmap.icon_sign_selected);
                mGridAdapter.selectAll();
                int number = mGridAdapter.getSelectedCount();
                mTvDelete.setText("删除(" + number + ")");
                mTvDelete.setEnabled(true);
                mTvDelete.setBackgroundColor(getResources().getColor(R.color.red_selected));
            }
            mGridAdapter.notifyDataSetChanged();
        } else if (id == R.id.tv_delete_seal) {
            // An empty selection only shows a toast; otherwise deletion runs in the first listener
            // passed to showConfirm, and the second listener does nothing.
            if (mGridAdapter.getSelectedCount() == 0) {
                Toast.makeText(mContext, "您未选择任何印章", Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.showConfirm("删除印章？", getResources().getColor(R.color.red_dialog),
                        "印章一旦删除，将无法恢复", "取消", getResources().getColor(R.color.black), "删除", getResources().getColor(R.color.red_dialog),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The selected files are copied into a local list first, so the
                                // loop walks a list that removeSelectedFile does not touch.
                                List<File> files = new ArrayList<>();
                                for (File file : mGridAdapter.getSelectedFiles()) {
                                    files.add(file);
                                }
                                //删除文件
                                String name="";//截取文件名
                                // Each file is removed from disk, from mSeals and from the adapter
                                // selection; its name is cut at the first dot and joined with
                                // semicolons, so a.png and b.jpg give a;b;. SealImageFilter only
                                // admits names ending in .jpg or .png, so indexOf always finds a
                                // dot.
                                for (int i = 0; i < files.size(); i++) {
                                    File file = files.get(i);
                                    file.delete();
                                    mSeals.remove(file);
                                    mGridAdapter.removeSelectedFile(file);
                                    String fileName = file.getName();
                                    name+=fileName.substring(0, fileName.indexOf("."))+";";
                                }
                                // 用Intent传递删除的印章名字
                                Intent intent = new Intent(getResources().getString(R.string.delete_seal_data));
                                // Receivers registered for the delete_seal_data action get the
                                // joined names under file_name.
                                intent.putExtra("file_name", name);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                // After deletion nothing is selected, so the select-all toggle and
                                // the delete button return to their empty state before the grid
                                // redraws.
                                isSelectAll = false;
                                mTvLeft.setText("全选");
                                mImgLeft.setImageResource(R.mipmap.icon_sign_unselected);
                                mTvDelete.setText("删除(0)");
                                mTvDelete.setEnabled(false);
                                mTvDelete.setBackgroundColor(getResources().getColor(R.color.gray_bg));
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the views are bound here; the grid is filled by onResume, which follows onCreate on
        // every start.
        setContentView(R.layout.activity_sdko_seal_manage);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //position=0 ；显示加号，跳转到添加印章
        if (position == 0) {
            // The add tile opens PhotoAlbumForSealActivity only in select mode and is ignored in
            // manage mode; a seal added there appears when onResume rescans the folder on return.
            if (isSelectMode) {
                Intent intent = new Intent(mContext, PhotoAlbumForSealActivity.class);
                startActivity(intent);
                Glide.get(mContext).getBitmapPool().clearMemory();
            }
        } else {
            //选择模式
            if (isSelectMode) {
                // Tapping the picked tile again clears the pick, so select mode toggles between
                // one seal and none.
                if (mGridAdapter.getSelectedPosition() == position) {
                    clickedItemPos = -1;
                } else {
                    clickedItemPos = position;
                }
                // The adapter's item-clicked flag is raised for this redraw and lowered 100 ms
                // later by disableSelectionDelayed.
                mGridAdapter.setItemClicked(true);
                mGridAdapter.setSelectedPosition(clickedItemPos);
                mGridAdapter.notifyDataSetChanged();
                disableSelectionDelayed();
                // The right button mirrors the pick: 确定 allows returning the seal, and 管理印章 offers
                // manage mode instead.
                if (clickedItemPos == -1) {
                    mTvRight.setText("管理印章");
                    mTvRight.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mTvRight.setText("确定");
                    mTvRight.setTextColor(getResources().getColor(R.color.red_selected));
                }
            } else {
                // In manage mode the tapped position goes to the adapter, which keeps the
                // multi-selection; the count is read back afterwards rather than tracked here.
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
                // mSeals includes the null add tile, so all seals are selected when the count
                // equals size minus one; with 3 seals the size is 4, and a count of 3 turns
                // select-all on.
                if (number != mSeals.size() - 1) {
                    isSelectAll = false;
                    mTvLeft.setText("全选");
                    mImgLeft.setImageResource(R.mipmap.icon_sign_unselected);
                } else {
                    isSelectAll = true;
                    mTvLeft.setText("取消全选");
                    mImgLeft.setImageResource(R.mipmap.icon_sign_selected);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Manage mode cannot add seals, so the adapter and its selection are kept as they are.
        if (mGridAdapter != null && !isSelectMode) {
            // Returning here also skips loadSeals, so the folder is not rescanned while in manage
            // mode.
            return;
        }
        // The picked File is captured before rebuilding, because positions can shift when files
        // are added. The bounds check short-circuits on the first resume, when clickedItemPos is
        // -1 and mSeals is still null.
        File selectedSeal = (clickedItemPos > 0 && clickedItemPos < mSeals.size()) ? mSeals.get(clickedItemPos) : null;
        loadSeals();
        // Each resume rebuilds the list and adapter, so seals added elsewhere appear. The previous
        // pick is then reapplied at the chosen file's new position.
        if (clickedItemPos != -1) {
            clickedItemPos = selectedSeal != null ? mSeals.indexOf(selectedSeal) : -1;
            mGridAdapter.setSelectedPosition(clickedItemPos);
            // If the picked seal is no longer listed, the button must leave 确定, because that
            // branch of onClick reads mSeals at clickedItemPos.
            if (clickedItemPos == -1 && isSelectMode) {
                mTvRight.setText("管理印章");
                mTvRight.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * 从指定文件夹中加载签章
     */
    private void loadSeals() {
        // The folder is created when missing, so a first run lists an empty folder; scanSeals also
        // treats a null listFiles result as empty.
        mSealDir = AppConfig.sealTemplateDir;
        File dir = new File(mSealDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mSeals = scanSeals(mSealDir);
        // Sorting happens before the null add tile is inserted, so the comparator only sees files;
        // names sort in descending order, so 200.png comes before 100.png.
        Collections.sort(mSeals, new SealFileNameComparator());

        // Index 0 is kept for the add tile, which keeps every grid position equal to its index in
        // mSeals.
        mSeals.add(0, null);
        // A new adapter replaces the old one on each load, so any selection the old adapter held
        // is dropped unless onResume reapplies it.
        mGridAdapter = new ImageGridAdapter(this, mSeals, false);
        mGvSeal.setAdapter(mGridAdapter);
        mGvSeal.setOnItemClickListener(this);
    }

    private void initViews() {
        // The caller's extra_file_id is read once and only echoed back, by the 确定 result and by
        // tv_back, when it is non-empty.
        fileId = getIntent().getStringExtra("extra_file_id");
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(this);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvRight.setOnClickListener(this);
        mLlEdit = (LinearLayout) findViewById(R.id.ll_edit_seal);
        mLlEdit.setVisibility(View.GONE);
        mTvLeft = (TextView) findViewById(R.id.tv_choose_seal);
        mTvLeft.setOnClickListener(this);
        mImgLeft = (ImageView) findViewById(R.id.img_choose_seal);
        mImgLeft.setOnClickListener(this);
        mTvDelete = (TextView) findViewById(R.id.tv_delete_seal);
        mTvDelete.setOnClickListener(this);
        // The grid's adapter and item listener are attached in loadSeals, not here.
        mGvSeal = (GridView) findViewById(R.id.gv_seal);
    }

    public void disableSelectionDelayed() {
        // Lowers the adapter's item-clicked flag 100 ms after a tap, posted on the grid's message
        // queue.
        mGvSeal.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridAdapter.setItemClicked(false);
            }
        }, 100);
    }


    /**
     * 得到指定文件夹中的印章
     *
     * @param dir
     * @return
     */
    private List<File> scanSeals(String dir) {
        File f = new File(dir);
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list here.
        File[] imgFiles = f.listFiles(new SealImageFilter());
        List<File> files = new ArrayList<File>();
        if (imgFiles != null) {
            for (int i = 0; i < imgFiles.length; i++) {
                files.add(imgFiles[i]);
            }
        }
        return files;
    }

    class SealImageFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // The suffix test is case-sensitive, so names ending in .PNG or .jpeg are not listed.
            String name = pathname.getName();
            return (name.endsWith(".jpg") || name.endsWith(".png"));
        }
    }

    /**
     * 将印章文件按文件名降序排列
     */
    private class SealFileNameComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            //判断是否为空数据
            if (lhs == null || rhs == null) {
                // Null entries compare as equal to anything.
                return 0;
            }
            File lhsFile = (File) lhs;
            File rhsFile = (File) rhs;
            // The key is the file name between the last slash and the last dot, so the extension
            // is ignored; a.png and a.jpg get equal keys and keep their listed order under the
            // stable Collections.sort.
            String lhsTimeString = lhsFile.getAbsolutePath().substring(lhsFile.getAbsolutePath().lastIndexOf("/") + 1, lhsFile.getAbsolutePath().lastIndexOf("."));
            String rhsTimeString = rhsFile.getAbsolutePath().substring(rhsFile.getAbsolutePath().lastIndexOf("/") + 1, rhsFile.getAbsolutePath().lastIndexOf("."));
            // Comparing rhs to lhs reverses the natural string order, which gives the descending
            // sort.
            return rhsTimeString.compareTo(lhsTimeString);
        }
    }
}
