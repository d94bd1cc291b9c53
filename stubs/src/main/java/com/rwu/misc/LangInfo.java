// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.util.Locale;

/** Information on a user interface language. */
public class LangInfo {
	private final Locale locale;

	public LangInfo(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
