package xmleditor;

import com.rwu.misc.Pair;
import com.rwu.misc.PathSteps;
import com.rwu.xml.misc.XmlUtilsCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom2.Attribute;
import org.jdom2.CDATA;
import org.jdom2.Comment;
import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.EntityRef;
import org.jdom2.Namespace;
import org.jdom2.Parent;
import org.jdom2.ProcessingInstruction;
import org.jdom2.Text;

import xmleditor.tree.FileTreeNode;

/** Helpers on the JDOM nodes of a document and the tree nodes that show them. */
public class XmlUtils {
	public static final String PILCROW = "\u00b6";

	public static XmlUtilsCommon.NODE_TYPE getNodeType(Content node) {
		if (node instanceof Element) return XmlUtilsCommon.NODE_TYPE.ELEMENT;
		if (node instanceof CDATA) return XmlUtilsCommon.NODE_TYPE.CDATA;
		if (node instanceof Text) return XmlUtilsCommon.NODE_TYPE.TEXT;
		if (node instanceof Comment) return XmlUtilsCommon.NODE_TYPE.COMMENT;
		if (node instanceof ProcessingInstruction) return XmlUtilsCommon.NODE_TYPE.PI;
		if (node instanceof EntityRef) return XmlUtilsCommon.NODE_TYPE.ENTITY_REF;
		return null;
	}

	/** Whether nodes of the type have a name: elements, attributes, processing instructions, entity references. */
	public static boolean hasName(XmlUtilsCommon.NODE_TYPE nodeType) {
		return nodeType == XmlUtilsCommon.NODE_TYPE.ELEMENT || nodeType == XmlUtilsCommon.NODE_TYPE.ATTRIBUTE
				|| nodeType == XmlUtilsCommon.NODE_TYPE.PI || nodeType == XmlUtilsCommon.NODE_TYPE.ENTITY_REF;
	}

	public static boolean isElement(FileTreeNode node) {
		return node.isElementNode();
	}

	public static boolean isCDATA(Content node) {
		return node instanceof CDATA;
	}

	/** The name of a node with its namespace prefix, e.g. "xsl:template"; null for nodes without a name. */
	public static String getNameWithNamespace(Content node) {
		if (node instanceof Element) return ((Element) node).getQualifiedName();
		if (node instanceof ProcessingInstruction) return ((ProcessingInstruction) node).getTarget();
		if (node instanceof EntityRef) return ((EntityRef) node).getName();
		return null;
	}

	/**
	 * The text of a node: an element's own text, the text of text, CDATA and comments, the data of a
	 * processing instruction. With pilcrows, line breaks are shown as the sign \u00b6.
	 */
	public static String getNodeText(FileTreeNode node, boolean pilcrows) {
		String text = getText(node.getNode());
		if (text != null && pilcrows) text = text.replace("\r\n", "\n").replace("\n", PILCROW);
		return text;
	}

	public static String getText(Content node) {
		if (node instanceof Element) {
			StringBuilder sb = new StringBuilder();
			for (Content child : ((Element) node).getContent()) {
				if (child instanceof Text) sb.append(((Text) child).getText());
			}
			return sb.toString();
		}
		if (node instanceof Text) return ((Text) node).getText();
		if (node instanceof Comment) return ((Comment) node).getText();
		if (node instanceof ProcessingInstruction) return ((ProcessingInstruction) node).getData();
		if (node instanceof EntityRef) return ((EntityRef) node).getName();
		return null;
	}

	/** A comment may hold no "--" and may not end in "-". */
	public static String toCommentText(String text) {
		while (text.contains("--")) text = text.replace("--", "- -");
		return text.endsWith("-") ? text + " " : text;
	}

	/**
	 * Sets the text of a node. An element keeps its other children: its own texts are replaced by
	 * one text in front of them.
	 */
	public static void setText(Content node, String text) {
		if (node instanceof Element) {
			Element element = (Element) node;
			element.removeContent(new org.jdom2.filter.ContentFilter(org.jdom2.filter.ContentFilter.TEXT | org.jdom2.filter.ContentFilter.CDATA));
			if (!text.isEmpty()) element.addContent(0, new Text(text));
		}
		else if (node instanceof Text) ((Text) node).setText(text);
		else if (node instanceof Comment) ((Comment) node).setText(toCommentText(text));
		else if (node instanceof ProcessingInstruction) ((ProcessingInstruction) node).setData(text);
		else if (node instanceof EntityRef) ((EntityRef) node).setName(text);
	}

