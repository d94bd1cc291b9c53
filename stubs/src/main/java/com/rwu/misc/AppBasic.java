// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

/** Basic look switches of the library's GUI helpers. */
public class AppBasic {
	/** Set on Mac: buttons get the Mac style there (see MacToolbarUtil). */
	public static boolean useMacButtonStyle = false;
}
