package xmleditor.tableedit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;

import xmleditor.misc.App;
import xmleditor.tree.FileTreeManager;

/**
 * The table patterns of the patterns folder: a file each, {@code <pattern element="book"><column
 * name="id"/>...</pattern>}, naming the columns the table edit shows for the children of such an
 * element ("#text" is the child's text).
 */
public class PatternManager {
	private static HashMap<String, List<String>> patterns = new HashMap<String, List<String>>();

	public static void readPatterns() {
		HashMap<String, List<String>> read = new HashMap<String, List<String>>();
		File[] files = App.getPatternsDir().listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		for (File file : files == null ? new File[0] : files) {
			try {
				Element pattern = FileTreeManager.createBuilder().build(file).getRootElement();
				ArrayList<String> columns = new ArrayList<String>();
				for (Element column : pattern.getChildren("column")) {
					columns.add(column.getAttributeValue("name"));
				}
				read.put(pattern.getAttributeValue("element"), columns);
			} catch (Exception e) {
				xml.LogHandler.warn("Cannot read the pattern " + file, e);
			}
		}
		patterns = read;
	}

	/** The columns of the pattern for the element name, or null without one. */
	public static List<String> getColumns(String elementName) {
		return patterns.get(elementName);
	}
}
