/*
 * Builds the About dialog's content in a static method that runs as an argument to the superclass
 * constructor, before this instance exists. The content is a bold title and, below it, a read-only
 * text that names the Java version and vendor. With a valid licence, the text then lists the
 * filled licence names; without one, it shows the licence dialog's title when that dialog exists.
 */
package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import xmleditor.lang.L;
import xmleditor.misc.App;
import xmleditor.misc.Config;

/** Help → About: the program's title, the Java version, and the trial or licence state. */
public class JDialogAbout extends JDialogSimple {

	public JDialogAbout(JFrameStart parent) {
		super(parent, true, new Dimension(450, 220), createContent(), L.get("MENU_ABOUT"), "WINDOW_ABOUT");
		initCloseButton();
	}

	private static JPanel createContent() {
		JLabel title = new JLabel(Config.titleString);
		Font font = title.getFont();
		// The title is 1.5 times the label's default size, e.g. 12 pt becomes 18 pt.
		title.setFont(font.deriveFont(Font.BOLD, font.getSize2D() * 1.5f));
		StringBuilder sb = new StringBuilder(L.get("ABOUT_JAVA", System.getProperty("java.version"), System.getProperty("java.vendor")) + "\n\n");
		if (App.validLicense) {
			sb.append(L.get("ABOUT_LICENSED_TO") + "\n");
			for (String name : new String[] { Config.licenseName1, Config.licenseName2, Config.licenseName3 }) {
				// Null or empty name slots are skipped, so only the filled ones of the three get a
				// line.
				if (name != null && !name.isEmpty()) sb.append(name + "\n");
			}
		}
		else if (JDialogLicense.inst != null) {
			// The licence dialog's title counts the trial days or tells since when it expired.
			sb.append(JDialogLicense.inst.getTitle());
		}
		JTextArea text = new JTextArea(sb.toString());
		text.setEditable(false);
		// Not opaque and not focusable, so the text area sits on the panel's background like a
		// label while it still wraps long lines.
		text.setOpaque(false);
		text.setFocusable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		// Plain style of the title's original font, so title and text share family and base size.
		text.setFont(font.deriveFont(Font.PLAIN));
		JPanel panel = new JPanel(new BorderLayout(0, 12));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(title, BorderLayout.NORTH);
		panel.add(text, BorderLayout.CENTER);
		return panel;
	}
}
