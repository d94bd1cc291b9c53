package xmleditor.gui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** A window of debug messages (App.debug, App.debugNew). */
public class JFrameDebug extends JFrame {
	public static JFrameDebug INST = null;

	private final JTextArea jTextArea = new JTextArea();

	private JFrameDebug() {
		super("Debug");
		jTextArea.setEditable(false);
		add(new JScrollPane(jTextArea));
		setSize(500, 400);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	/** Shows the debug window, made on the first call; App.debug writes to it from then on. */
	public static JFrameDebug showDebug() {
		if (INST == null) INST = new JFrameDebug();
		INST.setVisible(true);
		return INST;
	}

	/** Appends a line. */
	public void add(String info) {
		jTextArea.append(info + "\n");
	}

	/** Starts a new block: the window is cleared, then the line appended. */
	public void addNew(String info) {
		jTextArea.setText("");
		add(info);
	}

	public String getText() {
		return jTextArea.getText();
	}
}
