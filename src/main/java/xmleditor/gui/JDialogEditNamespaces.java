/*
 * A modal dialog that edits an element's own namespace in two text fields and its additional
 * declarations in a table. The list originals runs parallel to the table rows, so each row knows
 * the declaration it started from. Removing a row checks the subtree with isUsed and records the
 * declaration in removed. On OK, apply runs first on a clone, so JDOM's name and add checks can
 * fail without touching the document; only then does it run on the element itself, between the
 * tree manager's beginChange and updateGuiAfterTreeChange.
 */
package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.IllegalAddException;
import org.jdom2.IllegalNameException;
import org.jdom2.Namespace;

import xmleditor.ObjectMaster;
import xmleditor.interfaces.ICloseableDialog;
import xmleditor.lang.L;
import xmleditor.misc.Utils;

/**
 * The namespace of an element (prefix and URI) and its further namespace declarations. OK makes
 * all changes as one undoable step: a changed declaration takes the names that used it along; a
 * declaration that a name in the element or below still uses cannot be removed.
 */
public class JDialogEditNamespaces extends JDialog implements ICloseableDialog {
	private final ObjectMaster om;
	private final Element element;
	private final JTextField jTextFieldPrefix = new JTextField(8);
	private final JTextField jTextFieldUri = new JTextField(28);
	private final DefaultTableModel model = new DefaultTableModel(new String[] { L.get("NAMESPACE_PREFIX"), L.get("NAMESPACE_URI") }, 0);
	private final JTable jTable = new JTable(model);
	/** The declaration each row of the table started from; null for a new row. */
	private final ArrayList<Namespace> originals = new ArrayList<Namespace>();
	/**
	 * Original declarations whose rows were removed; apply takes them off the target before it
	 * declares anything new.
	 */
	private final ArrayList<Namespace> removed = new ArrayList<Namespace>();

	public JDialogEditNamespaces(JFrameStart parent, ObjectMaster om, Element element) {
		super(parent, L.get("MANAGE_NAMESPACES"), true);
		this.om = om;
		this.element = element;
		jTextFieldPrefix.setText(element.getNamespacePrefix());
		jTextFieldUri.setText(element.getNamespaceURI());
		for (Namespace namespace : element.getAdditionalNamespaces()) {
			model.addRow(new String[] { namespace.getPrefix(), namespace.getURI() });
			originals.add(namespace);
		}
		JPanel jPanelOwn = new JPanel(new GridLayout(2, 2, 4, 2));
		jPanelOwn.setBorder(BorderFactory.createTitledBorder(L.get("NAMESPACE_OF_ELEMENT")));
		jPanelOwn.add(new JLabel(L.get("NAMESPACE_PREFIX")));
		jPanelOwn.add(new JLabel(L.get("NAMESPACE_URI")));
		jPanelOwn.add(jTextFieldPrefix);
		jPanelOwn.add(jTextFieldUri);
		JButton jButtonAdd = new JButton(L.get("NAMESPACE_ADD"));
		jButtonAdd.addActionListener(e -> {
			model.addRow(new String[] { "", "" });
			// A null goes in step with the new model row, so row indexes in originals and the
			// model keep matching.
			originals.add(null);
			jTable.changeSelection(model.getRowCount() - 1, 0, false, false);
			// Starts editing the new row's prefix cell and focuses its editor, so typing goes
			// straight into it.
			if (jTable.editCellAt(model.getRowCount() - 1, 0)) jTable.getEditorComponent().requestFocusInWindow();
		});
		JButton jButtonRemove = new JButton(L.get("NAMESPACE_REMOVE"));
		jButtonRemove.addActionListener(e -> removeRow(jTable.getSelectedRow()));
		JPanel jPanelTableButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelTableButtons.add(jButtonAdd);
		jPanelTableButtons.add(jButtonRemove);
		JPanel jPanelDeclarations = new JPanel(new BorderLayout());
		jPanelDeclarations.setBorder(BorderFactory.createTitledBorder(L.get("NAMESPACE_DECLARATIONS")));
		jPanelDeclarations.add(new JScrollPane(jTable), BorderLayout.CENTER);
		jPanelDeclarations.add(jPanelTableButtons, BorderLayout.SOUTH);
		add(jPanelOwn, BorderLayout.NORTH);
		add(jPanelDeclarations, BorderLayout.CENTER);
		Utils.addOkCancelButtons(this, e -> onOk(), e -> onClose());
		Utils.enableEscForDialogs(this, this);
		setSize(480, 340);
		setLocationRelativeTo(parent);
	}

