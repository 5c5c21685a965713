/*
 * Draws the signature grid for SignManageActivity from a list it shares by reference with the
 * activity. Index 0 of that list is the add cell and later indexes are image files. Two selection
 * models are kept: selectPosition for single mode, and signImageSelected, a list of File objects,
 * for manage mode. The single flag picks which of the two getView draws and how setSelectPosition
 * behaves. isFresh lets the caller redraw checkmarks without decoding image files again.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignManageAdapter extends BaseAdapter {

    /**
     * Replaced by the caller's list in the constructor, so files the activity adds or removes
     * change getCount directly.
     */
    private List<File> signImages=new ArrayList<>();
    /**
     * Manage-mode selection, held as File objects so it stays correct when indexes shift.
     */
    private List<File> signImageSelected=new ArrayList<>();
    /**
     * While true, showData leaves the current bitmaps in place instead of decoding files.
     */
    private boolean isFresh = false;
    private int selectPosition = -1;
    private boolean single = true;
    private Context mContext;
    /**
     * When false, the add cell's label text is replaced.
     */
    private boolean addsign;

    public SignManageAdapter(Activity context, List<File> fileList, boolean addsign) {
        this.mContext = context;
        this.signImages = fileList;
        this.addsign = addsign;
    }

    @Override
    public int getCount() {
        return signImages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_sign, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call because a recycled view may have been used before for either kind of
        // cell.
        if (position == 0) {
            convertView.findViewById(R.id.ll_addsign).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.rl_normal).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.ll_addsign).setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_normal).setVisibility(View.VISIBLE);
        }
        holder.showData(signImages.get(position), position);
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageSign;
        private ImageView imgCheck;
        private View currentView;

        ViewHolder(View view) {
            imageSign = view.findViewById(R.id.img_addsign_item);
            imgCheck = view.findViewById(R.id.img_addsign_check);
            currentView=view;
        }

        void showData(File file, int position) {
            // The add cell is dimmed to 0.4 alpha in manage mode, where tapping it does nothing.
            if (position == 0) {
                ImageView img_addsign = currentView.findViewById(R.id.img_addsign);
                TextView tv_addsign = currentView.findViewById(R.id.tv_addsign);
                if (!addsign) tv_addsign.setText("新增印章");
                if (single) {
                    if (imageSign != null && tv_addsign != null) {
                        img_addsign.setAlpha(1f);
                        tv_addsign.setAlpha(1f);
                    }
                } else {
                    if (imageSign != null && tv_addsign != null) {
                        img_addsign.setAlpha(0.4f);
                        tv_addsign.setAlpha(0.4f);
                    }
                }
            } else {
                if (single) {
                    // Single mode shows the check only on selectPosition and hides it on every
                    // other cell.
                    if (selectPosition == position) {
                        if (imgCheck != null) {
                            imgCheck.setVisibility(View.VISIBLE);
                            imgCheck.setImageResource(R.mipmap.icon_sign_selected);
                        }
                    } else {
                        if (imgCheck != null) {
                            imgCheck.setVisibility(View.GONE);
                            imgCheck.setImageResource(R.mipmap.icon_sign_unselected);
                        }
                    }
                } else {
                    if (imgCheck != null) {
                        imgCheck.setVisibility(View.VISIBLE);
                        // Manage mode always shows the check and picks the icon by membership in
                        // the set, using File.equals, which compares paths.
                        if (signImageSelected.contains(file)) {
                            imgCheck.setImageResource(R.mipmap.icon_sign_selected);
                        } else {
                            imgCheck.setImageResource(R.mipmap.icon_sign_unselected);
                        }
                    }
                }
            }
            // Skipped for the null add cell, for files that no longer exist and while isFresh is
            // set.
            if (!isFresh && file != null && file.exists()) {
                imageSign.setImageBitmap(BitmapUtil.getBitmap(file.getPath()));
            }
        }
    }

    /**
     * In single mode this only stores the index. In manage mode a non-negative index toggles that
     * file in the selection set; for example, tapping index 2 twice adds it and then removes it.
     * The -1 check keeps get from being called with -1.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        if (!single && this.selectPosition != -1) {
            if (signImageSelected.contains(signImages.get(this.selectPosition))) {
                signImageSelected.remove(signImages.get(this.selectPosition));
            } else {
                signImageSelected.add(signImages.get(this.selectPosition));
            }
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setFresh(boolean fresh) {
        isFresh = fresh;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    /**
     * Rebuilds the set from every non-null entry, so the add cell is never included.
     */
    public void selectedAll() {
        signImageSelected.clear();
        Iterator<File> iterator = signImages.iterator();
        while (iterator.hasNext()) {
            File next = iterator.next();
            if (next != null) {
                signImageSelected.add(next);
            }
        }
    }

    public void clearSelected(){
        signImageSelected.clear();
    }

    public int getSelectedCount() {
        return signImageSelected.size();
    }

    /**
     * Returns the live list, not a copy, so callers that remove files while iterating must copy it
     * first.
     */
    public List<File> getSignImageSelected() {
        return signImageSelected;
    }

    /**
     * Removes the file from both the shared list and the selection. Each contains check turns an
     * absent file into a no-op.
     */
    public void removeFile(File file) {
        if (signImages.contains(file)) {
            signImages.remove(file);
        }
        if (signImageSelected.contains(file)) {
            signImageSelected.remove(file);
        }
    }
}
