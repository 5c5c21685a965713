/*
 * Builds the Intents that fetch an image from the camera or the gallery, optionally through a
 * system crop step, and then turns the returned picture into a downscaled JPEG in the app's
 * external image directory. One shared instance holds the state that carries a request from launch
 * to result: the temp Uri, the crop settings, the cache flag and the last bitmap. Call takePicture
 * or getPictureFromGallery first, then pass the host's onActivityResult here. Then read
 * getCachePath or getBitmap. resizePic and saveBitmap do the scaling, EXIF rotation and file
 * writing, and getCaptrueUri with getFileName picks the output name.
 */
package weaver.fw.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.FileUtil;
import weaver.fw.com.util.WeaverUtil;

public class CameraTool {
	/**
	 * Read once when the class loads, so external storage must be available then.
	 */
	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Built from WeaverApplication.application at class load, so that field must be set before
	 * CameraTool is first used; every temp and output file goes under CACHE_PATH plus this
	 * directory.
	 */
	private static final String IMAGE_FILE = "/Android/data/"
			+ WeaverApplication.application.getPackageName() + "/chat/send/image";
	
	private static final String IMAGE_TYPE = ".png";
	/** 返回相册 */
	public static final int REQUEST_GALLERY_IMAGE = 1130;
	/** 返回相机 */
	public static final int REQUEST_CAMERA_IMAGE = 1131;
	/** 相机影像裁剪 */
	public static final int REQUEST_CAMERA_CROP_IMAGE = 1132;
	/** 图库影像裁剪 */
	public static final int REQUEST_GALLERY_CROP_IMAGE = 1133;
	/** 裁剪影像 */
	public static final int REQUEST_PATH_CROP_IMAGE = 1134;
	/** 相机请求码 */
	private static final int REQUEST_CODE_CAMMER_WEBVIEW = 94;
	/** 相册请求码 */
	private static final int REQUEST_CODE_PHOTO_WEBVIEW = 95;
	/** 输入栏（文字栏105、扩展栏106）拍照请求码 */
	private static final int REQUEST_CAMERA_MAIN_PROVIDER = 105;
	/**
	 * 94 and 95 are only matched in onActivityResult and getFileName; no method here starts an
	 * activity with them, so results arriving under those codes from elsewhere get the same camera
	 * or gallery handling.
	 */
	private static final int REQUEST_CAMERA_EXTEND_PROVIDER = 106;
	/**
	 * Upper bound for the output width; narrower images keep their own width.
	 */
	private static final int RESIZE_MIN_WIDTH = 640;

	/**
	 * Single shared instance, so crop, cache and name settings made by one caller stay in force
	 * for the next.
	 */
	private static CameraTool cameraTool = null;
	private Context activity;
	private int cropX, cropY;// 裁剪大小
	/**
	 * Extension including the dot, for example ".jpg"; getCaptrueUri uses it for the output name
	 * and takePicture clears it.
	 */
	public String imageType;
	/**
	 * Consumed by getFileName, which sets it back to false, so a timestamp name applies to one
	 * saved file only.
	 */
	private boolean isUseTimeName;
	private boolean isCrop = false;
	private boolean isCache = true;

	/**
	 * Fixed temp_data.png in the image directory; it is the camera's EXTRA_OUTPUT below API 24,
	 * and the same file that the FileProvider Uri points to from 24 up, so the result handling can
	 * always read it through this Uri.
	 */
	private Uri mImgUri = getTempUri();

	/**
	 * Holds the last bitmap decoded by resizePic(String); reset recycles it, so a bitmap taken
	 * from getBitmap is invalid after the next request starts.
	 */
	private Bitmap bitmap;
	private String cachePath; //压缩后图片路径
	/**
	 * Set by onActivityResult and read by getFileName to choose the "camera_" or "pic_" prefix;
	 * getFileName zeroes it after each use.
	 */
	private int currRequetCode; //当前传递进来的请求
	/** The input provider that takes the next photo's result, set by setImageInputProvider. */
	private InputProvider imageInputProvider;

	
	private CameraTool(Context activity) {
		this.activity = activity;
	}

	/**
	 * Creates the instance on the first call; later calls only swap in the new Context, which must
	 * be an Activity for the launch methods to work.
	 */
	public static final CameraTool getInstance(Context activity) {
		if (cameraTool == null) {
			cameraTool = new CameraTool(activity);
		}
		else{
			cameraTool.setActivity(activity);
		}
		return cameraTool;
	}
	
