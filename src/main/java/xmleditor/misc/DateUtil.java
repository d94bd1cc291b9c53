/*
 * Builds a medium-length date-time format for the current language's locale, or for English when
 * no language info exists, and caches it so later calls return that same instance.
 */
package xmleditor.misc;

import com.rwu.misc.LangHelper;
import com.rwu.misc.LangInfo;

import java.text.DateFormat;
import java.util.Locale;

public class DateUtil {
	private static DateFormat localeDatetime;
	
	public static DateFormat getDateTimeFormat() {
		if (localeDatetime == null) {
			Locale locale = null;
			LangInfo langInfo = LangHelper.getLangInfo();
			if (langInfo != null) {
				locale = langInfo.getLocale();
			} else {
				locale = Locale.ENGLISH;
			}
			localeDatetime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		}
		
		return localeDatetime;
	}
}
