package xmleditor.misc;

import com.rwu.misc.LangHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import xmleditor.XmlSyntax;
import xmleditor.gui.JDialogOptions;
import xmleditor.lang.L;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeNode;

/**
 * The settings of the editor: a Properties file in the per-user directory, plus the values derived
 * from it.
 */
public class Config {
	public static File applicationDir = null;

	public static String price = "";
	public static String licenseName1 = null;
	public static String licenseName2 = null;
	public static String licenseName3 = null;
	public static String licenseDate = null;
	public static String licenseCount = null;
	public static String licensePath = "";
	public static boolean canDeleteLicense = false;

	public static String URL_ORDER = "";
	public static String URL_CONTACT = "";

	public static URL iconUrlMain = null;
	public static URL iconUrlTextedit = null;
	public static String titleString = "";

	/** Known encodings: first is the description, second the name. */
	public static ArrayList<TwoStrings> encodings = new ArrayList<TwoStrings>();
	public static Properties properties = new Properties();

	/** Factor of the GUI font size to the default size 11; -1 = compute again. */
	public static double currentFontFactor = -1;

	/** Background of nodes added (0) and changed (1) while changes are tracked. */
	public static Color[] colorsChanges = { new Color(200, 255, 200), new Color(255, 240, 170) };
	/**
	 * Syntax colours: 0 element name, 1 attribute name, 2 attribute value, 3 text, 4 comment, 5 CDATA,
	 * 6 processing instruction, 7 markup.
	 */
	public static Color[] colorsSyntax = { new Color(0, 0, 160), new Color(127, 0, 85), new Color(42, 0, 255), Color.BLACK,
			new Color(63, 127, 95), new Color(120, 60, 0), new Color(128, 128, 128), new Color(0, 128, 128) };
	/** Font style (java.awt.Font PLAIN, BOLD, ITALIC) of each syntax colour. */
	public static int[] fontStyles = new int[colorsSyntax.length];
	public static Color texteditBackground = Color.WHITE;
	public static Color selectionColor = new Color(184, 207, 229);
	public static boolean useCellRenderShading = true;
	/** Line separator of written XML, from the newline mode: 0 CR LF, 1 LF, 2 CR. */
	public static String newline = "\n";

	private static final Color[] DEFAULT_CHANGES = colorsChanges.clone();
	private static final Color[] DEFAULT_SYNTAX = colorsSyntax.clone();
	private static boolean settingsRead = false;
	private static ArrayList<HelpItem> helpItems = new ArrayList<HelpItem>();

	public static void readConfigFile() throws IOException {
		File file = App.getConfigFile();
		// Until App.initDirs moves it, the settings of an earlier start may lie in the application directory.
		if (!file.isFile()) file = App.getConfigFileOld();
		settingsRead = file.isFile();
		if (!settingsRead) return;
		try (InputStream is = new FileInputStream(file)) {
			properties.load(is);
		}
		LangHelper.Language language = LangHelper.getLangSelection(properties.getProperty("userLanguage"));
		if (language != null) LangHelper.language = language;
	}

	public static void writeConfig() {
		try (OutputStream os = new FileOutputStream(App.getConfigFile())) {
			properties.store(os, "settings");
		} catch (IOException e) {
			xml.LogHandler.error("Cannot write settings", e);
		}
	}

	/** False on a first start, when there was no settings file. */
	public static boolean hasSettings() {
		return settingsRead;
	}

	public static void initLangSpecificValues() {
		price = L.get("PRICE");
		URL_ORDER = L.get("URL_ORDER");
		URL_CONTACT = L.get("URL_CONTACT");
	}

	/** Creates the empty lists of recent and favourite files. */
	public static void initDefaultFiles() throws IOException {
		for (File file : new File[] { App.getRecentFile(), App.getFavoritesFile() }) {
			if (!file.exists()) file.createNewFile();
		}
	}

	/** Puts the default of every setting that the first start needs and that is not set yet. */
	public static void initDefaults() {
		for (int i = 0; i < JDialogOptions.NUM_COMBO_BOXES; i++) {
			setDefault("ICON" + i, JDialogOptions.ICON_DIR + JDialogOptions.ICON_PATHS[i]);
		}
		if (properties.getProperty("layoutParts0") == null) resetParts();
		setDefault("DUPLICATION_MODE", "" + FileTreeManager.INSERT_MODE_AT_END);
		updateNewline();
		updateColorAndBoldVars();
		FileTreeNode.updatePairComparator();
		useCellRenderShading = getBooleanProperty("useCellRenderShading", true);
	}

	private static void setDefault(String key, String value) {
		if (properties.getProperty(key) == null) properties.setProperty(key, value);
	}

	public static void initEncodings() {
		String[][] known = { { "UTF-8", "Unicode" }, { "UTF-16", "Unicode" }, { "UTF-16BE", "Unicode big endian" },
				{ "UTF-16LE", "Unicode little endian" }, { "ISO-8859-1", "Western European" }, { "ISO-8859-15", "Western European, euro" },
				{ "ISO-8859-2", "Central European" }, { "ISO-8859-5", "Cyrillic" }, { "ISO-8859-7", "Greek" }, { "windows-1250", "Central European" },
				{ "windows-1251", "Cyrillic" }, { "windows-1252", "Western European" }, { "KOI8-R", "Cyrillic" }, { "US-ASCII", "ASCII" },
				{ "Shift_JIS", "Japanese" }, { "EUC-JP", "Japanese" }, { "GB2312", "Chinese simplified" }, { "Big5", "Chinese traditional" },
				{ "EUC-KR", "Korean" } };
		encodings.clear();
		for (String[] encoding : known) {
			if (Charset.isSupported(encoding[0])) encodings.add(new TwoStrings(encoding[1], encoding[0]));
		}
	}

