package xmleditor.gui;

import javax.swing.JFrame;

import xmleditor.ObjectMaster;

/** A table edit of a document in a window of its own. */
public class JFrameTableedit extends JFrame {
	private final ObjectMaster om;

	public JFrameTableedit(ObjectMaster om) {
		super(om.jPanelFile == null ? "" : om.jPanelFile.getFilename());
		this.om = om;
		add(new JPanelTableedit(om));
		setSize(600, 400);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public ObjectMaster getOm() {
		return om;
	}
}
