package com.lornevan.enote.notepad.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.lornevan.enote.notepad.widget.InkBrowser;

import java.io.File;

/**
 * Shares, mails and prints a page as a picture.
 */
public class ShareUtils {
	private static final String FILE_PROVIDER = "com.lornevan.enote.enotepad.fileprovider";

	/** Writes the page's picture to the share folder; its path, or null when the page is empty. */
	public static String saveInkToImage(InkBrowser.InkData inkData) {
		Bitmap picture = inkData.toBitmap();
		if (picture == null) {
			return null;
		}
		File folder = new File(PathDef.SHARE_PATH);
		folder.mkdirs();
		File file = new File(folder, "page_" + System.currentTimeMillis() + ".png");
		return FileUtils.saveBitmap(picture, file) ? file.getPath() : null;
	}

	/** Sends the page's picture to the system's printing. */
	public static void printInkToImage(Context context, InkBrowser.InkData inkData) {
		Bitmap picture = inkData.toBitmap();
		if (picture == null) {
			ENoteToast.show(context, R.string.pages_share_no_data);
			return;
		}
		PrintHelper helper = new PrintHelper(context);
		helper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
		helper.printBitmap(context.getString(R.string.print_page_job), picture);
	}

	/** Opens a mail with the page: its text in text mode, else its picture, titled by the page. */
	public static void sendEbenEmail(Context context, PageInfo pageInfo, boolean textMode, String pattern) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, pageTitle(context, pageInfo));
		File thumb = pageInfo.getPagePath().startsWith(PathDef.SCAN_ROOT_FOLDER)
				? PathDef.getRelatedThumbFile(new File(pageInfo.getPagePath())) : null;
		if (textMode || thumb == null || !thumb.isFile()) {
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_TEXT, pattern);
		} else {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, thumb));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_page_by_mail)));
	}

	/** Offers the page's picture to the apps that take a picture. */
	public static void standardSharePage(Uri uri, Context context, PageInfo pageInfo) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, pageTitle(context, pageInfo));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.enote_share)));
	}

	private static String pageTitle(Context context, PageInfo pageInfo) {
		String title = pageInfo.getPageTitle();
		return StringUtils.isEmpty(title) ? PageUtils.getPageDate(pageInfo, context) : title;
	}
}
