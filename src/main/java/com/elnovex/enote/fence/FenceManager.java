package com.elnovex.enote.fence;

import com.elnovex.osenv.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fences group the note books: a book is a folder of the notes folder, and the fence file holds
 * one "fence&lt;TAB&gt;book" line for each book put in a fence. Books in no fence belong to the
 * default fence.
 */
public class FenceManager {
	private static FenceManager instance;
	private final Map<String, List<String>> fences = new LinkedHashMap<String, List<String>>();
	private final List<String> notepads = new ArrayList<String>();

	public static synchronized FenceManager getInstance() {
		if (instance == null) {
			instance = new FenceManager();
		}
		return instance;
	}

	public static File getNotesFolder() {
		return new File(Environment.getExternalStorageDirectory(), "notes/记事本");
	}

	public static File getFenceFile() {
		return new File(Environment.getExternalStorageDirectory(), "appfiles/com.elnovex.enote.entry/fences");
	}

	/** Reads the books and the fence file again. */
	public synchronized void reload() {
		fences.clear();
		notepads.clear();
		File[] books = getNotesFolder().listFiles();
		if (books != null) {
			for (File book : books) {
				if (book.isDirectory() && !book.isHidden()) {
					notepads.add(book.getName());
				}
			}
		}
		File file = getFenceFile();
		if (!file.isFile()) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int tab = line.indexOf('\t');
				if (tab <= 0) {
					continue;
				}
				String fence = line.substring(0, tab);
				List<String> list = fences.get(fence);
				if (list == null) {
					list = new ArrayList<String>();
					fences.put(fence, list);
				}
				list.add(line.substring(tab + 1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/** The named fences, in the order of the fence file. */
	public synchronized List<String> listFences() {
		return new ArrayList<String>(fences.keySet());
	}

	/** The books of a fence; for null, the books in no fence. */
	public synchronized List<String> listNotepads(String fence) {
		if (fence != null) {
			List<String> list = fences.get(fence);
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
		List<String> rest = new ArrayList<String>(notepads);
		for (List<String> list : fences.values()) {
			rest.removeAll(list);
		}
		return rest;
	}
}
