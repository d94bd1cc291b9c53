package xmleditor.gui.vizEdit;

/** A layout of the visual edit, read from a file of the layouts folder. */
public class Layout implements Comparable<Layout> {
	public String name;

	@Override
	public int compareTo(Layout other) {
		throw new UnsupportedOperationException("issue 9");
	}
}
