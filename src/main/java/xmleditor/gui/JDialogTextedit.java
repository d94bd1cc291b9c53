package xmleditor.gui;

import javax.swing.JDialog;

/** A window of a document's text; the main window asks events whether they come from one (JFrameStart.getFileOfFrame). */
public class JDialogTextedit extends JDialog {
}