	/** A new element of the name; a prefix must be declared around the parent, no prefix takes the default namespace there. */
	public static Element createElement(String name, Element parent) {
		return new Element(getLocalName(name), getNamespace(name, parent));
	}

	/** Renames an element, a processing instruction or an entity reference. */
	public static void setName(Content node, String name) {
		if (node instanceof Element) {
			Element element = (Element) node;
			Namespace namespace = getNamespace(name, element);
			element.setName(getLocalName(name));
			element.setNamespace(namespace);
		}
		else if (node instanceof ProcessingInstruction) ((ProcessingInstruction) node).setTarget(name);
		else if (node instanceof EntityRef) ((EntityRef) node).setName(name);
	}

	private static String getLocalName(String name) {
		return name.substring(name.indexOf(':') + 1);
	}

	private static Namespace getNamespace(String name, Element context) {
		int colon = name.indexOf(':');
		String prefix = colon == -1 ? "" : name.substring(0, colon);
		Namespace namespace = context == null ? null : context.getNamespace(prefix);
		if (namespace == null && prefix.equals("")) namespace = Namespace.NO_NAMESPACE;
		if (namespace == null) throw new org.jdom2.IllegalNameException("The prefix " + prefix + " of " + name + " is not declared");
		return namespace;
	}

	/** A new attribute for the element, not set on it; a prefix must be declared on the element or around it. */
	public static Attribute createAttribute(Element element, String name, String value) {
		int colon = name.indexOf(':');
		Namespace namespace = colon == -1 ? Namespace.NO_NAMESPACE : element.getNamespace(name.substring(0, colon));
		if (namespace == null) throw new org.jdom2.IllegalNameException("The prefix of " + name + " is not declared");
		return new Attribute(name.substring(colon + 1), value, namespace);
	}

	/** Sets an attribute; a prefix must be declared on the element or around it. */
	public static void setAttribute(Element element, String name, String value) {
		Attribute attribute = createAttribute(element, name, value);
		element.setAttribute(attribute.getName(), value, attribute.getNamespace());
	}

	/** The element's attribute of the prefixed name, or null. */
	public static Attribute getAttribute(Element element, String qualifiedName) {
		for (Attribute attribute : element.getAttributes()) {
			if (attribute.getQualifiedName().equals(qualifiedName)) return attribute;
		}
		return null;
	}

	/** The attributes as name and value pairs, in the comparator's order, or as they stand without one. */
	public static ArrayList<Pair<String, String>> getAttributesOnly(Element element, Comparator<Pair<String, String>> comparator) {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		for (Attribute attribute : element.getAttributes()) {
			pairs.add(new Pair<String, String>(attribute.getQualifiedName(), attribute.getValue()));
		}
		if (comparator != null) Collections.sort(pairs, comparator);
		return pairs;
	}

	/** The attributes of an element in the order of FileTreeNode.pairComparator. */
	public static ArrayList<Attribute> getAttributesSorted(Element element) {
		ArrayList<Attribute> attributes = new ArrayList<Attribute>(element.getAttributes());
		if (FileTreeNode.pairComparator != null) {
			attributes.sort(Comparator.comparing(a -> new Pair<String, String>(a.getQualifiedName(), a.getValue()), FileTreeNode.pairComparator));
		}
		return attributes;
	}

	public static boolean isMultiline(Object content) {
		String text = content instanceof Content ? getText((Content) content) : content instanceof String ? (String) content : null;
		return text != null && text.contains("\n");
	}

	public static boolean allNodesHaveType(ArrayList<FileTreeNode> nodes, XmlUtilsCommon.NODE_TYPE nodeType) {
		for (FileTreeNode node : nodes) {
			if (getNodeType(node.getNode()) != nodeType) return false;
		}
		return true;
	}

	public static boolean areChildrenOfOneParent(ArrayList<FileTreeNode> nodes) {
		HashSet<Object> parents = new HashSet<Object>();
		for (FileTreeNode node : nodes) {
			parents.add(node.getNodeParent());
		}
		return parents.size() == 1 && !parents.contains(null);
	}

	/** Whether a selected node lies inside another selected node. */
	public static boolean isNestedSelection(ArrayList<FileTreeNode> nodes) {
		for (FileTreeNode node : nodes) {
			for (FileTreeNode other : nodes) {
				if (node != other && node.isNodeAncestor(other)) return true;
			}
		}
		return false;
	}

