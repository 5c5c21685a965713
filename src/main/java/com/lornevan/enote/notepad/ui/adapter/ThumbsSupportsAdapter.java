package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevan.enote.notepad.app.PathDef;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An adapter whose cells show page thumbnails: they are read off the UI thread from the
 * thumbnail file kept for each page.
 */
public abstract class ThumbsSupportsAdapter extends BaseAdapter {
	protected final Context mContext;
	protected final LayoutInflater mInflater;
	protected final ThumbsLazyLoader mThumbsLazyLoader;

	/**
	 * @param sampleSize the thumbnails are read at 1/sampleSize of their size
	 * @param cacheThumbs whether thumbnails once read are kept for the next cells
	 */
	public ThumbsSupportsAdapter(Context context, int sampleSize, boolean cacheThumbs) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mThumbsLazyLoader = new ThumbsLazyLoader(sampleSize, cacheThumbs);
	}

	/** Stops reading thumbnails. */
	public void destroy() {
		mThumbsLazyLoader.destroy();
	}

	/** Reads the thumbnails of pages and puts them into the cells that still show those pages. */
	public static class ThumbsLazyLoader {
		private final ExecutorService executor = Executors.newSingleThreadExecutor();
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final LruCache<String, Bitmap> cache;
		private final int sampleSize;

		ThumbsLazyLoader(int sampleSize, boolean cacheThumbs) {
			this.sampleSize = sampleSize;
			cache = cacheThumbs ? new LruCache<String, Bitmap>(64) : null;
		}

		/** Shows the page's thumbnail in the view, whose tag must be the page's path. */
		public void loadThumbnail(final ImageView view, final File pageFile) {
			final String path = pageFile.getPath();
			Bitmap cached = cache == null ? null : cache.get(path);
			view.setImageBitmap(cached);
			if (cached != null || executor.isShutdown()
					|| !pageFile.getAbsolutePath().startsWith(PathDef.SCAN_ROOT_FOLDER)) {
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					File thumb = PathDef.getRelatedThumbFile(pageFile);
					if (!thumb.isFile()) {
						return;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					final Bitmap bitmap = BitmapFactory.decodeFile(thumb.getPath(), options);
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (cache != null) {
								cache.put(path, bitmap);
							}
							if (path.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}

		void destroy() {
			executor.shutdownNow();
			handler.removeCallbacksAndMessages(null);
		}
	}
}
