package xmleditor.misc;

/** Names of the settings that come in numbered rows. */
public class ConfigConstants {

	public static String getKeyForColorIndexChanges(int i) {
		return "COLOR_CHANGES_" + i;
	}

	public static String getKeyForColorIndexSyntax(int i) {
		return "COLOR_SYNTAX_" + i;
	}

	public static String getKeyForFontStyleIndex(int i) {
		return "FONT_STYLE_" + i;
	}

	/** 0 = text background, 1 = selection colour. */
	public static String getKeyForSpecials(int i) {
		return "COLOR_SPECIAL_" + i;
	}
}
