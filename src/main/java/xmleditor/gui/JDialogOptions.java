/*
 * Builds six tabs, each a GridBagLayout form filled by row() with controls whose start values come
 * from Config; getters then expose the chosen values to the caller once the modal dialog is
 * hidden. The helpers check, spinner and combo read a property with a default and keep the value
 * in range; spinner also registers each spinner so close can commit typed-in text. Parallel lists
 * tie controls back to their sources by index: helpItemBoxes to Config.getHelpItems, encodingBoxes
 * to encodings, and fontFaces and fontSizes to FONT_SETTING order. OK, Cancel, ESC and the
 * window's close box all go through close and differ only in okClicked.
 */
package xmleditor.gui;

import com.rwu.misc.LangHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import xmleditor.interfaces.ICloseableDialog;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.misc.HelpItem;
import xmleditor.misc.TwoStrings;
import xmleditor.misc.Utils;

/**
 * The options dialog: general settings, encodings, output, fonts and sizes, colours and icons, one
 * tab each, filled from the settings. Modal; JFrameStart.showOptionsDialog stores what it reads from
 * it after OK, Cancel and ESC store nothing.
 */
public class JDialogOptions extends JDialog implements ICloseableDialog {
	/** Icon slots ICON0 to ICON7: element, element expanded, element without children, comment, text, CDATA, PI, entity reference. */
	public static int NUM_COMBO_BOXES = 8;
	/**
	 * Property key for the number of indent characters per level; its spinner allows 0 to 16, with
	 * 2 as the default.
	 */
	public static String OUTPUT_INDENT_COUNT = "OUTPUT_INDENT_COUNT";
	/** 0 spaces, 1 tabs. */
	public static String OUTPUT_INDENT_CHARACTER = "OUTPUT_INDENT_CHARACTER";
	/** 0 CR LF, 1 LF, 2 CR. */
	public static String OUTPUT_NEWLINE_MODE = "OUTPUT_NEWLINE_MODE";

	public enum FONT_SETTING {
		TEXTEDIT, TABLEEDIT, TREE
	}

	/** The node-type images the icon slots choose from; slot i defaults to the i-th (Config.initDefaults). */
	public static final String[] ICON_PATHS = { "element/folder.png", "element/folder_open.png", "element/leaf.png", "comment/comment.png",
			"text/text.png", "cdata/cdata.png", "pi/pi.png", "entityref/pilcrow.png" };
	public static final String ICON_DIR = "/xmleditor/gui/img/treedesign/";
	/**
	 * Stored as text under ATTR_SORT_CRITERIA; the combo index is the position in this array.
	 */
	private static final String[] SORT_CRITERIA = { "NONE", "NAME", "VALUE" };
	/**
	 * Suffixes for both the label keys OPT_REPLACE_* and the property keys
	 * OUTPUT_REPLACE_ELEMENTS_* and OUTPUT_REPLACE_ATTR_*, in the order of the checkbox columns.
	 */
	private static final String[] REPLACE_SIGNS = { "GT", "APOS", "QUOT", "QUOT2", "OTHER" };
	private static final String WINDOW_KEY = "WINDOW_OPTIONS";

	/**
	 * These boxes start empty; init gives them their text and state later, in initOutput or, for
	 * the shading box, in initColors.
	 */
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

	/**
	 * Only close sets it, so it stays false until OK is pressed.
	 */
	private boolean okClicked = false;
	private final ArrayList<TwoStrings> encodings;
	/**
	 * Every spinner made by spinner(), including the font sizes; close commits each one.
	 */
	private final ArrayList<JSpinner> spinners = new ArrayList<JSpinner>();
	private final JTabbedPane jTabbedPane = new JTabbedPane();

