/*
 * A modal dialog asks whether to print the tree or the text and keeps the answer in decision,
 * which the caller reads through getDecision once the dialog has closed.
 */
package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xmleditor.lang.L;
import xmleditor.misc.Utils;

/** Asks whether to print the tree or the text; modal. */
public class JDialogPrintConfig extends JDialog {
	private final JRadioButton jRadioButtonTree = new JRadioButton(L.get("PRINT_TREE"), true);
	private final JRadioButton jRadioButtonText = new JRadioButton(L.get("PRINT_TEXT"));
	/**
	 * Stays -1 unless OK is pressed, so Cancel and closing the window both leave -1.
	 */
	private int decision = -1;

	public JDialogPrintConfig(JFrameStart parent, String filename) {
		// The third argument makes the dialog modal, so the caller's setVisible(true) returns only
		// after dispose and getDecision can be read right after it.
		super(parent, L.get("PRINT_CONFIG_TITLE", filename), true);
		ButtonGroup group = new ButtonGroup();
		group.add(jRadioButtonTree);
		group.add(jRadioButtonText);
		JPanel choices = new JPanel(new GridLayout(0, 1));
		choices.setBorder(BorderFactory.createEmptyBorder(10, 12, 6, 12));
		choices.add(new JLabel(L.get("PRINT_WHAT")));
		choices.add(jRadioButtonTree);
		choices.add(jRadioButtonText);
		add(choices, BorderLayout.CENTER);
		// The button returned by Utils.addOkCancelButtons becomes the root pane's default button,
		// which Enter presses.
		getRootPane().setDefaultButton(Utils.addOkCancelButtons(this, e -> {
			// The tree button starts selected, so OK with no change gives 0.
			decision = jRadioButtonTree.isSelected() ? 0 : 1;
			dispose();
		}, e -> dispose()));
		pack();
		setLocationRelativeTo(parent);
	}

	/** 0 tree, 1 text, -1 cancelled. */
	public int getDecision() {
		return decision;
	}
}
