package xmleditor.tree;

import com.rwu.misc.Pair;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;

import xmleditor.misc.Config;

/**
 * A row of the tree: one JDOM node (element, text, comment, CDATA, processing instruction or entity
 * reference). Attributes are drawn in their element's row; the renderer leaves the parts of the row
 * here, so that a click can tell which part it hit.
 */
public class FileTreeNode extends DefaultMutableTreeNode {

	/** Order of attributes in the rows and the written XML; null keeps the document order. */
	public static Comparator<Pair<String, String>> pairComparator = null;

	/** What a click hit: a name (nameValue) or a value, of an attribute or of the node (content). */
	public static class ClickInfo {
		public boolean nameValue = false;
		public Attribute attribute = null;
		public Object content = null;
	}

	/** A part of the row as last drawn: its bounds inside the row and what it shows. */
	public static class ClickArea extends ClickInfo {
		final Rectangle bounds;

		public ClickArea(Rectangle bounds, boolean name, Attribute attribute, Object content) {
			this.bounds = bounds;
			this.nameValue = name;
			this.attribute = attribute;
			this.content = content;
		}
	}

	private ArrayList<ClickArea> clickAreas = new ArrayList<ClickArea>();

	public FileTreeNode(Content node) {
		super(node);
	}

	/** Builds pairComparator from the settings ATTR_SORT_CRITERIA (NONE, NAME, VALUE) and ATTR_SORT_ASC. */
	public static void updatePairComparator() {
		String criteria = Config.getStringProperty("ATTR_SORT_CRITERIA", "NONE");
		Comparator<Pair<String, String>> comparator = null;
		if (criteria.equals("NAME")) comparator = Comparator.comparing((Pair<String, String> p) -> p.first, String.CASE_INSENSITIVE_ORDER);
		if (criteria.equals("VALUE")) comparator = Comparator.comparing((Pair<String, String> p) -> p.second, String.CASE_INSENSITIVE_ORDER);
		if (comparator != null && !Config.getBooleanProperty("ATTR_SORT_ASC", true)) comparator = comparator.reversed();
		pairComparator = comparator;
	}

	public Content getNode() {
		return (Content) getUserObject();
	}

	public boolean isElementNode() {
		return getNode() instanceof Element;
	}

	/** The node's parent in the document (element or document); null once it was removed. */
	public Object getNodeParent() {
		return getNode().getParent();
	}

	public void setClickAreas(ArrayList<ClickArea> clickAreas) {
		this.clickAreas = clickAreas;
	}

	/** The part of the row at the offset from the row's top left corner. */
	public ClickInfo getClickInfo(Point offset) {
		for (ClickArea area : clickAreas) {
			if (area.bounds.contains(offset)) return area;
		}
		return new ClickInfo();
	}

	@Override
	public String toString() {
		return xmleditor.XmlUtils.getNodeLabel(getNode());
	}
}
