/*
 * Serialises a JDOM document or a single node into one string buffer, using the settings read when
 * each writer is created. The write methods create a fresh writer per call, and writeContent
 * dispatches on the node kind. Elements recurse with a growing depth that drives indentation. All
 * text and attribute values pass through escape, which checks the replacement settings character
 * by character. Attribute values also go through quote, which picks the delimiter. Attribute order
 * comes from the tree's shared comparator, so saved text follows the same order the tree shows.
 */
package xmleditor;

import com.rwu.misc.Pair;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.CDATA;
import org.jdom2.Comment;
import org.jdom2.Content;
import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.EntityRef;
import org.jdom2.Namespace;
import org.jdom2.ProcessingInstruction;
import org.jdom2.Text;

import xmleditor.gui.JDialogOptions;
import xmleditor.misc.Config;
import xmleditor.tree.FileTreeNode;

/**
 * Turns a document into text with the output options of the settings: indentation, line breaks,
 * newline mode, character replacements, closing of empty elements, attribute order and attribute
 * indentation. Save, the text view and the HTML export all use it.
 */
public class XmlWriter {
	/**
	 * The encoder is used only to test which characters the chosen charset can encode.
	 */
	private final CharsetEncoder encoder;
	private final String newline = Config.newline;
	private final String indent;
	/**
	 * These fields are initialised per instance, so every write call reflects the current
	 * settings.
	 */
	private final boolean wrapLines = Config.getBooleanProperty("OUTPUT_WRAP_LINES", true);
	private final boolean closeAnyElement = Config.getBooleanProperty("OUTPUT_CLOSE_ANY_ELEMENT", false);
	private final boolean indentAttributes = Config.getBooleanProperty("OUTPUT_INDENT_ATTRIBUTES", false);
	private final int attributesIndent = Config.getIntProperty("OUTPUT_INDENT_ATTRIBUTES_CHARACTERS", 4);
	/**
	 * Clamped to at least 1, which keeps the modulo in writeElement from dividing by zero.
	 */
	private final int attributesInRow = Math.max(1, Config.getIntProperty("OUTPUT_INDENT_ATTRIBUTES_IN_ROW", 1));
	private final StringBuilder out = new StringBuilder();

	private XmlWriter(String encoding) {
		// An unsupported encoding name falls back to UTF-8 for the encodability tests.
		Charset charset = Charset.isSupported(encoding) ? Charset.forName(encoding) : StandardCharsets.UTF_8;
		encoder = charset.newEncoder();
		// Indent character setting 1 means tab, and any other value means space. The count
		// defaults to 2, and a negative count yields an empty indent.
		String unit = Config.getIntProperty(JDialogOptions.OUTPUT_INDENT_CHARACTER, 0) == 1 ? "\t" : " ";
		indent = unit.repeat(Math.max(0, Config.getIntProperty(JDialogOptions.OUTPUT_INDENT_COUNT, 2)));
	}

