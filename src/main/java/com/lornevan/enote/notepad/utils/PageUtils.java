package com.lornevan.enote.notepad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.Date;

/**
 * Starts the screens that the pages of a book need.
 */
public class PageUtils {
	public static final String ACTION_REQUEST_PASSWORD = "com.lornevan.enote.action.REQUEST_PASSWORD";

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
}
