/*
 * Builds a frame whose pick controls decide which nodes of the followed tab getPickedNodes
 * returns, and whose change controls decide what apply does to each of them. Every edit of a pick
 * control, and every tree event of the followed tab while the frame is shown, calls updateCount,
 * which walks the picked nodes again to refresh the title, the count label and the Apply button.
 * The followed tab lives in om, and setObjectMaster swaps it. The change runs between the file
 * tree manager's beginChange and updateGuiAfterTreeChange.
 */
package xmleditor.modificator;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.IllegalAddException;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;
import org.jdom2.filter.Filters;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.gui.JFrameStart;
import xmleditor.interfaces.ITreeListener;
import xmleditor.lang.L;
import xmleditor.tree.FileTreeManager;

/**
 * Changes many nodes of the selected tab at once: it picks the nodes selected in the tree, or all
 * elements of a name (optionally only those with an attribute of a value), and applies one change
 * to all of them (rename, set an attribute, set the text, delete) as one undoable step.
 */
public class JFrameModificator extends JFrame {
	/**
	 * The followed tab; while it is null nothing is picked, the count shows that no file is open
	 * and Apply is disabled.
	 */
	private ObjectMaster om = null;
	/** The tabs this frame listens to; the listener acts only for the tab it follows. */
	private final Set<ObjectMaster> listened = Collections.newSetFromMap(new WeakHashMap<ObjectMaster, Boolean>());

	/**
	 * The first two radios share one button group for how nodes are picked, and the four change
	 * radios below share another, so exactly one of each is selected.
	 */
	final JRadioButton jRadioSelected = new JRadioButton();
	final JRadioButton jRadioByName = new JRadioButton();
	/**
	 * Compared, trimmed, with the element's qualified name, so a prefixed element needs its
	 * prefix, as in "ns:book".
	 */
	final JTextField jTextFieldName = new JTextField(12);
	final JCheckBox jCheckBoxAttribute = new JCheckBox();
	final JTextField jTextFieldAttributeName = new JTextField(10);
	/**
	 * Compared exactly, without trimming, so a trailing space makes the value differ.
	 */
	final JTextField jTextFieldAttributeValue = new JTextField(10);
	final JLabel jLabelCount = new JLabel(" ");
	final JRadioButton jRadioRename = new JRadioButton();
	final JTextField jTextFieldNewName = new JTextField(12);
	final JRadioButton jRadioSetAttribute = new JRadioButton();
	final JTextField jTextFieldSetAttributeName = new JTextField(10);
	final JTextField jTextFieldSetAttributeValue = new JTextField(10);
	final JRadioButton jRadioSetText = new JRadioButton();
	final JTextField jTextFieldText = new JTextField(12);
	final JRadioButton jRadioDelete = new JRadioButton();
	final JButton jButtonApply = new JButton();
	private final JButton jButtonClose = new JButton();

	/**
	 * Texts are set before pack so the sizes fit them; setObjectMaster comes last because it runs
	 * updateCount. HIDE_ON_CLOSE keeps the frame so it can be shown again.
	 */
	public JFrameModificator(JFrameStart frame, ObjectMaster om) {
		initComponents();
		initLang();
		pack();
		setLocationRelativeTo(frame);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setObjectMaster(om);
	}

	private void initComponents() {
		ButtonGroup pick = new ButtonGroup();
		pick.add(jRadioSelected);
		pick.add(jRadioByName);
		jRadioSelected.setSelected(true);
		ButtonGroup change = new ButtonGroup();
		for (JRadioButton radio : new JRadioButton[] { jRadioRename, jRadioSetAttribute, jRadioSetText, jRadioDelete }) {
			change.add(radio);
		}
		jRadioRename.setSelected(true);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		addRow(panel, 0, jRadioSelected);
		addRow(panel, 1, jRadioByName, jTextFieldName);
		addRow(panel, 2, jCheckBoxAttribute, jTextFieldAttributeName, new JLabel("="), jTextFieldAttributeValue);
		addRow(panel, 3, jLabelCount);
		addRow(panel, 4, new JSeparator());
		addRow(panel, 5, jRadioRename, jTextFieldNewName);
		addRow(panel, 6, jRadioSetAttribute, jTextFieldSetAttributeName, new JLabel("="), jTextFieldSetAttributeValue);
		addRow(panel, 7, jRadioSetText, jTextFieldText);
		addRow(panel, 8, jRadioDelete);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonApply);
		buttons.add(jButtonClose);
		add(panel);
		add(buttons, java.awt.BorderLayout.SOUTH);

