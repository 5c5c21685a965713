package com.elnovex.enote.draft.widget.symbolkey;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of symbol keys read from an XML resource: a root element whose "code" names the table
 * and one "Key" element a key, with its "text" and, for a function key, its "code". The keys are
 * laid out in the given number of rows.
 */
public class KeyTable {

	public static class KeyItem {
		private final String mShiftText;
		private final int mShiftCode;

		public KeyItem(String text, int code) {
			mShiftText = text;
			mShiftCode = code;
		}

		public String getmShiftText() {
			return mShiftText;
		}

		public int getShiftCode() {
			return mShiftCode;
		}
	}

	public static class RowItem {
		private final List<KeyItem> mKeys = new ArrayList<KeyItem>();

		public KeyItem getKeyItem(int index) {
			return mKeys.get(index);
		}

		public int getKeyCount() {
			return mKeys.size();
		}
	}

	private final int mRowCount;
	private final List<RowItem> mRows = new ArrayList<RowItem>();
	private int mTableCode;

	public KeyTable(int rowCount) {
		mRowCount = rowCount;
	}

	public void inflateFromXML(Resources res, int xmlId) {
		List<KeyItem> keys = new ArrayList<KeyItem>();
		XmlResourceParser parser = res.getXml(xmlId);
		try {
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getDepth() == 1) {
					mTableCode = parser.getAttributeIntValue(null, "code", 0);
				} else if ("Key".equals(parser.getName())) {
					keys.add(new KeyItem(parser.getAttributeValue(null, "text"),
							parser.getAttributeIntValue(null, "code", 0)));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("bad key table " + xmlId, e);
		} finally {
			parser.close();
		}
		mRows.clear();
		int perRow = (keys.size() + mRowCount - 1) / mRowCount;
		for (int i = 0; i < keys.size(); i++) {
			if (i % perRow == 0) {
				mRows.add(new RowItem());
			}
			mRows.get(mRows.size() - 1).mKeys.add(keys.get(i));
		}
	}

	public int getTableCode() {
		return mTableCode;
	}

	public int getRowCount() {
		return mRows.size();
	}

	public RowItem getRowItem(int row) {
		return mRows.get(row);
	}
}
