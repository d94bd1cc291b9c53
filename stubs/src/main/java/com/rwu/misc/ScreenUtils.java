// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.awt.Window;

/** Window placement helpers. */
public class ScreenUtils {

	public static void centerWindowScreen(Window window) {
		window.setLocationRelativeTo(null);
	}
}