	/**
	 * 根据Uri获取实际的影像路径<br/>
	 * @param uri Uri<br/>
	 * @param context context<br/>
	 * @return 实际的影像路径<br/>
	 */
	public static String getAbsoluteImagePath(Uri uri, Context context) {
		String imgPath = "";
		String uriPath = uri.toString();
		//如果返回的是content://media/external/images，则mUri=content://media/external/images/media/数字
		if(uriPath.startsWith("content://media/external/images")){
			// Casts context to Activity for managedQuery, so a non-Activity context throws here.
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = ((Activity) context).managedQuery(uri,proj, null, null, null);
			int imageIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imgPath = cursor.getString(imageIdx);
		}
		else if(uriPath.startsWith("content://com.android.providers.media.documents")){
			Uri contentUri = null;
			// The document id has the form "type:id", for example "image:42", giving type "image"
			// and row id "42" for the _id selection.
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String type = split[0];
			if ("image".equals(type)) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if (("video".equals(type))) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(type)) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			final String selection = "_id=?";
			final String[] selectionArgs = new String[] { split[1] };
			imgPath = getDataColumn(context, contentUri, selection,
					selectionArgs);
		} else {
			//如果是直接返回文件名拼接，则是可以直接根据返回的字符串路径找到文件
			imgPath = uri.getPath();
		}
		return imgPath;
	}

	/**
	 * Returns the DATA column of the first matching row, or null when the query returns no cursor
	 * or no rows; the cursor is closed on every path.
	 */
	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	public void setUseTimeName(boolean isUseTimeName) {
		this.isUseTimeName = isUseTimeName;
	}
	
	
	/**
	 * 设置是否裁剪图片<br/>
	 * @param isCrop 是否裁剪<br/>
	 * @param widthPixels 宽度<br/>
	 * @param heightPixels 高度<br>
	 */
	public void setCrop(boolean isCrop, int widthPixels, int heightPixels) {
		this.isCrop = isCrop;
		this.cropX = widthPixels;
		this.cropY = heightPixels;
	}
	
	public boolean isCache() {
		return isCache;
	}

	
	/**
	 * 功能描述：是否缓存图片，默认缓存<br/>
	 * @param isCache 是否缓存<br/>
	 */
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	
	public String getCachePath() {
		return cachePath;
	}
	
	/**
	 * 功能描述：获取当前压缩后的bitmap对象<br/>
	 * @return <br/>
	 * Bitmap, get方法的返回值 
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The next takePicture starts the camera through this provider, and its result goes back to it (105 or 106). */
	public void setImageInputProvider(InputProvider provider) {
		this.imageInputProvider = provider;
	}

	/**
	 * Rebinds the shared instance to the caller's current Context.
	 */
	public void setActivity(Context activity) {
		if(this.activity != activity)
			this.activity = activity;
	}

	/**
	 * Drops the previous result before a new request: rebuilds the temp Uri, recycles the last
	 * bitmap and clears cachePath.
	 */
	public void reset(){
		//重新构造Uri对象
		mImgUri = null;
		mImgUri = getTempUri();
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		cachePath =null;
		
	}
	
	/**
	 * Launches the picker with REQUEST_GALLERY_CROP_IMAGE when cropping is on, otherwise
	 * REQUEST_GALLERY_IMAGE; either way onActivityResult handles the reply in its gallery branch.
	 */
	public void getPictureFromGallery() {
		reset();
		
		if(mImgUri == null)
			return;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		// Pickers that honour EXTRA_OUTPUT write into the temp file, which onActivityResult tries
		// before resolving the returned Uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
		intent.putExtra("noFaceDetection", true);
		if(isCrop){
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", cropX);
			intent.putExtra("outputY", cropY);
			intent.putExtra("return-data", false);
			((Activity) activity).startActivityForResult(intent, REQUEST_GALLERY_CROP_IMAGE);
		}
		else{
			intent.putExtra("return-data", false);
			((Activity) activity).startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
		}
	}
	
	/**
	 * Uses the caller's code for both the crop and plain case; onActivityResult only processes its
	 * listed codes, so the result is resized only when requestCode matches one of them.
	 */
	public void getPictureFromGallery(int requestCode) {
		reset();
		
		if(mImgUri == null)
			return;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
		intent.putExtra("noFaceDetection", true);
		if(isCrop){
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", cropX);
			intent.putExtra("outputY", cropY);
			intent.putExtra("return-data", false);
			((Activity) activity).startActivityForResult(intent, requestCode);
		}
		else{
			intent.putExtra("return-data", false);
			((Activity) activity).startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Clears imageType and resets state before launching, so the output name falls back to the
	 * default extension until a result sets a new one.
	 */
	public void takePicture() {
		imageType = "";
		reset();

		if(mImgUri == null)
			return;
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		if(Build.VERSION.SDK_INT >= 24){
			File fileDir = new File(CACHE_PATH + IMAGE_FILE);
			if ( !fileDir.exists() )
				fileDir.mkdirs();
			File file = new File(fileDir, "temp_data" + IMAGE_TYPE );
			Uri fileUri = FileUtils.getFileProvideUri(activity, file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
		}else{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
		}
		// The provider is cleared before launching, so it receives only this one photo;
		// MainInputProvider gets code 105 and any other provider 106.
		if (imageInputProvider != null) {
			InputProvider provider = imageInputProvider;
			imageInputProvider = null;
			provider.startActivityForResult(intent, provider instanceof InputProvider.MainInputProvider
					? REQUEST_CAMERA_MAIN_PROVIDER : REQUEST_CAMERA_EXTEND_PROVIDER);
			return;
		}
		((Activity) activity).startActivityForResult(intent, REQUEST_CAMERA_IMAGE);
	}
	
	/**
	 * Ignores imageInputProvider, so a provider set earlier stays pending for the next
	 * takePicture().
	 */
	public void takePicture(int requestCode) {
		imageType = "";
		reset();

		if(mImgUri == null)
			return;
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		if(Build.VERSION.SDK_INT >= 24){
			File fileDir = new File(CACHE_PATH + IMAGE_FILE);
			if ( !fileDir.exists() )
				fileDir.mkdirs();
			File file = new File(fileDir, "temp_data" + IMAGE_TYPE );
			Uri fileUri = FileUtils.getFileProvideUri(activity, file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
		}else{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImgUri);
		}
		((Activity) activity).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Records the request code first so getFileName can name the output, then dispatches on
	 * camera, gallery and crop result codes; unknown codes change nothing else.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		currRequetCode = requestCode;
		switch (requestCode) {
		case REQUEST_CAMERA_IMAGE:
		case REQUEST_CAMERA_MAIN_PROVIDER:
		case REQUEST_CAMERA_EXTEND_PROVIDER:
		case REQUEST_CODE_CAMMER_WEBVIEW:
			// A cancelled camera shot with cropping on stops here; without cropping the code goes
			// on and resizePic returns null because no temp file was written.
			if(isCrop && resultCode != Activity.RESULT_OK)
				break;
			if(isCrop){
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.putExtra("crop", "true");
				// The crop activity needs a content Uri with a read grant from API 24, hence the
				// FileProvider wrapping and FLAG_GRANT_READ_URI_PERMISSION.
				Uri cropUri = Build.VERSION.SDK_INT >= 24
						? FileUtils.getFileProvideUri(activity, new File(mImgUri.getPath())) : mImgUri;
				intent.setDataAndType(cropUri, "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra("outputX", cropX);
				intent.putExtra("outputY", cropY);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("return-data", true);
				((Activity) activity).startActivityForResult(intent,REQUEST_CAMERA_CROP_IMAGE);
			}
			else{
				//先把自身的Uri的高清图片进行压缩处理
				cachePath = resizePic(mImgUri);
				// resizePic(Uri) has already deleted temp_data.png; on success the extension of
				// the new file becomes imageType and mImgUri now points at the output.
				if(StringUtil.isNotEmpty(cachePath)){
					imageType = cachePath.substring(cachePath.lastIndexOf("."),cachePath.length());
					mImgUri = Uri.parse(cachePath);
				}
				//非缓存最终结果删除缓存图片
				if(!isCache){
					// With caching off, the resized file is removed too, so only the result of the
					// in-memory work remains.
					if(mImgUri != null)
						FileUtil.deleteFile(mImgUri.getPath());
					mImgUri = null;
					cachePath = null;
				}
			}
			break;
		case REQUEST_GALLERY_IMAGE:
		case REQUEST_GALLERY_CROP_IMAGE:
		case REQUEST_CODE_PHOTO_WEBVIEW:
			// A null data Intent, as from a cancelled picker, leaves all state unchanged.
			if(data != null){
				//如果能够使用原image产生的uri修改，则可以不走很消耗资源的后续路径了
				//先把自身的Uri的高清图片进行压缩处理
				//如果此处图片成功，则直接使用压缩后的图片，不进行后续的数据获取也不进行压缩处理
				cachePath = resizePic(mImgUri);
				if(StringUtil.isEmpty(cachePath)){
					//根据返回的Uri获取实际路径后进行压缩处理
					String absolutePath = getAbsoluteImagePath(data.getData(), activity);
					// The source's extension is kept for the output name; a path without a dot
					// leaves imageType unchanged.
					if(absolutePath != null && absolutePath.lastIndexOf(".") >= 0)
						imageType = absolutePath.substring(absolutePath.lastIndexOf("."), absolutePath.length());
					cachePath = resizePic(absolutePath);
					// Switching isCache to true here keeps the following block from deleting the
					// result, and the setting stays true for later requests.
					if(!isCache)
						isCache = true;
				}
				if(StringUtil.isNotEmpty(cachePath)){
					mImgUri = Uri.parse(cachePath);
				}
				//非缓存最终结果删除缓存图片
				if(!isCache){
					if(mImgUri != null)
						FileUtil.deleteFile(mImgUri.getPath());
					mImgUri = null;
					cachePath = null;
				}
			}
			break;
		case REQUEST_CAMERA_CROP_IMAGE:
		case REQUEST_PATH_CROP_IMAGE:
			if(data != null){
				// The crop activity returns the cropped image as the "data" extra because the crop
				// request set return-data to true.
				Bitmap photo = data.getParcelableExtra("data");
				if(!isCache){
					if(mImgUri != null)
						FileUtil.deleteFile(mImgUri.getPath());
					mImgUri = null;
					cachePath = null;
				}
				// The first cache check above has already cleared the temp file and Uri, and the
				// result is written to a new file.
				cachePath = resizePic(photo);
				if(StringUtil.isNotEmpty(cachePath)){
					mImgUri = Uri.parse(cachePath);
				}
				if(!isCache){
					if(mImgUri != null)
						FileUtil.deleteFile(mImgUri.getPath());
					mImgUri = null;
					cachePath = null;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resizes the file behind the Uri and then deletes that source file, whether or not resizing
	 * succeeded.
	 */
	private String resizePic(Uri uri){
		String tempPath = uri.getPath();
		String path = resizePic(tempPath);
		FileUtil.deleteFile(tempPath);
		return path;
	}
	
	/**
	 * 压缩图片
	 */
	public String resizePic(Bitmap bitmap) {
		// Re-encodes the bitmap to JPEG in memory so BitmapFactory can decode it again with
		// inSampleSize, then applies the remaining fractional scale with a Matrix.
		BitmapFactory.Options options = new BitmapFactory.Options();
		int width = bitmap.getWidth();
		// 目标宽度，不超过RESIZE_MIN_WIDTH
		int newWidth = RESIZE_MIN_WIDTH;
		if (width < RESIZE_MIN_WIDTH)
			newWidth = width;

		if (width <= 0 || newWidth <= 0)
			return null;

		int scale = 1;
		// Halves while the halved width still exceeds the target; for width 3000 and target 640
		// this gives scale 4 and width 750, so scaledWidth is 640/750, about 0.853, and the result
		// is 640 wide.
		while (width / 2 > newWidth) {
			scale *= 2;
			width /= 2;
		}
		// Uniform factor for both axes, so the aspect ratio is kept.
		float scaledWidth = newWidth * 1.0f / width;

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = scale;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap sfbitmap = BitmapFactory.decodeStream(isBm, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), options);
		Matrix matrix = new Matrix(); // 创建操作图片是用的matrix对象
		matrix.postScale(scaledWidth, scaledWidth); // 缩放图片动作
		Bitmap newbitmap = Bitmap.createBitmap(sfbitmap, 0, 0, sfbitmap.getWidth(), sfbitmap.getHeight(), matrix, true);
		return saveBitmap(newbitmap);
	}
	
	/**
	 * 压缩图片
	 */
	public String resizePic(String path) {
		// Returns null for an empty or missing path, an unreadable width or a failed decode;
		// otherwise returns the path of the saved JPEG.
		if(StringUtil.isEmpty(path) || !FileUtil.hasFile(path))
			return null;
		int degree = 0;
		try {
			// A missing orientation tag makes parseInt throw, which is caught and leaves degree at
			// 0, so no rotation is applied.
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
			degree = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 只用一次gc
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// pixels.
		bitmap = BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		final int oldWidth = options.outWidth;
		// 目标宽度，不超过RESIZE_MIN_WIDTH
		int newWidth = RESIZE_MIN_WIDTH;
		if (oldWidth < RESIZE_MIN_WIDTH)
			newWidth = oldWidth;
		
		if (oldWidth <= 0 || newWidth <= 0)
			return null;

		int width = oldWidth;

		int scale = 1;
		// Same power-of-two sampling as resizePic(Bitmap): a 1200-wide file gives width 600 > 640?
		// no, so scale 1 and scaledWidth 640/1200, about 0.533.
		while (width / 2 > newWidth) {
			scale *= 2;
			width /= 2;
		}
		float scaledWidth = newWidth * 1.0f / width;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = scale; // 设置为原图的1/scale
		options.inScaled = false;
		// RGB_565 uses two bytes per pixel instead of four, halving memory for large camera
		// photos, with no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inTempStorage = new byte[100 * 1024];
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;
		
		Matrix matrix = new Matrix(); // 创建操作图片是用的matrix对象
		matrix.postScale(scaledWidth, scaledWidth); // 缩放图片动作
		// EXIF orientation 6, 8 and 3 mean the stored pixels must turn 90, -90 and 180 degrees to
		// display upright; other values are left unrotated.
		if(degree == 6){
			matrix.postRotate(90);  //旋转90度
		}
		else if(degree == 8){
			matrix.postRotate(-90);  //旋转-90度
		}
		else if(degree == 3){
			matrix.postRotate(180);
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The rotated bitmap stays in the bitmap field for getBitmap.
		return saveBitmap(bitmap);
	}
	
	/**
	 * Writes the bitmap to a new file from getCaptrueUri and returns its absolute path, or null
	 * when the bitmap is null or writing fails.
	 */
	public String saveBitmap(Bitmap cameraBitmap) {

		BufferedOutputStream wrStream = null;
		Uri imageUri = getCaptrueUri();
		if (imageUri == null || cameraBitmap == null)
			return null;
		String srcFile = imageUri.getPath();

		File file = new File(srcFile);
		try {
			wrStream = new BufferedOutputStream(new FileOutputStream(file));
			// The data is always JPEG at quality 98, even when the file name ends in .png.
			cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 98, wrStream);
			wrStream.flush();
			

			srcFile = file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			srcFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			srcFile = null;
		} finally {
			if (wrStream != null)
				try {
					wrStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return srcFile;
	}
	
	/**
	 * 生成保存图片的文件Uri
	 *
	 * @return Uri of the picture on the local filesystem
	 */
	public Uri getCaptrueUri() {
		// Create an image file name
		String filename ;
		// Uses the default .png extension when WeaverUtil.isNull reports no imageType, otherwise
		// the extension saved from the source.
		if(WeaverUtil.isNull(imageType)){
			filename = getFileName() + IMAGE_TYPE;
		}
		else{
			filename = getFileName() + imageType;
		}

		File fileDir = new File(CACHE_PATH + IMAGE_FILE);
		if ( !fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		File file = new File(fileDir, filename);
		return Uri.fromFile(file);
	}
	
	/**
	 * Always the same file name, so each request overwrites the previous temp image; the directory
	 * is created as a side effect.
	 */
	private Uri getTempUri(){
		File fileDir = new File(CACHE_PATH + IMAGE_FILE);
		if ( !fileDir.exists() ){
			fileDir.mkdirs();
		}
		File file = new File(fileDir, "temp_data" + IMAGE_TYPE);
		return Uri.fromFile(file);
	}
	
	/**
	 * 获取文件名称<br/>
	 * 
	 * @return 获取文件名称<br/>
	 *         如果不是{@link #setUseTimeName(boolean)}使用了时间名称，则返回<br/>
	 *         一个随机串码<br/>
	 */
	public String getFileName(){
		// Names after the one-shot time flag use a UUID; both branches clear currRequetCode so a
		// later save does not reuse the prefix.
		String fileName;
		if(isUseTimeName){
			String temp = "";
			switch (currRequetCode) {
			case REQUEST_CAMERA_IMAGE:
			case REQUEST_CAMERA_MAIN_PROVIDER:
			case REQUEST_CAMERA_EXTEND_PROVIDER:
			case REQUEST_CODE_CAMMER_WEBVIEW:
				temp = "camera_";
				break;
			case REQUEST_GALLERY_IMAGE:
			case REQUEST_GALLERY_CROP_IMAGE:
			case REQUEST_CODE_PHOTO_WEBVIEW:
				temp = "pic_";
				break;
			}
			Date curDate = new Date();
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			fileName = temp + formatter.format(curDate);
			// Resetting here means setUseTimeName(true) must be called again before each request
			// that should get a timestamp name.
			isUseTimeName = false;
			currRequetCode = 0;
		}
		else{
			currRequetCode = 0;
			fileName = StringUtil.getUUID();
		}
		return fileName;
	}
}
