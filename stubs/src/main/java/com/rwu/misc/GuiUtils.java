// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

/** Font and size helpers for Swing. */
public class GuiUtils {
	private static final String ORIGINAL_ICON = "GuiUtils.originalIcon";

	/** Sets every font of the UIManager defaults to newSize; -1 takes configuredSize, and -1 there keeps them. */
	public static void setDefaultGUIFont(int newSize, int configuredSize) {
		int size = newSize == -1 ? configuredSize : newSize;
		if (size <= 0) return;
		for (Object key : UIManager.getLookAndFeelDefaults().keySet().toArray()) {
			if (key.toString().toLowerCase().contains("font")) {
				setFontProperty(key.toString(), size);
			}
		}
	}

	public static void setFontProperty(String uiManagerKey, int size) {
		Font font = UIManager.getFont(uiManagerKey);
		if (font != null) UIManager.put(uiManagerKey, new javax.swing.plaf.FontUIResource(font.deriveFont((float) size)));
	}

	/** Gives each button at least the default button width of 87 pixels, times the font factor. */
	public static void ensureButtonWidthDefault(double fontFactor, JButton... buttons) {
		for (JButton button : buttons) {
			button.setPreferredSize(null);
			Dimension size = button.getPreferredSize();
			size.width = Math.max(size.width, (int) Math.round(87 * fontFactor));
			button.setPreferredSize(size);
		}
	}

	public static void applyIconSize(double fontFactor, AbstractButton[] buttons) {
		applyIconSize(fontFactor, 0, 0, buttons);
	}

	/**
	 * Scales the buttons' icons by the font factor; a width or height above 0 replaces the icon's
	 * own size before scaling.
	 */
	public static void applyIconSize(double fontFactor, int width, int height, AbstractButton[] buttons) {
		for (AbstractButton button : buttons) {
			Icon icon = (Icon) button.getClientProperty(ORIGINAL_ICON);
			if (icon == null) {
				icon = button.getIcon();
				if (!(icon instanceof ImageIcon)) continue;
				button.putClientProperty(ORIGINAL_ICON, icon);
			}
			Image image = ((ImageIcon) icon).getImage();
			int w = (int) Math.round((width > 0 ? width : icon.getIconWidth()) * fontFactor);
			int h = (int) Math.round((height > 0 ? height : icon.getIconHeight()) * fontFactor);
			if (w > 0 && h > 0) button.setIcon(new ImageIcon(image.getScaledInstance(w, h, Image.SCALE_SMOOTH)));
		}
	}
}
