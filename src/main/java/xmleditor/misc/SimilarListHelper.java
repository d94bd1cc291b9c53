/*
 * Builds the "add similar" menu from templates: the first element of each name among the node's
 * siblings and, when the node is an element, among its children. A click inserts a fresh copy,
 * blanked when empty is set, either behind the node or at the end of its content, and selects it.
 */
package xmleditor.misc;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;

import xmleditor.ObjectMaster;
import xmleditor.lang.L;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeNode;

/**
 * The "add similar" menus: new elements built like the ones beside the node (added right behind
 * it) and below it (added at its end), empty or with their values.
 */
public class SimilarListHelper {
	private final ObjectMaster om;

	public SimilarListHelper(ObjectMaster om) {
		this.om = om;
	}

	public void updateItems(JMenu menu, FileTreeNode node, boolean empty) {
		menu.removeAll();
		Content content = node.getNode();
		// Sibling templates need an element parent, so a node directly under the document gets
		// none.
		if (content.getParent() instanceof Element) {
			for (Element template : getTemplates(((Element) content.getParent()).getChildren())) {
				addItem(menu, L.get("SIMILAR_BESIDE", template.getQualifiedName()), template, empty, node, false);
			}
		}
		if (content instanceof Element) {
			if (menu.getItemCount() > 0) menu.addSeparator();
			for (Element template : getTemplates(((Element) content).getChildren())) {
				addItem(menu, L.get("SIMILAR_BELOW", template.getQualifiedName()), template, empty, node, true);
			}
		}
		// With no templates at all, a disabled entry keeps the menu from showing up empty.
		if (menu.getItemCount() == 0) {
			JMenuItem none = new JMenuItem(L.get("NO_ENTRIES"));
			none.setEnabled(false);
			menu.add(none);
		}
	}

	/** The first element of each name. */
	private static ArrayList<Element> getTemplates(java.util.List<Element> elements) {
		// The linked map keeps the first element of each qualified name in document order; for
		// example, children a, b, a give the templates a and b.
		LinkedHashMap<String, Element> templates = new LinkedHashMap<String, Element>();
		for (Element element : elements) {
			templates.putIfAbsent(element.getQualifiedName(), element);
		}
		return new ArrayList<Element>(templates.values());
	}

	/** A copy of the template; empty leaves its attribute values and texts blank. */
	private static Element createSimilar(Element template, boolean empty) {
		Element copy = template.clone();
		if (empty) clearValues(copy);
		return copy;
	}

	private static void clearValues(Element element) {
		for (Attribute attribute : element.getAttributes()) {
			attribute.setValue("");
		}
		xmleditor.XmlUtils.setText(element, "");
		for (Element child : element.getChildren()) {
			clearValues(child);
		}
	}

	private void addItem(JMenu menu, String text, final Element template, final boolean empty, final FileTreeNode node, final boolean below) {
		JMenuItem item = new JMenuItem(text);
		// The listener builds a new copy on each click, so the same entry can add several
		// elements.
		item.addActionListener(e -> {
			FileTreeManager fileTreeManager = om.getFileTreeManager();
			Content content = node.getNode();
			Element similar = createSimilar(template, empty);
			fileTreeManager.beginChange();
			// Below appends to the node's own content; beside inserts at the node's index plus
			// one, right behind it among its siblings.
			if (below) ((Element) content).addContent(similar);
			else content.getParent().addContent(content.getParent().indexOf(content) + 1, similar);
			om.getJPanelTree().selectContentAfterUpdateTree(similar);
			fileTreeManager.updateGuiAfterTreeChange();
		});
		// The tooltip shows the XML of its own separate copy, passed through limitText with a
		// limit of 200.
		item.setToolTipText(com.rwu.misc.StringUtils.limitText(xmleditor.XmlWriter.write(createSimilar(template, empty), "UTF-8"), 200));
		menu.add(item);
	}
}
