package xmleditor.gui.vizEdit;

import javax.swing.JFrame;

import xmleditor.ObjectMaster;

/** A visual edit of a document in a window of its own; JFrameStart asks it for its tab. */
public class JFrameVizEdit extends JFrame {
	private final ObjectMaster om;

	public JFrameVizEdit(ObjectMaster om, Layout layout) {
		super(layout.name);
		this.om = om;
	}

	public ObjectMaster getOm() {
		return om;
	}
}
