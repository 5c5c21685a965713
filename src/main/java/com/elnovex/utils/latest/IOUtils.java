package com.elnovex.utils.latest;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/** Closes the stream, ignoring null and any error. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
