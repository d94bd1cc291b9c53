/*
 * Builds a settings panel with two titled groups, check boxes for how trees are drawn and radio
 * buttons for how editing starts. Each control reads its starting state from Config and, when
 * used, passes its key and new value to store. store writes the value into Config.properties and
 * then has the tree of every open file pane re-apply its render settings and redraw. No separate
 * save or apply step exists, so a change takes effect on each click.
 */
package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xmleditor.ObjectMaster;
import xmleditor.ObjectMasterFrame;
import xmleditor.lang.L;
import xmleditor.misc.Config;

/** How the trees are drawn and how editing in them starts; each choice is stored and applied at once. */
public class JPanelTreeConfig extends JPanel {
	/**
	 * Each key is both the property name and, after the prefix TREE_CONFIG_, the label key; for
	 * example, HIGHLIGHT gives the label key TREE_CONFIG_TREE_HIGHLIGHT.
	 */
	public static String HIGHLIGHT = "TREE_HIGHLIGHT";
	public static String SHOW_ICONS = "TREE_SHOW_ICONS";
	public static String WRAP_LINES = "TREE_WRAP_LINES";
	public static String SHOW_LINES = "TREE_SHOW_LINES";
	public static String SHOW_PLUS_MINUS = "TREE_SHOW_PLUS_MINUS";
	public static String EDIT_MODE = "TREE_EDIT_MODE";
	/**
	 * These values are stored under EDIT_MODE and also form label keys, such as
	 * TREE_CONFIG_singleclick.
	 */
	public static String EDIT_MODE_DEFAULT = "normal";
	public static String EDIT_MODE_SINGLECLICK = "singleclick";
	public static String EDIT_MODE_DOUBLECLICK = "doubleclick";

	private final ObjectMaster om;

	public JPanelTreeConfig(ObjectMaster om) {
		this.om = om;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		JPanel jPanelDrawing = createGroup("TREE_CONFIG_DRAWING");
		addCheckBox(jPanelDrawing, HIGHLIGHT, true);
		addCheckBox(jPanelDrawing, SHOW_ICONS, false);
		addCheckBox(jPanelDrawing, WRAP_LINES, true);
		addCheckBox(jPanelDrawing, SHOW_LINES, true);
		addCheckBox(jPanelDrawing, SHOW_PLUS_MINUS, true);
		JPanel jPanelEditing = createGroup("TREE_CONFIG_EDITING");
		ButtonGroup group = new ButtonGroup();
		// With no stored mode, the double-click button starts selected.
		String current = Config.getStringProperty(EDIT_MODE, EDIT_MODE_DOUBLECLICK);
		// The lambda captures each iteration's mode, so each button stores its own value. The
		// ButtonGroup keeps exactly one button checked.
		for (String mode : new String[] { EDIT_MODE_DEFAULT, EDIT_MODE_SINGLECLICK, EDIT_MODE_DOUBLECLICK }) {
			JRadioButton button = new JRadioButton(L.get("TREE_CONFIG_" + mode), mode.equals(current));
			button.addActionListener(e -> store(EDIT_MODE, mode));
			group.add(button);
			jPanelEditing.add(button);
		}
		// The groups sit at NORTH so that they keep their preferred height instead of stretching
		// over the panel.
		JPanel jPanelGroups = new JPanel(new BorderLayout(0, 8));
		jPanelGroups.add(jPanelDrawing, BorderLayout.NORTH);
		jPanelGroups.add(jPanelEditing, BorderLayout.CENTER);
		add(jPanelGroups, BorderLayout.NORTH);
	}

	private static JPanel createGroup(String key) {
		// A zero row count with one column stacks any number of controls vertically.
		JPanel jPanel = new JPanel(new GridLayout(0, 1));
		jPanel.setBorder(BorderFactory.createTitledBorder(L.get(key)));
		return jPanel;
	}

	private void addCheckBox(JPanel jPanel, final String key, boolean defaultValue) {
		// The default applies only when the property is absent. The box stores its state as the
		// text "true" or "false".
		final JCheckBox checkBox = new JCheckBox(L.get("TREE_CONFIG_" + key), Config.getBooleanProperty(key, defaultValue));
		checkBox.addActionListener(e -> store(key, "" + checkBox.isSelected()));
		jPanel.add(checkBox);
	}

	/** Stores the choice and applies it to the trees of all open documents. */
	private void store(String key, String value) {
		// The value is written before the loop, so each tree refresh comes after the new setting
		// is in Config.
		Config.properties.setProperty(key, value);
		for (JPanelFile file : ObjectMasterFrame.jPanelFiletabs.getFilePanes()) {
			file.om.getJPanelTree().applyTreeRenderSettings();
			file.om.getJPanelTree().updateTree();
		}
	}

	public void setDialog(JDialogSimple dialog) {
		dialog.initCloseButton();
	}
}