	/** Removes a row of the table, unless its declaration is still used. */
	private void removeRow(int row) {
		// -1 means no row is selected, and then nothing happens.
		if (row < 0) return;
		// An open cell editor is cancelled before its row goes, so its unsaved input is discarded.
		if (jTable.isEditing()) jTable.getCellEditor().cancelCellEditing();
		Namespace original = originals.get(row);
		// A new row (null original) can always be removed; an original one only when no element or
		// attribute name in the subtree uses it.
		if (original != null && isUsed(element, original)) {
			JOptionPane.showMessageDialog(this, L.get("NAMESPACE_IN_USE", original.getPrefix(), original.getURI()), L.get("ENTRY_NOT_POSSIBLE"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Only originals are recorded, because a new row was never declared on the element.
		if (original != null) removed.add(original);
		originals.remove(row);
		model.removeRow(row);
	}

	/** Whether the element or a node below it has a name (of an element or attribute) in the namespace. */
	private static boolean isUsed(Element element, Namespace namespace) {
		// Both namespaces are compared with same (prefix and URI). The element's own name is
		// checked first, then its attributes, then each child recursively; the first match ends
		// the search.
		if (same(element.getNamespace(), namespace)) return true;
		for (Attribute attribute : element.getAttributes()) {
			if (same(attribute.getNamespace(), namespace)) return true;
		}
		for (Element child : element.getChildren()) {
			if (isUsed(child, namespace)) return true;
		}
		return false;
	}

	private static boolean same(Namespace a, Namespace b) {
		// Prefix and URI must both match; e.g. prefixes a and b with the same URI count as
		// different declarations.
		return a.getPrefix().equals(b.getPrefix()) && a.getURI().equals(b.getURI());
	}

	/** Makes the changes on the element: first on a copy, which finds what JDOM does not allow before the document changes. */
	private void onOk() {
		// Commits the value in a cell that is still being edited, so apply reads the text the user
		// was typing.
		if (jTable.isEditing()) jTable.getCellEditor().stopCellEditing();
		try {
			// The clone takes every change first. If JDOM throws IllegalNameException or
			// IllegalAddException, its message is shown, the dialog stays open and the real
			// element is untouched.
			apply(element.clone());
		} catch (IllegalNameException | IllegalAddException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), L.get("ENTRY_NOT_POSSIBLE"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// beginChange comes before any change to the element and updateGuiAfterTreeChange after
		// all of them.
		om.getFileTreeManager().beginChange();
		apply(element);
		om.getFileTreeManager().updateGuiAfterTreeChange();
		onClose();
	}

	private void apply(Element target) {
		// Removals go first, so a removed prefix is free again by the time the added declarations
		// are made.
		for (Namespace namespace : removed) {
			target.removeNamespaceDeclaration(namespace);
		}
		ArrayList<Namespace> added = new ArrayList<Namespace>();
		for (int row = 0; row < model.getRowCount(); row++) {
			String prefix = ((String) model.getValueAt(row, 0)).trim();
			String uri = ((String) model.getValueAt(row, 1)).trim();
			Namespace original = originals.get(row);
			// A new row with an empty URI is skipped, so a blank added row simply vanishes on OK.
			if (original == null && uri.isEmpty()) continue;
			Namespace namespace = Namespace.getNamespace(prefix, uri);
			// An original row that was not edited needs no work.
			if (original != null && same(original, namespace)) continue;
			if (original != null) {
				// An edited original is undeclared, and every name in the subtree that used it
				// moves to the new namespace; e.g. a row changed from a=urn:x to b=urn:x turns an
				// element a:item into b:item.
				target.removeNamespaceDeclaration(original);
				rename(target, original, namespace);
			}
			// Collected and declared only at the end, after all removals, renames and the setting
			// of the element's own namespace.
			added.add(namespace);
		}
		String uri = jTextFieldUri.getText().trim();
		// An empty URI means no namespace, and the prefix field is then ignored; otherwise the
		// trimmed prefix and URI form the namespace.
		Namespace own = uri.isEmpty() ? Namespace.NO_NAMESPACE : Namespace.getNamespace(jTextFieldPrefix.getText().trim(), uri);
		// setNamespace is called only when the fields differ from the element's current namespace.
		if (!same(own, element.getNamespace())) target.setNamespace(own);
		for (Namespace namespace : added) {
			target.addNamespaceDeclaration(namespace);
		}
	}

	/** Moves the names of the element and below from one namespace to another. */
	private static void rename(Element element, Namespace from, Namespace to) {
		// The same recursion as isUsed, but it changes every match instead of stopping at the
		// first.
		if (same(element.getNamespace(), from)) element.setNamespace(to);
		for (Attribute attribute : element.getAttributes()) {
			if (same(attribute.getNamespace(), from)) attribute.setNamespace(to);
		}
		for (Element child : element.getChildren()) {
			rename(child, from, to);
		}
	}

	@Override
	public void onClose() {
		// Nothing is applied here, so Cancel and ESC leave the element as it was.
		setVisible(false);
		dispose();
	}
}
