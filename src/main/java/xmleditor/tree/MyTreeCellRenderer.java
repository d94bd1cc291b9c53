package xmleditor.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
 * syntax colours, on one line or wrapped to the tree's visible width. The parts drawn are left in
 * the tree node for clicks (FileTreeNode.getClickInfo).
 */
public class MyTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final int GAP = 2;
	/** The least width a wrapped row keeps for its text. */
	private static final int MIN_WRAP = 80;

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

	/** A part of a segment placed on a line of the row. */
	private static class Piece {
		final Segment segment;
		final String text;
		final int x;
		final int line;
		final int width;

		Piece(Segment segment, String text, int x, int line, FontMetrics metrics) {
			this.segment = segment;
			this.text = text;
			this.x = x;
			this.line = line;
			this.width = metrics.stringWidth(text);
		}
	}

	private final ObjectMaster om;
	private int wrapWidth = 0;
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

	private static ArrayList<Segment> getSegments(Content content) {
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

	/** Width the row may take, given by the tree's UI while it measures the row for wrapped lines; 0 = no limit. */
	void setWrapWidth(int wrapWidth) {
		this.wrapWidth = wrapWidth;
	}

	private Font getSegmentFont(Segment segment) {
		return getFont().deriveFont(Config.fontStyles[segment.kind]);
	}

	private int getTextX() {
		return getIcon() == null ? GAP : getIcon().getIconWidth() + getIconTextGap() + GAP;
	}

	/**
	 * Places the segments on lines no wider than the limit: an attribute (name, "=" and value) goes
	 * on a new line where that line holds it whole; a segment goes whole where it fits, else it is
	 * broken after its last space that fits, or anywhere when it starts a line.
	 */
	private ArrayList<Piece> layout(int limit) {
		ArrayList<Piece> pieces = new ArrayList<Piece>();
		int x = 0;
		int line = 0;
		for (int i = 0; i < segments.size(); i++) {
			Segment segment = segments.get(i);
			FontMetrics metrics = getFontMetrics(getSegmentFont(segment));
			if (x > 0 && segment.text.startsWith(" ")) {
				int width = metrics.stringWidth(segment.text);
				for (int j = i + 1; j < segments.size() && !segments.get(j).text.startsWith(" "); j++) {
					width += getFontMetrics(getSegmentFont(segments.get(j))).stringWidth(segments.get(j).text);
				}
				if (x + width > limit && width <= limit) {
					line++;
					x = 0;
				}
			}
			String rest = segment.text;
			while (!rest.isEmpty()) {
				int end = fit(metrics, rest, limit - x, x == 0);
				if (end == 0) {
					line++;
					x = 0;
					continue;
				}
				Piece piece = new Piece(segment, rest.substring(0, end), x, line, metrics);
				pieces.add(piece);
				x += piece.width;
				rest = rest.substring(end);
			}
		}
		return pieces;
	}

	/** How many characters of the text go on the line; 0 = none, start a new line. */
	private static int fit(FontMetrics metrics, String text, int width, boolean lineStart) {
		if (metrics.stringWidth(text) <= width) return text.length();
		// Each character takes at least a pixel, so no more than width characters fit.
		int low = 0;
		int high = Math.min(text.length(), Math.max(width, 0));
		while (low < high) {
			int middle = (low + high + 1) / 2;
			if (metrics.stringWidth(text.substring(0, middle)) <= width) low = middle;
			else high = middle - 1;
		}
		int space = text.lastIndexOf(' ', low - 1);
		if (space >= 0 && (space > 0 || !lineStart)) return space + 1;
		return lineStart ? Math.max(low, 1) : 0;
	}

	private int getLimit(int width) {
		if (!om.getFileTreeManager().getWrapLinesGui() || width <= 0) return Integer.MAX_VALUE;
		return Math.max(MIN_WRAP, width - getTextX() - GAP);
	}

	private int getLineHeight() {
		return getFontMetrics(getFont()).getHeight();
	}

	private static int getLineCount(ArrayList<Piece> pieces) {
		return pieces.isEmpty() ? 1 : pieces.get(pieces.size() - 1).line + 1;
	}

	/** Height of the text (at least the icon's) below the top indent ("treeIndentTop"). */
	private int getContentHeight(ArrayList<Piece> pieces) {
		int height = getLineCount(pieces) * getLineHeight();
		if (getIcon() != null) height = Math.max(height, getIcon().getIconHeight());
		return height + 2;
	}

	@Override
	public Dimension getPreferredSize() {
		ArrayList<Piece> pieces = layout(getLimit(wrapWidth));
		int width = 0;
		for (Piece piece : pieces) {
			width = Math.max(width, piece.x + piece.width);
		}
		int height = Config.getIntProperty("treeIndentTop", 0) + getContentHeight(pieces);
		return new Dimension(getTextX() + width + GAP, Math.max(height, Config.getIntProperty("treeRowHeight", 0)));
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
			// With shading the colour fades in from a lighter tone at the top of the row.
			Color light = new Color((background.getRed() + 2 * 255) / 3, (background.getGreen() + 2 * 255) / 3, (background.getBlue() + 2 * 255) / 3);
			((Graphics2D) g).setPaint(Config.useCellRenderShading ? new GradientPaint(0, 0, light, 0, getHeight(), background) : background);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		ArrayList<Piece> pieces = layout(getLimit(getWidth()));
		int lineHeight = getLineHeight();
		int indentTop = Config.getIntProperty("treeIndentTop", 0);
		// The lines stand in the middle of what the top indent leaves (more than they need with "treeRowHeight").
		int top = indentTop + Math.max(0, (getHeight() - indentTop - getContentHeight(pieces)) / 2) + 1;
		int textTop = top + Math.max(0, (getContentHeight(pieces) - 2 - getLineCount(pieces) * lineHeight) / 2);
		if (getIcon() != null) getIcon().paintIcon(this, g, 0, Math.max(top, textTop + (lineHeight - getIcon().getIconHeight()) / 2));
		ArrayList<FileTreeNode.ClickArea> areas = new ArrayList<FileTreeNode.ClickArea>();
		int textX = getTextX();
		for (Piece piece : pieces) {
			Font font = getSegmentFont(piece.segment);
			FontMetrics metrics = getFontMetrics(font);
			int y = textTop + piece.line * lineHeight;
			g.setFont(font);
			g.setColor(selectedRow ? getTextSelectionColor()
					: fileTreeManager.getHighlight() ? Config.colorsSyntax[piece.segment.kind] : getTextNonSelectionColor());
			g.drawString(piece.text, textX + piece.x, y + (lineHeight - metrics.getHeight()) / 2 + metrics.getAscent());
			Segment segment = piece.segment;
			areas.add(new FileTreeNode.ClickArea(new Rectangle(textX + piece.x, y, piece.width, lineHeight), segment.name, segment.attribute, segment.content));
		}
		if (node != null) node.setClickAreas(areas);
	}
}
