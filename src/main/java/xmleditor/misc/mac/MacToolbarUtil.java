/*
 * Sets a client property on each given button that asks the Mac look and feel for a textured
 * style.
 */
package xmleditor.misc.mac;

import javax.swing.AbstractButton;

/** Toolbar look on the Mac. */
public class MacToolbarUtil {

	public static void applyButtonBorder(AbstractButton... buttons) {
		for (AbstractButton button : buttons) {
			button.putClientProperty("JButton.buttonType", "textured");
		}
	}
}
