package xmleditor.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.interfaces.ITreeListener;
import xmleditor.lang.L;
import xmleditor.misc.Utils;
import xmleditor.tree.FileTreeNode;

/**
 * The attributes part: the attributes of the selected element as name and value fields. Typing a
 * value changes it at once, a name when Enter is pressed or the field is left; the last row adds an
 * attribute, the button of a row removes it.
 */
public class JPanelAttributes extends JPanel implements ITreeListener {
	private final ObjectMaster om;
	private final JPanel jPanelRows = new JPanel(new GridBagLayout());
	/** The name and value fields of the rows, in order. */
	private final ArrayList<JTextField> fields = new ArrayList<JTextField>();
	private Element element = null;
	private String shownSignature = "";

	public JPanelAttributes(ObjectMaster om) {
		this.om = om;
		om.addTreeListener(this);
		setLayout(new java.awt.BorderLayout());
		add(new JScrollPane(jPanelRows), java.awt.BorderLayout.CENTER);
	}

	@Override
	public void treeNodeSelectedChanged() {
		ArrayList<FileTreeNode> selected = om.getJPanelTree() == null ? new ArrayList<FileTreeNode>() : om.getJPanelTree().getSelectedTreeNodes();
		Element newElement = selected.size() == 1 && selected.get(0).isElementNode() ? (Element) selected.get(0).getNode() : null;
		if (newElement != element || !getSignature(newElement).equals(shownSignature)) rebuild(newElement);
	}

	@Override
	public void treeDataChanged() {
		treeNodeSelectedChanged();
	}

	/** The names and values shown; the rows are built anew when they no longer match, unless a field is being typed in. */
	private static String getSignature(Element element) {
		StringBuilder sb = new StringBuilder();
		if (element != null) {
			for (Attribute attribute : XmlUtils.getAttributesSorted(element)) {
				sb.append(attribute.getQualifiedName() + "=" + attribute.getValue() + "\n");
			}
		}
		return sb.toString();
	}

	private void rebuild(Element newElement) {
		if (newElement == element && Utils.isFocusOwnerOrChild(jPanelRows)) return;
		element = newElement;
		shownSignature = getSignature(element);
		jPanelRows.removeAll();
		fields.clear();
		int y = 0;
		if (element != null) {
			GridBagConstraints header = new GridBagConstraints();
			header.gridy = 0;
			header.anchor = GridBagConstraints.WEST;
			header.insets = new Insets(2, 4, 0, 2);
			jPanelRows.add(new JLabel(L.get("NAME")), header);
			jPanelRows.add(new JLabel(L.get("ATTRIBUTES_VALUE")), header);
			y++;
			for (Attribute attribute : XmlUtils.getAttributesSorted(element)) {
				addRow(y++, attribute);
			}
			addRow(y++, null);
		}
		GridBagConstraints push = new GridBagConstraints();
		push.gridy = y;
		push.weighty = 1.0;
		jPanelRows.add(new JPanel(), push);
		jPanelRows.revalidate();
		jPanelRows.repaint();
	}

	private void addRow(int y, final Attribute attribute) {
		final JTextField name = new JTextField(attribute == null ? "" : attribute.getQualifiedName(), 4);
		final JTextField value = new JTextField(attribute == null ? "" : attribute.getValue(), 4);
		if (attribute == null) {
			name.setToolTipText(L.get("ATTRIBUTES_NEW"));
			value.setToolTipText(L.get("ATTRIBUTES_NEW"));
		}
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = y;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(1, 2, 1, 2);
		constraints.weightx = 0.4;
		jPanelRows.add(name, constraints);
		constraints.weightx = 0.6;
		jPanelRows.add(value, constraints);
		constraints.weightx = 0;
		if (attribute != null) {
			JButton remove = new JButton("x");
			remove.setToolTipText(L.get("DELETE"));
			remove.addActionListener(e -> change(null, () -> element.removeAttribute(attribute), null, -1));
			jPanelRows.add(remove, constraints);
			value.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (!Utils.isEditKeyEvent(e) && !value.getText().equals(attribute.getValue())) {
						change(() -> attribute.clone().setValue(value.getText()), () -> attribute.setValue(value.getText()), "attribute" + System.identityHashCode(attribute), -1);
					}
				}
			});
		}
		fields.add(name);
		fields.add(value);
		// Sets the name; next is the field the focus goes to (null: the name field of the new row).
		Consumer<Component> setName = next -> {
			String newName = name.getText().trim();
			// A row that is no longer shown (the focus may leave it after the rows were built anew) changes nothing.
			if (!name.isDisplayable() || newName.isEmpty() || attribute != null && newName.equals(attribute.getQualifiedName())) return;
			String newValue = attribute == null ? value.getText() : attribute.getValue();
			change(() -> XmlUtils.createAttribute(element, newName, newValue), () -> {
				List<Attribute> list = element.getAttributes();
				int size = list.size();
				XmlUtils.setAttribute(element, newName, newValue);
				if (attribute == null) return;
				// The renamed attribute keeps its place.
				int index = list.indexOf(attribute);
				list.remove(index);
				if (list.size() == size) list.add(index, list.remove(size - 1));
			}, null, next == null ? -2 : fields.indexOf(next));
		};
		FocusAdapter leave = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The new row is added when the focus leaves the row, not when it goes from name to value.
				Component next = e.getOppositeComponent();
				if (attribute != null || next != name && next != value) setName.accept(next == null ? name : next);
			}
		};
		name.addActionListener(e -> setName.accept(attribute == null ? null : name));
		name.addFocusListener(leave);
		if (attribute == null) {
			value.addActionListener(e -> setName.accept(null));
			value.addFocusListener(leave);
		}
	}

	/**
	 * Changes the element, undoable, after the check (null: none) let it: a refused change leaves no
	 * empty undo step. Unless typing goes on, shows the rows anew with the focus in the
	 * field at the index given (-1 nowhere, -2 the name of the new row).
	 */
	private void change(Runnable check, Runnable change, String coalesceKey, int focus) {
		if (element == null) return;
		try {
			if (check != null) check.run();
			om.getFileTreeManager().beginChange(coalesceKey);
			change.run();
		} catch (IllegalNameException | IllegalDataException e) {
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		shownSignature = getSignature(element);
		Element changed = element;
		om.getFileTreeManager().updateGuiAfterTreeChange();
		if (coalesceKey == null) {
			element = null;
			rebuild(changed);
			if (fields.isEmpty() || focus == -1) return;
			JTextField field = fields.get(focus == -2 ? fields.size() - 2 : Math.min(focus, fields.size() - 1));
			field.requestFocusInWindow();
		}
	}

	/** Puts the keyboard focus into the first field: the first attribute's name, or the new name field. */
	public void firstFieldRequestFocus() {
		if (!fields.isEmpty()) fields.get(0).requestFocusInWindow();
	}
}
