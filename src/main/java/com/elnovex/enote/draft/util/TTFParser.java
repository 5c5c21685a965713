/*
 * Starts from the file name without its extension, then walks the TrueType table directory to the
 * 'name' table and scans its records for full and family names. The file stays open only inside
 * parse, and getFontName gives null until parse has run.
 */
package com.elnovex.enote.draft.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the name of a TrueType font from its 'name' table: the full font name, else the family
 * name; a font with neither is named after its file.
 */
public class TTFParser {
	private static final int NAME_FAMILY = 1;
	private static final int NAME_FULL = 4;
	private static final int PLATFORM_MAC = 1;
	private static final int PLATFORM_WINDOWS = 3;
	private String fontName;

	public void parse(String path) throws IOException {
		String fileName = new File(path).getName();
		int dot = fileName.lastIndexOf('.');
		// A leading dot is not taken as an extension: ".ttf" keeps its whole name, while
		// "Song.ttf" becomes "Song".
		fontName = dot > 0 ? fileName.substring(0, dot) : fileName;
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			file.seek(4);
			int numTables = file.readUnsignedShort();
			// The table directory starts at byte 12; each 16-byte entry holds tag, checksum,
			// offset and length, so only the tag and offset are read.
			file.seek(12);
			long nameOffset = -1;
			for (int i = 0; i < numTables; i++) {
				byte[] tag = new byte[4];
				file.readFully(tag);
				file.skipBytes(4);
				// Masked so the 32-bit offset is read as unsigned.
				long offset = file.readInt() & 0xffffffffL;
				file.skipBytes(4);
				if ("name".equals(new String(tag, "US-ASCII"))) {
					nameOffset = offset;
					break;
				}
			}
			if (nameOffset < 0) {
				return;
			}
			// Skips the format field to reach the record count and the offset of the string
			// storage.
			file.seek(nameOffset + 2);
			int count = file.readUnsignedShort();
			long stringBase = nameOffset + file.readUnsignedShort();
			String family = null;
			String full = null;
			for (int i = 0; i < count; i++) {
				// Each name record is 12 bytes after the 6-byte header; seeking for each record
				// restores the position after the string reads below.
				file.seek(nameOffset + 6 + i * 12L);
				int platform = file.readUnsignedShort();
				file.skipBytes(4);
				int nameId = file.readUnsignedShort();
				int length = file.readUnsignedShort();
				int offset = file.readUnsignedShort();
				if ((nameId != NAME_FULL && nameId != NAME_FAMILY)
						|| (platform != PLATFORM_WINDOWS && platform != PLATFORM_MAC)) {
					continue;
				}
				byte[] bytes = new byte[length];
				file.seek(stringBase + offset);
				file.readFully(bytes);
				String name = new String(bytes, platform == PLATFORM_WINDOWS ? "UTF-16BE" : "ISO-8859-1").trim();
				if (name.length() == 0) {
					continue;
				}
				// A Windows name is preferred to a Macintosh one.
				if (nameId == NAME_FULL && (full == null || platform == PLATFORM_WINDOWS)) {
					full = name;
				} else if (nameId == NAME_FAMILY && (family == null || platform == PLATFORM_WINDOWS)) {
					family = name;
				}
			}
			if (full != null) {
				fontName = full;
			} else if (family != null) {
				fontName = family;
			}
		} finally {
			file.close();
		}
	}

	public String getFontName() {
		return fontName;
	}
}
