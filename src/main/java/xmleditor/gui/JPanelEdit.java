package xmleditor.gui;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xmleditor.lang.L;
import xmleditor.misc.Config;

/**
 * The edit part: what Enter edits in the tree, the name (0), the value (1) or the XML of the node
 * (2). F2, F3, F4 and the digit keys set the mode of the next edit themselves.
 */
public class JPanelEdit extends JPanel {
	private final JRadioButton[] buttons = new JRadioButton[3];
	private int modeNextOperation = 0;

	public JPanelEdit() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(new JLabel(L.get("EDIT_MODE_ENTER")));
		ButtonGroup group = new ButtonGroup();
		int selected = Config.getIntProperty("EDIT_MODE_ENTER", 1);
		for (int i = 0; i < buttons.length; i++) {
			final int mode = i;
			buttons[i] = new JRadioButton(L.get("EDIT_MODE_" + i), i == selected);
			buttons[i].addActionListener(e -> Config.properties.setProperty("EDIT_MODE_ENTER", "" + mode));
			group.add(buttons[i]);
			add(buttons[i]);
		}
	}

	/** The mode Enter edits with. */
	public int getModeSelected() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected()) return i;
		}
		return 0;
	}

	public void setModeNextOperation(int mode) {
		modeNextOperation = mode;
	}

	public int getModeNextOperation() {
		return modeNextOperation;
	}
}
