package com.nj.wellsign.young.wellsignsdk.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nj.wellsign.young.wellsignsdk.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The photo folders: each row shows one photo of the folder, its name ("fileName") and the number
 * of photos ("fileNum"); "filePath" is the path of the photo.
 */
public class AlbumListAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {
    private final Context context;

    public AlbumListAdapter(Context context, int layoutResId, List<Map<String, String>> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, String> item) {
        helper.setText(R.id.tv_album_name, item.get("fileName"));
        helper.setText(R.id.tv_album_num, item.get("fileNum"));
        ImageView image = helper.getView(R.id.img_album_cover);
        String path = item.get("filePath");
        if (path != null) {
            Glide.with(context).load(new File(path)).into(image);
        }
    }
}
