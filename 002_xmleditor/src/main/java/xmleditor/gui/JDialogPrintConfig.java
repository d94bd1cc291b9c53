package xmleditor.gui;

import javax.swing.JDialog;

/** Asks whether to print the tree or the text. */
public class JDialogPrintConfig extends JDialog {

	public JDialogPrintConfig(JFrameStart parent, String filename) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 5");
	}

	/** 0 tree, 1 text, -1 cancelled. */
	public int getDecision() {
		throw new UnsupportedOperationException("issue 5");
	}
}
