package xmleditor.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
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
	private final ArrayList<JTextField> valueFields = new ArrayList<JTextField>();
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
		if (newElement == element && isFocusOwnerInside()) return;
		element = newElement;
		shownSignature = getSignature(element);
		jPanelRows.removeAll();
		valueFields.clear();
		int y = 0;
		if (element != null) {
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

	private boolean isFocusOwnerInside() {
		return Utils.isFocusOwnerOrChild(jPanelRows);
	}

	private void addRow(int y, final Attribute attribute) {
		final JTextField name = new JTextField(attribute == null ? "" : attribute.getQualifiedName(), 10);
		final JTextField value = new JTextField(attribute == null ? "" : attribute.getValue(), 20);
		name.setToolTipText(L.get("NAME"));
		valueFields.add(value);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = y;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(1, 2, 1, 2);
		jPanelRows.add(name, constraints);
		constraints.weightx = 1.0;
		jPanelRows.add(value, constraints);
		constraints.weightx = 0;
		if (attribute != null) {
			JButton remove = new JButton("x");
			remove.setToolTipText(L.get("DELETE"));
			remove.addActionListener(e -> change(() -> element.removeAttribute(attribute), null));
			jPanelRows.add(remove, constraints);
			value.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (!Utils.isEditKeyEvent(e) && !value.getText().equals(attribute.getValue())) {
						change(() -> attribute.setValue(value.getText()), "attribute" + System.identityHashCode(attribute));
					}
				}
			});
		}
		Runnable setName = () -> {
			String newName = name.getText().trim();
			if (newName.isEmpty() || attribute != null && newName.equals(attribute.getQualifiedName())) return;
			change(() -> {
				if (attribute != null) element.removeAttribute(attribute);
				XmlUtils.setAttribute(element, newName, attribute == null ? value.getText() : attribute.getValue());
			}, null);
		};
		name.addActionListener(e -> setName.run());
		name.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setName.run();
			}
		});
		if (attribute == null) value.addActionListener(e -> setName.run());
	}

	private void change(Runnable change, String coalesceKey) {
		if (element == null) return;
		om.getFileTreeManager().beginChange(coalesceKey);
		try {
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
		}
	}

	/** Puts the keyboard focus into the first value field. */
	public void firstFieldRequestFocus() {
		if (!valueFields.isEmpty()) valueFields.get(0).requestFocusInWindow();
	}
}
