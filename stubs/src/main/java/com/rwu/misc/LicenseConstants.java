// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

/** Names the licence check looks for. */
public class LicenseConstants {
	public static String licenseCodeFileEditor = "license.dat";
	public static String LICENSE_CHECK_STRING_EDITOR = "EDITOR";
}
