package com.elnovex.enote.draft.util;

import com.elnovex.osenv.Environment;

public class Constants {
	/** The folder drafts are exported to unless the user picks another. */
	public static final String EXPORT_DIR = Environment.MY_DOC.getPath();
}
