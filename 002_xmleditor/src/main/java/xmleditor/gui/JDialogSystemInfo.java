package xmleditor.gui;

import javax.swing.JDialog;

public class JDialogSystemInfo extends JDialog {

	public JDialogSystemInfo(JFrameStart parent) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 9");
	}
}
