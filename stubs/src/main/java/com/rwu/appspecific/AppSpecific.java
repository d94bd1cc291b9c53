// Stands in for the maker's shared library, which cannot be had.
package com.rwu.appspecific;

/** Application-specific switches of the shared library. */
public class AppSpecific {
	public static boolean debug = false;
}
