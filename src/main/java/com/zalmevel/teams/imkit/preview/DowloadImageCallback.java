package com.zalmevel.teams.imkit.preview;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback invoked once an image has been loaded for a view.
 */
public interface DowloadImageCallback {
	/**
	 * Called when the image for the given url has been loaded for the view.
	 */
	public void onLoaded(ImageView imageView, Bitmap loadedImage, String url);
}
