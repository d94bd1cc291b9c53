// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.util.Locale;

/** The user interface languages and the one in use. */
public class LangHelper {
	public enum Language {
		ENGLISH(Locale.ENGLISH);

		final Locale locale;

		Language(Locale locale) {
			this.locale = locale;
		}
	}

	public static Language language = Language.ENGLISH;

	public static LangInfo getLangInfo() {
		return new LangInfo(language.locale);
	}

	/** The language of a name as the options list it (e.g. "ENGLISH"), or null for an unknown one. */
	public static Language getLangSelection(String userLanguage) {
		for (Language lang : Language.values()) {
			if (lang.name().equalsIgnoreCase(userLanguage)) return lang;
		}
		return null;
	}
}
