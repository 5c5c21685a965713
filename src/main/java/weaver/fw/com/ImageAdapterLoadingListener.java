/*
 * Mirrors image-loader events onto one page's ViewHolder. When loading starts, holder.zhuan is
 * hidden and the progress bar and a "0%" label are shown. Completion brings holder.zhuan back and
 * hides both progress views. Failure and cancellation only hide the progress views, so
 * holder.zhuan stays invisible after them.
 */
package weaver.fw.com;

import android.graphics.Bitmap;
import android.view.View;

import com.talrilia.imageloader.core.assist.FailReason;
import com.talrilia.imageloader.core.listener.ImageLoadingListener;

class ImageAdapterLoadingListener implements ImageLoadingListener {
    PicPagerActivity.ImageAdapter adapter;
    PicPagerActivity.ImageAdapter.ViewHolder holder;

    ImageAdapterLoadingListener(PicPagerActivity.ImageAdapter adapter, PicPagerActivity.ImageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // INVISIBLE rather than GONE keeps holder.zhuan's space in the layout while loading.
        holder.zhuan.setVisibility(View.INVISIBLE);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);

        holder.progressText.setText("0%");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.progressText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.zhuan.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

}