	/** The whole document with its XML declaration. */
	public static String write(Document document, String encoding) {
		XmlWriter writer = new XmlWriter(encoding);
		// Each top-level node, including a DocType, is followed by a newline, so the document text
		// ends with one.
		writer.out.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + writer.newline);
		for (Content content : document.getContent()) {
			writer.writeContent(content, 0);
			writer.out.append(writer.newline);
		}
		return writer.out.toString();
	}

	/** One node and what it holds, starting without indentation. */
	public static String write(Content content, String encoding) {
		XmlWriter writer = new XmlWriter(encoding);
		// Unlike the document form, there is no declaration and no trailing newline.
		writer.writeContent(content, 0);
		return writer.out.toString();
	}

	private void writeContent(Content content, int depth) {
		if (content instanceof Element) writeElement((Element) content, depth);
		else if (content instanceof CDATA) out.append("<![CDATA[" + ((CDATA) content).getText() + "]]>");
		else if (content instanceof Text) out.append(escape(((Text) content).getText(), false));
		else if (content instanceof Comment) out.append("<!--" + ((Comment) content).getText() + "-->");
		else if (content instanceof ProcessingInstruction) {
			ProcessingInstruction pi = (ProcessingInstruction) content;
			// The space is written only when there is data, giving "<?target?>" or "<?target
			// data?>".
			out.append("<?" + pi.getTarget() + (pi.getData().isEmpty() ? "" : " " + pi.getData()) + "?>");
		}
		else if (content instanceof EntityRef) out.append("&" + ((EntityRef) content).getName() + ";");
		else if (content instanceof DocType) writeDocType((DocType) content);
	}

	private void writeDocType(DocType docType) {
		out.append("<!DOCTYPE " + docType.getElementName());
		if (docType.getPublicID() != null) out.append(" PUBLIC \"" + docType.getPublicID() + "\"");
		// SYSTEM appears only without a public ID. With one, the system literal follows it
		// directly: PUBLIC "p" "s".
		if (docType.getSystemID() != null) out.append((docType.getPublicID() == null ? " SYSTEM" : "") + " \"" + docType.getSystemID() + "\"");
		if (docType.getInternalSubset() != null && !docType.getInternalSubset().isEmpty()) out.append(" [" + docType.getInternalSubset() + "]");
		out.append(">");
	}

	private void writeElement(Element element, int depth) {
		String name = element.getQualifiedName();
		out.append("<" + name);
		ArrayList<String> attributes = new ArrayList<String>();
		// Namespace declarations made on this element come first and are not sorted.
		for (Namespace namespace : element.getNamespacesIntroduced()) {
			String prefix = namespace.getPrefix();
			attributes.add((prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix) + "=\"" + escape(namespace.getURI(), true) + "\"");
		}
		// A null comparator keeps the document's attribute order.
		for (Pair<String, String> pair : XmlUtils.getAttributesOnly(element, FileTreeNode.pairComparator)) {
			attributes.add(pair.first + "=" + quote(pair.second));
		}
		for (int i = 0; i < attributes.size(); i++) {
			// The first attribute never breaks. With 3 per row, breaks come before indices 3, 6
			// and so on, indented by the element's depth plus attributesIndent spaces.
			boolean newRow = indentAttributes && wrapLines && i > 0 && i % attributesInRow == 0;
			out.append(newRow ? newline + indent.repeat(depth) + " ".repeat(attributesIndent) : " ").append(attributes.get(i));
		}
		List<Content> children = element.getContent();
		if (children.isEmpty()) {
			// Without children, the element is written as "<a/>", or as "<a></a>" when
			// closeAnyElement is set.
			out.append(closeAnyElement ? "></" + name + ">" : "/>");
			return;
		}
		out.append(">");
		// Any text or entity child, or wrapping switched off, writes all children on one line.
		// This way no whitespace is added inside mixed content, and <p>a<b/></p> stays as it is.
		boolean inline = !wrapLines;
		for (Content child : children) {
			if (child instanceof Text || child instanceof EntityRef) inline = true;
		}
		for (Content child : children) {
			if (!inline) out.append(newline + indent.repeat(depth + 1));
			writeContent(child, depth + 1);
		}
		if (!inline) out.append(newline + indent.repeat(depth));
		out.append("</" + name + ">");
	}

	/** An attribute value in double quotes; with " neither replaced nor allowed as &quot; it goes in single quotes. */
	private String quote(String value) {
		// Escape never touches " in attributes, so quote handles it. Single quotes are used only
		// when the value holds " and neither QUOT nor QUOT2 is set. Otherwise " becomes &quot;
		// under QUOT, or else &#34;.
		boolean single = value.contains("\"") && !replace("ATTR", "QUOT") && !replace("ATTR", "QUOT2");
		String escaped = escape(value, true);
		if (single) return "'" + escaped.replace("'", "&apos;") + "'";
		return "\"" + escaped.replace("\"", replace("ATTR", "QUOT") ? "&quot;" : "&#34;") + "\"";
	}

	private static boolean replace(String kind, String sign) {
		// Builds keys such as OUTPUT_REPLACE_ATTR_QUOT or OUTPUT_REPLACE_ELEMENTS_GT, read on
		// every call and false by default.
		return Config.getBooleanProperty("OUTPUT_REPLACE_" + (kind.equals("ATTR") ? "ATTR_" : "ELEMENTS_") + sign, false);
	}

	/**
	 * Escapes & and < always, and > after ]] in text; >, ' and " as the replacement settings say (QUOT as &quot;, QUOT2 as
	 * &#34;); OTHER writes every character beyond ASCII as a character reference, and characters the
	 * encoding lacks are written so always.
	 */
	private String escape(String text, boolean attribute) {
		String kind = attribute ? "ATTR" : "ELEMENTS";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>' && (replace(kind, "GT") || !attribute && sb.length() > 1 && sb.charAt(sb.length() - 1) == ']' && sb.charAt(sb.length() - 2) == ']')) sb.append("&gt;");
			else if (c == '\'' && replace(kind, "APOS")) sb.append("&apos;");
			else if (c == '"' && !attribute && replace(kind, "QUOT")) sb.append("&quot;");
			else if (c == '"' && !attribute && replace(kind, "QUOT2")) sb.append("&#34;");
			else if (attribute && (c == '\n' || c == '\r' || c == '\t')) sb.append("&#" + (int) c + ";");
			else if (c > 127 && (replace(kind, "OTHER") || !encoder.canEncode(c))) {
				// A surrogate pair is joined into one code point and the low half is skipped, so
				// U+1F600 becomes "&#128512;". Because canEncode rejects a lone surrogate char,
				// such characters always take this branch.
				int codePoint = Character.codePointAt(text, i);
				if (Character.isSupplementaryCodePoint(codePoint)) i++;
				sb.append("&#" + codePoint + ";");
			}
			else sb.append(c);
		}
		return sb.toString();
	}
}
