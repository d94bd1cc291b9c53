package xmleditor.gui;

import java.awt.BorderLayout;

import javax.swing.JDialog;

import xmleditor.ObjectMaster;
import xmleditor.misc.Config;

/** The text of a document in a window of its own (view mode MODE_TEXT_IN_WINDOW). */
public class JDialogTextedit extends JDialog {

	public JDialogTextedit(ObjectMaster om) {
		super(om.jFrameStart, om.jPanelFile == null ? "" : om.jPanelFile.getFilename(), false);
		getContentPane().add(om.getJPanelTextedit(), BorderLayout.CENTER);
		Config.restoreWindowBounds(this, "WINDOW_TEXTEDIT", 600, 500);
	}
}
