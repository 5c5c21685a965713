package com.elnovex.enote.shared.utils.other;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Chinese names in pinyin, for sorting them by sound.
 */
public class PinyinUtil {

	/** Whether the text starts with a Chinese character. */
	public static boolean isHanzi(String text) {
		return text != null && text.length() > 0
				&& Character.UnicodeScript.of(text.charAt(0)) == Character.UnicodeScript.HAN;
	}

	/** The text with each Chinese character replaced by its first reading, e.g. "工作" -> "gong1zuo4". */
	public static String getPinYin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