		// The count follows every change of the choice.
		for (AbstractButton button : new AbstractButton[] { jRadioSelected, jRadioByName, jCheckBoxAttribute }) {
			button.addActionListener(e -> updateCount());
		}
		DocumentListener countUpdater = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateCount();
			}

			public void removeUpdate(DocumentEvent e) {
				updateCount();
			}

			public void changedUpdate(DocumentEvent e) {
				updateCount();
			}
		};
		// Only the pick fields change the count; typing into the change fields does not recount.
		for (JTextField field : new JTextField[] { jTextFieldName, jTextFieldAttributeName, jTextFieldAttributeValue }) {
			field.getDocument().addDocumentListener(countUpdater);
		}
		jButtonApply.addActionListener(e -> apply());
		jButtonClose.addActionListener(e -> setVisible(false));
		getRootPane().registerKeyboardAction(e -> setVisible(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private static void addRow(JPanel panel, int row, JComponent... components) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		for (int i = 0; i < components.length; i++) {
			c.gridx = i;
			// A single component spans the row.
			c.gridwidth = components.length == 1 ? 4 : i == components.length - 1 ? 4 - i : 1;
			panel.add(components[i], c);
		}
	}

	private void initLang() {
		jRadioSelected.setText(L.get("MODIFICATOR_PICK_SELECTED"));
		jRadioByName.setText(L.get("MODIFICATOR_PICK_BY_NAME"));
		jCheckBoxAttribute.setText(L.get("MODIFICATOR_ONLY_WITH_ATTRIBUTE"));
		jRadioRename.setText(L.get("MODIFICATOR_RENAME"));
		jRadioSetAttribute.setText(L.get("MODIFICATOR_SET_ATTRIBUTE"));
		jRadioSetText.setText(L.get("MODIFICATOR_SET_TEXT"));
		jRadioDelete.setText(L.get("DELETE"));
		jButtonApply.setText(L.get("MODIFICATOR_APPLY"));
		jButtonClose.setText(L.get("CLOSE"));
	}

	/** Follows another tab; null when no tab is left. */
	public void setObjectMaster(ObjectMaster om) {
		this.om = om;
		// The set's add is false for a tab already followed once, so each tab gets a single
		// listener however often it is set again. Weak keys do not keep a tab in the set on their
		// own.
		if (om != null && listened.add(om)) {
			om.addTreeListener(new ITreeListener() {
				public void treeNodeSelectedChanged() {
					// Listeners of earlier tabs stay registered, so each checks that its tab is
					// still the followed one; while hidden, no recount is made.
					if (JFrameModificator.this.om == om && isVisible()) updateCount();
				}

				public void treeDataChanged() {
					treeNodeSelectedChanged();
				}
			});
		}
		// Runs for null too, so the label switches to the no-file text and Apply is disabled.
		updateCount();
	}

	public void updateForGuiSettings() {
		SwingUtilities.updateComponentTreeUI(this);
		// Repacks because the new look and feel can change the sizes of the components.
		pack();
	}

	/** Picks the nodes selected in the tree (called from the tree's popup). */
	public void resetForIsSelected() {
		jRadioSelected.setSelected(true);
		updateCount();
	}

	/** The nodes the choice picks now, in document order. */
	List<Content> getPickedNodes() {
		List<Content> picked = new ArrayList<Content>();
		if (om == null) return picked;
		// Selected mode ignores the name and attribute fields entirely.
		if (jRadioSelected.isSelected()) return XmlUtils.getContents(om.getJPanelTree().getSelectedTreeNodes());
		String name = jTextFieldName.getText().trim();
		String attribute = jTextFieldAttributeName.getText().trim();
		// The element filter walks every element below the document, the root included, in
		// document order.
		for (Element element : om.getFileTreeManager().getDocument().getDescendants(Filters.element())) {
			// An empty name field picks nothing, since an element name is never empty.
			if (!element.getQualifiedName().equals(name)) continue;
			org.jdom2.Attribute found = XmlUtils.getAttribute(element, attribute);
			// With the box unchecked the found attribute is not used. Checked with attribute lang
			// and value en, <book lang="en"> is picked while <book> and <book lang="de"> are
			// skipped.
			if (jCheckBoxAttribute.isSelected() && (found == null || !found.getValue().equals(jTextFieldAttributeValue.getText()))) continue;
			picked.add(element);
		}
		return picked;
	}

	/** Shows how many nodes the choice picks, and the tab's file in the title. */
	private void updateCount() {
		boolean enabled = om != null;
		String name = enabled && om.jPanelFile != null ? om.jPanelFile.getFilename() : null;
		setTitle(L.get("MODIFICATOR") + (name == null ? "" : " - " + name));
		jLabelCount.setText(enabled ? L.get("MODIFICATOR_COUNT", getPickedNodes().size()) : L.get("MODIFICATOR_NO_FILE"));
		// With a tab but zero picked nodes Apply stays enabled; apply then does nothing.
		jButtonApply.setEnabled(enabled);
	}

	/** Applies the chosen change to all picked nodes as one step of the history. */
	void apply() {
		List<Content> picked = getPickedNodes();
		// Returns before beginChange, so an empty pick adds no step to the history.
		if (picked.isEmpty()) return;
		FileTreeManager manager = om.getFileTreeManager();
		// Opening the change before the loop makes all changes of the pick one step;
		// updateGuiAfterTreeChange in finally ends it.
		manager.beginChange();
		try {
			for (Content content : picked) {
				// The change fields are read again for each node but hold the same text
				// throughout. Setting an attribute skips nodes that are not elements.
				if (jRadioRename.isSelected()) XmlUtils.setName(content, jTextFieldNewName.getText().trim());
				else if (jRadioSetAttribute.isSelected() && content instanceof Element)
					XmlUtils.setAttribute((Element) content, jTextFieldSetAttributeName.getText().trim(), jTextFieldSetAttributeValue.getText());
				else if (jRadioSetText.isSelected()) XmlUtils.setText(content, jTextFieldText.getText());
				// The root element stays.
				else if (jRadioDelete.isSelected() && content.getParent() instanceof Element) content.detach();
			}
		} catch (IllegalNameException | IllegalDataException | IllegalAddException e) {
			// A failing node stops the loop; nodes handled before it keep their change, and the
			// warning shows the library's message.
			JOptionPane.showMessageDialog(this, e.getMessage(), L.get("ENTRY_NOT_POSSIBLE"), JOptionPane.WARNING_MESSAGE);
		} finally {
			// Runs after success, after the warning and after any other exception alike.
			manager.updateGuiAfterTreeChange();
		}
		// Recounts because a rename, a new attribute value or a deletion changes which nodes the
		// choice picks.
		updateCount();
	}
}
