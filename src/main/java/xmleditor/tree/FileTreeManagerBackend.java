/*
 * Holds the tree's display and editing settings as plain fields with getters and setters, none of
 * which checks or acts on its value; the fields are protected, so subclasses can read them
 * directly.
 */
package xmleditor.tree;

/** How the tree of a document is drawn and how editing in it starts. */
public class FileTreeManagerBackend {
	/**
	 * The three values setTreeEditMode accepts.
	 */
	public enum TREE_EDIT_MODE {
		normal, singleclick, doubleclick
	}

	/**
	 * Defaults: highlight, wrapLinesGui, showLines and showPlusMinus start on, and showIcons
	 * starts off.
	 */
	protected boolean highlight = true;
	protected boolean showIcons = false;
	protected boolean wrapLinesGui = true;
	protected boolean showLines = true;
	protected boolean showPlusMinus = true;
	/**
	 * Stays doubleclick until setTreeEditMode picks another mode.
	 */
	protected TREE_EDIT_MODE treeEditMode = TREE_EDIT_MODE.doubleclick;

	public void setHighlight(boolean on) {
		highlight = on;
	}

	public boolean getHighlight() {
		return highlight;
	}

	public void setShowIcons(boolean on) {
		showIcons = on;
	}

	public boolean getShowIcons() {
		return showIcons;
	}

	public void setWrapLinesGui(boolean on) {
		wrapLinesGui = on;
	}

	public boolean getWrapLinesGui() {
		return wrapLinesGui;
	}

	public void setShowLines(boolean on) {
		showLines = on;
	}

	public boolean getShowLines() {
		return showLines;
	}

	public void setShowPlusMinus(boolean on) {
		showPlusMinus = on;
	}

	public boolean getShowPlusMinus() {
		return showPlusMinus;
	}

	public void setTreeEditMode(TREE_EDIT_MODE mode) {
		treeEditMode = mode;
	}

	public TREE_EDIT_MODE getTreeEditMode() {
		return treeEditMode;
	}
}
