package xmleditor.gui;

import javax.swing.JFrame;

import xmleditor.ObjectMaster;

/** A table edit of a document in a window of its own. */
public class JFrameTableedit extends JFrame {
	private final ObjectMaster om;

	public JFrameTableedit(ObjectMaster om) {
		this.om = om;
		throw new UnsupportedOperationException("issue 9");
	}

	public ObjectMaster getOm() {
		return om;
	}
}
