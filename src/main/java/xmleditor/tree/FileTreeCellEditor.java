package xmleditor.tree;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellEditor;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.Verifier;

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
	private long startTime = 0;

	public FileTreeCellEditor(JTree tree, MyTreeCellRenderer renderer, ObjectMaster om) {
		this(tree, renderer, om, new JTextField());
	}

	private FileTreeCellEditor(JTree tree, MyTreeCellRenderer renderer, ObjectMaster om, JTextField field) {
		super(tree, renderer, new DefaultCellEditor(field));
		this.om = om;
		this.jTextField = field;
		realEditor.addCellEditorListener(new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent e) {
				FileTreeCellEditor.this.editingStopped();
			}

			@Override
			public void editingCanceled(ChangeEvent e) {
			}
		});
		// The character of the key that started the edit (a digit for the n-th attribute) is not typed into the field.
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getWhen() <= startTime) e.consume();
			}
		});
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
		startTime = EventQueue.getMostRecentEventTime();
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
			String value = editedAttribute.getValue().replace("\n", XmlUtils.PILCROW);
			return editedMode == 1 ? value : editedAttribute.getQualifiedName() + "=\"" + value + "\"";
		}
		String name = XmlUtils.getNameWithNamespace(content);
		if (editedMode == 0 && name != null) return name;
		if (editedMode == 2) return XmlWriter.write(content, om.getFileTreeManager().getUsedEncoding()).replace("\r", "").replace("\n", XmlUtils.PILCROW);
		return XmlUtils.getNodeText(editedNode, true);
	}

	/** The node's own icon (if icons are on) stands before the field, as in the row. */
	@Override
	protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, false);
		editingIcon = renderer.getIcon();
		offset = editingIcon == null ? 0 : renderer.getIconTextGap() + editingIcon.getIconWidth();
	}

	/** The tree's model keeps its node; the change itself is made after the edit has ended. */
	@Override
	public Object getCellEditorValue() {
		return editedNode == null ? super.getCellEditorValue() : editedNode.getNode();
	}

	/** The edit ends (Enter, or the tree stops it): the change, if any, is made after the tree has taken the editor away. */
	private void editingStopped() {
		final String text = jTextField.getText();
		final FileTreeNode node = editedNode;
		final Attribute attribute = editedAttribute;
		final int mode = editedMode;
		if (node != null && !text.equals(getInitialText())) SwingUtilities.invokeLater(() -> apply(node, attribute, mode, text));
	}

	/**
	 * Makes the edit as one undoable step. A name, value or XML that is not allowed is found before
	 * anything changes: then the document stays as it is, and the edit only beeps.
	 */
	private void apply(FileTreeNode node, Attribute attribute, int mode, String text) {
		FileTreeManager fileTreeManager = om.getFileTreeManager();
		Content content = node.getNode();
		String value = text.replace(XmlUtils.PILCROW, "\n");
		try {
			if (attribute != null) {
				Element element = attribute.getParent();
				int equals = value.indexOf('=');
				String name = mode == 1 ? attribute.getQualifiedName() : (mode == 0 || equals == -1 ? value : value.substring(0, equals)).trim();
				String newValue = mode == 1 ? value : mode == 0 || equals == -1 ? attribute.getValue() : unquote(value.substring(equals + 1).trim());
				Attribute changed = createAttribute(element, name, newValue);
				fileTreeManager.beginChange();
				List<Attribute> attributes = element.getAttributes();
				int index = attributes.indexOf(attribute);
				attributes.remove(attribute);
				element.removeAttribute(changed.getName(), changed.getNamespace());
				attributes.add(Math.min(index, attributes.size()), changed);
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
				fileTreeManager.replaceByContents(content, parsed);
			}
			else if (!(content instanceof Element) || mode == 1) {
				fileTreeManager.changeNodeText(node, value, false);
			}
			else {
				// The XML of the root element is edited in the text view.
				java.awt.Toolkit.getDefaultToolkit().beep();
				return;
			}
		} catch (IllegalNameException | IllegalDataException | JDOMException | java.io.IOException e) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			return;
		}
		fileTreeManager.updateGuiAfterTreeChange();
	}

	/** A new attribute for the element; throws when its name, prefix or value is not allowed there. */
	private static Attribute createAttribute(Element element, String name, String value) {
		int colon = name.indexOf(':');
		Namespace namespace = colon == -1 ? Namespace.NO_NAMESPACE : element.getNamespace(name.substring(0, colon));
		if (namespace == null) throw new IllegalNameException("The prefix of " + name + " is not declared");
		Attribute attribute = new Attribute(name.substring(colon + 1), value, namespace);
		String collision = Verifier.checkNamespaceCollision(attribute, element);
		if (collision != null) throw new IllegalNameException(collision);
		return attribute;
	}

	/** The value without the quotes (" or ') around it. */
	public static String unquote(String value) {
		if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
