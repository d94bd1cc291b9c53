package xmleditor.gui;

import javax.swing.JDialog;

public class JDialogThird extends JDialog {

	public JDialogThird(JFrameStart parent) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 9");
	}
}
