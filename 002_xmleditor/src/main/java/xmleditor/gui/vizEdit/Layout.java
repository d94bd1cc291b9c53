package xmleditor.gui.vizEdit;

import java.io.File;

/** A layout of the visual edit, read from a file of the layouts folder; layouts sort by name. */
public class Layout implements Comparable<Layout> {
	public String name;
	public File file;

	public Layout(String name, File file) {
		this.name = name;
		this.file = file;
	}

	@Override
	public int compareTo(Layout other) {
		return name.compareToIgnoreCase(other.name);
	}
}
