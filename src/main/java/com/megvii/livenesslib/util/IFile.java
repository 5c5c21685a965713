package com.megvii.livenesslib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/** Appends the events of a liveness session to its log file (under the external storage, when mounted). */
public class IFile {
	public boolean saveLog(String session, String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "faceapp");
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, session + ".log"), true);
			writer.write(System.currentTimeMillis() + " " + name + "\n");
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					// ignored
				}
			}
		}
	}
}
