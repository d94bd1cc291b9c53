// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

/** String helpers. */
public class StringUtils {

	public static String replaceAllNoRegex(String text, String find, String replacement) {
		return text.replace(find, replacement);
	}

	/** Shortens the text to maxLength characters by cutting out its middle, e.g. "C:/a/.../file.xml". */
	public static String limitText(String text, int maxLength) {
		if (text.length() <= maxLength) return text;
		if (maxLength < 5) return text.substring(0, maxLength);
		int tail = (maxLength - 3) / 2;
		int head = maxLength - 3 - tail;
		return text.substring(0, head) + "..." + text.substring(text.length() - tail);
	}
}
