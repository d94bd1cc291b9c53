package xmleditor.gui;

import javax.swing.JFrame;

/** A window of debug messages. */
public class JFrameDebug extends JFrame {
	public static JFrameDebug INST = null;

	public void add(String info) {
		throw new UnsupportedOperationException("issue 9");
	}

	public void addNew(String info) {
		throw new UnsupportedOperationException("issue 9");
	}
}
