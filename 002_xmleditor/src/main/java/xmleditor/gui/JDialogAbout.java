package xmleditor.gui;

import javax.swing.JDialog;

public class JDialogAbout extends JDialog {

	public JDialogAbout(JFrameStart parent) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 9");
	}
}
