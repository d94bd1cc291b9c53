/*
 * A modal multi-line text editor whose text area uses the text-edit font. Its bounds are restored
 * on creation and stored under one key on each close. OK copies the area's text into textEntered
 * and then closes; Cancel and ESC only close.
 */
package xmleditor.gui;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xmleditor.ObjectMaster;
import xmleditor.interfaces.ICloseableDialog;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.misc.Utils;

/** Edits a text of several lines; getTextEntered is null when the dialog was cancelled. */
public class JDialogEditText extends JDialog implements ICloseableDialog {
	private static final String WINDOW_KEY = "WINDOW_EDIT_TEXT";
	private final JTextArea jTextArea = new JTextArea();
	/**
	 * Only OK sets this field, and nothing resets it, so a dialog object shown again still holds
	 * the text of its earlier OK.
	 */
	private String textEntered = null;

	public JDialogEditText(ObjectMaster om) {
		super(om.jFrameStart, L.get("EDIT_TEXT_TITLE"), true);
		jTextArea.setFont(Config.getFont(JDialogOptions.FONT_SETTING.TEXTEDIT));
		getContentPane().add(new JScrollPane(jTextArea), BorderLayout.CENTER);
		Utils.addOkCancelButtons(this, e -> {
			textEntered = jTextArea.getText();
			onClose();
		}, e -> onClose());
		Utils.enableEscForDialogs(this, this);
		Config.restoreWindowBounds(this, WINDOW_KEY, 500, 350);
	}

	public void setText(String text) {
		jTextArea.setText(text);
		// Moves the caret to the start, so a long text opens scrolled to its top.
		jTextArea.setCaretPosition(0);
	}

	public String getTextEntered() {
		return textEntered;
	}

	@Override
	public void onClose() {
		// Bounds are stored on every close, OK or Cancel, so the next dialog opens where this one
		// was.
		Config.storeWindowBounds(getBounds(), WINDOW_KEY);
		setVisible(false);
	}
}