	public static String getAppDefaultEncoding() {
		return getStringProperty("defaultEncoding", "UTF-8");
	}

	/** The entry of the encoding list, or a new entry for an encoding the list lacks. */
	public static TwoStrings getEncoding(String name) {
		for (TwoStrings encoding : encodings) {
			if (encoding.second.equalsIgnoreCase(name)) return encoding;
		}
		return new TwoStrings(name, name);
	}

	/** Part keys of the four places of a tab: 0 bottom, 1 bottom right, 2 right, 3 right bottom. */
	public static void resetParts() {
		properties.setProperty("layoutParts0", "tableedit,search,copy");
		properties.setProperty("layoutParts1", "attributes,edit");
		properties.setProperty("layoutParts2", "");
		properties.setProperty("layoutParts3", "");
	}

	public static boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static String getStringProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public static int getIntProperty(String key, int defaultValue) {
		try {
			return Integer.parseInt(properties.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A comma-separated list; the default, or an empty list, when the setting is missing. */
	public static ArrayList<String> getListProperty(String key, ArrayList<String> defaultValue) {
		String value = properties.getProperty(key);
		if (value == null) return defaultValue != null ? defaultValue : new ArrayList<String>();
		ArrayList<String> list = new ArrayList<String>();
		for (String part : value.split(",")) {
			if (!part.isEmpty()) list.add(part);
		}
		return list;
	}

	public static void setListProperty(String key, ArrayList<String> values) {
		properties.setProperty(key, String.join(",", values));
	}

	/** A file or directory setting, e.g. the directory of the last file dialog; null when unset. */
	public static File getFileProperty(String key) {
		String value = properties.getProperty(key);
		return value == null || value.isEmpty() ? null : new File(value);
	}

	/** Stores the bounds under the key; a null key stores nothing. */
	public static void storeWindowBounds(Rectangle bounds, String windowKey) {
		if (windowKey == null) return;
		properties.setProperty(windowKey + "_BOUNDS", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
	}

	/** Gives the window its stored bounds, else the default size, centred. */
	public static void restoreWindowBounds(Window window, String windowKey, int defaultWidth, int defaultHeight) {
		String value = windowKey == null ? null : properties.getProperty(windowKey + "_BOUNDS");
		if (value != null) {
			try {
				int[] b = Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
				window.setBounds(b[0], b[1], b[2], b[3]);
				return;
			} catch (RuntimeException e) {
				// unreadable: the default follows
			}
		}
		window.setSize(defaultWidth, defaultHeight);
		window.setLocationRelativeTo(null);
	}

	/** The GUI font size of the settings; -1 when none is set. */
	public static int getGuiFontSize() {
		return getIntProperty("winDefaultGuiFont", -1);
	}

	public static double getFontFactor() {
		if (currentFontFactor < 0) {
			int size = getGuiFontSize();
			currentFontFactor = size <= 4 ? 1.0 : size / 11.0;
		}
		return currentFontFactor;
	}

	public static String getFontFaceConfig(JDialogOptions.FONT_SETTING setting) {
		return getStringProperty(JDialogOptions.getConfigStringFontFace(setting),
				setting == JDialogOptions.FONT_SETTING.TEXTEDIT ? "Monospaced" : "Dialog");
	}

	public static int getFontSizeConfig(JDialogOptions.FONT_SETTING setting) {
		return getIntProperty(JDialogOptions.getConfigStringFontSize(setting), 12);
	}

	/** The plain font of the face and size set for the setting. */
	public static Font getFont(JDialogOptions.FONT_SETTING setting) {
		return new Font(getFontFaceConfig(setting), Font.PLAIN, getFontSizeConfig(setting));
	}

	public static void initHelpItems() {
		helpItems.clear();
		helpItems.add(new HelpItem("short_add_node_attr"));
		helpItems.add(new HelpItem("short_edit_text_multiline"));
	}

	public static ArrayList<HelpItem> getHelpItems() {
		return helpItems;
	}

	public static HelpItem getHelpItem(String id) {
		for (HelpItem item : helpItems) {
			if (item.getId().equals(id)) return item;
		}
		return null;
	}

	public static boolean isHelpItemExcluded(String id) {
		return getListProperty("tipsExcluded", null).contains(id);
	}

	public static void updateNewline() {
		String[] newlines = { "\r\n", "\n", "\r" };
		int mode = getIntProperty(JDialogOptions.OUTPUT_NEWLINE_MODE, 1);
		newline = newlines[mode >= 0 && mode < newlines.length ? mode : 1];
	}

	public static String toHex(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	private static Color getColorProperty(String key, Color defaultValue) {
		try {
			return Color.decode(properties.getProperty(key, ""));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Reads the colours and font styles of the settings into the fields of this class. */
	public static void updateColorAndBoldVars() {
		for (int i = 0; i < colorsChanges.length; i++) {
			colorsChanges[i] = getColorProperty(ConfigConstants.getKeyForColorIndexChanges(i), DEFAULT_CHANGES[i]);
		}
		for (int i = 0; i < colorsSyntax.length; i++) {
			colorsSyntax[i] = getColorProperty(ConfigConstants.getKeyForColorIndexSyntax(i), DEFAULT_SYNTAX[i]);
			fontStyles[i] = getIntProperty(ConfigConstants.getKeyForFontStyleIndex(i), i == XmlSyntax.ELEMENT ? Font.BOLD : Font.PLAIN);
		}
		texteditBackground = getColorProperty(ConfigConstants.getKeyForSpecials(0), Color.WHITE);
		selectionColor = getColorProperty(ConfigConstants.getKeyForSpecials(1), new Color(184, 207, 229));
	}
}
