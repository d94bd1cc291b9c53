package xmleditor.gui;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import xmleditor.misc.TwoStrings;

/** The options dialog; JFrameStart.showOptionsDialog stores what it reads from it after OK. */
public class JDialogOptions extends javax.swing.JDialog {
	/** Icon slots ICON0 to ICON7: element, element expanded, element without children, comment, text, CDATA, PI, entity reference. */
	public static int NUM_COMBO_BOXES = 8;
	public static String OUTPUT_INDENT_COUNT = "OUTPUT_INDENT_COUNT";
	/** 0 spaces, 1 tabs. */
	public static String OUTPUT_INDENT_CHARACTER = "OUTPUT_INDENT_CHARACTER";
	/** 0 CR LF, 1 LF, 2 CR. */
	public static String OUTPUT_NEWLINE_MODE = "OUTPUT_NEWLINE_MODE";

	public enum FONT_SETTING {
		TEXTEDIT, TABLEEDIT, TREE
	}

	JComboBox<String> jComboBoxIndentCharacter = new JComboBox<String>();
	JCheckBox jCheckBoxOutputWrapLines = new JCheckBox();
	JCheckBox jCheckBoxElementsReplaceGt = new JCheckBox();
	JCheckBox jCheckBoxElementsReplaceApos = new JCheckBox();
	JCheckBox jCheckBoxElementsReplaceQuot = new JCheckBox();
	JCheckBox jCheckBoxElementsReplaceQuot2 = new JCheckBox();
	JCheckBox jCheckBoxElementsReplaceOther = new JCheckBox();
	JCheckBox jCheckBoxAttrReplaceGt = new JCheckBox();
	JCheckBox jCheckBoxAttrReplaceApos = new JCheckBox();
	JCheckBox jCheckBoxAttrReplaceQuot = new JCheckBox();
	JCheckBox jCheckBoxAttrReplaceQuot2 = new JCheckBox();
	JCheckBox jCheckBoxAttrReplaceOther = new JCheckBox();
	JCheckBox jCheckBoxCloseAnyElement = new JCheckBox();
	JCheckBox jCheckBoxUseCellRenderShading = new JCheckBox();

	public static String getConfigStringFontFace(FONT_SETTING setting) {
		return "FONT_FACE_" + setting.name();
	}

	public static String getConfigStringFontSize(FONT_SETTING setting) {
		return "FONT_SIZE_" + setting.name();
	}

	public JDialogOptions(JFrameStart parent, ArrayList<TwoStrings> encodings, int selectedTab) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 8");
	}

	private static UnsupportedOperationException todo() {
		return new UnsupportedOperationException("issue 8");
	}

	public boolean getOkClicked() { throw todo(); }
	public boolean getShowModOn1() { throw todo(); }
	public boolean getShowModOn2() { throw todo(); }
	public String getEncoding() { throw todo(); }
	public String getDefaultGuiFont() { throw todo(); }
	public ArrayList<TwoStrings> getEncodingsExcluded() { throw todo(); }
	public boolean getWriteBom() { throw todo(); }
	public String getFontFace(FONT_SETTING setting) { throw todo(); }
	public int getFontSize(FONT_SETTING setting) { throw todo(); }
	public boolean getWrapLines() { throw todo(); }
	public int getTableeditRowHeight() { throw todo(); }
	public int getTreeRowHeight() { throw todo(); }
	public int getTreeIndentTop() { throw todo(); }
	public int getTexteditRowHeight() { throw todo(); }
	public boolean getShowTabSigns() { throw todo(); }
	public int getTabWidth() { throw todo(); }
	public boolean[] getHelpItemsSelected() { throw todo(); }
	public int getIndentOutputCount() { throw todo(); }
	public int getNewlineMode() { throw todo(); }
	public String getSortCriteria() { throw todo(); }
	public boolean getSortAsc() { throw todo(); }
	public boolean getIndentAttributes() { throw todo(); }
	public int getIndentAttributesCharacters() { throw todo(); }
	public int getIndentAttributesInRow() { throw todo(); }
	public String getIconPath(int index) { throw todo(); }
	public ArrayList<JComponent> getColorPreviewsChanges() { throw todo(); }
	public ArrayList<JComponent> getColorPreviewsSyntax() { throw todo(); }
	public ArrayList<Integer> getFontStyleSettings() { throw todo(); }
	public Color getTexteditBackgroundColor() { throw todo(); }
	public Color getSelectionColor() { throw todo(); }
	public int getFileSizeLimit() { throw todo(); }
	public boolean getShowFileSizeInformation() { throw todo(); }
	public boolean getShowMessageSavingText() { throw todo(); }
	public String getUserLanguage() { throw todo(); }
}
