package xmleditor.config;

import java.io.File;

import xmleditor.gui.vizEdit.Layout;

/** Reads layouts, one XML file each. */
public class LayoutPersistence {

	public static Layout readLayout(File file) {
		throw new UnsupportedOperationException("issue 9");
	}
}
