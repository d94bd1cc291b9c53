/*
 * A panel offers three JPanelPlusMinus rows, for the font sizes of the menus and dialogs, the tree
 * and the text, stacked by GridBagLayout above an info label. Each row gets this panel as its
 * owner. updateSizes writes all three sizes into Config.properties, makes the main window reapply
 * its fonts and redraw, and then refreshes the dialog given to setDialog. The ready flag keeps
 * updateSizes idle until the constructor has built every row.
 */
package xmleditor.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import xmleditor.gui.controls.JPanelPlusMinus;
import xmleditor.lang.L;
import xmleditor.misc.Config;

/**
 * The main settings: the font sizes of the menus and dialogs, of the tree and of the text, each a
 * row with minus and plus. A change is stored and applied at once.
 */
public class JPanelAppearance extends JPanel {
	private final JPanelPlusMinus jPanelGuiSize;
	private final JPanelPlusMinus jPanelTreeSize;
	private final JPanelPlusMinus jPanelTextSize;
	private JDialogSimple dialog = null;
	/**
	 * This is false while the rows are built, so a call to updateSizes made during construction
	 * stores nothing and refreshes nothing.
	 */
	private boolean ready = false;

	public JPanelAppearance() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// A stored GUI size of 0 or less counts as unset, and the look and feel's label font size
		// is used instead.
		int guiSize = Config.getGuiFontSize() > 0 ? Config.getGuiFontSize() : UIManager.getFont("Label.font").getSize();
		String preview = L.get("APPEARANCE_PREVIEW");
		jPanelGuiSize = addRow(new JPanelPlusMinus(this, L.get("APPEARANCE_GUI"), preview, guiSize), 0);
		jPanelTreeSize = addRow(new JPanelPlusMinus(this, L.get("APPEARANCE_TREE"), preview, Config.getFontSizeConfig(JDialogOptions.FONT_SETTING.TREE)), 1);
		jPanelTextSize = addRow(new JPanelPlusMinus(this, L.get("APPEARANCE_TEXT"), preview, Config.getFontSizeConfig(JDialogOptions.FONT_SETTING.TEXTEDIT)), 2);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 3;
		// This last cell takes all the spare height, so the rows stay at the top of the panel.
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(12, 0, 0, 0);
		// Wrapping the text in html lets the label break over several lines.
		add(new JLabel("<html>" + L.get("APPEARANCE_INFO") + "</html>"), constraints);
		ready = true;
	}

	private JPanelPlusMinus addRow(JPanelPlusMinus row, int y) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = y;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0, 8, 0);
		add(row, constraints);
		return row;
	}

	public void setDialog(JDialogSimple dialog) {
		this.dialog = dialog;
		// Setting the dialog also gives it its close button.
		dialog.initCloseButton();
	}

	/** Stores the sizes of the rows and shows the program in them. */
	public void updateSizes() {
		if (!ready) return;
		// The GUI size uses a fixed key, while the tree and text keys come from JDialogOptions.
		// Each size is stored as a decimal string, so 14 becomes "14".
		Config.properties.setProperty("winDefaultGuiFont", "" + jPanelGuiSize.getSizeParsed());
		Config.properties.setProperty(JDialogOptions.getConfigStringFontSize(JDialogOptions.FONT_SETTING.TREE), "" + jPanelTreeSize.getSizeParsed());
		Config.properties.setProperty(JDialogOptions.getConfigStringFontSize(JDialogOptions.FONT_SETTING.TEXTEDIT), "" + jPanelTextSize.getSizeParsed());
		// All three properties are written before the main window is refreshed below, so the
		// refresh works from the new values.
		Config.currentFontFactor = -1;
		JFrameStart.inst.setDefaultGUIFont(-1);
		JFrameStart.inst.performUpdateGuiFull();
		// The dialog is a window of its own, so its components are refreshed here as well.
		if (dialog != null) SwingUtilities.updateComponentTreeUI(dialog);
	}
}
