package xmleditor;

import com.rwu.misc.PathSteps;
import com.rwu.xml.misc.XmlUtilsCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads XML text the way the text view shows it: coloured pieces (tokens) for the syntax colours,
 * and the nodes with their places in the text. It also reads text that is not well-formed.
 */
public class XmlSyntax {
	/** Token kinds, the indices of Config.colorsSyntax. */
	public static final int ELEMENT = 0, ATTRIBUTE_NAME = 1, ATTRIBUTE_VALUE = 2, TEXT = 3, COMMENT = 4, CDATA = 5, PI = 6, MARKUP = 7;

	public static class Token {
		public final int start, end, kind;

		Token(int start, int end, int kind) {
			this.start = start;
			this.end = end;
			this.kind = kind;
		}
	}

	/** A node in the text: type, name, where it starts and ends; elements come as start, end or empty tags. */
	static class NodePlace {
		static final int LEAF = 0, START = 1, END = 2, EMPTY = 3;
		final XmlUtilsCommon.NODE_TYPE type;
		final String name;
		final int start, end, tag;

		NodePlace(XmlUtilsCommon.NODE_TYPE type, String name, int start, int end, int tag) {
			this.type = type;
			this.name = name;
			this.start = start;
			this.end = end;
			this.tag = tag;
		}
	}

	private static final String PREDEFINED = ",amp,lt,gt,apos,quot,";
	private final String text;
	private final ArrayList<Token> tokens = new ArrayList<Token>();
	private final ArrayList<NodePlace> nodes = new ArrayList<NodePlace>();

	private XmlSyntax(String text) {
		this.text = text;
		scan();
	}

	public static List<Token> tokenize(String text) {
		return new XmlSyntax(text).tokens;
	}

	private int find(String end, int from) {
		int index = text.indexOf(end, from);
		return index == -1 ? text.length() : index + end.length();
	}

	private void scan() {
		int i = 0;
		while (i < text.length()) {
			int start = i;
			if (text.startsWith("<!--", i)) {
				i = find("-->", i + 4);
				add(start, i, COMMENT, XmlUtilsCommon.NODE_TYPE.COMMENT, null, NodePlace.LEAF);
			}
			else if (text.startsWith("<![CDATA[", i)) {
				i = find("]]>", i + 9);
				add(start, i, CDATA, XmlUtilsCommon.NODE_TYPE.CDATA, null, NodePlace.LEAF);
			}
			else if (text.startsWith("<?", i)) {
				i = find("?>", i + 2);
				add(start, i, PI, text.startsWith("<?xml ", start) ? null : XmlUtilsCommon.NODE_TYPE.PI, name(start + 2), NodePlace.LEAF);
			}
			else if (text.startsWith("<!", i)) {
				int depth = 0;
				while (i < text.length() && !(text.charAt(i) == '>' && depth == 0)) {
					if (text.charAt(i) == '[') depth++;
					if (text.charAt(i) == ']') depth--;
					i++;
				}
				i = Math.min(i + 1, text.length());
				tokens.add(new Token(start, i, MARKUP));
			}
			else if (text.startsWith("<", i)) i = scanTag(i);
			else {
				i = text.indexOf('<', i);
				if (i == -1) i = text.length();
				tokens.add(new Token(start, i, TEXT));
				addTextNodes(start, i);
			}
		}
	}

	private void add(int start, int end, int kind, XmlUtilsCommon.NODE_TYPE type, String name, int tag) {
		tokens.add(new Token(start, end, kind));
		if (type != null) nodes.add(new NodePlace(type, name, start, end, tag));
	}

	/** The text nodes and entity references (other than the five predefined) between start and end. */
	private void addTextNodes(int start, int end) {
		int from = start;
		for (int i = text.indexOf('&', start); i != -1 && i < end; i = text.indexOf('&', i + 1)) {
			String name = name(i + 1);
			if (name.isEmpty() || name.startsWith("#") || PREDEFINED.contains("," + name + ",") || !text.startsWith(";", i + 1 + name.length())) continue;
			addText(from, i);
			from = i + name.length() + 2;
			nodes.add(new NodePlace(XmlUtilsCommon.NODE_TYPE.ENTITY_REF, name, i, from, NodePlace.LEAF));
		}
		addText(from, end);
	}

