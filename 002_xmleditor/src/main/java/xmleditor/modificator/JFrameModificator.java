package xmleditor.modificator;

import javax.swing.JFrame;

import xmleditor.ObjectMaster;
import xmleditor.gui.JFrameStart;

/** Changes many nodes of the selected tab at once. */
public class JFrameModificator extends JFrame {

	public JFrameModificator(JFrameStart frame, ObjectMaster om) {
		throw new UnsupportedOperationException("issue 9");
	}

	public void setObjectMaster(ObjectMaster om) {
		throw new UnsupportedOperationException("issue 9");
	}

	public void updateForGuiSettings() {
		throw new UnsupportedOperationException("issue 9");
	}

	public void resetForIsSelected() {
		throw new UnsupportedOperationException("issue 9");
	}
}
