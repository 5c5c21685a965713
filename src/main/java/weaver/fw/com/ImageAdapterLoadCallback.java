/*
 * Receives the result of an AlbumBitmapCacheHelper load for one pager page: a non-null bitmap is
 * put into the holder's PhotoView and holder.zhuan is made visible, while a null bitmap leaves the
 * page untouched.
 */
package weaver.fw.com;

import android.graphics.Bitmap;
import android.view.View;

import com.talrilia.imkit.activity.AlbumBitmapCacheHelper;

class ImageAdapterLoadCallback implements AlbumBitmapCacheHelper.ILoadImageCallback {
    PicPagerActivity.ImageAdapter adapter;
    PicPagerActivity.ImageAdapter.ViewHolder holder;

    ImageAdapterLoadCallback(PicPagerActivity.ImageAdapter adapter, PicPagerActivity.ImageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadImageCallBack(Bitmap bitmap, String s, Object... objects) {
        if(bitmap!=null){
            holder.photoView.setImageBitmap(bitmap);
            holder.zhuan.setVisibility(View.VISIBLE);
        }

    }
}