	/**
	 * The children that can take a node's place when it is terminated; the root element can only
	 * give way to a single child element.
	 */
	public static ArrayList<FileTreeNode> getValidChildren(FileTreeNode node, ObjectMaster om) {
		ArrayList<FileTreeNode> children = new ArrayList<FileTreeNode>();
		for (int i = 0; i < node.getChildCount(); i++) {
			children.add((FileTreeNode) node.getChildAt(i));
		}
		if (node.getNodeParent() instanceof Element) return children;
		ArrayList<FileTreeNode> elements = new ArrayList<FileTreeNode>();
		for (FileTreeNode child : children) {
			if (isElement(child)) elements.add(child);
			else if (child.getNode() instanceof Text && !((Text) child.getNode()).getText().trim().isEmpty()) return new ArrayList<FileTreeNode>();
		}
		return elements.size() == 1 ? elements : new ArrayList<FileTreeNode>();
	}

	public static FileTreeNode getNextValidSibling(FileTreeNode node) {
		return (FileTreeNode) node.getNextSibling();
	}

	/** The node to select after the node is deleted: its next sibling, else the one before, else its parent. */
	public static Content getSiblingContent(FileTreeNode node) {
		FileTreeNode sibling = (FileTreeNode) node.getNextSibling();
		if (sibling == null) sibling = (FileTreeNode) node.getPreviousSibling();
		if (sibling == null) sibling = (FileTreeNode) node.getParent();
		return sibling == null ? null : sibling.getNode();
	}

	public static FileTreeNode findJTreeNode(FileTreeNode root, Content node) {
		if (root == null || node == null) return null;
		if (root.getNode() == node) return root;
		for (int i = 0; i < root.getChildCount(); i++) {
			FileTreeNode found = findJTreeNode((FileTreeNode) root.getChildAt(i), node);
			if (found != null) return found;
		}
		return null;
	}

	/** The path from root down to node; null when node does not lie below root. */
	public static TreePath getRootToTreeNodePath(FileTreeNode root, FileTreeNode node) {
		if (node == null || !node.isNodeAncestor(root)) return null;
		TreeNode[] path = node.getPath();
		int start = 0;
		while (path[start] != root) start++;
		return new TreePath(java.util.Arrays.copyOfRange(path, start, path.length));
	}

	/** The path of a node as text, e.g. "catalog/book[2]/title"; indices count siblings of the same name. */
	public static String getTreeNodePathStringWithIndices(FileTreeNode node, FileTreeNode root) {
		StringBuilder sb = new StringBuilder();
		FileTreeNode curr = node;
		for (; curr != null && curr != root; curr = (FileTreeNode) curr.getParent()) {
			int index = getIndexAmongSameSiblings(curr);
			String name = getNodeLabelShort(curr.getNode());
			sb.insert(0, "/" + name + (index > 0 || hasSameSiblingAfter(curr) ? "[" + (index + 1) + "]" : ""));
		}
		if (curr == null) return null; // the node has left the tree of root
		sb.insert(0, getNodeLabelShort(root.getNode()));
		return sb.toString();
	}

	private static String getNodeLabelShort(Content node) {
		String name = getNameWithNamespace(node);
		return name != null ? name : getNodeType(node).name().toLowerCase();
	}

	private static boolean isSameKind(Content a, Content b) {
		return getNodeType(a) == getNodeType(b) && java.util.Objects.equals(getNameWithNamespace(a), getNameWithNamespace(b));
	}

	/** The index of a node among the earlier siblings of the same type and name. */
	private static int getIndexAmongSameSiblings(FileTreeNode node) {
		int index = 0;
		for (FileTreeNode sibling = (FileTreeNode) node.getPreviousSibling(); sibling != null; sibling = (FileTreeNode) sibling.getPreviousSibling()) {
			if (isSameKind(sibling.getNode(), node.getNode())) index++;
		}
		return index;
	}

	private static boolean hasSameSiblingAfter(FileTreeNode node) {
		for (FileTreeNode sibling = (FileTreeNode) node.getNextSibling(); sibling != null; sibling = (FileTreeNode) sibling.getNextSibling()) {
			if (isSameKind(sibling.getNode(), node.getNode())) return true;
		}
		return false;
	}

