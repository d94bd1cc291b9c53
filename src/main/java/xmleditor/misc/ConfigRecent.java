package xmleditor.misc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The recently opened files, newest first, in recent.txt: a line each, its strings separated by
 * tabs; the XML file's string is "xml?" and its path.
 */
public class ConfigRecent {
	private static final int MAX_ENTRIES = 20;
	private static final String XML_PREFIX = "xml?";

	public static ArrayList<ArrayList<String>> openedRecent = new ArrayList<ArrayList<String>>();

	public static void readOpenedRecent() {
		openedRecent = new ArrayList<ArrayList<String>>();
		try {
			for (String line : Files.readAllLines(App.getRecentFile().toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith(XML_PREFIX)) openedRecent.add(new ArrayList<String>(Arrays.asList(line.split("\t"))));
			}
		} catch (IOException e) {
			// no list yet
		}
	}

	public static String getXmlFileRecent(ArrayList<String> entry) {
		for (String string : entry) {
			if (string.startsWith(XML_PREFIX)) return string;
		}
		return XML_PREFIX;
	}

	/** Puts the file at the top of the list, once, and keeps the newest MAX_ENTRIES. */
	public static void addRecent(File file) {
		readOpenedRecent();
		String xmlRecent = XML_PREFIX + file.getAbsolutePath();
		openedRecent.removeIf(entry -> getXmlFileRecent(entry).equals(xmlRecent));
		openedRecent.add(0, new ArrayList<String>(Arrays.asList(xmlRecent)));
		while (openedRecent.size() > MAX_ENTRIES) openedRecent.remove(openedRecent.size() - 1);
		ArrayList<String> lines = new ArrayList<String>();
		for (ArrayList<String> entry : openedRecent) {
			lines.add(String.join("\t", entry));
		}
		try {
			Files.write(App.getRecentFile().toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			xml.LogHandler.warn("Cannot write the recent files", e);
		}
	}
}
