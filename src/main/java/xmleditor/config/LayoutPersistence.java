package xmleditor.config;

import java.io.File;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import xmleditor.gui.vizEdit.Layout;

/** Reads layouts, one XML file each: a root element that carries the layout's name, e.g. {@code <layout name="..."/>}. */
public class LayoutPersistence {

	/** The layout of the file; null when the file is no XML or its root has no name. */
	public static Layout readLayout(File file) {
		try {
			Element root = new SAXBuilder().build(file).getRootElement();
			String name = root.getAttributeValue("name");
			return name == null || name.isEmpty() ? null : new Layout(name);
		} catch (Exception e) {
			xml.LogHandler.warn("Cannot read the layout " + file, e);
			return null;
		}
	}
}
