/*
 * Lists template files with their name and a preview image, using a tablet or phone row layout
 * depending on BaseUtil.isPad. It works in one of two selection modes set by setSingle. In single
 * mode, selectPosition picks the one row drawn with a red border. In multi mode, each call to
 * setSelectPosition toggles that template in templateFileSelected, and showData leaves the row
 * background alone. Rows are recycled through a ViewHolder kept in the view tag, and isFresh
 * suppresses image reloading.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.bean.TemplateFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateManageAdapter extends BaseAdapter {

    private Context mContext;
    private List<TemplateFile> templateFileList = new ArrayList<>();
    /**
     * The toggled selection used only in multi mode; switching mode with setSingle does not clear
     * it, and clearSelected does.
     */
    private List<TemplateFile> templateFileSelected = new ArrayList<>();
    private boolean isFresh = false;
    private int selectPosition = -1;
    /**
     * True by default, so a new adapter behaves as single-select until setSingle(false) is called.
     */
    private boolean single = true;

    public TemplateManageAdapter(Activity mContext, List<TemplateFile> templateFileList) {
        this.mContext = mContext;
        this.templateFileList = templateFileList;
    }

    @Override
    public int getCount() {
        return templateFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is picked only when a new row is inflated, and recycled rows keep it;
            // this relies on the device type staying the same.
            if (BaseUtil.isPad(mContext)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_template_pad, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_template, parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.showData(templateFileList.get(position), position);
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        // The position is always stored, even in multi mode where single-select highlighting does
        // not use it.
        this.selectPosition = selectPosition;
        if (!single) {
            if (selectPosition != -1) {
                // contains and remove compare with TemplateFile.equals, so calling
                // setSelectPosition(2) twice adds template 2 and then removes it. A value of -1 is
                // skipped, since it is not a valid index.
                if (templateFileSelected.contains(templateFileList.get(selectPosition))) {
                    templateFileSelected.remove(templateFileList.get(selectPosition));
                } else {
                    templateFileSelected.add(templateFileList.get(selectPosition));
                }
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

    public void clearSelected() {
        templateFileSelected.clear();
    }

    public int getSelectedCount() {
        return templateFileSelected.size();
    }

    public List<TemplateFile> getTemplateFileSelected(){
        // The internal list itself is returned, so changes made by the caller affect
        // getSelectedCount and later toggles.
        return templateFileSelected;
    }

    private class ViewHolder {
        private LinearLayout rlImage;
        private ImageView imageTemplate;
        private TextView templeName;
        private View currentView;

        ViewHolder(View currentView) {
            rlImage = (LinearLayout) currentView.findViewById(R.id.rl_normal);
            imageTemplate = (ImageView) currentView.findViewById(R.id.img_template_item);
            templeName = (TextView) currentView.findViewById(R.id.tv_template_name);
            this.currentView = currentView;
        }

        void showData(TemplateFile file, int position) {
            templeName.setText(file.getFileName());
            // In single mode both branches set the background, so a recycled row loses a stale red
            // border; in multi mode the background is not touched here.
            if (single) {
                if (selectPosition == position) {
                    rlImage.setBackgroundResource(R.drawable.item_border_red);
                } else {
                    rlImage.setBackgroundColor(currentView.getResources().getColor(R.color.white));
                }
            }
            if (!isFresh) {
                // The preview is loaded only if the image file exists on disk; otherwise the image
                // view keeps its previous content.
                if (file != null && new File(file.getImagePath()).exists()) {
                    Glide.with(mContext).load(new File(file.getImagePath())).into(imageTemplate);
                }
            }
        }
    }
}
