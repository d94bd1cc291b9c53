// Stands in for the maker's shared library, which cannot be had.
package com.rwu.consumer;

import com.rwu.appspecific.AppSpecific;

/** Holds the application-specific settings for the library. */
public class Global {
	public static AppSpecific appSpecific = null;
}
