package xmleditor.misc;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jdom2.Verifier;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.gui.JFrameStart;
import xmleditor.tree.FileTreeNode;

/** Edits of the tree panel's name and text fields. */
public class HighLevelUtils {
	private static final Color INVALID = new Color(255, 200, 200);

	/** Renames the selected nodes to the field's text while it is a valid name. */
	public static void changeNodeName(ObjectMaster om, JTextField nameField, ArrayList<FileTreeNode> nodes) {
		String name = nameField.getText().trim();
		updateTextFieldBackground(nameField, nodes);
		if (nodes.isEmpty() || !nameField.isEditable() || nameField.getBackground() == INVALID) return;
		om.getFileTreeManager().changeNodeName(nodes, name);
	}

	/** The text field takes single-line texts; a multiline text is changed with the button's dialog. */
	public static void updateTextFieldValue(JTextField valueField, JButton editTextButton, ArrayList<FileTreeNode> nodes) {
		boolean singleLine = !nodes.isEmpty();
		for (FileTreeNode node : nodes) {
			singleLine &= !XmlUtils.isMultiline(node.getNode()) && !(node.getNode() instanceof org.jdom2.EntityRef);
		}
		valueField.setEditable(singleLine);
		editTextButton.setEnabled(!nodes.isEmpty());
	}

	/** Sets the field's text on the selected nodes; typing in a row makes one undo step. */
	public static void changeNodesText(JFrameStart frame, ObjectMaster om, JTextField valueField, ArrayList<FileTreeNode> nodes) {
		if (nodes.isEmpty() || !valueField.isEditable()) return;
		StringBuilder key = new StringBuilder("text");
		for (FileTreeNode node : nodes) {
			key.append(":" + System.identityHashCode(node.getNode()));
		}
		om.getFileTreeManager().beginChange(key.toString());
		om.getJPanelTree().changeNodesText(valueField.getText());
	}

	/** A name that XML does not allow turns the field red. */
	public static void updateTextFieldBackground(JTextField nameField, ArrayList<FileTreeNode> nodes) {
		String name = nameField.getText().trim();
		boolean invalid = nameField.isEditable() && !nodes.isEmpty()
				&& (name.isEmpty() || name.contains(":") ? Verifier.checkXMLName(name) != null : Verifier.checkElementName(name) != null);
		nameField.setBackground(invalid ? INVALID : UIManager.getColor("TextField.background"));
	}
}
