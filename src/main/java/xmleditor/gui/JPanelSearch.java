/*
 * Searches the open document by walking its tree depth first from the root node. Each node is
 * tested against the typed text, as the checkboxes for names, attributes, texts and case allow.
 * All hits are then selected in the tree in one call, and their count is shown in the label. A
 * search starts from the button or from Enter in the text field.
 */
package xmleditor.gui;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.lang.L;
import xmleditor.tree.FileTreeNode;

/** The search part: finds the text in names, attributes and texts of the document and selects the hits in the tree. */
public class JPanelSearch extends JPanel {
	private final ObjectMaster om;
	private final JTextField jTextFieldSearch = new JTextField(20);
	private final JCheckBox jCheckBoxNames = new JCheckBox(L.get("SEARCH_NAMES"), true);
	private final JCheckBox jCheckBoxAttributes = new JCheckBox(L.get("SEARCH_ATTRIBUTES"), true);
	private final JCheckBox jCheckBoxTexts = new JCheckBox(L.get("SEARCH_TEXTS"), true);
	private final JCheckBox jCheckBoxCase = new JCheckBox(L.get("SEARCH_CASE"), false);
	private final JLabel jLabelResult = new JLabel(" ");

	public JPanelSearch(ObjectMaster om) {
		this.om = om;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(jTextFieldSearch);
		JButton find = new JButton(L.get("MENU_FIND"));
		find.addActionListener(e -> search());
		jTextFieldSearch.addActionListener(e -> search());
		add(find);
		add(jCheckBoxNames);
		add(jCheckBoxAttributes);
		add(jCheckBoxTexts);
		add(jCheckBoxCase);
		add(jLabelResult);
	}

	public void fieldRequestFocus() {
		jTextFieldSearch.requestFocusInWindow();
		jTextFieldSearch.selectAll();
	}

	/** Selects every node whose name, attributes or text hold the search text, and says how many there are. */
	private void search() {
		String text = jTextFieldSearch.getText();
		ArrayList<FileTreeNode> hits = new ArrayList<FileTreeNode>();
		// With empty text the tree is not walked, so the selection is set from an empty list and
		// the label shows zero hits.
		if (!text.isEmpty()) collect(om.getFileTreeManager().getRootTreeNode(), text, hits);
		om.getJPanelTree().selectTreeNodes(hits);
		jLabelResult.setText(L.get("SEARCH_HITS", hits.size()));
	}

	/**
	 * Visits a node before its children, so hits are listed in tree order, parents first.
	 */
	private void collect(FileTreeNode node, String text, ArrayList<FileTreeNode> hits) {
		if (isHit(node.getNode(), text)) hits.add(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			collect((FileTreeNode) node.getChildAt(i), text, hits);
		}
	}

	private boolean isHit(Content content, String text) {
		// Names are tested for nodes of every kind, before the kind is checked.
		if (jCheckBoxNames.isSelected() && contains(XmlUtils.getNameWithNamespace(content), text)) return true;
		if (content instanceof Element) {
			if (jCheckBoxAttributes.isSelected()) {
				for (Attribute attribute : ((Element) content).getAttributes()) {
					if (contains(attribute.getQualifiedName(), text) || contains(attribute.getValue(), text)) return true;
				}
			}
			// An element matches only on its name or on an attribute's qualified name or value;
			// its own text is not tested here.
			return false;
		}
		// Nodes that are not elements are tested on their text, and only while the texts box is
		// ticked.
		return jCheckBoxTexts.isSelected() && contains(XmlUtils.getText(content), text);
	}

	private boolean contains(String value, String text) {
		// A null name or text never matches.
		if (value == null) return false;
		// Without case matching both sides are lowercased, so a search for ro finds a node named
		// Root.
		return jCheckBoxCase.isSelected() ? value.contains(text) : value.toLowerCase().contains(text.toLowerCase());
	}

}
