/*
 * Static helpers for menu items: they clear the accelerators or icons of any number of items, or
 * set an accelerator on one item from the platform's menu shortcut modifier, with Shift added in
 * the second variant.
 */
package xmleditor.util;

import java.awt.Toolkit;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** Menu details of the Mac: Command shortcuts, no menu icons. */
public class MacUtil {

	public static void removeShortcuts(JMenuItem... items) {
		for (JMenuItem item : items) {
			item.setAccelerator(null);
		}
	}

	public static void removeIcons(JMenuItem... items) {
		for (JMenuItem item : items) {
			item.setIcon(null);
		}
	}

	public static void addShortcut(JMenuItem item, int keyCode) {
		// On macOS the menu shortcut modifier is Command, and elsewhere it is Ctrl.
		item.setAccelerator(KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	}

	public static void addShortcutShift(JMenuItem item, int keyCode) {
		item.setAccelerator(KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
	}
}
