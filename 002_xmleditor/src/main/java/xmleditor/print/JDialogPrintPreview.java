package xmleditor.print;

import javax.swing.JDialog;

import xmleditor.ObjectMaster;
import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelFile;

/** Shows the pages of what the tab prints and prints them. */
public class JDialogPrintPreview extends JDialog {

	public JDialogPrintPreview(JFrameStart parent, ObjectMaster om, JPanelFile file1, JPanelFile file2, String title, boolean flag) {
		super(parent, title, true);
		throw new UnsupportedOperationException("issue 5");
	}
}
