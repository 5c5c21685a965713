package com.lornevan.enote.notepad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;

import java.util.Date;

/**
 * Starts the screens that the pages of a book need.
 */
public class PageUtils {
	public static final String ACTION_REQUEST_PASSWORD = "com.lornevan.enote.action.REQUEST_PASSWORD";
	public static final String ACTION_BOOK_MAINTAIN = "com.lornevan.enote.action.BOOK_MAINTAIN";
	/** The request codes under which a picked image and a camera photo come back. */
	public static final int REQUEST_INSERT_IMAGE = 1001;
	public static final int REQUEST_CAMERA_CAPTURE = 1002;

	/** Asks for the password of the book that holds the page; the answer comes back as "password". */
	public static void requestPassword(Activity activity, String pagePath, int requestCode) {
		Intent intent = new Intent(ACTION_REQUEST_PASSWORD);
		intent.putExtra("page_path", pagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The date a page shows: the one picked for it, else its last change, as "MM-dd E". */
	public static String getPageDate(PageInfo pageInfo, Context context) {
		Date date = pageInfo.getPickDate();
		if (date == null) {
			date = pageInfo.getModifyDate();
		}
		return StringUtils.dateToString("MM-dd E", date);
	}

	/**
	 * Opens the page editor on that page of the book the page file is in, leaving the screen. The
	 * editor opens at once: where the page's thumbnail was (thumbXY) is not needed for it.
	 */
	public static void backToPageEdit(Activity activity, int pageNumber, int[] thumbXY, String pagePath) {
		Intent intent = new Intent(activity, EditActivity.class);
		intent.setData(Uri.fromFile(new File(pagePath).getParentFile()));
		intent.putExtra("page_number", pageNumber);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Opens the upkeep of the book in that folder (its password is mended there). */
	public static void startBookMaintain(Activity activity, String bookPath) {
		Intent intent = new Intent(ACTION_BOOK_MAINTAIN);
		intent.putExtra("book_path", bookPath);
		activity.startActivity(intent);
	}

	/** Lets the user pick an image to put into the page. */
	public static void insertImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_INSERT_IMAGE);
	}

	/** Takes a photo with the camera into the file, to put into the page. */
	public static void requestCameraCapture(Activity activity, File photo) {
		photo.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(activity, "com.lornevan.enote.enotepad.fileprovider", photo));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
	}
}
