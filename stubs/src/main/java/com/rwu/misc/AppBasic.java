// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

/** Basic look switches of the library's GUI helpers. */
public class AppBasic {
	/** Set on Mac by JFrameStart.main; nothing in this stand-in reads it. */
	public static boolean useMacButtonStyle = false;
}
