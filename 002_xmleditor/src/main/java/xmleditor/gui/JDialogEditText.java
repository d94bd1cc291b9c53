package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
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
	private String textEntered = null;

	public JDialogEditText(ObjectMaster om) {
		super(om.jFrameStart, L.get("EDIT_TEXT_TITLE"), true);
		jTextArea.setFont(new Font(Config.getFontFaceConfig(JDialogOptions.FONT_SETTING.TEXTEDIT), Font.PLAIN,
				Config.getFontSizeConfig(JDialogOptions.FONT_SETTING.TEXTEDIT)));
		getContentPane().add(new JScrollPane(jTextArea), BorderLayout.CENTER);
		JButton ok = new JButton(L.get("OK"));
		ok.addActionListener(e -> {
			textEntered = jTextArea.getText();
			onClose();
		});
		JButton cancel = new JButton(L.get("CANCEL"));
		cancel.addActionListener(e -> onClose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(null);
		Utils.enableEscForDialogs(this, this);
		Config.restoreWindowBounds(this, WINDOW_KEY, 500, 350);
	}

	public void setText(String text) {
		jTextArea.setText(text);
		jTextArea.setCaretPosition(0);
	}

	public String getTextEntered() {
		return textEntered;
	}

	@Override
	public void onClose() {
		Config.storeWindowBounds(getBounds(), WINDOW_KEY);
		setVisible(false);
	}
}