	/** A text node without its leading and trailing blanks; blank text is no node. */
	private void addText(int start, int end) {
		while (start < end && Character.isWhitespace(text.charAt(start))) start++;
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
		if (start < end) nodes.add(new NodePlace(XmlUtilsCommon.NODE_TYPE.TEXT, null, start, end, NodePlace.LEAF));
	}

	private String name(int from) {
		int end = from;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && "<>/=?;&\"'".indexOf(text.charAt(end)) == -1) end++;
		return text.substring(from, end);
	}

	private int scanTag(int start) {
		boolean endTag = text.startsWith("</", start);
		int i = start + (endTag ? 2 : 1);
		tokens.add(new Token(start, i, MARKUP));
		String name = name(i);
		tokens.add(new Token(i, i + name.length(), ELEMENT));
		i += name.length();
		while (i < text.length() && text.charAt(i) != '>' && text.charAt(i) != '<') {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				int end = text.indexOf(c, i + 1);
				end = end == -1 ? text.length() : end + 1;
				tokens.add(new Token(i, end, ATTRIBUTE_VALUE));
				i = end;
			}
			else if (Character.isWhitespace(c)) i++;
			else if (c == '=' || c == '/') tokens.add(new Token(i, ++i, MARKUP));
			else {
				String attribute = name(i);
				if (attribute.isEmpty()) attribute = String.valueOf(c);
				tokens.add(new Token(i, i + attribute.length(), ATTRIBUTE_NAME));
				i += attribute.length();
			}
		}
		boolean empty = !endTag && text.charAt(i - 1) == '/';
		if (i < text.length() && text.charAt(i) == '>') tokens.add(new Token(i, ++i, MARKUP));
		nodes.add(new NodePlace(XmlUtilsCommon.NODE_TYPE.ELEMENT, name, start, i, endTag ? NodePlace.END : empty ? NodePlace.EMPTY : NodePlace.START));
		return i;
	}

	/**
	 * Where the node of the steps stands in the text: {start, end}, or null. The first step is the
	 * root element; each step names a node by type, name and index among its alike siblings.
	 */
	public static int[] findNode(String text, PathSteps steps) {
		XmlSyntax syntax = new XmlSyntax(text);
		ArrayList<HashMap<String, Integer>> counters = new ArrayList<HashMap<String, Integer>>();
		counters.add(new HashMap<String, Integer>());
		int matched = 0;
		int foundStart = -1;
		for (NodePlace node : syntax.nodes) {
			int depth = counters.size() - 1;
			if (node.tag == NodePlace.END) {
				counters.remove(depth);
				// this end tag closes the node matched last: the node sought, or a parent without it
				if (depth == matched) return foundStart == -1 ? null : new int[] { foundStart, node.end };
				if (counters.isEmpty()) return null;
				continue;
			}
			String key = node.type + ":" + node.name;
			int index = counters.get(depth).merge(key, 1, Integer::sum) - 1;
			if (foundStart == -1 && depth == matched && matches(steps.steps.get(matched), node, index)) {
				matched++;
				if (matched == steps.steps.size()) {
					if (node.tag != NodePlace.START) return new int[] { node.start, node.end };
					foundStart = node.start;
				}
			}
			if (node.tag == NodePlace.START) counters.add(new HashMap<String, Integer>());
		}
		return null;
	}

	private static boolean matches(PathSteps.Step step, NodePlace node, int index) {
		String name = node.type == XmlUtilsCommon.NODE_TYPE.ELEMENT || node.type == XmlUtilsCommon.NODE_TYPE.PI
				|| node.type == XmlUtilsCommon.NODE_TYPE.ENTITY_REF ? node.name : null;
		return step.type == node.type.ordinal() && java.util.Objects.equals(step.name, name) && step.index == index;
	}
}