	// general
	private final JCheckBox jCheckBoxShowModNew = check("OPT_SHOW_MOD_NEW", "showModificationsNew", false);
	private final JCheckBox jCheckBoxShowModOpened = check("OPT_SHOW_MOD_OPENED", "showModificationsOpened", false);
	private final JCheckBox jCheckBoxBigFileInfo = check("OPT_BIG_FILE_INFO", "BIG_FILE_SHOW_INFORMATION", true);
	/**
	 * In megabytes (the row ends with an MB label), from 0 to 100000, with 10 as the default.
	 */
	private final JSpinner jSpinnerBigFileLimit = spinner("BIG_FILE_LIMIT", 10, 0, 100000);
	private final JCheckBox jCheckBoxMessageSavingText = check("OPT_MESSAGE_SAVING_TEXT", "SHOW_MESSAGE_SAVING_TEXT", true);
	private final ArrayList<JCheckBox> helpItemBoxes = new ArrayList<JCheckBox>();
	private final JComboBox<String> jComboBoxLanguage = new JComboBox<String>();
	private final JComboBox<String> jComboBoxGuiFont = new JComboBox<String>();
	// encodings
	private final JComboBox<String> jComboBoxEncoding = new JComboBox<String>();
	private final ArrayList<JCheckBox> encodingBoxes = new ArrayList<JCheckBox>();
	private final JCheckBox jCheckBoxWriteBom = check("OPT_WRITE_BOM", "WRITE_BOM", false);
	// output
	private final JSpinner jSpinnerIndentCount = spinner(OUTPUT_INDENT_COUNT, 2, 0, 16);
	/**
	 * Three newline choices; a stored index outside 0..2 falls back to 1 (LF).
	 */
	private final JComboBox<String> jComboBoxNewline = combo("OPT_NEWLINE_", 3, OUTPUT_NEWLINE_MODE, 1);
	/**
	 * No property is given, so the box starts at index 0; initOutput selects the stored criterion
	 * later.
	 */
	private final JComboBox<String> jComboBoxSortCriteria = combo("OPT_SORT_", SORT_CRITERIA.length, null, 0);
	private final JCheckBox jCheckBoxSortAsc = check("OPT_SORT_ASC", "ATTR_SORT_ASC", true);
	private final JCheckBox jCheckBoxIndentAttributes = check("OPT_INDENT_ATTRIBUTES", "OUTPUT_INDENT_ATTRIBUTES", false);
	private final JSpinner jSpinnerIndentAttributesCharacters = spinner("OUTPUT_INDENT_ATTRIBUTES_CHARACTERS", 4, 0, 80);
	private final JSpinner jSpinnerIndentAttributesInRow = spinner("OUTPUT_INDENT_ATTRIBUTES_IN_ROW", 1, 1, 50);
	// fonts and sizes
	private final ArrayList<JComboBox<String>> fontFaces = new ArrayList<JComboBox<String>>();
	private final ArrayList<JSpinner> fontSizes = new ArrayList<JSpinner>();
	private final JCheckBox jCheckBoxWrapLines = check("OPT_WRAP_LINES", "wrapLines", false);
	/**
	 * Row heights and the tree indent default to 0 and range from 0 to 200.
	 */
	private final JSpinner jSpinnerTableeditRowHeight = spinner("tableeditRowHeight", 0, 0, 200);
	private final JSpinner jSpinnerTreeRowHeight = spinner("treeRowHeight", 0, 0, 200);
	private final JSpinner jSpinnerTreeIndentTop = spinner("treeIndentTop", 0, 0, 200);
	private final JSpinner jSpinnerTexteditRowHeight = spinner("texteditRowHeight", 0, 0, 200);
	private final JSpinner jSpinnerTabWidth = spinner("TEXTEDIT_TAB_WIDTH", 4, 1, 32);
	private final JCheckBox jCheckBoxTabSigns = check("OPT_TAB_SIGNS", "TEXTEDIT_SHOW_TAB_SIGNS", false);
	// colours
	private final ArrayList<JComponent> colorPreviewsChanges = new ArrayList<JComponent>();
	private final ArrayList<JComponent> colorPreviewsSyntax = new ArrayList<JComponent>();
	private final ArrayList<JComboBox<String>> fontStyles = new ArrayList<JComboBox<String>>();
	/**
	 * Both are set in initColors; their getters read the background colour back.
	 */
	private JLabel jLabelTexteditBackground;
	private JLabel jLabelSelection;
	// icons
	private final ArrayList<JComboBox<String>> iconBoxes = new ArrayList<JComboBox<String>>();

