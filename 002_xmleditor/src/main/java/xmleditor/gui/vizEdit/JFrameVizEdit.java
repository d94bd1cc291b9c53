package xmleditor.gui.vizEdit;

import javax.swing.JFrame;

import xmleditor.ObjectMaster;

/** A visual edit of a document in a window of its own. */
public class JFrameVizEdit extends JFrame {
	private final ObjectMaster om;

	public JFrameVizEdit(ObjectMaster om) {
		this.om = om;
		throw new UnsupportedOperationException("issue 9");
	}

	public ObjectMaster getOm() {
		return om;
	}
}
