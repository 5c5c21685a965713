/*
 * Turns progress from the image loader into a percentage label on one page's ViewHolder, and hides
 * the progress views once current reaches total.
 */
package weaver.fw.com;

import android.view.View;

import com.talrilia.imageloader.core.listener.ImageLoadingProgressListener;

class ImageAdapterProgressListener implements ImageLoadingProgressListener {
    PicPagerActivity.ImageAdapter adapter;
    PicPagerActivity.ImageAdapter.ViewHolder holder;
    ImageAdapterProgressListener(PicPagerActivity.ImageAdapter adapter, PicPagerActivity.ImageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {

        // Integer percent: 300 of 1200 gives 30000 / 1200 = 25. Any value above 100 is capped at
        // 100 before it is shown.
        int b = current * 100 / total;
        if(b>100){
            b=100;
        }

        holder.progressText.setText(b + "%");
        if(current == total){
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

        }else{
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

        }
    }

}
