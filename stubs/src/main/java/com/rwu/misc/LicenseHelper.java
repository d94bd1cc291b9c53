// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * Licence helpers. The maker's licence check is not here: this stand-in finds no licence, ever, so
 * the program always runs as a trial.
 */
public class LicenseHelper {

	/** The install date: the last-modified time of the install record, or null without one. */
	public static GregorianCalendar readFileDate(File licenseDatFile) {
		if (!licenseDatFile.isFile()) return null;
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(licenseDatFile.lastModified());
		return date;
	}

	/** Always refuses: returns null, as for a missing or invalid licence. */
	public static LicenseInfo checkLicense(File applicationDir, String licenseCodeFile, Object arg3, String checkString, Object arg5,
			String unlimitedText) {
		return null;
	}
}
