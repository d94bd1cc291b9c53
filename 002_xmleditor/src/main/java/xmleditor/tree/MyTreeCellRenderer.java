package xmleditor.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdom2.Attribute;
import org.jdom2.CDATA;
import org.jdom2.Comment;
import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.EntityRef;
import org.jdom2.ProcessingInstruction;

import xmleditor.ObjectMaster;
import xmleditor.XmlSyntax;
import xmleditor.XmlUtils;
import xmleditor.misc.App;
import xmleditor.misc.Config;

/**
 * Draws a row of the tree as the XML it stands for: an element's name with its attributes, or the
 * text of a text, comment, CDATA section, processing instruction or entity reference, in the
 * syntax colours. The parts drawn are left in the tree node for clicks (FileTreeNode.getClickInfo).
 */
public class MyTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final int GAP = 2;

	/** A piece of the row: its text and colour, and what a click on it edits. */
	private static class Segment {
		final String text;
		final int kind;
		final boolean name;
		final Attribute attribute;
		final Object content;

		Segment(String text, int kind, boolean name, Attribute attribute, Object content) {
			this.text = text;
			this.kind = kind;
			this.name = name;
			this.attribute = attribute;
			this.content = content;
		}
	}

	private final ObjectMaster om;
	private FileTreeNode node = null;
	private boolean selectedRow = false;
	private ArrayList<Segment> segments = new ArrayList<Segment>();

	public MyTreeCellRenderer(ObjectMaster om, Object unused, boolean unusedFlag) {
		this.om = om;
	}

	@Override
	public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		setFont(tree.getFont());
		node = value instanceof FileTreeNode ? (FileTreeNode) value : null;
		selectedRow = selected;
		segments = node == null ? new ArrayList<Segment>() : getSegments(node.getNode());
		setIcon(getNodeIcon(expanded, leaf));
		return this;
	}

	/** The icon of the node type (settings ICON0 to ICON7) when icons are shown. */
	private Icon getNodeIcon(boolean expanded, boolean leaf) {
		if (node == null || !om.getFileTreeManager().getShowIcons() || App.icons.isEmpty()) return null;
		Content content = node.getNode();
		int slot = 0;
		if (content instanceof Element) slot = leaf ? 2 : expanded ? 1 : 0;
		else if (content instanceof Comment) slot = 3;
		else if (content instanceof CDATA) slot = 5;
		else if (content instanceof ProcessingInstruction) slot = 6;
		else if (content instanceof EntityRef) slot = 7;
		else slot = 4;
		return App.icons.get(Math.min(slot, App.icons.size() - 1));
	}

	static ArrayList<Segment> getSegments(Content content) {
		ArrayList<Segment> list = new ArrayList<Segment>();
		if (content instanceof Element) {
			list.add(new Segment(((Element) content).getQualifiedName(), XmlSyntax.ELEMENT, true, null, content));
			for (Attribute attribute : XmlUtils.getAttributesSorted((Element) content)) {
				list.add(new Segment(" " + attribute.getQualifiedName(), XmlSyntax.ATTRIBUTE_NAME, true, attribute, null));
				list.add(new Segment("=", XmlSyntax.MARKUP, true, attribute, null));
				list.add(new Segment("\"" + oneLine(attribute.getValue()) + "\"", XmlSyntax.ATTRIBUTE_VALUE, false, attribute, null));
			}
		}
		else if (content instanceof CDATA) {
			list.add(new Segment("<![CDATA[", XmlSyntax.MARKUP, false, null, content));
			list.add(new Segment(oneLine(XmlUtils.getText(content)), XmlSyntax.CDATA, false, null, content));
			list.add(new Segment("]]>", XmlSyntax.MARKUP, false, null, content));
		}
		else if (content instanceof Comment) {
			list.add(new Segment("<!--", XmlSyntax.MARKUP, false, null, content));
			list.add(new Segment(oneLine(XmlUtils.getText(content)), XmlSyntax.COMMENT, false, null, content));
			list.add(new Segment("-->", XmlSyntax.MARKUP, false, null, content));
		}
		else if (content instanceof ProcessingInstruction) {
			list.add(new Segment("<?" + ((ProcessingInstruction) content).getTarget(), XmlSyntax.PI, true, null, content));
			list.add(new Segment(" " + oneLine(XmlUtils.getText(content)), XmlSyntax.PI, false, null, content));
			list.add(new Segment("?>", XmlSyntax.PI, false, null, content));
		}
		else if (content instanceof EntityRef) {
			list.add(new Segment("&" + ((EntityRef) content).getName() + ";", XmlSyntax.MARKUP, true, null, content));
		}
		else {
			list.add(new Segment(oneLine(XmlUtils.getText(content)), XmlSyntax.TEXT, false, null, content));
		}
		return list;
	}

	private static String oneLine(String text) {
		return text.replace("\r\n", "\n").replace("\n", XmlUtils.PILCROW);
	}

	private Font getSegmentFont(Segment segment) {
		return getFont().deriveFont(Config.fontStyles[segment.kind]);
	}

	private int getTextX() {
		return getIcon() == null ? GAP : getIcon().getIconWidth() + getIconTextGap() + GAP;
	}

	@Override
	public Dimension getPreferredSize() {
		int width = getTextX();
		int height = 0;
		for (Segment segment : segments) {
			FontMetrics metrics = getFontMetrics(getSegmentFont(segment));
			width += metrics.stringWidth(segment.text);
			height = Math.max(height, metrics.getHeight());
		}
		if (getIcon() != null) height = Math.max(height, getIcon().getIconHeight());
		return new Dimension(width + GAP, height + 2);
	}

	@Override
	public void paintComponent(Graphics g) {
		FileTreeManager fileTreeManager = om.getFileTreeManager();
		Color background = null;
		if (node != null && fileTreeManager.getShowModifications()) {
			if (fileTreeManager.isNodeAdded(node.getNode())) background = Config.colorsChanges[0];
			else if (fileTreeManager.isNodeChanged(node.getNode())) background = Config.colorsChanges[1];
		}
		if (selectedRow) background = getBackgroundSelectionColor();
		if (background != null) {
			g.setColor(background);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (getIcon() != null) getIcon().paintIcon(this, g, 0, (getHeight() - getIcon().getIconHeight()) / 2);
		ArrayList<FileTreeNode.ClickArea> areas = new ArrayList<FileTreeNode.ClickArea>();
		int x = getTextX();
		for (Segment segment : segments) {
			Font font = getSegmentFont(segment);
			FontMetrics metrics = g.getFontMetrics(font);
			int width = metrics.stringWidth(segment.text);
			g.setFont(font);
			g.setColor(selectedRow ? getTextSelectionColor() : fileTreeManager.getHighlight() ? Config.colorsSyntax[segment.kind] : getTextNonSelectionColor());
			g.drawString(segment.text, x, (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
			areas.add(new FileTreeNode.ClickArea(new Rectangle(x, 0, width, getHeight()), segment.name, segment.attribute, segment.content));
			x += width;
		}
		if (node != null) node.setClickAreas(areas);
	}
}
