package xmleditor.tree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellEditor;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;
import org.jdom2.JDOMException;
import org.jdom2.Parent;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.XmlWriter;

/**
 * Edits a row of the tree in place: the node's name (mode 0), its value (mode 1) or its XML (mode
 * 2), or the name, the value or name="value" of one of its attributes. The tree panel sets target,
 * attribute and mode before it starts the edit; the change is made when the edit stops, as one
 * undoable step.
 */
public class FileTreeCellEditor extends DefaultTreeCellEditor {
	public enum EDIT_TARGET {
		CONTENT, ATTRIBUTE
	}

	private final ObjectMaster om;
	private final JTextField jTextField;
	private EDIT_TARGET target = EDIT_TARGET.CONTENT;
	private int indexNextOperation = -1;
	private Attribute attributeNextOperation = null;
	private boolean ignoreNextEdit = false;
	private FileTreeNode editedNode = null;
	private Attribute editedAttribute = null;
	private int editedMode = 0;

	public FileTreeCellEditor(JTree tree, MyTreeCellRenderer renderer, ObjectMaster om) {
		this(tree, renderer, om, new JTextField());
	}

	private FileTreeCellEditor(JTree tree, MyTreeCellRenderer renderer, ObjectMaster om, JTextField field) {
		super(tree, renderer, new DefaultCellEditor(field));
		this.om = om;
		this.jTextField = field;
	}

	public void setTargetNextOperation(EDIT_TARGET target) {
		this.target = target;
		if (target == EDIT_TARGET.CONTENT) attributeNextOperation = null;
	}

	public void setIndexNextOperation(int index) {
		indexNextOperation = index;
		attributeNextOperation = null;
	}

	public void setAttributeNextOperation(Attribute attribute) {
		attributeNextOperation = attribute;
	}

	public void setIgnoreNextEdit(boolean ignore) {
		ignoreNextEdit = ignore;
	}

	/** Edits start from the tree panel (F2 and the keys it handles) or, in double-click mode, from the tree's UI. */
	@Override
	public boolean isCellEditable(EventObject event) {
		if (ignoreNextEdit) {
			ignoreNextEdit = false;
			return false;
		}
		if (event instanceof MouseEvent) return false;
		return tree.getSelectionPath() != null;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		Component component = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		editedNode = (FileTreeNode) value;
		editedMode = om.jPanelEdit.getModeNextOperation();
		editedAttribute = null;
		Content content = editedNode.getNode();
		if (target == EDIT_TARGET.ATTRIBUTE && content instanceof Element) {
			editedAttribute = attributeNextOperation;
			List<Attribute> attributes = XmlUtils.getAttributesSorted((Element) content);
			if (editedAttribute == null && indexNextOperation >= 0 && indexNextOperation < attributes.size()) editedAttribute = attributes.get(indexNextOperation);
		}
		jTextField.setText(getInitialText());
		SwingUtilities.invokeLater(() -> jTextField.selectAll());
		return component;
	}

	private String getInitialText() {
		Content content = editedNode.getNode();
		if (editedAttribute != null) {
			if (editedMode == 0) return editedAttribute.getQualifiedName();
			if (editedMode == 1) return editedAttribute.getValue();
			return editedAttribute.getQualifiedName() + "=\"" + editedAttribute.getValue() + "\"";
		}
		String name = XmlUtils.getNameWithNamespace(content);
		if (editedMode == 0 && name != null) return name;
		if (editedMode == 2) return XmlWriter.write(content, om.getFileTreeManager().getUsedEncoding()).replace("\n", " ").replace("\r", "");
		return XmlUtils.getNodeText(editedNode, true);
	}

	/** The tree's model keeps its node; the change itself is made after the edit has ended. */
	@Override
	public Object getCellEditorValue() {
		return editedNode == null ? super.getCellEditorValue() : editedNode.getNode();
	}

	@Override
	public boolean stopCellEditing() {
		final String text = jTextField.getText();
		final FileTreeNode node = editedNode;
		final Attribute attribute = editedAttribute;
		final int mode = editedMode;
		boolean stopped = super.stopCellEditing();
		if (stopped && node != null) SwingUtilities.invokeLater(() -> apply(node, attribute, mode, text));
		return stopped;
	}

	private void apply(FileTreeNode node, Attribute attribute, int mode, String text) {
		FileTreeManager fileTreeManager = om.getFileTreeManager();
		Content content = node.getNode();
		String value = text.replace(XmlUtils.PILCROW, "\n");
		try {
			if (attribute != null) {
				fileTreeManager.beginChange();
				Element element = attribute.getParent();
				if (mode == 1) attribute.setValue(value);
				else {
					int equals = text.indexOf('=');
					String name = (mode == 0 || equals == -1 ? text : text.substring(0, equals)).trim();
					String newValue = mode == 0 || equals == -1 ? attribute.getValue() : unquote(text.substring(equals + 1).trim());
					if (!name.equals(attribute.getQualifiedName()) || !newValue.equals(attribute.getValue())) {
						int index = element.getAttributes().indexOf(attribute);
						element.removeAttribute(attribute);
						XmlUtils.setAttribute(element, name, newValue);
						Attribute added = element.getAttributes().remove(element.getAttributes().size() - 1);
						element.getAttributes().add(Math.min(index, element.getAttributes().size()), added);
					}
				}
			}
			else if (mode == 0 && XmlUtils.getNameWithNamespace(content) != null) {
				ArrayList<FileTreeNode> nodes = new ArrayList<FileTreeNode>();
				nodes.add(node);
				if (!fileTreeManager.changeNodeName(nodes, text.trim())) java.awt.Toolkit.getDefaultToolkit().beep();
				return;
			}
			else if (mode == 2 && content.getParent() instanceof Element) {
				List<Content> parsed = FileTreeManager.parseContents(value, (Element) content.getParent());
				fileTreeManager.beginChange();
				Parent parent = content.getParent();
				int index = parent.indexOf(content);
				parent.removeContent(index);
				parent.addContent(index, parsed);
				for (Content added : parsed) {
					om.getJPanelTree().selectContentAfterUpdateTree(added);
				}
			}
			else if (!(content instanceof Element) || mode == 1) {
				fileTreeManager.changeNodeText(node, value, false);
			}
		} catch (IllegalNameException | IllegalDataException | JDOMException | java.io.IOException e) {
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		fileTreeManager.updateGuiAfterTreeChange();
	}

	private static String unquote(String value) {
		if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
