package xmleditor.lang;

import com.rwu.misc.LangHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import xmleditor.misc.App;

/**
 * The texts of the user interface, read from a language file of key=value lines; arguments are
 * written {0}, {1}, ... in the texts.
 */
public class L {
	public static boolean SET_SHORTCUTS_WITH_LOCALE = false;

	private static Properties texts = new Properties();

	/** The text of the key, or the key itself when the language file has none. */
	public static String get(String key) {
		return texts.getProperty(key, key);
	}

	public static String get(String key, Object... args) {
		String text = get(key);
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	/** The text followed by dots, for menu items that open a dialog. */
	public static String dots(String key) {
		return get(key) + "...";
	}

	/** Makes the key names of shortcuts in the menus follow the language of the user interface. */
	public static void updateLocaleForShortcuts() {
		Locale.setDefault(LangHelper.getLangInfo().getLocale());
	}

	/**
	 * Reads the language file named in the first line of the first language configuration file
	 * found (see App.getLanguageConfigurationFiles): an XML properties file, or key=value lines when
	 * its name does not end in .xml. False when there is none; then the bundled file is read.
	 */
	public static boolean readXmlLanguageFiles() throws IOException {
		for (File configuration : App.getLanguageConfigurationFiles()) {
			if (!configuration.isFile()) continue;
			List<String> lines = Files.readAllLines(configuration.toPath(), StandardCharsets.UTF_8);
			if (lines.isEmpty() || lines.get(0).trim().isEmpty()) continue;
			File languageFile = new File(lines.get(0).trim());
			if (!languageFile.isAbsolute()) languageFile = new File(configuration.getParentFile(), languageFile.getPath());
			try (InputStream is = new FileInputStream(languageFile)) {
				if (!languageFile.getName().toLowerCase().endsWith(".xml")) readFromInputStream(is);
				else {
					Properties read = new Properties();
					read.loadFromXML(is);
					texts = read;
				}
			}
			return true;
		}
		return false;
	}

	/** The bundled language file of the language in use. */
	public static String getLangFile() {
		return "/xmleditor/lang/" + LangHelper.language.name().toLowerCase() + ".properties";
	}

	public static void readFromInputStream(InputStream is) throws IOException {
		Properties read = new Properties();
		read.load(new InputStreamReader(is, StandardCharsets.UTF_8));
		texts = read;
	}
}
