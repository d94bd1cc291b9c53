package xmleditor.gui.vizEdit;

/** A layout of the visual edit, read from a file of the layouts folder; layouts sort by name. */
public class Layout implements Comparable<Layout> {
	public String name;

	public Layout(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(Layout other) {
		return name.compareToIgnoreCase(other.name);
	}
}
