/*
 * Captures what is on screen as bitmaps and writes them to storage as image files, or turns a
 * bitmap into Base64 text. There are two capture routes. The MediaProjection route mirrors the
 * display into an ImageReader through a virtual display, waits 500 ms, copies the first image
 * plane into a bitmap, crops it and writes a JPEG. The drawing-cache route renders the activity's
 * decor view instead. Both routes crop away the status bar, taken as the top of the window's
 * visible display frame, and the header layout's height when that header is visible. Some methods
 * assign the shared static AnnotationWithZoneActivity.PATH, while getWebviewBitmap and
 * saveWebCurrentContent write to whatever path it holds at the time of the call.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.talrilia.imkit.activity.AnnotationWithZoneActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenShot {

	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565);


	/**
	 * Writes the bitmap as PNG to the given path, creating missing parent directories first. It
	 * returns true once compress and flush run without an IOException, and the finally block
	 * closes the stream in every case. A NullPointerException from a null bitmap is not caught
	 * here and reaches the caller.
	 */
	private static boolean savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		boolean isSuc;

		try {
			File f = new File(strFileName);
			File fileDir = f.getParentFile();
			if (fileDir != null && !fileDir.exists()) {
				fileDir.mkdirs();// 创建文件夹
			}
			fos = new FileOutputStream(strFileName);
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			isSuc = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isSuc = false;
		} catch (IOException e) {
			e.printStackTrace();
			isSuc = false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuc;
	}

	/**
	 * 截取任意位置的屏幕，直接保存图片返回路径
	 */
	public static String saveScreenShot(Intent data, final Activity activity, String ClickModus, final RelativeLayout head) {
		// Stays null, and is returned as null, when the SDK is below Lollipop, when no frame is
		// ready, or when an exception is thrown before the file path is assigned.
		String name = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				// The data argument must be the result Intent of the screen-capture permission
				// request; RESULT_OK is passed here whatever the real result code was.
				MediaProjection projection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);

				//获取屏幕截图
				DisplayMetrics outMetrics = new DisplayMetrics();
				WindowManager windowManager = activity.getWindowManager();
				windowManager.getDefaultDisplay().getMetrics(outMetrics);
				final int screenWidth = outMetrics.widthPixels;
				final int screenHeight = outMetrics.heightPixels;
				// The reader holds at most one image, which is enough for the single
				// acquireLatestImage call below.
				final ImageReader imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
				int screenDpi = outMetrics.densityDpi;
				VirtualDisplay display = projection.createVirtualDisplay("screen-mirror",
						screenWidth, screenHeight, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
						imageReader.getSurface(), null, null);
				// Blocks the calling thread for 500 ms so the mirrored display has time to render
				// a frame into the reader before it is read.
				Thread.sleep(500);
				Image image = imageReader.acquireLatestImage();
				// If nothing was rendered in time, the projection, display and reader are released
				// before returning null.
				if (image == null) {
					projection.stop();
					display.release();
					imageReader.close();
					return null;
				}
				Image.Plane[] planes = image.getPlanes();
				ByteBuffer buffer = planes[0].getBuffer();
				int pixelStride = planes[0].getPixelStride();
				int rowStride = planes[0].getRowStride();
				// Buffer rows can be wider than the screen. With width 1080, pixelStride 4 and
				// rowStride 4352, the padding is 32 bytes, so the bitmap is 1080 + 8 = 1088 pixels
				// wide. That lets copyPixelsFromBuffer read the data row by row without skew, and
				// the crop below cuts off the extra columns.
				int rowPadding = rowStride - pixelStride * screenWidth;
				Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
						screenHeight,
						Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
				View decorView = activity.getWindow().getDecorView();
				Rect outRect = new Rect();
				decorView.getWindowVisibleDisplayFrame(outRect);
				int statusBarHeight = outRect.top;//获取顶部状态栏的高度

				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;// 当前手机分辨率宽度
				int height = dm.heightPixels;// 当前手机分辨率高度
				int headHeight = 0;
				if (head != null && head.getVisibility() == View.VISIBLE) {
					headHeight = head.getHeight();
				}
				// When ClickModus is "1", the status bar and the visible header are removed; any
				// other value, null included, keeps the full display. For example, a height of
				// 2340, a status bar of 72 and a header of 120 give a 2148-pixel-high image
				// starting at row 192.
				if ("1".equals(ClickModus)) {
					bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + headHeight, width, height - statusBarHeight - headHeight);
				} else {
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
				}
				try {
					File path = new File(ActivityUtil.getDeviceRootPath() + "ScreenShot");
					if (!path.exists()) {
						path.mkdirs();
					}
					// The file name is fixed, so each capture overwrites the previous file in the
					// ScreenShot folder.
					name = ActivityUtil.getDeviceRootPath() + "ScreenShot/ScreenShot.png";
					FileOutputStream out = new FileOutputStream(name);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
				// Frees the image, stops the projection and releases the display and reader once
				// the file has been written.
				image.close();
				projection.stop();
				display.release();
				imageReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 截取可见范围webview的内容，直接保存图片
	 */
	public static Bitmap getWebviewBitmap(Activity activity, RelativeLayout head) {
		// Renders the decor view into its drawing cache, crops it and saves it to the current
		// AnnotationWithZoneActivity.PATH. It returns the cropped bitmap, or null if anything
		// throws before the crop succeeds.
		Bitmap bitmap = null;
		try {
			View decorView = activity.getWindow().getDecorView();
			// The cache must be enabled and built before getDrawingCache is read; the finally
			// block below destroys and disables it even when cropping throws.
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Rect outRect = new Rect();
			decorView.getWindowVisibleDisplayFrame(outRect);
			int statusBarHeight = outRect.top;//获取顶部状态栏的高度

			DisplayMetrics dm = new DisplayMetrics();
			final WindowManager windowManager = activity.getWindowManager();
			windowManager.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;// 当前手机分辨率宽度
			int height = dm.heightPixels;// 当前手机分辨率高度
			int headHeight = 0;
			if (head != null && head.getVisibility() == View.VISIBLE) {
				headHeight = head.getHeight();
			}
			try {
				// The crop starts at x 0 and y equal to status bar plus header, uses the full
				// display width, and takes the remaining height. If that area exceeds the cache
				// size, createBitmap throws, the outer catch logs it, and null is returned.
				bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, statusBarHeight + headHeight, width, height - statusBarHeight - headHeight);
			} finally {
				decorView.destroyDrawingCache();
				decorView.setDrawingCacheEnabled(false);
			}
			// This method saves to the path PATH already holds and does not assign a new one.
			savePic(bitmap, AnnotationWithZoneActivity.PATH);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 截取可见范围webview的内容，直接保存图片
	 */
	public static void saveWebviewContent(Activity activity, RelativeLayout head) {
		try {
			// Uses the same cache capture and crop as getWebviewBitmap, but first stores a freshly
			// named file under the device root's image folder in AnnotationWithZoneActivity.PATH,
			// so PATH names the new file after the call.
			View decorView = activity.getWindow().getDecorView();
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Rect outRect = new Rect();
			decorView.getWindowVisibleDisplayFrame(outRect);
			int statusBarHeight = outRect.top;//获取顶部状态栏的高度

			DisplayMetrics dm = new DisplayMetrics();
			final WindowManager windowManager = activity.getWindowManager();
			windowManager.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;// 当前手机分辨率宽度
			int height = dm.heightPixels;// 当前手机分辨率高度
			int headHeight = 0;
			if (head != null && head.getVisibility() == View.VISIBLE) {
				headHeight = head.getHeight();
			}
			Bitmap bitmap;
			try {
				bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, statusBarHeight + headHeight, width, height - statusBarHeight - headHeight);
			} finally {
				decorView.destroyDrawingCache();
				decorView.setDrawingCacheEnabled(false);
			}
			// PATH is assigned before savePic, so it points at the new file even if the write
			// fails.
			AnnotationWithZoneActivity.PATH = ActivityUtil.getDeviceRootPath() + "image/" + AnnotationWithZoneActivity.getFileName();
			savePic(bitmap, AnnotationWithZoneActivity.PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截取可见范围webview的内容，直接保存图片
	 */
	public static void saveWebCurrentContent(WebView webView) {
		try {
			// The WebView's current drawing cache is used without being enabled or built here. If
			// it is null, savePic throws and the catch below only logs it.
			Bitmap bitmap = webView.getDrawingCache();
			savePic(bitmap, AnnotationWithZoneActivity.PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过截图的方式进行，批注图片的保存
	 */
	public static void saveScreenShot(Intent data, final Activity activity, final RelativeLayout head) {
		// Asynchronous form of the capture. Instead of sleeping, it posts the read 500 ms later on
		// a Handler bound to the calling thread's Looper and returns at once. The result is
		// observable only through PATH and the AnnotationWithZoneActivity it starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			final MediaProjection projection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);

			//获取屏幕截图
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager windowManager = activity.getWindowManager();
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
			final int screenWidth = outMetrics.widthPixels;
			final int screenHeight = outMetrics.heightPixels;
			final ImageReader imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
			int screenDpi = outMetrics.densityDpi;
			// The projection, reader and display are final so the delayed Runnable can use them
			// and release them.
			final VirtualDisplay display = projection.createVirtualDisplay("screen-mirror",
					screenWidth, screenHeight, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					imageReader.getSurface(), null, null);

			// new Handler() binds to the current thread's Looper, so this method has to run on a
			// thread that has one, such as the main thread.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Image image = imageReader.acquireLatestImage();
					if (image == null) {
						projection.stop();
						display.release();
						imageReader.close();
						return;
					}
					Image.Plane[] planes = image.getPlanes();
					ByteBuffer buffer = planes[0].getBuffer();
					int pixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					int rowPadding = rowStride - pixelStride * screenWidth;
					Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
							screenHeight,
							Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(buffer);
					View decorView = activity.getWindow().getDecorView();
					Rect outRect = new Rect();
					decorView.getWindowVisibleDisplayFrame(outRect);
					int statusBarHeight = outRect.top;//获取顶部状态栏的高度

					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;// 当前手机分辨率宽度
					int height = dm.heightPixels;// 当前手机分辨率高度
					int headHeight = 0;
					if (head != null && head.getVisibility() == View.VISIBLE) {
						headHeight = head.getHeight();
					}
					// Unlike the ClickModus variant, this one always removes the status bar and
					// the visible header.
					bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + headHeight, width, height - statusBarHeight - headHeight);
					try {
						File path = new File(ActivityUtil.getDeviceRootPath() + "/image");
						if (!path.exists()) {
							path.mkdirs();
						}
						// PATH is assigned before the file is written, so it names this capture
						// when the annotation activity is started below.
						AnnotationWithZoneActivity.PATH = ActivityUtil.getDeviceRootPath() + "/image"
								+ AnnotationWithZoneActivity.getFileName();
						FileOutputStream out = new FileOutputStream(AnnotationWithZoneActivity.PATH);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
					image.close();
					projection.stop();
					display.release();
					imageReader.close();
					Intent intent = new Intent(activity, AnnotationWithZoneActivity.class);
					// Request code 1001 lets the calling activity recognise this result in
					// onActivityResult.
					activity.startActivityForResult(intent, 1001);

				}
			}, 500);
		}
	}

    /**
     * 将图片转为Base64编码字符串
     */
    public static String bitmapToBase64(Bitmap bit) {
	// Returns null for a null bitmap or on IOException. Otherwise it encodes the JPEG bytes at
	// quality 100 with Base64.DEFAULT, which inserts line breaks into the output. Closing a
	// ByteArrayOutputStream has no effect, so toByteArray still works after close.
	ByteArrayOutputStream bos = null;
	String result = null;
	if (bit != null) {
	    try {
		bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();

		byte[] bytes = bos.toByteArray();
		result = Base64.encodeToString(bytes, Base64.DEFAULT);

	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		if (bos != null) {
		    try {
			bos.flush();
			bos.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    }
	}

	return result;
    }
}