	/** The steps from below root down to node: name, type (NODE_TYPE ordinal) and index among alike siblings. */
	public static PathSteps getTreeNodePathSteps(FileTreeNode node, FileTreeNode root) {
		PathSteps steps = new PathSteps();
		ArrayList<FileTreeNode> way = new ArrayList<FileTreeNode>();
		for (FileTreeNode curr = node; curr != null && curr != root; curr = (FileTreeNode) curr.getParent()) {
			way.add(0, curr);
		}
		for (FileTreeNode curr : way) {
			steps.add(getNameWithNamespace(curr.getNode()), getNodeType(curr.getNode()).ordinal(), getIndexAmongSameSiblings(curr));
		}
		return steps;
	}

	/** One line on a node as the tree shows it, e.g. book id="1" or the text of a text node. */
	public static String getNodeLabel(Content node) {
		if (node instanceof Element) {
			StringBuilder sb = new StringBuilder(((Element) node).getQualifiedName());
			for (Attribute attribute : getAttributesSorted((Element) node)) {
				sb.append(" " + attribute.getQualifiedName() + "=\"" + attribute.getValue() + "\"");
			}
			return sb.toString();
		}
		if (node instanceof ProcessingInstruction) return ((ProcessingInstruction) node).getTarget() + " " + getText(node);
		if (node instanceof EntityRef) return "&" + ((EntityRef) node).getName() + ";";
		String text = getText(node);
		return text == null ? "" : text.replace("\r\n", "\n").replace("\n", PILCROW);
	}

	/** The contents of the tree nodes, in document order. */
	public static List<Content> getContents(List<FileTreeNode> nodes) {
		ArrayList<FileTreeNode> sorted = new ArrayList<FileTreeNode>(nodes);
		Collections.sort(sorted, new xmleditor.tree.FileTreeNodeSorter());
		ArrayList<Content> contents = new ArrayList<Content>();
		for (FileTreeNode node : sorted) {
			contents.add(node.getNode());
		}
		return contents;
	}

	/** The parent element of a content, or null at the top of the document. */
	public static Element getParentElement(Content node) {
		Parent parent = node.getParent();
		return parent instanceof Element ? (Element) parent : null;
	}

	/**
	 * The node as an HTML page in the encoding: its XML as the writer writes it (the root element as
	 * the whole document), escaped and in the syntax colours and font styles of the settings.
	 */
	public static String getAsHTML(ObjectMaster om, FileTreeNode root, String encoding) {
		Content node = root.getNode();
		String xml = node.getParent() instanceof org.jdom2.Document ? XmlWriter.write(node.getDocument(), encoding) : XmlWriter.write(node, encoding);
		java.nio.charset.CharsetEncoder encoder = (java.nio.charset.Charset.isSupported(encoding) ? java.nio.charset.Charset.forName(encoding)
				: java.nio.charset.StandardCharsets.UTF_8).newEncoder();
		StringBuilder html = new StringBuilder();
		java.util.function.Consumer<String> escape = text -> text.codePoints().forEach(c -> {
			if (c == '&') html.append("&amp;");
			else if (c == '<') html.append("&lt;");
			else if (c == '>') html.append("&gt;");
			else if (c == '"') html.append("&quot;");
			else if (c > 127 && !encoder.canEncode(new String(Character.toChars(c)))) html.append("&#" + c + ";");
			else html.appendCodePoint(c);
		});
		html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"" + encoding + "\">\n<title>");
		escape.accept(om.jPanelFile.getFilename());
		html.append("</title>\n<style>\nbody { background: " + xmleditor.misc.Config.toHex(xmleditor.misc.Config.texteditBackground) + "; }\n");
		for (int i = 0; i < xmleditor.misc.Config.colorsSyntax.length; i++) {
			int style = xmleditor.misc.Config.fontStyles[i];
			html.append(".k" + i + " { color: " + xmleditor.misc.Config.toHex(xmleditor.misc.Config.colorsSyntax[i]) + ";"
					+ ((style & java.awt.Font.BOLD) != 0 ? " font-weight: bold;" : "") + ((style & java.awt.Font.ITALIC) != 0 ? " font-style: italic;" : "") + " }\n");
		}
		html.append("</style>\n</head>\n<body>\n<pre>");
		int done = 0;
		for (XmlSyntax.Token token : XmlSyntax.tokenize(xml)) {
			if (token.start < done) continue;
			escape.accept(xml.substring(done, token.start));
			html.append("<span class=\"k" + token.kind + "\">");
			escape.accept(xml.substring(token.start, token.end));
			html.append("</span>");
			done = token.end;
		}
		escape.accept(xml.substring(done));
		html.append("</pre>\n</body>\n</html>\n");
		return html.toString();
	}
}
