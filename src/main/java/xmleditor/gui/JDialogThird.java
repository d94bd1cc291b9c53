/*
 * A Help dialog shows read-only, monospaced text. It holds a translated notice, a line naming the
 * bundled library, and that library's licence, read from a classpath resource as UTF-8.
 */
package xmleditor.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xmleditor.lang.L;

/** Help → Third-party software: the libraries the program ships, with their licences. */
public class JDialogThird extends JDialogSimple {

	public JDialogThird(JFrameStart parent) {
		super(parent, true, new Dimension(600, 500), JDialogSystemInfo.inPanel(new JScrollPane(createText())), L.get("MENU_THIRD"), "WINDOW_THIRD");
		initCloseButton();
	}

	private static JTextArea createText() {
		String license;
		// try-with-resources closes the resource stream, even when reading fails.
		try (InputStream in = JDialogThird.class.getResourceAsStream("/xmleditor/jdom-license.txt")) {
			license = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// On a read error the exception's text is shown in place of the licence.
			license = e.toString();
		}
		JTextArea text = new JTextArea(L.get("THIRD_INFO") + "\n\nJDOM 2.0.6.1 (http://www.jdom.org/)\n" + license);
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, text.getFont().getSize()));
		// Putting the caret at position 0 makes the scroll pane open at the top of the text.
		text.setCaretPosition(0);
		return text;
	}
}
