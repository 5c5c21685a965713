/*
 * Decides whether a page file is stored encrypted by comparing its first four bytes with a fixed
 * header. For the current locked book, it also finds pages whose files exist but lack that header.
 */
package com.lornevan.enote.notepad.utils;

import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Tells encrypted pages: their file starts with the encrypted-page header.
 */
public class EncryptHelper {
	static final byte[] HEADER = { 'E', 'N', 'C', '1' };

	public static boolean isEncrypted(String pagePath) {
		if (pagePath == null || !new File(pagePath).isFile()) {
			return false;
		}
		byte[] head = new byte[HEADER.length];
		InputStream in = null;
		try {
			in = new FileInputStream(pagePath);
			// A short read, such as from a file under four bytes, counts as not encrypted.
			return in.read(head) == head.length && Arrays.equals(head, HEADER);
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/** Whether the page is stored open in a locked book: its password must be mended first. */
	public static boolean isRequestRepairPassword(int pageNumber) {
		if (BookModel.current() == null || !BookModel.current().isEncrypted()) {
			return false;
		}
		BrowserModel model = BrowserModel.getInstance();
		// Scans the browser's pages for that number; a number that is not found gives false.
		for (int i = 0; i < model.getCount(); i++) {
			PageInfo page = model.getPageInfo(i);
			if (page.getPageNumber() == pageNumber) {
				// True only when the file exists yet is stored open, although the book is locked.
				return new File(page.getPagePath()).isFile() && !isEncrypted(page.getPagePath());
			}
		}
		return false;
	}
}