	public static String getConfigStringFontFace(FONT_SETTING setting) {
		// The key is the enum name behind a fixed prefix, e.g. FONT_FACE_TREE for TREE.
		return "FONT_FACE_" + setting.name();
	}

	public static String getConfigStringFontSize(FONT_SETTING setting) {
		// E.g. FONT_SIZE_TEXTEDIT for TEXTEDIT; spinner() reads the stored size under this key.
		return "FONT_SIZE_" + setting.name();
	}

	/** The dialog at the tab of the index (1 = encodings); shown by the caller. */
	public JDialogOptions(JFrameStart parent, ArrayList<TwoStrings> encodings, int selectedTab) {
		super(parent, true);
		this.encodings = encodings;
		setTitle(L.get("MENU_OPTIONS"));
		// Tabs are added in this fixed order, so selectedTab 0 is general, 1 encodings, 2 output,
		// 3 fonts, 4 colours and 5 icons.
		jTabbedPane.addTab(L.get("OPT_TAB_GENERAL"), tab(initGeneral()));
		jTabbedPane.addTab(L.get("OPT_TAB_ENCODINGS"), tab(initEncodings()));
		jTabbedPane.addTab(L.get("OPT_TAB_OUTPUT"), tab(initOutput()));
		jTabbedPane.addTab(L.get("OPT_TAB_FONTS"), tab(initFonts()));
		jTabbedPane.addTab(L.get("OPT_TAB_COLORS"), tab(initColors()));
		jTabbedPane.addTab(L.get("OPT_TAB_ICONS"), tab(initIcons()));
		// An index out of range leaves the first tab selected.
		if (selectedTab >= 0 && selectedTab < jTabbedPane.getTabCount()) jTabbedPane.setSelectedIndex(selectedTab);
		add(jTabbedPane, BorderLayout.CENTER);

		// The button returned by addOkCancelButtons becomes the root pane's default button, which
		// Enter triggers.
		getRootPane().setDefaultButton(Utils.addOkCancelButtons(this, e -> close(true), e -> close(false)));
		Utils.enableEscForDialogs(this, this);
		// The close box does nothing by itself; the listener sends it through close(false), so
		// spinners are committed and the bounds stored as for Cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(false);
			}
		});
		Config.restoreWindowBounds(this, WINDOW_KEY, 780, 640);
	}

	private JPanel initGeneral() {
		JPanel form = form();
		row(form, null, jCheckBoxShowModNew);
		row(form, null, jCheckBoxShowModOpened);
		row(form, null, jCheckBoxBigFileInfo, jSpinnerBigFileLimit, new JLabel(L.get("OPT_MB")));
		row(form, null, jCheckBoxMessageSavingText);
		JPanel tips = new JPanel(new GridLayout(0, 1));
		for (HelpItem item : Config.getHelpItems()) {
			// A box is ticked when its help item is not excluded, so ticked means shown.
			JCheckBox box = new JCheckBox(item.getText(), !Config.isHelpItemExcluded(item.getId()));
			helpItemBoxes.add(box);
			tips.add(box);
		}
		row(form, null, new JLabel(L.get("OPT_HELP_TIPS")));
		row(form, null, tips);
		// Items follow LangHelper.Language order, so the combo index equals the enum ordinal,
		// which getUserLanguage relies on.
		for (LangHelper.Language language : LangHelper.Language.values()) jComboBoxLanguage.addItem(L.get("LANGUAGE_" + language.name()));
		jComboBoxLanguage.setSelectedIndex(LangHelper.language.ordinal());
		row(form, "OPT_LANGUAGE", jComboBoxLanguage);
		jComboBoxGuiFont.addItem(L.get("OPT_NONE"));
		// Index 0 is "none", followed by the sizes 8 to 32.
		for (int size = 8; size <= 32; size++) jComboBoxGuiFont.addItem("" + size);
		int guiSize = Config.getGuiFontSize();
		// A stored size of 0 or less keeps "none"; a positive size outside 8..32 is appended as an
		// extra item by select.
		if (guiSize > 0) select(jComboBoxGuiFont, "" + guiSize);
		row(form, "OPT_GUI_FONT", jComboBoxGuiFont);
		return form;
	}

	private JPanel initEncodings() {
		JPanel form = form();
		String defaultEncoding = Config.getAppDefaultEncoding();
		ArrayList<String> excluded = Config.getListProperty("encodingsExcluded", null);
		JPanel list = new JPanel(new GridLayout(0, 2));
		for (TwoStrings encoding : encodings) {
			jComboBoxEncoding.addItem(Utils.formatEncoding(encoding));
			// A box is ticked when the encoding's second string is in encodingsExcluded; the boxes
			// keep the order of encodings, so getEncodingsExcluded can map an index back to its
			// encoding.
			JCheckBox box = new JCheckBox(Utils.formatEncoding(encoding), excluded.contains(encoding.second));
			encodingBoxes.add(box);
			list.add(box);
		}
		// Selects the default encoding by its formatted text; if no list item matches, select
		// appends it.
		select(jComboBoxEncoding, Utils.formatEncoding(Config.getEncoding(defaultEncoding)));
		row(form, "OPT_DEFAULT_ENCODING", jComboBoxEncoding);
		row(form, null, jCheckBoxWriteBom);
		row(form, null, new JLabel(L.get("OPT_ENCODINGS_EXCLUDED")));
		row(form, null, list);
		return form;
	}

	private JPanel initOutput() {
		JPanel form = form();
		jComboBoxIndentCharacter.addItem(L.get("OPT_INDENT_SPACES"));
		jComboBoxIndentCharacter.addItem(L.get("OPT_INDENT_TABS"));
		// Only a stored 1 selects tabs; any other value shows spaces.
		jComboBoxIndentCharacter.setSelectedIndex(Config.getIntProperty(OUTPUT_INDENT_CHARACTER, 0) == 1 ? 1 : 0);
		row(form, "OPT_INDENT", jSpinnerIndentCount, jComboBoxIndentCharacter);
		row(form, null, init(jCheckBoxOutputWrapLines, "OPT_OUTPUT_WRAP_LINES", "OUTPUT_WRAP_LINES", true));
		row(form, "OPT_NEWLINE", jComboBoxNewline);
		// Two rows (elements, attributes) by five columns in REPLACE_SIGNS order; e.g. r=1, c=2
		// reads OUTPUT_REPLACE_ATTR_QUOT and shows the label OPT_REPLACE_QUOT.
		JCheckBox[][] replace = {
				{ jCheckBoxElementsReplaceGt, jCheckBoxElementsReplaceApos, jCheckBoxElementsReplaceQuot, jCheckBoxElementsReplaceQuot2, jCheckBoxElementsReplaceOther },
				{ jCheckBoxAttrReplaceGt, jCheckBoxAttrReplaceApos, jCheckBoxAttrReplaceQuot, jCheckBoxAttrReplaceQuot2, jCheckBoxAttrReplaceOther } };
		for (int r = 0; r < replace.length; r++) {
			for (int c = 0; c < REPLACE_SIGNS.length; c++) {
				init(replace[r][c], "OPT_REPLACE_" + REPLACE_SIGNS[c], "OUTPUT_REPLACE_" + (r == 0 ? "ELEMENTS_" : "ATTR_") + REPLACE_SIGNS[c], false);
			}
			row(form, r == 0 ? "OPT_REPLACE_ELEMENTS" : "OPT_REPLACE_ATTR", replace[r]);
		}
		row(form, null, init(jCheckBoxCloseAnyElement, "OPT_CLOSE_ANY_ELEMENT", "OUTPUT_CLOSE_ANY_ELEMENT", false));
		// An unknown stored criterion makes indexOf return -1, which Math.max turns into 0 (NONE).
		jComboBoxSortCriteria.setSelectedIndex(Math.max(0, Arrays.asList(SORT_CRITERIA).indexOf(Config.getStringProperty("ATTR_SORT_CRITERIA", "NONE"))));
		row(form, "OPT_SORT", jComboBoxSortCriteria, jCheckBoxSortAsc);
		row(form, null, jCheckBoxIndentAttributes);
		row(form, "OPT_INDENT_ATTRIBUTES_CHARACTERS", jSpinnerIndentAttributesCharacters);
		row(form, "OPT_INDENT_ATTRIBUTES_IN_ROW", jSpinnerIndentAttributesInRow);
		return form;
	}

	private JPanel initFonts() {
		JPanel form = form();
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// One face box and one size spinner per FONT_SETTING in enum order, so getFontFace and
		// getFontSize can index the lists by ordinal.
		for (FONT_SETTING setting : FONT_SETTING.values()) {
			JComboBox<String> face = new JComboBox<String>(families);
			// A configured face that this system lacks is appended to the list and still selected.
			select(face, Config.getFontFaceConfig(setting));
			// Sizes go through spinner(), so they are kept within 4..100 and committed on close.
			JSpinner size = spinner(getConfigStringFontSize(setting), Config.getFontSizeConfig(setting), 4, 100);
			fontFaces.add(face);
			fontSizes.add(size);
			row(form, "OPT_FONT_" + setting.name(), face, size);
		}
		row(form, null, jCheckBoxWrapLines);
		row(form, "OPT_TEXTEDIT_ROW_HEIGHT", jSpinnerTexteditRowHeight);
		row(form, "OPT_TAB_WIDTH", jSpinnerTabWidth, jCheckBoxTabSigns);
		row(form, "OPT_TREE_ROW_HEIGHT", jSpinnerTreeRowHeight);
		row(form, "OPT_TREE_INDENT_TOP", jSpinnerTreeIndentTop);
		row(form, "OPT_TABLEEDIT_ROW_HEIGHT", jSpinnerTableeditRowHeight);
		row(form, null, new JLabel(L.get("OPT_ZERO_AUTOMATIC")));
		return form;
	}

	private JPanel initColors() {
		JPanel form = form();
		for (int i = 0; i < Config.colorsChanges.length; i++) {
			// One preview per entry of Config.colorsChanges, showing the colour as its background.
			colorPreviewsChanges.add(colorLabel("OPT_CHANGES_" + i, Config.colorsChanges[i], false));
		}
		row(form, "OPT_COLORS_CHANGES", colorPreviewsChanges.toArray(new JComponent[0]));
		jLabelTexteditBackground = colorLabel("OPT_TEXTEDIT_BACKGROUND", Config.texteditBackground, false);
		jLabelSelection = colorLabel("OPT_SELECTION", Config.selectionColor, false);
		row(form, "OPT_COLORS_TEXTEDIT", jLabelTexteditBackground, jLabelSelection);
		row(form, null, new JLabel(L.get("OPT_COLORS_SYNTAX")));
		for (int i = 0; i < Config.colorsSyntax.length; i++) {
			// Syntax previews show their colour as text on the text-edit background, labelled with
			// a sample word.
			JLabel label = colorLabel("OPT_SYNTAX_" + i, Config.colorsSyntax[i], true);
			label.setText(L.get("OPT_SAMPLE"));
			JComboBox<String> style = combo("OPT_STYLE_", 3, null, 0);
			// The stored style is kept within 0..2; e.g. a stored 5 selects index 2 and a stored
			// -1 selects 0.
			style.setSelectedIndex(Math.min(2, Math.max(0, Config.fontStyles[i])));
			colorPreviewsSyntax.add(label);
			fontStyles.add(style);
			row(form, "OPT_SYNTAX_" + i, label, style);
		}
		row(form, null, init(jCheckBoxUseCellRenderShading, "OPT_CELL_SHADING", "useCellRenderShading", true));
		return form;
	}

	private JPanel initIcons() {
		JPanel form = form();
		DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				String path = (String) value;
				// Shows only the file name after the last slash, e.g. ICON_DIR +
				// "element/leaf.png" appears as leaf.png.
				super.getListCellRendererComponent(list, path == null ? "" : path.substring(path.lastIndexOf('/') + 1), index, selected, focus);
				// The path starts with a slash, so it resolves from the classpath root; a missing
				// resource shows no icon.
				URL url = path == null ? null : getClass().getResource(path);
				setIcon(url == null ? null : new ImageIcon(url));
				return this;
			}
		};
		// NUM_COMBO_BOXES slots, each offering every ICON_PATHS entry under ICON_DIR and selecting
		// the stored ICON0..ICON7 path.
		for (int i = 0; i < NUM_COMBO_BOXES; i++) {
			JComboBox<String> box = new JComboBox<String>();
			for (String path : ICON_PATHS) box.addItem(ICON_DIR + path);
			select(box, Config.properties.getProperty("ICON" + i));
			box.setRenderer(renderer);
			iconBoxes.add(box);
			row(form, "OPT_ICON_" + i, box);
		}
		return form;
	}

	/** Closes the dialog; with OK its values are kept for the caller. */
	private void close(boolean ok) {
		for (JSpinner spinner : spinners) {
			try {
				// Takes text typed into a spinner but not yet committed, so a value typed without
				// Enter still counts, whether on OK or Cancel.
				spinner.commitEdit();
			} catch (ParseException e) {
				// the last valid value stays
			}
		}
		okClicked = ok;
		// Bounds are stored for OK and Cancel alike; the dialog is only hidden, and the caller
		// reads the getters once the modal call returns.
		Config.storeWindowBounds(getBounds(), WINDOW_KEY);
		setVisible(false);
	}

	@Override
	public void onClose() {
		close(false);
	}

	private static JScrollPane tab(JPanel form) {
		JPanel top = new JPanel(new BorderLayout());
		// The form sits at the top of a BorderLayout, so it keeps its preferred height instead of
		// stretching to fill the tab.
		top.add(form, BorderLayout.NORTH);
		return new JScrollPane(top);
	}

	private static JPanel form() {
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		return form;
	}

	/** Adds a row of a label and the components side by side; without a label (null key) they take the whole row. */
	private static void row(JPanel form, String key, JComponent... components) {
		GridBagConstraints c = new GridBagConstraints();
		// The new row's gridy is the current component count; a labelled row adds two components,
		// so gridy values skip numbers, but GridBagLayout gives empty rows no height and the order
		// stays intact.
		c.gridy = form.getComponentCount();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 0, 0, 8);
		if (key != null) form.add(new JLabel(L.get(key)), c);
		JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		for (JComponent component : components) line.add(component);
		// Without a label the line starts at column 0 and spans both columns.
		c.gridx = key == null ? 0 : 1;
		c.gridwidth = key == null ? 2 : 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(line, c);
	}

	private static JCheckBox check(String textKey, String property, boolean defaultValue) {
		return init(new JCheckBox(), textKey, property, defaultValue);
	}

	private static JCheckBox init(JCheckBox box, String textKey, String property, boolean defaultValue) {
		box.setText(L.get(textKey));
		box.setSelected(Config.getBooleanProperty(property, defaultValue));
		return box;
	}

	private JSpinner spinner(String property, int defaultValue, int min, int max) {
		// Keeps the stored value within min..max, e.g. a stored 300 for a 0..200 row height shows
		// 200.
		int value = Math.max(min, Math.min(max, Config.getIntProperty(property, defaultValue)));
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(4);
		// Registered so that close can commit the spinner's text.
		spinners.add(spinner);
		return spinner;
	}

	/** A combo box of the texts of the keys prefix0, prefix1, ...; the property (if any) gives the index. */
	private static JComboBox<String> combo(String prefix, int count, String property, int defaultIndex) {
		JComboBox<String> box = new JComboBox<String>();
		for (int i = 0; i < count; i++) box.addItem(L.get(prefix + i));
		int index = property == null ? defaultIndex : Config.getIntProperty(property, defaultIndex);
		// A stored index out of range falls back to defaultIndex, e.g. a stored
		// OUTPUT_NEWLINE_MODE of 7 with count 3 selects 1.
		box.setSelectedIndex(index >= 0 && index < count ? index : defaultIndex);
		return box;
	}

	/** Selects the item, adding it first when the box lacks it. */
	private static void select(JComboBox<String> box, String item) {
		// The cast needs a DefaultComboBoxModel, which every box here has, because each is built
		// with a JComboBox constructor that creates one.
		if (((javax.swing.DefaultComboBoxModel<String>) box.getModel()).getIndexOf(item) < 0) box.addItem(item);
		box.setSelectedItem(item);
	}

	/** A preview of a colour (foreground or background) that opens a colour chooser on a click. */
	private JLabel colorLabel(String key, Color color, boolean foreground) {
		JLabel label = new JLabel(L.get(key));
		label.setOpaque(true);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(2, 8, 2, 8)));
		// Foreground previews show the colour as text on the text-edit background; the others show
		// it as background.
		label.setBackground(foreground ? Config.texteditBackground : color);
		if (foreground) label.setForeground(color);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The chooser starts from the preview's current colour; Cancel returns null and
				// changes nothing.
				Color chosen = JColorChooser.showDialog(JDialogOptions.this, L.get(key), foreground ? label.getForeground() : label.getBackground());
				if (chosen == null) return;
				if (foreground) label.setForeground(chosen);
				else label.setBackground(chosen);
				// A new text-edit background is also painted behind every syntax preview, so the
				// samples show the chosen background.
				if (label == jLabelTexteditBackground) {
					for (JComponent syntax : colorPreviewsSyntax) syntax.setBackground(chosen);
				}
			}
		});
		return label;
	}

	private static int value(JSpinner spinner) {
		// SpinnerNumberModel built with int arguments holds Integer values; the Number cast reads
		// them as int.
		return ((Number) spinner.getValue()).intValue();
	}

	public boolean getOkClicked() { return okClicked; }
	public boolean getShowModOn1() { return jCheckBoxShowModNew.isSelected(); }
	public boolean getShowModOn2() { return jCheckBoxShowModOpened.isSelected(); }

	/** The name of the chosen default encoding. */
	public String getEncoding() {
		String item = (String) jComboBoxEncoding.getSelectedItem();
		// Returns the text before the first space of the formatted item.
		return item.substring(0, item.indexOf(' '));
	}

	/** The chosen GUI font size as text; null for none. */
	public String getDefaultGuiFont() {
		// Index 0 is "none", and -1 (nothing selected) also gives null.
		return jComboBoxGuiFont.getSelectedIndex() <= 0 ? null : (String) jComboBoxGuiFont.getSelectedItem();
	}

	public ArrayList<TwoStrings> getEncodingsExcluded() {
		ArrayList<TwoStrings> excluded = new ArrayList<TwoStrings>();
		for (int i = 0; i < encodingBoxes.size(); i++) {
			// The indexes line up with encodings because initEncodings added one box per encoding,
			// in order.
			if (encodingBoxes.get(i).isSelected()) excluded.add(encodings.get(i));
		}
		return excluded;
	}

	public boolean getWriteBom() { return jCheckBoxWriteBom.isSelected(); }
	public String getFontFace(FONT_SETTING setting) { return (String) fontFaces.get(setting.ordinal()).getSelectedItem(); }
	public int getFontSize(FONT_SETTING setting) { return value(fontSizes.get(setting.ordinal())); }
	public boolean getWrapLines() { return jCheckBoxWrapLines.isSelected(); }
	public int getTableeditRowHeight() { return value(jSpinnerTableeditRowHeight); }
	public int getTreeRowHeight() { return value(jSpinnerTreeRowHeight); }
	public int getTreeIndentTop() { return value(jSpinnerTreeIndentTop); }
	public int getTexteditRowHeight() { return value(jSpinnerTexteditRowHeight); }
	public boolean getShowTabSigns() { return jCheckBoxTabSigns.isSelected(); }
	public int getTabWidth() { return value(jSpinnerTabWidth); }

	/** Per help item of Config.getHelpItems(): shown. */
	public boolean[] getHelpItemsSelected() {
		boolean[] selected = new boolean[helpItemBoxes.size()];
		// In the order of Config.getHelpItems() when the dialog was built.
		for (int i = 0; i < selected.length; i++) selected[i] = helpItemBoxes.get(i).isSelected();
		return selected;
	}

	public int getIndentOutputCount() { return value(jSpinnerIndentCount); }
	public int getNewlineMode() { return jComboBoxNewline.getSelectedIndex(); }
	/**
	 * Maps the combo index back into SORT_CRITERIA, e.g. index 2 gives VALUE.
	 */
	public String getSortCriteria() { return SORT_CRITERIA[jComboBoxSortCriteria.getSelectedIndex()]; }
	public boolean getSortAsc() { return jCheckBoxSortAsc.isSelected(); }
	public boolean getIndentAttributes() { return jCheckBoxIndentAttributes.isSelected(); }
	public int getIndentAttributesCharacters() { return value(jSpinnerIndentAttributesCharacters); }
	public int getIndentAttributesInRow() { return value(jSpinnerIndentAttributesInRow); }
	public String getIconPath(int index) { return (String) iconBoxes.get(index).getSelectedItem(); }
	public ArrayList<JComponent> getColorPreviewsChanges() { return colorPreviewsChanges; }
	public ArrayList<JComponent> getColorPreviewsSyntax() { return colorPreviewsSyntax; }

	/** Font.PLAIN, BOLD or ITALIC per syntax colour. */
	public ArrayList<Integer> getFontStyleSettings() {
		ArrayList<Integer> styles = new ArrayList<Integer>();
		// The combo index serves as the style value; 0, 1 and 2 equal Font.PLAIN, Font.BOLD and
		// Font.ITALIC.
		for (JComboBox<String> style : fontStyles) styles.add(style.getSelectedIndex());
		return styles;
	}

	/**
	 * Both previews were built as background previews, so their background is the chosen colour.
	 */
	public Color getTexteditBackgroundColor() { return jLabelTexteditBackground.getBackground(); }
	public Color getSelectionColor() { return jLabelSelection.getBackground(); }
	public int getFileSizeLimit() { return value(jSpinnerBigFileLimit); }
	public boolean getShowFileSizeInformation() { return jCheckBoxBigFileInfo.isSelected(); }
	public boolean getShowMessageSavingText() { return jCheckBoxMessageSavingText.isSelected(); }
	/**
	 * Relies on the language box holding the Language values in ordinal order.
	 */
	public String getUserLanguage() { return LangHelper.Language.values()[jComboBoxLanguage.getSelectedIndex()].name(); }
}
