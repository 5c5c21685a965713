package com.nj.wellsign.sdk.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nj.wellsign.sdk.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 相册列表：每项为一个图片文件夹，显示其中一张图片、文件夹名与图片数。
 * 每项的键：fileName 文件夹名，fileNum 图片数文字，filePath 其中一张图片的路径
 */
public class AlbumListAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

    private final Context context;

    public AlbumListAdapter(Context context, int layoutResId, ArrayList<Map<String, String>> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, String> item) {
        helper.setText(R.id.tv_album_name, item.get("fileName"));
        helper.setText(R.id.tv_album_num, item.get("fileNum"));
        ImageView cover = helper.getView(R.id.iv_album_cover);
        String path = item.get("filePath");
        if (path != null) {
            Glide.with(context).load(new File(path)).into(cover);
        }
    }
}
