/*
 * Builds and runs the editor's main window. main() sets platform flags and the look and feel, and
 * pushes a key-intercepting event queue. On the event thread it then finds the install directory,
 * loads language and configuration files and constructs the frame. The constructor localizes
 * menus, applies Mac-specific shortcuts and handlers, checks the license, creates the file tabs
 * and restores the window bounds. Menu state is read from the selected tab's ObjectMaster each
 * time a menu opens, and layout parts live in four Config list properties, "layoutParts0" to
 * "layoutParts3", which the relocation popup rewrites.
 */
package xmleditor.gui;

import com.rwu.appspecific.AppSpecific;
import com.rwu.consumer.Global;
import com.rwu.misc.AppBasic;
import com.rwu.misc.FileIOUtils;
import com.rwu.misc.GuiUtils;
import com.rwu.misc.LangHelper;
import com.rwu.misc.StringUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultTreeCellRenderer;

import xml.LogHandler;

import xmleditor.ObjectMaster;
import xmleditor.ObjectMasterFrame;
import xmleditor.XmlUtils;
import xmleditor.gui.vizEdit.JFrameVizEdit;
import xmleditor.interfaces.IConfigListener;
import xmleditor.lang.L;
import xmleditor.misc.App;
import xmleditor.misc.Config;
import xmleditor.misc.ConfigConstants;
import xmleditor.misc.ConfigFavorites;
import xmleditor.misc.ConfigRecent;
import xmleditor.misc.FileDropHandler;
import xmleditor.misc.SimilarListHelper;
import xmleditor.misc.TwoStrings;
import xmleditor.misc.Utils;
import xmleditor.modificator.JFrameModificator;
import xmleditor.print.JDialogPrintPreview;
import xmleditor.tableedit.PatternManager;
import xmleditor.tableedit.PeriodicUpdateThread;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeNode;
import xmleditor.util.FileDialogUtils;
import xmleditor.util.MacUtil;

/**
 * Main Window with menus
 */
public class JFrameStart extends JFrame implements ActionListener, IConfigListener 
{
	/**
	 * Config key under which the window bounds are restored in the constructor and stored again in
	 * formWindowClosing, so the frame reopens where it was closed.
	 */
	private static String WINDOW_KEY = "MAIN_WINDOW";
	/**
	 * Assigned in the constructor before the license check. The static helpers getFileOfFrame,
	 * anyTexteditHasFocus, isInMainWindow and triggerHelp, and the event queue pushed in main, all
	 * dereference it, so they must not run before a frame has been constructed.
	 */
	public static JFrameStart inst = null; 
	/**
	 * Stays null until openFiletabs runs inside the constructor; updateMenus, onFileTabChange and
	 * formComponentResized check for null because Swing may call them while the frame is still
	 * being built.
	 */
	private JPanelFiletabs jPanelFiletabs = null;
	/**
	 * Rebuilt every time the recent-files menu opens; item i is built from entry i of
	 * ConfigRecent.openedRecent, and actionPerformed relies on that matching index to find the
	 * entry of a clicked item.
	 */
	private ArrayList<JMenuItem> menuItemsOpenedRecent = new ArrayList<JMenuItem>();
	/**
	 * Encoding radio items in menu order. Excluded encodings are left out, so an index here is not
	 * an index into Config.encodings; indexOfEncodingItem searches by item text instead.
	 */
	private ArrayList<JRadioButtonMenuItem> menuItemsEncodings = new ArrayList<JRadioButtonMenuItem>();
	/**
	 * Recreated on every rebuild of the encoding menu; it holds the original-encoding item and
	 * every listed encoding, so selecting one item deselects the others.
	 */
	private ButtonGroup buttonGroupEncodings = null;
	/**
	 * First entry of the encoding menu, standing for the file's input encoding or, when that is
	 * unknown, the application default; it is replaced by a new instance on each rebuild.
	 */
	private JRadioButtonMenuItem jMenuItemEncodingOrg = new JRadioButtonMenuItem();
	private JMenuItem jMenuItemChangeList = null;
	/**
	 * Filled on the first call of showPopupMenuRelocate with the four relocate items; the index of
	 * an item equals the layout position 0 to 3 it moves a part to.
	 */
	private ArrayList<JMenuItem> jMenuItemsRelocate = new ArrayList<JMenuItem>();
	/**
	 * Key of the layout part whose tab was right-clicked last; the relocate listener and the
	 * first, last, left and right handlers all act on this value rather than on a parameter.
	 */
	private String keyClickedForRelocation = null;
	/**
	 * Frame size seen at the previous resize; null until the first resize with a tab open, which
	 * only records the size, so later resizes can compute how much the frame grew.
	 */
	private Dimension currSize = null;
	/**
	 * Set to false only while updateViewMenu syncs the two hide checkboxes; the hide handlers
	 * return at once while it is false.
	 */
	private boolean handleHide = true; // to disable handling moves of dividers if menu checkboxes get unselected 
	/**
	 * Menu font size of the look and feel, read from jMenuItemNew before any GUI font is applied;
	 * updateMenuFontSizes(true) falls back to it when no GUI font size is configured.
	 */
	private int initialMenuItemFontSize; 
	/**
	 * Created on demand by showModificator and reused; onFileTabChange hides it and clears this
	 * reference once no tab remains, so the next showModificator call builds a new one.
	 */
	public JFrameModificator jFrameModificator = null;

	
	
	/**
	 * Startup order matters here: initComponents must create the menu fields before their font
	 * size is read and initLang sets their texts, inst is set before the license dialog is built,
	 * and the file tabs panel exists before it is added and before the frame becomes visible and
	 * files are opened.
	 */
	public JFrameStart(String[] filesToOpenArr) 
	{
		initComponents(); 
		// Read before setDefaultGUIFont below changes the UIManager font defaults, so it keeps the
		// look and feel's own menu size.
		this.initialMenuItemFontSize = jMenuItemNew.getFont().getSize();
		// -1 means use the configured GUI font size; on Mac this walks the UIManager defaults
		// here, elsewhere GuiUtils does it.
		setDefaultGUIFont(-1);
		//filter out file names like arg == "-psn_0_74597"
		List<String> filesToOpen = new ArrayList<String>();
		// The filtered list feeds both openFiletabs, which decides whether to start with an empty
		// file, and the loop that opens each file once the frame is visible.
		for(String filepath: filesToOpenArr) if(!filepath.startsWith("-psn_")) filesToOpen.add(filepath);
		initLang();
		initCustomKeyDispatcher();
		initMacIcons();
		initMacShortcuts();
		initMacDialogHandlers();
		initMacMisc();
		updateAppIcons();
		inst = this;
		// The license dialog is created with this frame as parent and checked with a null
		// argument; any exception from the check ends the program below.
		ObjectMasterFrame.jDialogLicense = new JDialogLicense(this);
		try
		{
			ObjectMasterFrame.jDialogLicense.checkLicense(null);
		}
		catch (Exception e) 
		{
			// The stack trace is built by hand, one element per line, so it can be shown in the
			// dialog text.
			String stacktrace = "";
			for(StackTraceElement element: e.getStackTrace())
			{
				stacktrace += "\n" + element;
			}
			// The dialog shows the exception message and the whole trace; the process then exits
			// with status 0 even though startup failed.
			JOptionPane.showMessageDialog(ObjectMasterFrame.jFrameStart, L.get("INVALID_INSTALLATION") + "\n\n" + 
				e.getMessage() + ", " + stacktrace , L.get("INVALID_INSTALLATION_TITLE"), 
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		PatternManager.readPatterns();
		// From here on ObjectMasterFrame.jFrameStart refers to this frame; code run earlier in the
		// constructor cannot rely on it.
		ObjectMasterFrame.jFrameStart = this;
		// The drop handler is created with this frame and no reference is kept here.
		new FileDropHandler(this);
		
		// Only creates the tabs panel; the files passed on the command line are opened later,
		// after setVisible.
		openFiletabs(filesToOpen);
		
		// start periodic update thread
		PeriodicUpdateThread tableeditUpdateThread = new PeriodicUpdateThread();
		// The thread is started and not stored, so nothing in this class stops it.
		tableeditUpdateThread.start();		
		
		this.add(this.jPanelFiletabs, BorderLayout.CENTER);
		// Replaces the EXIT_ON_CLOSE set in initComponents, so closing goes only through
		// formWindowClosing, which exits only after every tab has closed.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The icon URLs and title are static Config values set before updateFrameTitle and
		// setIconImage, which read them.
		Config.iconUrlMain = getClass().getResource("/xmleditor/gui/img/main/editor.png");
		Config.iconUrlTextedit = getClass().getResource("/xmleditor/gui/img/document.png");
		Config.titleString = "Easy XML Editor";
		updateFrameTitle(null);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(Config.iconUrlMain));
		// Restores bounds stored under WINDOW_KEY, passing 800 by 700 as the size arguments.
		Config.restoreWindowBounds(this, WINDOW_KEY, 800, 700);
		// false keeps the look and feel menu fonts when no GUI font size is configured; only a
		// configured size is applied at startup.
		updateMenuFontSizes(false);
		setVisible(true);
		Config.initHelpItems();
		// Files open only now, after setVisible, one tab per path in argument order.
		for (String filename : filesToOpen) {
			jPanelFiletabs.openFile(filename);
		}
		// Selects the root node of whichever tab ended up selected, then updateMenus sets the
		// enabled state of every menu to match.
		selectRootAtStartup();
		updateMenus();
		// On a first run without stored settings the main settings dialog opens with its initial
		// title.
		if (!Config.hasSettings()) openDialogMainSettings(true);
	}
	
	
	/**
	 * Decides how the tabs panel starts. Example: no arguments with default settings gives
	 * startWithEmptyFile true and startWithRecent false; with files passed both become false.
	 */
	private void openFiletabs(List<String> filesToOpen) {
		//create pane with tabs
		boolean hasFilesToOpen = filesToOpen.size() > 0;
		boolean startWithEmptyFile = !hasFilesToOpen; 
		boolean startWithRecent = Config.getBooleanProperty("recentListOnStart", 
			false);
		// Setting recentNewOnStart to false suppresses the empty file even when no file was
		// passed.
		if (!Config.getBooleanProperty("recentNewOnStart", true)) startWithEmptyFile = false;
		// Files passed at startup always override the recent-list option.
		if (hasFilesToOpen) startWithRecent = false;
		jPanelFiletabs = new JPanelFiletabs(this, 
			 				startWithEmptyFile, startWithRecent);
	}
	
	
	/** 
	 * open main settings dialog 
	 * @param initial if true, then use "main settings" as title, otherwise use "main options"
	 */
	public void openDialogMainSettings(boolean initial) {
		// The appearance panel is the dialog's content and receives the dialog reference so it can
		// close it.
		JPanelAppearance appearance = new JPanelAppearance();
		String dialogTitle;
		if (initial) dialogTitle = L.get("MAIN_SETTINGS");
		else dialogTitle = L.get("MENU_MAIN_OPTIONS");   		
		// Fixed dialog size of 510 by 550 pixels.
		Dimension dimension = new Dimension(510, 550);
		JDialogSimple dialog = new JDialogSimple(this, true, dimension, appearance, dialogTitle, 
					"WINDOWS_MAIN_SETTINGS");
		appearance.setDialog(dialog);
		// The dialog is created modal, so setVisible blocks until the user closes it; dispose then
		// releases it.
		dialog.setVisible(true);
		//wait for user to select/cancel
		dialog.dispose();
	}
	
	
	/**
	 *  select root tree element of the selected file
	 */
	private void selectRootAtStartup() {
		// Any exception is only logged, so a failure here never stops startup.
		try {
			JPanelFile currentFile = ObjectMasterFrame.jPanelFiletabs.getFileSelected();
			// Without a selected tab there is no tree, so nothing is selected.
			if (currentFile == null) return;
			currentFile.om.getJPanelTree().selectRoot();
		}
		catch (Exception e) {
			LogHandler.error("Failed to select root node", e);
		}
	}
	
	
	/**
	 * set font size for all GUI Elements
	 * If argument -1 is specified the configured GUI font size is used
	 * otherwise the given value
	 */
	public void setDefaultGUIFont(int newSize) {
		// Mac uses its own walk over the UIManager font keys; other platforms delegate to GuiUtils
		// with the same two arguments.
		if (App.isMac) {
			applyUIManagerDefaultFontSize(newSize, Config.getGuiFontSize());	
		}
		else
			GuiUtils.setDefaultGUIFont(newSize, Config.getGuiFontSize());
	}
	
	
	/**
	 * only for MacOs  
	 * @param size -1 or 0 means use fallback
	 * @param fallbackSize if size is -1 or 0 we use this fallback
	 */
	private static void applyUIManagerDefaultFontSize(int size, int fallbackSize) {
		//if no gui font size is specified we use the fallback
		if (size == -1 || size == 0) {
				// Example: size -1 with a configured fallback of 14 becomes 14; size 0 with
				// fallback -1 becomes -1 and the next check returns without change.
				size = fallbackSize;
		}
		// A size of -1 after the fallback means nothing is configured, so the look and feel fonts
		// stay as they are.
		if (size == -1) return;
		
		// Iterates a copy of the key set, so the UIManager.put calls inside the loop do not change
		// the collection being walked.
		Set<Object> keySet = UIManager.getLookAndFeelDefaults().keySet();
		Object[] keys = keySet.toArray(new Object[keySet.size()]);
		
		for (Object key : keys) {
			// Matches every key whose name contains "font" in any case, such as "Menu.font" or
			// "MenuItem.acceleratorFont"; null keys are skipped.
			if (key != null && key.toString().toLowerCase().contains("font")) {
				// getFont returns null when the value under the key is not a Font, and such keys
				// are left alone.
				Font font = UIManager.getDefaults().getFont(key);
				if (font != null) {
					// deriveFont with a float argument keeps the family and style and changes only
					// the point size.
					font = font.deriveFont((float) size);
					UIManager.put(key, font);
				}				  
			}
		}
	}
	
	
	/** initial setup of texts */
	private void initLang()
	{
		// Replaces the placeholder key texts set in initComponents with localized strings from L;
		// it must run after initComponents has created the items.
		jMenuItemRelocate1.setText(  L.get("RELOCATE_1"));
		jMenuItemRelocate2.setText(  L.get("RELOCATE_2"));
		jMenuItemRelocate3.setText(  L.get("RELOCATE_3"));
		jMenuItemRelocate4.setText(  L.get("RELOCATE_4"));
		jMenuItemPartFirst.setText(  L.get("RELOCATE_FIRST"));
		jMenuItemPartLast.setText(   L.get("RELOCATE_LAST"));
		jMenuItemPartLeft.setText(   L.get("RELOCATE_LEFT"));
		jMenuItemPartRight.setText(  L.get("RELOCATE_RIGHT"));
		jMenuItemReset.setText(      L.get("RELOCATE_RESET"));		
		jMenuFile.setText(          L.get("MENU_FILE"));
		jMenuItemNew.setText(       L.get("MENU_NEW"));
		jMenuItemOpen.setText(      L.get("MENU_OPEN"));
		jMenuItemSave.setText(      L.get("SAVE"));
		jMenuItemSaveAs.setText(    L.get("MENU_SAVE_AS"));
		jMenuEncoding.setText(      L.get("MENU_ENCODING"));
		jMenuItemPrint.setText(     L.get("MENU_PRINT"));	
		jMenuItemAsHtml.setText(    L.get("MENU_HTML_EXPORT"));
		jMenuOpenedRecent.setText(  L.get("MENU_RECENT"));
		jMenuItemFavorite.setText(  L.get("MENU_FAVORITE"));
		jMenuItemExit.setText(		L.get("MENU_EXIT"));
		jMenuItemFavorite.setToolTipText(
			L.get("MENU_FAVORITE_TT"));
		
		jMenuEdit.setText(          L.get("MENU_EDIT"));
		jMenuItemUndo.setText(  	L.get("MENU_UNDO"));
		jMenuItemRedo.setText(  	L.get("MENU_REDO"));
		jMenuItemClearHistory.setText(			L.get("MENU_DISCARD_CHANGES") + "...");	
		jMenuItemCut.setText(       L.get("CUT"));	
		jMenuItemCopy.setText(      L.get("COPY"));
		jMenuItemPaste.setText(     L.get("PASTE"));
		jMenuItemDelete.setText(    L.get("DELETE"));
		jMenuItemAddElement.setText(L.get("MENU_ADD_ELEMENT_ATTRIBUTE"));
		jMenuItemDuplicate.setText(	L.get("DUPLICATE"));		
		jMenuInsertMode.setText(	L.get("MENU_DUPLICATE_MODE"));
		jRadioButtonInsertAtEnd.setText(L.get("MENU_DUPLICATE_MODE_END"));
		jRadioButtonInsertBehind.setText(L.get("MENU_DUPLICATE_MODE_BEHIND"));
		jMenuItemEditNamespaces.setText(L.get("MANAGE_NAMESPACES") + "...");
		jMenuItemSearch.setText(    L.get("MENU_FIND"));
		jMenuCompletionMode.setText(L.get("MENU_COMPL_MODE"));
		jRadioButtonCompletionOff.setText(L.get("MENU_COMPL_MODE_OFF"));
		jRadioButtonCompletionSelf.setText(L.get("MENU_COMPL_MODE_SELF"));
		jRadioButtonCompletionXsd.setText(L.get("MENU_COMPL_MODE_XSD"));
		jRadioButtonCompletionXsl.setText(L.get("MENU_COMPL_MODE_XSL"));
		jMenuTools.setText(         L.get("MENU_TOOLS"));
		jMenuAddSimilar.setText(    L.get("MENU_ADD_SIMILAR_EMPTY"));
		jMenuAddSimilarFilled.setText(
			L.get("MENU_ADD_SIMILAR_FILLED"));
		jMenuItemRefreshCompletionLists.setText(L.get("MENU_REFRESH_COMPL_LISTS"));
		jMenuItemRefreshCompletionLists.setToolTipText(L.get("MENU_REFRESH_COMPL_LISTS_TT"));

		jMenuItemShowModificator.setText(L.get("MENU_MODIFICATOR"));
		jMenuView.setText(          L.get("MENU_VIEW"));
		jCheckBoxMenuItemTrackChanges.setText(L.get("MENU_TRACK_CHANGES"));
		jMenuItemTreeConfig.setText(L.get("MENU_TREE_CONFIG"));
		jMenuExpand.setText(        L.get("MENU_EXPAND"));
		jMenuItemExpandNextLevel.setText(L.get("MENU_EXPAND_NEXT_LEVEL"));
		jMenuItemExpandAll.setText( L.get("MENU_EXPAND_ALL"));
		jRadioButtonMenuItemTreeOnly.setText(L.get("MENU_SHOW_TREE"));
		jRadioButtonMenuItemTextOnly.setText(L.get("MENU_SHOW_TEXT"));
		jMenuCollapse.setText(      L.get("MENU_COLLAPSE"));
		jMenuItemCollapseNextLevel.setText(L.get("MENU_COLLAPSE_NEXT_LEVEL"));
		jMenuItemCollapseAll.setText(L.get("MENU_COLLAPSE_ALL"));
		jCheckBoxMenuItemHideBottom.setText(L.get("MENU_HIDE_CONTROLS_BOTTOM"));
		jCheckBoxMenuItemHideRight.setText(L.get("MENU_HIDE_CONTROLS_RIGHT"));
		jMenuItemMainOptions.setText( L.dots("MENU_MAIN_OPTIONS"));
		jMenuItemOptions.setText(   L.dots("MENU_OPTIONS"));
		jMenuHelp.setText(          L.get("MENU_HELP"));
		jMenuItemHelp.setText(      L.get("MENU_OPEN_HELP"));
		jMenuItemReportError.setText(L.get("MENU_REPORT_ERROR"));
		jMenuItemSystemInfo.setText(L.dots("MENU_SYSTEM_INFO"));
		jMenuItemThird.setText(     L.dots("MENU_THIRD"));
		jMenuItemAbout.setText(     L.get("MENU_ABOUT"));
		

		// Each mnemonic is the first character of a localized string, so these strings must not be
		// empty or charAt(0) throws.
		jMenuFile.setMnemonic(L.get("MENU_FILE_KEY").charAt(0));
		jMenuEdit.setMnemonic(L.get("MENU_EDIT_KEY").charAt(0));
		jMenuTools.setMnemonic(L.get("MENU_TOOLS_KEY").charAt(0));
		jMenuView.setMnemonic(L.get("MENU_VIEW_KEY").charAt(0));
		jMenuHelp.setMnemonic(L.get("MENU_HELP_KEY").charAt(0));
	}
	
	/** global handler for some keys/shortcuts */ 
	private void initCustomKeyDispatcher() {
		// Registered globally, so it sees every key event of the application before the focused
		// component does.
		KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() 
		{
			// State carried between events: set by a KEY_PRESSED of E or A in the tree, cleared by
			// the next KEY_TYPED.
			private boolean consumeNextKeyTyped = false;
			
			@Override
			public boolean dispatchKeyEvent(KeyEvent evt) 
			{
				// Combinations with Ctrl or Alt pass straight through, so shortcuts such as Ctrl+E
				// are never affected; returning false lets normal dispatch continue.
				if (evt.isControlDown() || evt.isAltDown()) return false;
				JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
				if (fileSelected == null) return false;
				JPanelTree jPanelTree = fileSelected.om.getJPanelTree();
				// The swallowing below only applies while the JTree itself owns the focus.
				boolean hasFocus = jPanelTree.getJTree().hasFocus();
								
				int keyCode = evt.getKeyCode();				
				
				/** special for tree with focus */
				if (hasFocus) {
					//swallow the character typed after pressing E or A in the tree
					int keyAddElement = KeyEvent.VK_E; //same key as add element/attribute shortcut
					// The press of plain E or A still passes on, so the tree's own handling runs,
					// but the character typed by that same keystroke is held back.
					if (evt.getID() == KeyEvent.KEY_PRESSED) {
						if (keyCode == keyAddElement || keyCode == KeyEvent.VK_A) {
							consumeNextKeyTyped = true;
							return false;
						}
					}
					if (evt.getID() == KeyEvent.KEY_TYPED) {
						//mark TYPED event as consumed
						if (consumeNextKeyTyped) {
							consumeNextKeyTyped = false;
							// Returning true marks the KEY_TYPED event as handled, so no component
							// receives the character; the flag is cleared so only one character is
							// swallowed per press.
							return true;
						}
					}
				}
				// Every other event is left to normal dispatch.
				return false;
			}
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
	}
	
	
	/** special treatment for mac icons */
	private void initMacIcons() {
		// Only on Mac are the menu icons removed; other platforms keep the icons set in
		// initComponents.
		if (App.isNotMac) return;
		jMenuItemNew.setIcon(null);
		jMenuItemOpen.setIcon(null);
		jMenuItemSave.setIcon(null);
		jMenuItemSaveAs.setIcon(null);
		jMenuItemPrint.setIcon(null);
		jMenuOpenedRecent.setIcon(null);
		jMenuItemUndo.setIcon(null);
		jMenuItemRedo.setIcon(null);
		jMenuItemCopy.setIcon(null);
		jMenuItemPaste.setIcon(null);
		jMenuItemDelete.setIcon(null);
	}
	
	
	/** set mac shortcuts */
	private void initMacShortcuts() {
		if (App.isNotMac) return;
		
		// The platform menu shortcut mask, which is Command on macOS, replaces the Ctrl masks set
		// in initComponents.
		int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		
		jMenuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, modifier));
		jMenuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, modifier));
		jMenuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, modifier));
		// Adding SHIFT_DOWN_MASK to the shortcut mask combines two distinct bits, the same as a
		// bitwise or.
		jMenuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, modifier + KeyEvent.SHIFT_DOWN_MASK));
		jMenuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, modifier));
		jMenuItemUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, modifier));
		jMenuItemRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, modifier));
		jMenuItemCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, modifier));
		jMenuItemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, modifier));
		jMenuItemPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, modifier));
		jMenuItemAddElement.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, modifier));
		jMenuItemDuplicate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, modifier));
		jMenuItemSearch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, modifier));
		// On Mac track changes moves to U because Q with the shortcut key is given to Exit just
		// above, while other platforms keep Ctrl+Q for track changes.
		jCheckBoxMenuItemTrackChanges.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, modifier));
		jMenuItemTreeConfig.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, modifier));
		jMenuItemExpandAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, modifier + InputEvent.SHIFT_DOWN_MASK));
		jMenuItemCollapseAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, modifier +  InputEvent.SHIFT_DOWN_MASK));
		jMenuItemHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, modifier +  InputEvent.SHIFT_DOWN_MASK));
		
		MacUtil.removeShortcuts(jCheckBoxMenuItemHideBottom, jCheckBoxMenuItemHideRight);
		MacUtil.removeShortcuts(jRadioButtonMenuItemTreeOnly, jRadioButtonMenuItemTextOnly);
		MacUtil.removeShortcuts(jMenuItemShowModificator);
		MacUtil.removeShortcuts(jMenuItemExpandNextLevel, jMenuItemCollapseNextLevel);
		// The Exit item and its separator are hidden on Mac; quitting goes through the QuitHandler
		// installed in initMacDialogHandlers.
		jSeparatorBeforeExit.setVisible(false);
		jMenuItemExit.setVisible(false);
	}
	
	
	/**
	 * initiate about and preferences dialog for MacOS
	 */
	private void initMacDialogHandlers() {
		// Mac only. If Desktop refuses any handler, the exception is logged as a warning and the
		// handlers after the failing one are not installed.
		if (App.isNotMac) return;		
		try
		{
			Desktop desktop = Desktop.getDesktop();
			desktop.setAboutHandler(new AboutHandler() 
			{
				@Override
				public void handleAbout(AboutEvent event) 
				{
					// The About action ignores its event, so null is passed.
					jMenuItemAboutActionPerformed(null);
				}
			});
			
			desktop.setPreferencesHandler(new PreferencesHandler() 
			{				
				@Override
				public void handlePreferences(PreferencesEvent event) 
				{
					// Preferences opens the options dialog on its first tab.
					showOptionsDialog(0);
				}
			});
			
			desktop.setQuitHandler(new QuitHandler() 
			{
				@Override
				public void handleQuitRequestWith(QuitEvent event, QuitResponse response) 
				{
					// Quit uses the same closing path as the window close button; the process
					// exits only if every tab closes.
					formWindowClosing(null);
				}
			});
			
			desktop.setOpenFileHandler(new OpenFilesHandler() {
				@Override
				public void openFiles(OpenFilesEvent event) {
					List<File> files = event.getFiles();
					for (File file: files) {
						// Files that no longer exist are skipped without a message.
						if (!file.exists()) continue;
						String filename = file.getName();
						//skip app start arguments sent from mac
						if (filename.startsWith("-psn_")) continue;
						jPanelFiletabs.openFile(file.getAbsolutePath());
					}
				}
			});
			
			desktop.setOpenURIHandler(new OpenURIHandler() {
				@Override
				public void openURI(OpenURIEvent event) {
					// Only shows the event text in a dialog; no file is opened for a URI.
					JOptionPane.showMessageDialog(null, "Open URI: " + event);
				}
			});			
		}
		catch(Exception e)
		{
			LogHandler.warn("Failed to init mac handlers: " + e.getMessage());
		}
	}
	
	
	private void initMacMisc() {
		if (App.isNotMac) return;
		// On Mac the About item gets its own localized text with an ellipsis appended.
		jMenuItemAbout.setText(L.get("MENU_ABOUT_MAC") + "...");
		
		/** make table rows colored */ 
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		// Sets a light grey alternate row color only when the look and feel defines none, so an
		// existing value is kept.
		if (defaults.get("Table.alternateRowColor") == null) {
			defaults.put("Table.alternateRowColor",  new Color(240, 240, 240));
		}
		
		//make menu bar direct part of window
		jMenuBar.setBorder(null);
	}
	
	
	/**
	 * Disposes the frame directly, bypassing formWindowClosing, so window bounds and configuration
	 * are not written.
	 */
	public void kill()
	{
		this.dispose();
	}
	
	
	/** called when file tab is changed */
	public void onFileTabChange() {
		// Can be called while the constructor is still building the tabs panel.
		if (jPanelFiletabs == null) return;
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		// With no modificator open nothing happens; with no tab left it is unbound, hidden and
		// dropped, otherwise it is rebound to the newly selected tab.
		if (jFrameModificator != null) {
			if (selected == null) {
				jFrameModificator.setObjectMaster(null);
				jFrameModificator.setVisible(false);
				jFrameModificator = null;				
			}
			else {
				jFrameModificator.setObjectMaster(selected.om);
			}
		}
	}
	
	/** set window title using text constant and filename (filename can be null) */
	public void updateFrameTitle(File file) {
		// Example: an open file "/data/a.xml" gives the title "a.xml - " followed by the title
		// string; null gives the title string alone.
		if (file == null) this.setTitle(Config.titleString);
		else this.setTitle(file.getName() + " - " + Config.titleString);			
	}
	
	
	/** 
	 * update all menus depending on currently selected xml tab 
	 */
	public void updateMenus() {
		//before all tabs/panels have been set up we ignore this call
		if (jPanelFiletabs == null) return;
		
		// The four updates run in this order; view and edit both set the track-changes checkbox,
		// and the edit menu's value wins because it runs later.
		updateToolsMenu();
		updateViewMenu();
		updateEditMenu();
		updateFileMenu();
		
	}
		
	/** update menu fonts after GUI settings changed */ 
	@Override
	public void updateForGuiSettings() {
		//update menu fonts if appropriate
		updateMenuFontSizes(true);
	}
	
	
	/**
	 * 
	 * @param force if true the initial menu font size is applied when no GUI font size is configured
	 */
	private void updateMenuFontSizes(boolean force) {
		// -1 means no GUI font size is configured. At startup (force false) the look and feel
		// fonts stay; after a settings change (force true) the size saved at construction is
		// applied, so menus enlarged earlier shrink back.
		int fontSize = Config.getGuiFontSize();
		if (fontSize == -1) {
			if (!force) return;
			fontSize = this.initialMenuItemFontSize;
		}
		// Writes the new size into the UIManager entries of each menu component type.
		GuiUtils.setFontProperty("Menu.font", fontSize);
		GuiUtils.setFontProperty("MenuItem.font", fontSize);
		GuiUtils.setFontProperty("RadioButtonMenuItem.font", fontSize);
		GuiUtils.setFontProperty("CheckBoxMenuItem.font",fontSize);
		GuiUtils.setFontProperty("MenuItem.acceleratorFont", fontSize);
		// Reinstalls the UI of the whole menu bar so the new defaults take effect on items that
		// already exist.
		SwingUtilities.updateComponentTreeUI(getJMenuBar());
	}
	
	
	/** update menus in menu tools */ 
	private void updateToolsMenu() {
		// All four items are disabled first and then enabled by state: a selected tab enables
		// refresh and modificator, and at least one selected tree node also enables both
		// add-similar submenus.
		jMenuAddSimilar.setEnabled(false);
		jMenuAddSimilarFilled.setEnabled(false);
		jMenuItemRefreshCompletionLists.setEnabled(false);
		jMenuItemShowModificator.setEnabled(false);
		if (jPanelFiletabs.getFileSelected() != null) {
			jMenuItemRefreshCompletionLists.setEnabled(true);
			jMenuItemShowModificator.setEnabled(true);
			if (jPanelFiletabs.getFileSelected().om.getJPanelTree().getSelectedTreeNodes().size() > 0) {
				jMenuAddSimilar.setEnabled(true);
				jMenuAddSimilarFilled.setEnabled(true);
			}
		}
	}
	
	/** update menus in view menu */
	private void updateViewMenu() {
		// fileOpened drives both hide checkboxes and most view items.
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		boolean fileOpened = fileSelected != null;
		jCheckBoxMenuItemHideRight.setEnabled(fileOpened);
		jCheckBoxMenuItemHideBottom.setEnabled(fileOpened);
		if (fileOpened) {
			// The track-changes state is copied from the tab only when the tab has a file tree
			// manager.
			if (jPanelFiletabs.getFileSelected().om.getFileTreeManager() != null) {
				jCheckBoxMenuItemTrackChanges.setSelected(
					jPanelFiletabs.getFileSelected().getShowModifications());
			}
		}		
		//if no file is opened we disable some settings
		jCheckBoxMenuItemTrackChanges.setEnabled(fileOpened);
		jMenuExpand.setEnabled(fileOpened);
		jMenuCollapse.setEnabled(fileOpened);
		jMenuItemTreeConfig.setEnabled(fileOpened);
		jRadioButtonMenuItemTextOnly.setEnabled(fileOpened);
		jRadioButtonMenuItemTreeOnly.setEnabled(fileOpened);
		if (fileSelected != null) {
			//when selecting these menus or moving the divider we do NOT want to handle this event
			//as if a user action
			handleHide = false;
			// Area 1 is the right area and area 2 the bottom area, the same numbering the two hide
			// handlers pass to Utils.isAreaClosed.
			jCheckBoxMenuItemHideRight.setSelected(Utils.isAreaClosed(this, fileSelected, 1));
			jCheckBoxMenuItemHideBottom.setSelected(Utils.isAreaClosed(this, fileSelected, 2));
			handleHide = true;
			// The two view-mode radio items share no ButtonGroup, so each is set or cleared on its
			// own; in any other mode, such as split mode, both end up unchecked.
			int viewMode = fileSelected.om.jPanelContentContainer.getViewMode();
			if (viewMode == JPanelContentContainer.MODE_TREE_ONLY) jRadioButtonMenuItemTreeOnly.setSelected(true);
			else jRadioButtonMenuItemTreeOnly.setSelected(false);
			if (viewMode == JPanelContentContainer.MODE_TEXT_ONLY) jRadioButtonMenuItemTextOnly.setSelected(true);
			else jRadioButtonMenuItemTextOnly.setSelected(false);
		}
	}
	
	
	/** update menus in edit menu */ 
	private void updateEditMenu() {
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		// enabled only reflects whether a tab is selected; node-dependent items use nodeSelected
		// and the single-element flag.
		boolean enabled = true;
		boolean nodeSelected = false;
		boolean isSingleElementSelected = false;
		boolean addEnabled = false;
		if (fileSelected == null) enabled = false;
		else {
			// Example: a single selected attribute node gives nodeSelected true but
			// isSingleElementSelected false, which disables namespace editing.
			nodeSelected = fileSelected.om.getJPanelTree().getSelectedTreeNodes().size() > 0;
			ArrayList<FileTreeNode> treeNodes = fileSelected.om.getJPanelTree().getSelectedTreeNodes();
			if (treeNodes.size() == 1) isSingleElementSelected = treeNodes.get(0).isElementNode();
		}
		jMenuItemUndo.setEnabled(enabled);
		jMenuItemRedo.setEnabled(enabled);
		jMenuItemClearHistory.setEnabled(enabled);
		if (fileSelected != null) {
			// With a tab selected the generic enabled flag is replaced by the undo manager's own
			// state for undo, redo and clear history.
			jMenuItemUndo.setEnabled(fileSelected.om.getFileTreeManager().
				getUndoManager().canUndo());
			jMenuItemRedo.setEnabled(fileSelected.om.getFileTreeManager().
				getUndoManager().canRedo());
			jMenuItemClearHistory.setEnabled(fileSelected.om.getFileTreeManager().
				getUndoManager().hasActions());			
			jCheckBoxMenuItemTrackChanges.setSelected(
				fileSelected.om.getFileTreeManager().getShowModifications());
			// Add element is enabled only when Utils.onlyElementsSelected accepts the tree's
			// selection.
			addEnabled = Utils.onlyElementsSelected(fileSelected.om.getJPanelTree());
		}
		jMenuItemAddElement.setEnabled(addEnabled);
		jMenuItemCut.setEnabled(nodeSelected);
		jMenuItemCopy.setEnabled(nodeSelected);
		// Paste follows the same node-selected flag as cut and copy.
		jMenuItemPaste.setEnabled(nodeSelected);
		jMenuItemDelete.setEnabled(nodeSelected);
		jMenuItemDuplicate.setEnabled(nodeSelected);
		jMenuItemEditNamespaces.setEnabled(isSingleElementSelected); 		
		jMenuItemSearch.setEnabled(enabled);
		jMenuInsertMode.setEnabled(enabled);
		jMenuCompletionMode.setEnabled(enabled);
	}
	
	
	/** update encoding and file menu */ 
	private void updateFileMenu() {
		boolean fileOpened = jPanelFiletabs.getFileSelected() != null;		
		// Saving is also disabled while the license FULL_EXPIRE flag is set, even with a file
		// open.
		boolean saveEnabled = fileOpened && !JDialogLicense.FULL_EXPIRE;
		jMenuEncoding.setEnabled(fileOpened);
		jMenuItemSave.setEnabled(saveEnabled);
		jMenuItemSaveAs.setEnabled(saveEnabled);
		jMenuItemPrint.setEnabled(fileOpened);
		jMenuItemAsHtml.setEnabled(fileOpened);
		
		//bookmark
		boolean favoriteChangeable = false;
		boolean isFavorite = false;
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected != null) {
			// Only tabs backed by a file can be favorites; a tab with no opened file gets a
			// disabled, unchecked item.
			File file = selected.om.getFileTreeManager().getFileOpened();
			if (file != null) {
				isFavorite = ConfigFavorites.isFavorite(file);
				favoriteChangeable = true;
			}
		}
		jMenuItemFavorite.setEnabled(favoriteChangeable);
		jMenuItemFavorite.setSelected(isFavorite);
	}
	
	
	/** called when tabbed pane is clicked */ 
	public void handleTabbedPaneRightClicked(MouseEvent e, int layoutPos, int index) {
		// Only the right mouse button (BUTTON3) opens the relocation popup.
		if (e.getButton() != MouseEvent.BUTTON3) return;
		if (index == -1) return; //no tab at clicked position
		// The clicked tab index picks the part key from this position's list, so the tab order
		// must match the stored list order.
		ArrayList<String> parts = Config.getListProperty("layoutParts" + layoutPos, null);
		// layoutPos becomes the "from" position, whose item is disabled in the popup.
		showPopupMenuRelocate(e, layoutPos, parts.get(index));
	}
	
	
	/**
	 *  true if the right area's second place (layout part 3) contains any parts
	 */
	private boolean isRightPanelDivided() {
		// Example: an empty "layoutParts3" list means the right area has no second place in use,
		// so this returns false.
		ArrayList<String> parts = Config.getListProperty("layoutParts3", null);
		return !parts.isEmpty();
	}
	
	
	/**
	 *  true if the bottom area's second place (layout part 1) contains any parts
	 */
	private boolean isBottomPanelDivided() {
		// Same check as the right area, but for list 1, the bottom area's second place.
		ArrayList<String> parts = Config.getListProperty("layoutParts1", null);
		return !parts.isEmpty();
	}

	
	/**
	 * move key to tabbed pane with index 'to'
	 */
	public void relocateTo(String part, int to) {
		// The part is first removed from all four lists, so it appears only once, and then
		// appended at the end of the target. Example: moving "x" with list 0 [a, x, b] and list 2
		// [c] to 2 gives [a, b] and [c, x]; moving it to its own list puts it last.
		for (int i = 0; i < 4; i++) {
			ArrayList<String> parts = Config.getListProperty("layoutParts" + i, null);
			parts.remove(part);
			Config.setListProperty("layoutParts" + i, parts);
		}

		ArrayList<String> parts = Config.getListProperty("layoutParts" + to, null);
		parts.add(part);
		Config.setListProperty("layoutParts" + to, parts);
		// Only the selected tab rebuilds its layout here.
		jPanelFiletabs.getFileSelected().updateParts();	
	}
	
	


	public void showPopupMenuRelocate(MouseEvent e, int from, String part) {
		// Set up once: the four items are collected in position order and share one listener that
		// moves the remembered part to the clicked item's position.
		if (jMenuItemsRelocate.isEmpty()) {
			jMenuItemsRelocate.add(this.jMenuItemRelocate1);
			jMenuItemsRelocate.add(this.jMenuItemRelocate2);
			jMenuItemsRelocate.add(this.jMenuItemRelocate3);
			jMenuItemsRelocate.add(this.jMenuItemRelocate4);
			ActionListener relocateListener = new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent e) 
				{
					// The index of the clicked item in the list is the target position 0 to 3.
					int index = jMenuItemsRelocate.indexOf(e.getSource());
					relocateTo(keyClickedForRelocation, index);
				}
			};
			for (int i = 0; i < 4; i++) jMenuItemsRelocate.get(i).addActionListener(relocateListener);
		}		
		keyClickedForRelocation = part;
		// All items are reset first, then the part's current position is shown selected and
		// disabled, so a part cannot be moved to where it already is.
		for (int i = 0; i < 4; i++) {
			jMenuItemsRelocate.get(i).setEnabled(true);
			jMenuItemsRelocate.get(i).setSelected(false);			
		}
		jMenuItemsRelocate.get(from).setSelected(true);
		jMenuItemsRelocate.get(from).setEnabled(false);
		// For positions 3 and 1 the selection mark is cleared again when that area's second place
		// holds no parts; the item stays disabled.
		if (!isRightPanelDivided()) jMenuItemsRelocate.get(3).setSelected(false);
		if (!isBottomPanelDivided()) jMenuItemsRelocate.get(1).setSelected(false);
		
		// The popup opens at the click point, relative to the component that was clicked.
		jPopupMenuRelocate.show(e.getComponent(), e.getX(), e.getY());
	}
	
	
	/**
	 * reset JMenu for encodings 
	 */
	private void updateJMenuEncoding() 
	{
		// The encoding menu is rebuilt from scratch each time it opens, so changes to the excluded
		// list show up immediately.
		jMenuEncoding.removeAll();
		jMenuItemEncodingOrg = new JRadioButtonMenuItem("");
		// Choosing the original entry sets the encoding to the file's input encoding when known,
		// otherwise to the application default, then refreshes the text editor.
		jMenuItemEncodingOrg.addActionListener(new ActionListener() 
		{ 
			public void actionPerformed(ActionEvent e) 
			{
				FileTreeManager fileTreeManager = jPanelFiletabs.getFileSelected().om.getFileTreeManager();
				String defaultEncoding = Config.getAppDefaultEncoding();
				//use the input encoding if known, otherwise the application default
				if (fileTreeManager.getInputEncoding() != null) fileTreeManager.setEncoding(
					fileTreeManager.getInputEncoding());
				else fileTreeManager.setEncoding(defaultEncoding);
				jPanelFiletabs.getFileSelected().om.getJPanelTextedit().updateTextedit(true);
			}
		});
		jMenuEncoding.add(jMenuItemEncodingOrg);
		jMenuEncoding.addSeparator();
		// A new group per rebuild; addEncodings adds its items to this group, so it must run after
		// this method.
		buttonGroupEncodings = new ButtonGroup();
		buttonGroupEncodings.add(jMenuItemEncodingOrg);
	}	
	
	
	private void addEncodings()
	{
		// Only the list is cleared here; the menu itself was emptied by updateJMenuEncoding, which
		// must run first.
		menuItemsEncodings.clear();
		// Exclusions are matched against the second string of each TwoStrings entry.
		ArrayList<String> encodingsExcluded = Config.getListProperty("encodingsExcluded", new ArrayList<String>());
		for (TwoStrings encoding: Config.encodings)
		{
			if (encodingsExcluded.contains(encoding.second)) continue;
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(Utils.formatEncoding(encoding));
			item.addActionListener(new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent e) 
				{
					// The item text must contain a space; the part before the first space is taken
					// as the encoding name. Example: a text "NAME rest" sets the encoding to
					// "NAME".
					int index = menuItemsEncodings.indexOf(e.getSource());
					ObjectMaster om = jPanelFiletabs.getFileSelected().om;
					String itemText = menuItemsEncodings.get(index).getText();
					String encoding = itemText.substring(0, itemText.indexOf(" "));
					if (index == -1) om.getFileTreeManager().setEncoding(null);					
					else om.getFileTreeManager().setEncoding(encoding);
					jPanelFiletabs.getFileSelected().om.getJPanelTextedit().updateTextedit(true);
				}
			});
			// Joining the shared group means picking a list encoding deselects the original entry.
			buttonGroupEncodings.add(item);
			menuItemsEncodings.add(item);
			jMenuEncoding.add(item);
		}
	}
	
	
	private void updateListOfEncodings() 
	{
		// Order: original entry and group, then the encoding items, a provisional selection, then
		// a separator and the item that opens the options dialog.
		updateJMenuEncoding();
		addEncodings(); //model is updated here
		
		//update selected encoding
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		if (fileSelected != null)
		{
			// A file with an explicit encoding gets the original entry selected provisionally;
			// updateEncodingList sets the final selection.
			if (fileSelected.om.getFileTreeManager().getEncoding() != null)
				jMenuItemEncodingOrg.setSelected(true);
		}
		jMenuEncoding.addSeparator();
		jMenuItemChangeList = new JMenuItem(L.get("ENC_EDIT_LISTS"));
		jMenuItemChangeList.addActionListener(new ActionListener() 
		{ 
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Opens the options dialog on tab 1.
				showOptionsDialog(1);
			}
		});
		jMenuEncoding.add(jMenuItemChangeList);
	}
	
	
	/**
	 * Decides whether a tree edit action may run: never without a tab or while a tree cell is
	 * being edited; always when called without an event; otherwise only for a plain mouse click on
	 * the menu item or when the tree or a child of it owns the focus.
	 */
	private boolean canEditTree(ActionEvent event) 
	{
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		if (fileSelected == null) return false;
		JPanelTree tree = fileSelected.om.getJPanelTree();
		if (tree.getJTree().isEditing()) return false;				
		if (event == null) return true;
		// getModifiers gives the old-style mask of the triggering event.
		int modifiers = event.getModifiers();
		//allow if menu item was clicked with the mouse or the shortcut was used while the tree has focus
		if (modifiers == InputEvent.BUTTON1_MASK) return true;
		if (modifiers != InputEvent.BUTTON1_MASK && Utils.isFocusOwnerOrChild(tree.getJTree())) return true;
		return false;
	}
	
	
	private void encodingsMenuSelected() 
	{
		// With no tab the menu keeps whatever items it had from its last rebuild.
		if (jPanelFiletabs.getFileSelected() == null) return;
		updateListOfEncodings();
		updateEncodingList(jPanelFiletabs.getFileSelected().om.getFileTreeManager());
	}
	
	
	private void updateEncodingList(FileTreeManager fileTreeManager)
	{			
		String inputEncoding = null;
		String encoding = null;
		//update Text of original encoding
		if (fileTreeManager != null)
		{
			encoding = fileTreeManager.getEncoding();
			inputEncoding = fileTreeManager.getInputEncoding();
		}
		String itemText;
		if (inputEncoding == null)
		{
			String defaultEncoding = Config.getAppDefaultEncoding();
			// Provisional; if another explicit encoding is found below, selecting its item
			// deselects this entry through the shared group.
			if (encoding != null) jMenuItemEncodingOrg.setSelected(true);
			itemText = L.get("ENC_STANDARD") + ": " + 
				Utils.formatEncoding(Config.getEncoding(defaultEncoding));
		}
		else itemText = L.get("ENC_ORG") + ": " + 
			Utils.formatEncoding(Config.getEncoding(inputEncoding));
		jMenuItemEncodingOrg.setText(itemText);
		
		//now select the current encoding
		if (encoding != null)
		{
			// An explicit encoding equal to the input encoding is shown as the original entry
			// rather than as a list item.
			if (encoding.equals(inputEncoding)) jMenuItemEncodingOrg.setSelected(true);
			else
			{
				int index = indexOfEncodingItem(encoding);
				// -1 means the encoding is excluded or unknown, and then no list item is selected.
				if (index != -1 && index < this.menuItemsEncodings.size()) this.menuItemsEncodings.get(index).setSelected(true);
			}				
		}
		else if (inputEncoding != null)
		{
			int index = indexOfEncodingItem(inputEncoding);
			if (index != -1 && index < this.menuItemsEncodings.size()) this.menuItemsEncodings.get(index).setSelected(true);
		}			
	}		
	
	
	
	/** The index of the menu item of an encoding; the menu leaves out the excluded encodings. */
	private int indexOfEncodingItem(String encoding)
	{
		// Matches by formatted text, so it depends on addEncodings building item texts with the
		// same Utils.formatEncoding call; it returns -1 for excluded encodings.
		String itemText = Utils.formatEncoding(Config.getEncoding(encoding));
		for (int i = 0; i < menuItemsEncodings.size(); i++)
		{
			if (menuItemsEncodings.get(i).getText().equals(itemText)) return i;
		}
		return -1;
	}
	
	
	private void updateAppIcons()
	{
		// App.icons is cleared and refilled in combo box order, one icon per index, from property
		// "ICON" plus the index.
		App.icons.clear();
		for (int i = 0; i < JDialogOptions.NUM_COMBO_BOXES; i++)
		{
			String path = Config.properties.getProperty("ICON" + i);
			// Only index 7 has a built-in default path; every other index needs a stored property.
			if (path == null) path = getDefaultIcon(i);
			// The path is resolved as a classpath resource and loaded into an ImageIcon.
			App.icons.add(new ImageIcon(getClass().getResource(path)));
		}
	}
	
	
	public static String getDefaultIcon(int index)
	{
		// The only built-in default icon, for index 7.
		if (index == 7) return "/xmleditor/gui/img/treedesign/entityref/pilcrow.png";
		return null;
	}

	
	
	/**
	 * initially show Options Dialog and jump to specified tab
	 */
	
	public void showOptionsDialog(int selectedTab)
	{
		// The dialog's results are read right after setVisible returns.
		JDialogOptions jDialogOptions = new JDialogOptions(this, Config.encodings, 
			selectedTab);		
		jDialogOptions.setVisible(true);
		// Stays null unless OK was clicked and a language was read from the dialog.
		LangHelper.Language languageNew = null; //set if new language was selected
		boolean okClicked = jDialogOptions.getOkClicked();
		
		if (okClicked)
		{
			// Every option is stored as a string in Config.properties, booleans and numbers
			// through string concatenation.
			Config.properties.setProperty("showModificationsNew", "" + jDialogOptions.getShowModOn1());
			Config.properties.setProperty("showModificationsOpened", "" + jDialogOptions.getShowModOn2());
			Config.properties.setProperty("defaultEncoding", jDialogOptions.getEncoding());
			String defaultGuiFont = jDialogOptions.getDefaultGuiFont();
			// A null font choice stores an empty value and applies size 11 at once; a chosen font
			// is stored and applied through the configured size (-1).
			if (defaultGuiFont == null) { 
				Config.properties.setProperty("winDefaultGuiFont", "");
				setDefaultGUIFont(11);
			}
			else {
				Config.properties.setProperty("winDefaultGuiFont", defaultGuiFont);
				//update current font settings with new size
				setDefaultGUIFont(-1);
			}
			//set negative multiplier so it will be set as soon as requested again 
			Config.currentFontFactor = -1;
			
			// Example: excluded encodings with second strings "A" and "B" are stored as "A,B";
			// none stores an empty string.
			ArrayList<TwoStrings> encodingsExcluded = jDialogOptions.getEncodingsExcluded();
			String encluded = "";
			for (TwoStrings encoding: encodingsExcluded)
			{
				if (!encluded.equals("")) encluded += ",";
				encluded += encoding.second;
			}
			Config.properties.setProperty("encodingsExcluded", encluded);
			Config.properties.setProperty("WRITE_BOM", "" + jDialogOptions.getWriteBom());
			
			Config.properties.setProperty(JDialogOptions.getConfigStringFontFace(JDialogOptions.FONT_SETTING.TEXTEDIT), jDialogOptions.getFontFace(JDialogOptions.FONT_SETTING.TEXTEDIT));
			Config.properties.setProperty(JDialogOptions.getConfigStringFontFace(JDialogOptions.FONT_SETTING.TABLEEDIT), jDialogOptions.getFontFace(JDialogOptions.FONT_SETTING.TABLEEDIT));
			Config.properties.setProperty(JDialogOptions.getConfigStringFontFace(JDialogOptions.FONT_SETTING.TREE), jDialogOptions.getFontFace(JDialogOptions.FONT_SETTING.TREE));
			Config.properties.setProperty(JDialogOptions.getConfigStringFontSize(JDialogOptions.FONT_SETTING.TEXTEDIT), "" + jDialogOptions.getFontSize(JDialogOptions.FONT_SETTING.TEXTEDIT));
			Config.properties.setProperty(JDialogOptions.getConfigStringFontSize(JDialogOptions.FONT_SETTING.TABLEEDIT), "" + jDialogOptions.getFontSize(JDialogOptions.FONT_SETTING.TABLEEDIT));
			Config.properties.setProperty(JDialogOptions.getConfigStringFontSize(JDialogOptions.FONT_SETTING.TREE), "" + jDialogOptions.getFontSize(JDialogOptions.FONT_SETTING.TREE));			
			Config.properties.setProperty("wrapLines", "" + jDialogOptions.getWrapLines());			
			Config.properties.setProperty("tableeditRowHeight", "" + jDialogOptions.getTableeditRowHeight());
			Config.properties.setProperty("treeRowHeight", "" + jDialogOptions.getTreeRowHeight());
			Config.properties.setProperty("treeIndentTop", "" + jDialogOptions.getTreeIndentTop());
			Config.properties.setProperty("texteditRowHeight", "" + jDialogOptions.getTexteditRowHeight());
			Config.properties.setProperty("TEXTEDIT_SHOW_TAB_SIGNS", "" + jDialogOptions.getShowTabSigns());
			Config.properties.setProperty("TEXTEDIT_TAB_WIDTH", "" + jDialogOptions.getTabWidth());
			
			// Each unchecked help item i adds the id of Config.getHelpItems().get(i), so the
			// dialog's array must follow the same order and length as that list.
			boolean[] helpItemsSelected = jDialogOptions.getHelpItemsSelected();
			ArrayList<String> excluded = new ArrayList<String>();
			for (int i = 0; i < helpItemsSelected.length; i++) {
				if (!helpItemsSelected[i]) {
					excluded.add(Config.getHelpItems().get(i).getId());
				}
			}
			Config.setListProperty("tipsExcluded", excluded);
			
			Config.properties.setProperty(JDialogOptions.OUTPUT_INDENT_COUNT, "" + jDialogOptions.getIndentOutputCount());
			Config.properties.setProperty(JDialogOptions.OUTPUT_INDENT_CHARACTER, "" + jDialogOptions.jComboBoxIndentCharacter.getSelectedIndex());
			Config.properties.setProperty("OUTPUT_WRAP_LINES", "" + jDialogOptions.jCheckBoxOutputWrapLines.isSelected());
			Config.properties.setProperty(JDialogOptions.OUTPUT_NEWLINE_MODE, "" + jDialogOptions.getNewlineMode());
			// Called after the newline mode is written, so it picks up the new value.
			Config.updateNewline();
			Config.properties.setProperty("OUTPUT_REPLACE_ELEMENTS_GT", "" + jDialogOptions.jCheckBoxElementsReplaceGt.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ELEMENTS_APOS", "" + jDialogOptions.jCheckBoxElementsReplaceApos.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ELEMENTS_QUOT", "" + jDialogOptions.jCheckBoxElementsReplaceQuot.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ELEMENTS_QUOT2", "" + jDialogOptions.jCheckBoxElementsReplaceQuot2.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ELEMENTS_OTHER", "" + jDialogOptions.jCheckBoxElementsReplaceOther.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ATTR_GT", "" + jDialogOptions.jCheckBoxAttrReplaceGt.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ATTR_APOS", "" + jDialogOptions.jCheckBoxAttrReplaceApos.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ATTR_QUOT", "" + jDialogOptions.jCheckBoxAttrReplaceQuot.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ATTR_QUOT2", "" + jDialogOptions.jCheckBoxAttrReplaceQuot2.isSelected());
			Config.properties.setProperty("OUTPUT_REPLACE_ATTR_OTHER", "" + jDialogOptions.jCheckBoxAttrReplaceOther.isSelected());
			Config.properties.setProperty("OUTPUT_CLOSE_ANY_ELEMENT", "" + jDialogOptions.jCheckBoxCloseAnyElement.isSelected());
			Config.properties.setProperty("ATTR_SORT_CRITERIA", jDialogOptions.getSortCriteria());
			Config.properties.setProperty("ATTR_SORT_ASC", "" + jDialogOptions.getSortAsc());
			Config.properties.setProperty("OUTPUT_INDENT_ATTRIBUTES", "" + jDialogOptions.getIndentAttributes());
			Config.properties.setProperty("OUTPUT_INDENT_ATTRIBUTES_CHARACTERS", "" + jDialogOptions.getIndentAttributesCharacters());
			Config.properties.setProperty("OUTPUT_INDENT_ATTRIBUTES_IN_ROW", "" + jDialogOptions.getIndentAttributesInRow());
			// The attribute comparator is rebuilt after the sort criteria and direction are
			// written.
			FileTreeNode.updatePairComparator();
			
			//save icon settings			
			for (int i = 0; i < JDialogOptions.NUM_COMBO_BOXES; i++)
			{
				String path = jDialogOptions.getIconPath(i);
				// A null icon path is stored as the folder icon path; updateAppIcons then reloads
				// every icon from the properties.
				if (path == null) Config.properties.setProperty("ICON" + i, "/xmleditor/gui/img/treedesign/element/folder.png");
				else Config.properties.setProperty("ICON" + i, path);
			}		
			updateAppIcons();

			//save colors		
			for (int i = 0; i < Config.colorsChanges.length; i++)
			{
				// Change colors are taken from the preview backgrounds and syntax colors from the
				// foregrounds; both loops are bounded by the Config arrays, so the preview lists
				// need at least that many entries.
				Config.properties.setProperty(ConfigConstants.getKeyForColorIndexChanges(i), 
					Config.toHex(jDialogOptions.getColorPreviewsChanges().get(i).getBackground()));
			}
			for (int i = 0; i < Config.colorsSyntax.length; i++)
			{
				Config.properties.setProperty(ConfigConstants.getKeyForColorIndexSyntax(i), 
					Config.toHex(jDialogOptions.getColorPreviewsSyntax().get(i).getForeground()));
			}
			ArrayList<Integer> fontStyleSettings = jDialogOptions.getFontStyleSettings();
			for (int i = 0; i < fontStyleSettings.size(); i++)
			{
				Config.properties.setProperty(ConfigConstants.getKeyForFontStyleIndex(i), "" + fontStyleSettings.get(i));
			}
			
			Config.properties.setProperty(ConfigConstants.getKeyForSpecials(0), 
				Config.toHex(jDialogOptions.getTexteditBackgroundColor()));
			Config.properties.setProperty(ConfigConstants.getKeyForSpecials(1), 
				Config.toHex(jDialogOptions.getSelectionColor()));
			
			// Recomputes the color and bold variables only after every color and style key has
			// been written.
			Config.updateColorAndBoldVars();
			
			Config.properties.setProperty("useCellRenderShading", "" + jDialogOptions.jCheckBoxUseCellRenderShading.isSelected());
			// Stored both as a property and in the static field the renderers read.
			Config.useCellRenderShading = jDialogOptions.jCheckBoxUseCellRenderShading.isSelected();
			
			// Refreshes every tab with the settings written so far; the three file-size and
			// message options below are stored afterwards.
			performUpdateGuiFull();
			Config.properties.setProperty("BIG_FILE_LIMIT", "" + jDialogOptions.getFileSizeLimit());
			Config.properties.setProperty("BIG_FILE_SHOW_INFORMATION", "" + jDialogOptions.getShowFileSizeInformation());
			Config.properties.setProperty("SHOW_MESSAGE_SAVING_TEXT", "" + jDialogOptions.getShowMessageSavingText());
			//make files dirty in order to apply GUI changes also on opened files correctly
			makeDirtyAllFiles();
			String userLanguage = jDialogOptions.getUserLanguage();
			// The new language is resolved now but takes effect only after a restart, as the
			// dialog below tells the user.
			languageNew = LangHelper.getLangSelection(userLanguage);
			Config.properties.setProperty("userLanguage", userLanguage);
		}
		
		// Disposed only after every value has been read from it.
		jDialogOptions.dispose();
		
		/** if a new language was selected then we inform the user about it and possibly close application */ 
		if (okClicked && languageNew != null && languageNew != LangHelper.language) {
			int option = JOptionPane.showConfirmDialog(this, L.get("USER_LANGUAGE_CHANGED"),
					L.get("USER_LANGUAGE_CHANGED_TITLE"), JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
				if (option == JOptionPane.YES_OPTION) {
					this.formWindowClosing(null);
				}
		}
	}
	
	/** set dirty flag for all opened files - useful when updating GUI */ 
	private void makeDirtyAllFiles() 
	{		
		// For each open tab, every node from the root down is marked dirty so it is redrawn with
		// the new settings.
		for (JPanelFile file: ObjectMasterFrame.jPanelFiletabs.getFilePanes())
		{
			ObjectMaster om = file.om;			
			om.getJPanelTree().makeDirtyAll(om.getFileTreeManager().getRootTreeNode());
		}
	}

	
	/**
	 * return position 0-3 or -1 if not found
	 * @param find key to check for 
	 */
	private int findPart(String find) {
		// Checks the lists in order 0 to 3 and returns the first containing the key. Example: a
		// key only in "layoutParts2" gives 2.
		for (int i = 0; i < 4; i++) {
			ArrayList<String> parts = Config.getListProperty("layoutParts" + i, null);
			for (String part : parts) {
				if (part.equals(find)) return i;
			}
		}
		return -1;
	}
	
	/**
	 * return position in tabbed pane 
	 */
	private int findPos(int location, String find) {
		// Index of the key inside the given position's list, or -1 when absent.
		ArrayList<String> parts = Config.getListProperty("layoutParts" + location, null);
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).equals(find)) return i;
		}
		//should never happen
		return -1;
	}
	
	/**
	 * Swaps the remembered part with its neighbor. Example: [a, b, c] with b and delta 1 gives [a,
	 * c, b]; delta -1 on a leaves the list unchanged.
	 */
	private void moveTab(String key, int delta) {
		int location = findPart(keyClickedForRelocation);
		int pos = findPos(location, keyClickedForRelocation);
		ArrayList<String> parts = Config.getListProperty("layoutParts" + location, null);
		// A move past either end of the list does nothing.
		if (pos + delta < 0 || pos + delta > parts.size() - 1) return;
		String tmp = parts.get(pos + delta);
		parts.set(pos + delta, keyClickedForRelocation);
		parts.set(pos, tmp);
		Config.setListProperty("layoutParts" + location, parts);
		// After rebuilding the layout the moved part's tab is selected again, so it stays in view.
		jPanelFiletabs.getFileSelected().updateParts();	
		this.jPanelFiletabs.getFileSelected().setTabSelected(keyClickedForRelocation);
	}
	
	/**
	 * Modes 0 to 3 are off, self, XSD and XSL, as the radio handlers pass them; a tab must be
	 * selected.
	 */
	private void setCompletionListMode(int mode) {
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		selected.om.completionListMode = mode;
	}
	
	/**
	 * Stored as the global default under DUPLICATION_MODE; the radio handlers also set it on the
	 * current tab.
	 */
	private void storeDuplicateSetting(int duplicationMode) {
		Config.properties.setProperty("DUPLICATION_MODE", "" + duplicationMode);
	}
	
	/** clear change history of the selected file after confirmation */ 
	public void triggerClearHistory() {
		// Only YES clears the history; NO, CANCEL and closing the dialog leave it.
		int option = JOptionPane.showConfirmDialog(this, L.get("CONFIRM_CLEAR_HISTORY"),
		    L.get("CONFIRM_CLEAR_HISTORY_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION);
		if (option != JOptionPane.YES_OPTION) return;
		jPanelFiletabs.getFileSelected().om.getFileTreeManager().clearHistory();
	}
	 
	
	/** show modificator frame */
	public void showModificator() {
		// Expects a selected tab; the menu item is disabled without one.
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (jFrameModificator == null) {
			jFrameModificator = new JFrameModificator(this, selected.om);
		}
		// Bound on every call, so a reused frame always shows the current tab.
		jFrameModificator.setObjectMaster(selected.om);
		jFrameModificator.setVisible(true);
	}
	

	/** make main tree refresh objects like table editor, tree, textedit ... */
	public void performUpdateGuiFull() {
		// For each tab: text editor fonts and content, then tree font, row height, new-node icon
		// and structure, then each table editor, then the menu fonts, the tab and tabs panel and
		// any open modificator.
		for (JPanelFile filePane : jPanelFiletabs.getFilePanes()) {
			filePane.om.jPanelContentContainer.updateTexteditFontProperties();
			filePane.om.getJPanelTextedit().updateTextedit(true);
			JPanelTree tree = filePane.om.getJPanelTree();
			tree.updateFont();
			tree.updateRowHeight();
			tree.updateIconNewNode();
			tree.updateTree();
			for (JPanelTableedit tableedit : filePane.om.jPanelsTableedit) {
				tableedit.updateFont();
				tableedit.updateRowHeight();
			}
			updateForGuiSettings();
			filePane.updateForGuiSettings();
			ObjectMasterFrame.jPanelFiletabs.updateForGuiSettings();

			//update modificator
			if (JFrameStart.inst.jFrameModificator != null)
				JFrameStart.inst.jFrameModificator.updateForGuiSettings();
		}
		
		// Finally the selected tab refreshes its own GUI once.
		if (this.jPanelFiletabs.getFileSelected() != null) this.jPanelFiletabs.getFileSelected().updateGui();
	}

	
	/**
	 * request window close as if triggered from exit menu 
	 */
	public void requestFormWindowClose() {
		// Public entry to the same closing path as the window close button and the Exit item.
		formWindowClosing(null);
	}
	
	
    /**
     * Creates every menu and popup component with placeholder key texts, which initLang replaces,
     * and Ctrl accelerators, which initMacShortcuts replaces on Mac. It loads icons from the
     * classpath and routes each event to a named handler method.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPopupMenuRelocate = new JPopupMenu();
        jMenuItemRelocate1 = new JMenuItem();
        jMenuItemRelocate2 = new JMenuItem();
        jMenuItemRelocate3 = new JMenuItem();
        jMenuItemRelocate4 = new JMenuItem();
        jSeparator12 = new JSeparator();
        jMenuItemPartFirst = new JMenuItem();
        jMenuItemPartLast = new JMenuItem();
        jMenuItemPartLeft = new JMenuItem();
        jMenuItemPartRight = new JMenuItem();
        jSeparator112 = new JSeparator();
        jMenuItemReset = new JMenuItem();
        buttonGroupInsertMode = new ButtonGroup();
        buttonGroupCompletionMode = new ButtonGroup();
        jMenuBar = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemNew = new JMenuItem();
        jMenuItemOpen = new JMenuItem();
        jSeparator9 = new JSeparator();
        jMenuItemSave = new JMenuItem();
        jMenuItemSaveAs = new JMenuItem();
        jSeparator2 = new JSeparator();
        jMenuEncoding = new JMenu();
        jSeparator11 = new JSeparator();
        jMenuItemPrint = new JMenuItem();
        jMenuItemAsHtml = new JMenuItem();
        jSeparator13 = new JSeparator();
        jMenuItemFavorite = new JCheckBoxMenuItem();
        jMenuOpenedRecent = new JMenu();
        jSeparatorBeforeExit = new JSeparator();
        jMenuItemExit = new JMenuItem();
        jMenuEdit = new JMenu();
        jMenuItemUndo = new JMenuItem();
        jMenuItemRedo = new JMenuItem();
        jMenuItemClearHistory = new JMenuItem();
        jSeparator4 = new JSeparator();
        jMenuItemCut = new JMenuItem();
        jMenuItemCopy = new JMenuItem();
        jMenuItemPaste = new JMenuItem();
        jMenuItemDelete = new JMenuItem();
        jSeparator5 = new JSeparator();
        jMenuItemAddElement = new JMenuItem();
        jMenuItemDuplicate = new JMenuItem();
        jMenuInsertMode = new JMenu();
        jRadioButtonInsertAtEnd = new JRadioButtonMenuItem();
        jRadioButtonInsertBehind = new JRadioButtonMenuItem();
        jSeparator6 = new JSeparator();
        jMenuItemEditNamespaces = new JMenuItem();
        jSeparator22 = new JSeparator();
        jMenuItemSearch = new JMenuItem();
        jSeparator14 = new JSeparator();
        jMenuCompletionMode = new JMenu();
        jRadioButtonCompletionOff = new JRadioButtonMenuItem();
        jSeparator17 = new JSeparator();
        jRadioButtonCompletionSelf = new JRadioButtonMenuItem();
        jRadioButtonCompletionXsd = new JRadioButtonMenuItem();
        jRadioButtonCompletionXsl = new JRadioButtonMenuItem();
        jMenuTools = new JMenu();
        jMenuAddSimilar = new JMenu();
        jMenuAddSimilarFilled = new JMenu();
        jSeparator15 = new JSeparator();
        jMenuItemRefreshCompletionLists = new JMenuItem();
        jSeparator18 = new JSeparator();
        jMenuItemShowModificator = new JMenuItem();
        jMenuView = new JMenu();
        jCheckBoxMenuItemTrackChanges = new JCheckBoxMenuItem();
        jMenuItemTreeConfig = new JMenuItem();
        jSeparator7 = new JSeparator();
        jRadioButtonMenuItemTreeOnly = new JRadioButtonMenuItem();
        jRadioButtonMenuItemTextOnly = new JRadioButtonMenuItem();
        jSeparator19 = new JSeparator();
        jMenuExpand = new JMenu();
        jMenuItemExpandNextLevel = new JMenuItem();
        jMenuItemExpandAll = new JMenuItem();
        jMenuCollapse = new JMenu();
        jMenuItemCollapseNextLevel = new JMenuItem();
        jMenuItemCollapseAll = new JMenuItem();
        jSeparator10 = new JSeparator();
        jCheckBoxMenuItemHideBottom = new JCheckBoxMenuItem();
        jCheckBoxMenuItemHideRight = new JCheckBoxMenuItem();
        jSeparator16 = new JSeparator();
        jMenuItemMainOptions = new JMenuItem();
        jMenuItemOptions = new JMenuItem();
        jMenuHelp = new JMenu();
        jMenuItemHelp = new JMenuItem();
        jSeparator3 = new JSeparator();
        jMenuItemReportError = new JMenuItem();
        jMenuItemSystemInfo = new JMenuItem();
        jSeparator8 = new JSeparator();
        jMenuItemThird = new JMenuItem();
        jMenuItemAbout = new JMenuItem();

        // Relocate icons 0 to 3 correspond to layout positions 0 to 3.
        jMenuItemRelocate1.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/relocate0.png")));
        jMenuItemRelocate1.setText("RELOCATE_1");
        jMenuItemRelocate1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The move itself comes from the shared listener added in showPopupMenuRelocate,
                // not from this handler.
                jMenuItemRelocate1ActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemRelocate1);

        jMenuItemRelocate2.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/relocate1.png")));
        jMenuItemRelocate2.setText("RELOCATE_2");
        jPopupMenuRelocate.add(jMenuItemRelocate2);

        jMenuItemRelocate3.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/relocate2.png")));
        jMenuItemRelocate3.setText("RELOCATE_3");
        jMenuItemRelocate3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRelocate3ActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemRelocate3);

        jMenuItemRelocate4.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/relocate3.png")));
        jMenuItemRelocate4.setText("RELOCATE_4");
        jPopupMenuRelocate.add(jMenuItemRelocate4);
        jPopupMenuRelocate.add(jSeparator12);

        jMenuItemPartFirst.setText("RELOCATE_FIRST");
        jMenuItemPartFirst.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPartFirstActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemPartFirst);

        jMenuItemPartLast.setText("RELOCATE_LAST");
        jMenuItemPartLast.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPartLastActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemPartLast);

        jMenuItemPartLeft.setText("RELOCATE_LEFT");
        jMenuItemPartLeft.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPartLeftActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemPartLeft);

        jMenuItemPartRight.setText("RELOCATE_RIGHT");
        jMenuItemPartRight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPartRightActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemPartRight);
        jPopupMenuRelocate.add(jSeparator112);

        // The placeholder text is replaced by initLang.
        jMenuItemReset.setText("jMenuItem1");
        jMenuItemReset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemResetActionPerformed(evt);
            }
        });
        jPopupMenuRelocate.add(jMenuItemReset);

        // Overridden by DO_NOTHING_ON_CLOSE in the constructor.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setForeground(Color.white);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        // Resizes adjust the dividers of the selected tab so the side areas keep their size.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        // Because the constructor sets DO_NOTHING_ON_CLOSE, this listener alone decides whether
        // the window closes.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jMenuFile.setText("MENU_FILE");
        // Refreshes the File menu state each time it opens; the cancel and deselect callbacks do
        // nothing.
        jMenuFile.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuFileMenuSelected(evt);
            }
        });

        // Ctrl accelerators here; on Mac initMacShortcuts replaces them with the platform shortcut
        // key.
        jMenuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        jMenuItemNew.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_neu.gif")));
        jMenuItemNew.setMnemonic('n');
        jMenuItemNew.setText("MENU_NEW");
        jMenuItemNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemNewActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemNew);

        jMenuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        jMenuItemOpen.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_open.gif")));
        jMenuItemOpen.setText("MENU_OPEN");
        jMenuItemOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpen);
        jMenuFile.add(jSeparator9);

        jMenuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        jMenuItemSave.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_save.png")));
        jMenuItemSave.setText("SAVE");
        jMenuItemSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSave);

        jMenuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        jMenuItemSaveAs.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/save_all.gif")));
        jMenuItemSaveAs.setText("MENU_SAVE_AS");
        jMenuItemSaveAs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveAsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveAs);
        jMenuFile.add(jSeparator2);

        jMenuEncoding.setText("MENU_ENCODING");
        // The encoding submenu is rebuilt each time it opens.
        jMenuEncoding.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuEncodingMenuSelected(evt);
            }
        });
        jMenuFile.add(jMenuEncoding);
        jMenuFile.add(jSeparator11);

        jMenuItemPrint.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/printer.png")));
        jMenuItemPrint.setText("MENU_PRINT");
        jMenuItemPrint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPrintActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemPrint);

        jMenuItemAsHtml.setText("MENU_HTML_EXPORT");
        jMenuItemAsHtml.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAsHtmlActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemAsHtml);
        jMenuFile.add(jSeparator13);

        // The initial checked state is replaced by updateFileMenu whenever the File menu opens.
        jMenuItemFavorite.setSelected(true);
        jMenuItemFavorite.setText("FAVORITE");
        jMenuItemFavorite.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemFavoriteActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemFavorite);

        jMenuOpenedRecent.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_open.gif")));
        jMenuOpenedRecent.setText("MENU_RECENT");
        // The recent-files list is read and rebuilt each time this submenu opens.
        jMenuOpenedRecent.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuOpenedRecentMenuSelected(evt);
            }
        });
        jMenuFile.add(jMenuOpenedRecent);
        jMenuFile.add(jSeparatorBeforeExit);

        jMenuItemExit.setText("MENU_EXIT");
        jMenuItemExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar.add(jMenuFile);

        jMenuEdit.setText("MENU_EDIT");
        // Refreshes undo, redo and the node-dependent items each time the Edit menu opens.
        jMenuEdit.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuEditMenuSelected(evt);
            }
        });

        jMenuItemUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        jMenuItemUndo.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/undo_edit.gif")));
        jMenuItemUndo.setText("UNDO");
        jMenuItemUndo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemUndoActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemUndo);

        jMenuItemRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
        jMenuItemRedo.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/redo_edit.gif")));
        jMenuItemRedo.setText("REDO");
        jMenuItemRedo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRedoActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemRedo);

        jMenuItemClearHistory.setText("MENU_DISCARD_CHANGES");
        jMenuItemClearHistory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemClearHistoryActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemClearHistory);
        jMenuEdit.add(jSeparator4);

        jMenuItemCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        jMenuItemCut.setText("CUT");
        jMenuItemCut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCutActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemCut);

        jMenuItemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        jMenuItemCopy.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_copy.png")));
        jMenuItemCopy.setText("COPY");
        jMenuItemCopy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCopyActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemCopy);

        jMenuItemPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        jMenuItemPaste.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_paste.gif")));
        jMenuItemPaste.setText("PASTE");
        jMenuItemPaste.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPasteActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemPaste);

        // Delete has no modifier, so canEditTree's focus check decides whether the tree or a text
        // field gets it.
        jMenuItemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        jMenuItemDelete.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_trash.gif")));
        jMenuItemDelete.setText("DELET");
        jMenuItemDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemDelete);
        jMenuEdit.add(jSeparator5);

        jMenuItemAddElement.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        jMenuItemAddElement.setText("MENU_ADD_ELEMENT");
        jMenuItemAddElement.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAddElementActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemAddElement);

        jMenuItemDuplicate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        jMenuItemDuplicate.setText("DUPLICATE");
        jMenuItemDuplicate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDuplicateActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemDuplicate);

        jMenuInsertMode.setText("MENU_DUPLICATE_MODE");
        // The two radio items are synced with the tab's duplicate mode when the submenu opens.
        jMenuInsertMode.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuInsertModeMenuSelected(evt);
            }
        });

        // The insert-mode group keeps exactly one of the two items selected.
        buttonGroupInsertMode.add(jRadioButtonInsertAtEnd);
        jRadioButtonInsertAtEnd.setText("MENU_DUPLICATE_MODE_END");
        jRadioButtonInsertAtEnd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonInsertAtEndActionPerformed(evt);
            }
        });
        jMenuInsertMode.add(jRadioButtonInsertAtEnd);

        buttonGroupInsertMode.add(jRadioButtonInsertBehind);
        jRadioButtonInsertBehind.setText("MENU_DUPLICATE_MODE_BEHIND");
        jRadioButtonInsertBehind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonInsertBehindActionPerformed(evt);
            }
        });
        jMenuInsertMode.add(jRadioButtonInsertBehind);

        jMenuEdit.add(jMenuInsertMode);
        jMenuEdit.add(jSeparator6);

        jMenuItemEditNamespaces.setText("EDIT_NAMESPACES");
        jMenuItemEditNamespaces.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditNamespacesActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemEditNamespaces);
        jMenuEdit.add(jSeparator22);

        jMenuItemSearch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        jMenuItemSearch.setText("MENU_SEARCH");
        jMenuItemSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSearchActionPerformed(evt);
            }
        });
        jMenuEdit.add(jMenuItemSearch);
        jMenuEdit.add(jSeparator14);

        jMenuCompletionMode.setText("MENU_COMPL_MODE");
        // The completion radio items are synced with the tab's completion mode when the submenu
        // opens.
        jMenuCompletionMode.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuCompletionModeMenuSelected(evt);
            }
        });

        // One group for all four completion items; Self is selected until a tab's mode is read.
        buttonGroupCompletionMode.add(jRadioButtonCompletionOff);
        jRadioButtonCompletionOff.setText("MENU_COMPL_MODE_OFF");
        jRadioButtonCompletionOff.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCompletionOffActionPerformed(evt);
            }
        });
        jMenuCompletionMode.add(jRadioButtonCompletionOff);
        jMenuCompletionMode.add(jSeparator17);

        buttonGroupCompletionMode.add(jRadioButtonCompletionSelf);
        jRadioButtonCompletionSelf.setSelected(true);
        jRadioButtonCompletionSelf.setText("MENU_COMPL_MODE_SELF");
        jRadioButtonCompletionSelf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCompletionSelfActionPerformed(evt);
            }
        });
        jMenuCompletionMode.add(jRadioButtonCompletionSelf);

        buttonGroupCompletionMode.add(jRadioButtonCompletionXsd);
        jRadioButtonCompletionXsd.setText("MENU_COMPL_MODE_XSD");
        jRadioButtonCompletionXsd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCompletionXsdActionPerformed(evt);
            }
        });
        jMenuCompletionMode.add(jRadioButtonCompletionXsd);

        buttonGroupCompletionMode.add(jRadioButtonCompletionXsl);
        jRadioButtonCompletionXsl.setText("MENU_COMPL_MODE_XSL");
        jRadioButtonCompletionXsl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCompletionXslActionPerformed(evt);
            }
        });
        jMenuCompletionMode.add(jRadioButtonCompletionXsl);

        jMenuEdit.add(jMenuCompletionMode);

        jMenuBar.add(jMenuEdit);

        jMenuTools.setText("MENU_TOOLS");
        jMenuTools.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuToolsMenuSelected(evt);
            }
        });

        jMenuAddSimilar.setText("MENU_ADD_SIMILAR_EMPTY");
        // Both add-similar submenus fill their items from the first selected node each time they
        // open.
        jMenuAddSimilar.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuAddSimilarMenuSelected(evt);
            }
        });
        jMenuTools.add(jMenuAddSimilar);

        jMenuAddSimilarFilled.setText("MENU_ADD_SIMILAR_FILLED");
        jMenuAddSimilarFilled.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuAddSimilarFilledMenuSelected(evt);
            }
        });
        jMenuTools.add(jMenuAddSimilarFilled);
        jMenuTools.add(jSeparator15);

        jMenuItemRefreshCompletionLists.setText("MENU_REFRESH_COMPL_LISTS");
        jMenuItemRefreshCompletionLists.setToolTipText("MENU_REFRESH_COMPL_LISTS_TT");
        jMenuItemRefreshCompletionLists.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRefreshCompletionListsActionPerformed(evt);
            }
        });
        jMenuTools.add(jMenuItemRefreshCompletionLists);
        jMenuTools.add(jSeparator18);

        // F9 without modifiers opens the modificator.
        jMenuItemShowModificator.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        jMenuItemShowModificator.setText("MENU_MODIFICATOR");
        jMenuItemShowModificator.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemShowModificatorActionPerformed(evt);
            }
        });
        jMenuTools.add(jMenuItemShowModificator);

        jMenuBar.add(jMenuTools);

        jMenuView.setText("MENU_VIEW");
        // Refreshes checkboxes and view-mode items each time the View menu opens.
        jMenuView.addMenuListener(new MenuListener() {
            @Override
            public void menuCanceled(MenuEvent evt) {
            }
            @Override
            public void menuDeselected(MenuEvent evt) {
            }
            @Override
            public void menuSelected(MenuEvent evt) {
                jMenuViewMenuSelected(evt);
            }
        });

        // On platforms other than Mac, track changes uses Ctrl+Q.
        jCheckBoxMenuItemTrackChanges.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
        jCheckBoxMenuItemTrackChanges.setText("MENU_TRACK_CHANGES");
        jCheckBoxMenuItemTrackChanges.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemTrackChangesActionPerformed(evt);
            }
        });
        jMenuView.add(jCheckBoxMenuItemTrackChanges);

        jMenuItemTreeConfig.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        jMenuItemTreeConfig.setText("MENU_TREE_CONFIG");
        jMenuItemTreeConfig.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemTreeConfigActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTreeConfig);
        jMenuView.add(jSeparator7);

        // F11 and F12 switch to tree-only and text-only view; the two items share no group.
        jRadioButtonMenuItemTreeOnly.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        jRadioButtonMenuItemTreeOnly.setText("MENU_SHOW_TREE");
        jRadioButtonMenuItemTreeOnly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemTreeOnlyActionPerformed(evt);
            }
        });
        jMenuView.add(jRadioButtonMenuItemTreeOnly);

        jRadioButtonMenuItemTextOnly.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
        jRadioButtonMenuItemTextOnly.setText("MENU_SHOW_TEXT");
        jRadioButtonMenuItemTextOnly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemTextOnlyActionPerformed(evt);
            }
        });
        jMenuView.add(jRadioButtonMenuItemTextOnly);
        jMenuView.add(jSeparator19);

        jMenuExpand.setText("MENU_EXPAND");

        jMenuItemExpandNextLevel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK));
        jMenuItemExpandNextLevel.setText("MENU_EXPAND_NEXT_LEVEL");
        jMenuItemExpandNextLevel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExpandNextLevelActionPerformed(evt);
            }
        });
        jMenuExpand.add(jMenuItemExpandNextLevel);

        jMenuItemExpandAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        jMenuItemExpandAll.setText("MENU_EXPAND_ALL");
        jMenuItemExpandAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExpandAllActionPerformed(evt);
            }
        });
        jMenuExpand.add(jMenuItemExpandAll);

        jMenuView.add(jMenuExpand);

        jMenuCollapse.setText("MENU_COLLAPSE");

        jMenuItemCollapseNextLevel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK));
        jMenuItemCollapseNextLevel.setText("MENU_COLLAPSE_NEXT_LEVEL");
        jMenuItemCollapseNextLevel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCollapseNextLevelActionPerformed(evt);
            }
        });
        jMenuCollapse.add(jMenuItemCollapseNextLevel);

        jMenuItemCollapseAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        jMenuItemCollapseAll.setText("MENU_COLLAPSE_ALL");
        jMenuItemCollapseAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCollapseAllActionPerformed(evt);
            }
        });
        jMenuCollapse.add(jMenuItemCollapseAll);

        jMenuView.add(jMenuCollapse);
        jMenuView.add(jSeparator10);

        // F5 and F7 toggle the bottom and right areas.
        jCheckBoxMenuItemHideBottom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        jCheckBoxMenuItemHideBottom.setText("MENU_HIDE_CONTROLS_BOTTOM");
        jCheckBoxMenuItemHideBottom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemHideBottomActionPerformed(evt);
            }
        });
        jMenuView.add(jCheckBoxMenuItemHideBottom);

        jCheckBoxMenuItemHideRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        jCheckBoxMenuItemHideRight.setText("MENU_HIDE_CONTROLS_RIGHT");
        jCheckBoxMenuItemHideRight.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemHideRightActionPerformed(evt);
            }
        });
        jMenuView.add(jCheckBoxMenuItemHideRight);
        jMenuView.add(jSeparator16);

        jMenuItemMainOptions.setText("MENU_MAIN_OPTIONS");
        jMenuItemMainOptions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMainOptionsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemMainOptions);

        jMenuItemOptions.setText("MENU_OPTIONS");
        jMenuItemOptions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOptionsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemOptions);

        jMenuBar.add(jMenuView);

        jMenuHelp.setText("MENU_HELP");

        jMenuItemHelp.setText("MENU_OPEN_HELP");
        jMenuItemHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelp);
        jMenuHelp.add(jSeparator3);

        jMenuItemReportError.setText("MENU_REPORT_ERROR");
        jMenuItemReportError.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReportErrorActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemReportError);

        jMenuItemSystemInfo.setText("MENU_SYSTEM_INFO");
        jMenuItemSystemInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSystemInfoActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemSystemInfo);
        jMenuHelp.add(jSeparator8);

        jMenuItemThird.setText("MENU_THIRD");
        jMenuItemThird.setToolTipText("");
        jMenuItemThird.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemThirdActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemThird);

        jMenuItemAbout.setText("MENU_ABOUT");
        jMenuItemAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAboutActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemAbout);

        jMenuBar.add(jMenuHelp);

        // pack sizes the frame from its contents; the constructor later applies the stored bounds.
        setJMenuBar(jMenuBar);

        pack();
    }//GEN-END:initComponents

	private void jMenuItemShowModificatorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowModificatorActionPerformed
		// Opens or reuses the modificator frame for the selected tab.
		this.showModificator();
	}//GEN-LAST:event_jMenuItemShowModificatorActionPerformed

	/**
	 * Maps the tab's completionListMode 0 to 3 onto the radio items; any other value leaves the
	 * selection unchanged.
	 */
	private void jMenuCompletionModeMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuCompletionModeMenuSelected
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected == null) return;
		int completionMode = selected.om.completionListMode;
		if (completionMode == 0) jRadioButtonCompletionOff.setSelected(true);		
		else if (completionMode == 1) jRadioButtonCompletionSelf.setSelected(true);
		else if (completionMode == 2) jRadioButtonCompletionXsd.setSelected(true);
		else if (completionMode == 3) jRadioButtonCompletionXsl.setSelected(true);
	}//GEN-LAST:event_jMenuCompletionModeMenuSelected

	private void jRadioButtonCompletionXslActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCompletionXslActionPerformed
		// Mode 3; the selected-state check means only the item being selected sets a mode.
		if (jRadioButtonCompletionXsl.isSelected()) setCompletionListMode(3);
	}//GEN-LAST:event_jRadioButtonCompletionXslActionPerformed

	private void jRadioButtonCompletionXsdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCompletionXsdActionPerformed
		if (jRadioButtonCompletionXsd.isSelected()) setCompletionListMode(2);
	}//GEN-LAST:event_jRadioButtonCompletionXsdActionPerformed

	private void jRadioButtonCompletionSelfActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCompletionSelfActionPerformed
		if (jRadioButtonCompletionSelf.isSelected()) setCompletionListMode(1);
	}//GEN-LAST:event_jRadioButtonCompletionSelfActionPerformed

	private void jRadioButtonCompletionOffActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCompletionOffActionPerformed
		if (jRadioButtonCompletionOff.isSelected()) setCompletionListMode(0);
	}//GEN-LAST:event_jRadioButtonCompletionOffActionPerformed

	private void jRadioButtonInsertAtEndActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonInsertAtEndActionPerformed
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		// Applies the mode to the selected tab and stores it as the global default; the submenu is
		// disabled without a tab.
		selected.om.getFileTreeManager().setDuplicateMode(FileTreeManager.INSERT_MODE_AT_END);
		storeDuplicateSetting(FileTreeManager.INSERT_MODE_AT_END);
	}//GEN-LAST:event_jRadioButtonInsertAtEndActionPerformed

	private void jRadioButtonInsertBehindActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonInsertBehindActionPerformed
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		selected.om.getFileTreeManager().setDuplicateMode(FileTreeManager.INSERT_MODE_BEHIND);
		storeDuplicateSetting(FileTreeManager.INSERT_MODE_BEHIND);
	}//GEN-LAST:event_jRadioButtonInsertBehindActionPerformed

	private void jMenuInsertModeMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuInsertModeMenuSelected
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected == null) return;
		// Only the two known modes select an item; any other mode leaves the radio items as they
		// were.
		if (selected.om.getFileTreeManager().getDuplicateMode() == FileTreeManager.INSERT_MODE_AT_END) 
			jRadioButtonInsertAtEnd.setSelected(true);
		else if (selected.om.getFileTreeManager().getDuplicateMode() == FileTreeManager.INSERT_MODE_BEHIND) 
			jRadioButtonInsertBehind.setSelected(true);
	}//GEN-LAST:event_jMenuInsertModeMenuSelected

	/**
	 * Toggles the bottom area: if it is closed, the saved divider location is restored and the
	 * saved value reset to -1; otherwise the current location is saved and the divider is moved to
	 * the frame height, collapsing the area.
	 */
	private void jCheckBoxMenuItemHideBottomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemHideBottomActionPerformed
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected == null) return;
		// Ignored while updateViewMenu syncs the checkbox state.
		if (!handleHide) return;
		int locationSaved = selected.om.jPanelFile.getDividerLocationSaved2();
		if (Utils.isAreaClosed(this, selected.om.jPanelFile, 2)) {
			selected.om.jPanelFile.setDividerLocation2(locationSaved);
			selected.om.jPanelFile.setDividerLocationSaved2(-1);
		}
		else {
			selected.om.jPanelFile.setDividerLocationSaved2(selected.om.jPanelFile.getDividerLocation2());
			selected.om.jPanelFile.setDividerLocation2(getHeight());
		}		
	}//GEN-LAST:event_jCheckBoxMenuItemHideBottomActionPerformed

	private void jCheckBoxMenuItemHideRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemHideRightActionPerformed
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected == null) return;
		if (!handleHide) return;
		int locationSaved = selected.om.jPanelFile.getDividerLocationSaved1();
		if (Utils.isAreaClosed(this, selected.om.jPanelFile, 1)) {
			selected.om.jPanelFile.setDividerLocation1(locationSaved);
			selected.om.jPanelFile.setDividerLocationSaved1(-1);
		}
		else {
			selected.om.jPanelFile.setDividerLocationSaved1(selected.om.jPanelFile.getDividerLocation1());
			// Closing the right area moves the divider to 15 pixels short of the frame width.
			selected.om.jPanelFile.setDividerLocation1(getWidth() - 15);
		}
	}//GEN-LAST:event_jCheckBoxMenuItemHideRightActionPerformed

	/**
	 * Refreshes the node name lists of every open tab, not only the selected one.
	 */
	private void jMenuItemRefreshCompletionListsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRefreshCompletionListsActionPerformed
		ArrayList<JPanelFile> files = jPanelFiletabs.getFilePanes();
		for (JPanelFile file : files) {
			file.om.getFileTreeManager().updateNodeNameList();
		}
	}//GEN-LAST:event_jMenuItemRefreshCompletionListsActionPerformed

	/**
	 * The first resize with a tab open only records the size. After that, growth moves the
	 * dividers by the same amount so the right and bottom areas keep their size. Example: width
	 * 800 to 900 gives diffX -100, so divider 1 moves from 400 to 500; shrinking leaves it
	 * unchanged.
	 */
	private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
		if (this.jPanelFiletabs == null) return;
		if (this.jPanelFiletabs.getFileSelected() == null) return;
		if (currSize == null) {
			currSize = this.getSize();
			return;
		}
		int diffX = currSize.width - this.getSize().width;
		int diffY = currSize.height - this.getSize().height;
		int dividerLocation1 = this.jPanelFiletabs.getFileSelected().getDividerLocation1();
		int dividerLocation2 = this.jPanelFiletabs.getFileSelected().getDividerLocation2();
		if (diffX < 0) dividerLocation1 -= diffX;
		if (diffY < 0) dividerLocation2 -= diffY;
		this.jPanelFiletabs.getFileSelected().setDividerLocation1(dividerLocation1);
		this.jPanelFiletabs.getFileSelected().setDividerLocation2(dividerLocation2);
		currSize = this.getSize();
	}//GEN-LAST:event_formComponentResized

	private void jMenuItemAsHtmlActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAsHtmlActionPerformed
		// The save dialog starts in the directory stored under HTML_EXPORT_FILE.
		File file = FileDialogUtils.saveDialog(L.get("EXPORT_TO_HTML_FILE_TYPES"), new String[] { "html", "htm" },
				null, this, Config.getFileProperty("HTML_EXPORT_FILE"), null);
		// Reapplies the configured GUI font after the file dialog, including when it was
		// cancelled.
		setDefaultGUIFont(-1);
		if (file == null) return;
		if (App.isNotMac) {
			String filename = file.getName();
			// Outside Mac a name without any dot gets ".html" added. Example: "report" becomes
			// "report.html", while "report.txt" stays as typed.
			if (filename.indexOf(".") == -1 && !filename.toLowerCase().endsWith(".html") && !filename.toLowerCase().endsWith(".htm")) {
				filename += ".html";
				file = new File(file.getParentFile(), filename);
			}
		}
		// An existing file is overwritten only after the user answers YES.
		if (file.exists()) {
			int option = JOptionPane.showConfirmDialog(this, L.get("FILE_EXISTS_OVERWRITE"),
					L.get("CONFIRM_OVERWRITE"), JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) return;
		}
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		// The tab's used encoding goes both into the HTML text and into the file writer.
		String encoding = selected.om.getFileTreeManager().getUsedEncoding();
		try {
			FileIOUtils.writeToFile(XmlUtils.getAsHTML(selected.om, selected.om.getFileTreeManager().getRootTreeNode(), encoding),
					file, encoding, false);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, L.get("SAVE_FAILED", file.getAbsolutePath()), 
					L.get("SAVE_FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The export directory is remembered only after a successful write.
		Config.properties.setProperty("HTML_EXPORT_FILE", file.getParent());
	}//GEN-LAST:event_jMenuItemAsHtmlActionPerformed

	private void jMenuItemPrintActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPrintActionPerformed
	    JPanelFile jPanelFile = jPanelFiletabs.getFileSelected();
	    // -1 means nothing to print; 0 prints the tree and 1 the text.
	    int decision = -1; //0 = tree, 1 = text
	    int viewMode = jPanelFile.om.jPanelContentContainer.getViewMode();
	    // In split or text-in-window mode the user picks tree or text; a dialog result of -1 ends
	    // the method without printing.
	    if (viewMode == JPanelContentContainer.MODE_SPLIT || 
	    		viewMode == JPanelContentContainer.MODE_TEXT_IN_WINDOW) {
	    	JDialogPrintConfig dialog = new JDialogPrintConfig(this, jPanelFile.getLimitedFilename());
	    	dialog.setVisible(true);
	    	if (dialog.getDecision() != -1) 
	    		decision = dialog.getDecision();
	    }
	    else if (viewMode == JPanelContentContainer.MODE_TREE_ONLY) decision = 0;
	    else if (viewMode == JPanelContentContainer.MODE_TEXT_ONLY) decision = 1;
		// The chosen component is prepared for printing before the preview dialog is created.
		if (decision == 0) {
	    	jPanelFile.preparePrint(jPanelFile.om.getJPanelTree().getJTree());
		}
		else if (decision == 1) {
			jPanelFile.preparePrint(jPanelFile.om.getJPanelTextedit().getTextArea());
		}
		else return;
		new JDialogPrintPreview(this, jPanelFile.om, jPanelFile,
			jPanelFile, L.get("PRINT_PREVIEW"), false);
	}//GEN-LAST:event_jMenuItemPrintActionPerformed

	private void jMenuItemPartRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPartRightActionPerformed
		// Moves the remembered part one place later in its list.
		this.moveTab(keyClickedForRelocation, 1);
	}//GEN-LAST:event_jMenuItemPartRightActionPerformed

	private void jMenuItemPartLeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPartLeftActionPerformed
		// Moves the remembered part one place earlier in its list.
		this.moveTab(keyClickedForRelocation, -1);
	}//GEN-LAST:event_jMenuItemPartLeftActionPerformed

	/**
	 * Shifts the entries after the part one place left and puts the part last. Example: [a, b, c,
	 * d] with b gives [a, c, d, b].
	 */
	private void jMenuItemPartLastActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPartLastActionPerformed
		int location = findPart(keyClickedForRelocation);
		int pos = findPos(location, keyClickedForRelocation);
		ArrayList<String> parts = Config.getListProperty("layoutParts" + location, null);
		for (int i = pos; i < parts.size() - 1; i++) {
			parts.set(i, parts.get(i + 1));
		}
		parts.set(parts.size() - 1, keyClickedForRelocation);
		Config.setListProperty("layoutParts" + location, parts);
		this.jPanelFiletabs.getFileSelected().updateParts();	
		this.jPanelFiletabs.getFileSelected().setTabSelected(keyClickedForRelocation);
	}//GEN-LAST:event_jMenuItemPartLastActionPerformed

	/**
	 * Shifts the entries before the part one place right and puts the part first. Example: [a, b,
	 * c, d] with c gives [c, a, b, d].
	 */
	private void jMenuItemPartFirstActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPartFirstActionPerformed
		int location = findPart(keyClickedForRelocation);
		int pos = findPos(location, keyClickedForRelocation);
		ArrayList<String> parts = Config.getListProperty("layoutParts" + location, null);
		for (int i = pos - 1; i >= 0; i--) {
			parts.set(i + 1, parts.get(i));
		}
		parts.set(0, keyClickedForRelocation);
		Config.setListProperty("layoutParts" + location, parts);
		this.jPanelFiletabs.getFileSelected().updateParts();	
		this.jPanelFiletabs.getFileSelected().setTabSelected(keyClickedForRelocation);
	}//GEN-LAST:event_jMenuItemPartFirstActionPerformed

	private void jMenuItemRelocate3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRelocate3ActionPerformed
		  
	}//GEN-LAST:event_jMenuItemRelocate3ActionPerformed

	private void jMenuItemRelocate1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRelocate1ActionPerformed
		
	}//GEN-LAST:event_jMenuItemRelocate1ActionPerformed

	/**
	 * Rebuilds the filled submenu from the first selected node, passing false; the empty variant
	 * below passes true.
	 */
	private void jMenuAddSimilarFilledMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuAddSimilarFilledMenuSelected
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected == null) return;
		ArrayList<FileTreeNode> treeNodes = jPanelFiletabs.getFileSelected().
			om.getJPanelTree().getSelectedTreeNodes();
		if (treeNodes.isEmpty()) return;
		FileTreeNode first = treeNodes.get(0);	
		SimilarListHelper similarListHelper = new SimilarListHelper(selected.om);
		similarListHelper.updateItems(jMenuAddSimilarFilled, first, false);
	}//GEN-LAST:event_jMenuAddSimilarFilledMenuSelected

	private void jMenuToolsMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuToolsMenuSelected
		updateToolsMenu();
	}//GEN-LAST:event_jMenuToolsMenuSelected

	private void jMenuAddSimilarMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuAddSimilarMenuSelected
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		if (selected == null) return;
		ArrayList<FileTreeNode> treeNodes = jPanelFiletabs.getFileSelected().
			om.getJPanelTree().getSelectedTreeNodes();
		if (treeNodes.isEmpty()) return;
		FileTreeNode first = treeNodes.get(0);	
		SimilarListHelper similarListHelper = new SimilarListHelper(selected.om);
		similarListHelper.updateItems(jMenuAddSimilar, first, true);
	}//GEN-LAST:event_jMenuAddSimilarMenuSelected

	private void jMenuEncodingMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuEncodingMenuSelected
	    this.encodingsMenuSelected();
	}//GEN-LAST:event_jMenuEncodingMenuSelected

	private void jMenuItemAddElementActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddElementActionPerformed
		// Checked by canEditTree, so the shortcut does nothing while a text field has the focus.
		if (!canEditTree(evt)) return;
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		fileSelected.om.getJPanelTree().showQuickAddDialog(true);
	}//GEN-LAST:event_jMenuItemAddElementActionPerformed

	private void jMenuItemCutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCutActionPerformed
		if (!canEditTree(evt)) return;
		jPanelFiletabs.getFileSelected().om.getJPanelTree().fireCutButton();
	}//GEN-LAST:event_jMenuItemCutActionPerformed

	private void jMenuItemOptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemOptionsActionPerformed
	    this.showOptionsDialog(0);
	}//GEN-LAST:event_jMenuItemOptionsActionPerformed

	private void jMenuItemDuplicateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDuplicateActionPerformed
		if (!canEditTree(evt)) return;
		jPanelFiletabs.getFileSelected().om.getJPanelTree().fireDuplicateButton();
	}//GEN-LAST:event_jMenuItemDuplicateActionPerformed

	/**
	 * Rebuilds the recent list each time it opens: entries are reread, each label is cut to 120
	 * divided by the entry size characters, and the full text becomes the tooltip. Example: an
	 * entry of size 2 gets labels up to 60 characters.
	 */
	private void jMenuOpenedRecentMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuOpenedRecentMenuSelected
		this.jMenuOpenedRecent.removeAll();
		menuItemsOpenedRecent.clear();
		ConfigRecent.readOpenedRecent();
		int counter = 0;
		for (ArrayList<String> entry: ConfigRecent.openedRecent)
		{
			int lengthPerFile = 120 / entry.size();
			//skip the first four characters of the entry
			String xmlRecent = ConfigRecent.getXmlFileRecent(entry).substring(4);
			
			String xmlRecentLimited = StringUtils.limitText(xmlRecent, lengthPerFile);
			JMenuItem menuItem = new JMenuItem(xmlRecentLimited);
			menuItem.setToolTipText(xmlRecent);
			menuItem.addActionListener(this);
			menuItemsOpenedRecent.add(menuItem);
			this.jMenuOpenedRecent.add(menuItem);
			counter++;
			// The loop stops after 21 items; items still match the first entries of openedRecent
			// by index.
			if (counter > 20) break;
		}
		// An empty list shows a single disabled placeholder item.
		if (ConfigRecent.openedRecent == null || ConfigRecent.openedRecent.isEmpty())
		{
			JMenuItem dummy = new JMenuItem(L.get("NO_ENTRIES"));
			dummy.setEnabled(false);
			jMenuOpenedRecent.add(dummy);
		}
	}//GEN-LAST:event_jMenuOpenedRecentMenuSelected

	private void jMenuItemReportErrorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemReportErrorActionPerformed
		 Utils.openURL(Config.URL_CONTACT);
	}//GEN-LAST:event_jMenuItemReportErrorActionPerformed

	private void jMenuViewMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuViewMenuSelected
		updateViewMenu();
	}//GEN-LAST:event_jMenuViewMenuSelected

	private void jMenuItemCollapseAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCollapseAllActionPerformed
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		// The collapse and expand items are disabled without a tab, so a selected tab is expected
		// here.
		fileSelected.om.getJPanelTree().collapseAll();
	}//GEN-LAST:event_jMenuItemCollapseAllActionPerformed

	private void jMenuItemCollapseNextLevelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCollapseNextLevelActionPerformed
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		fileSelected.om.getJPanelTree().collapseNextLevel();
	}//GEN-LAST:event_jMenuItemCollapseNextLevelActionPerformed

	private void jMenuItemExpandAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExpandAllActionPerformed
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		fileSelected.om.getJPanelTree().expandAll();
	}//GEN-LAST:event_jMenuItemExpandAllActionPerformed

	private void jMenuItemExpandNextLevelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExpandNextLevelActionPerformed
		JPanelFile fileSelected = jPanelFiletabs.getFileSelected();
		fileSelected.om.getJPanelTree().expandNextLevel();
	}//GEN-LAST:event_jMenuItemExpandNextLevelActionPerformed

	private void jMenuEditMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuEditMenuSelected
		updateEditMenu();
	}//GEN-LAST:event_jMenuEditMenuSelected

	private void jMenuFileMenuSelected(MenuEvent evt) {//GEN-FIRST:event_jMenuFileMenuSelected
		updateFileMenu();
	}//GEN-LAST:event_jMenuFileMenuSelected

	private void jMenuItemDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteActionPerformed
		if (!canEditTree(evt)) return;
		jPanelFiletabs.getFileSelected().om.getJPanelTree().fireDeleteButton();
	}//GEN-LAST:event_jMenuItemDeleteActionPerformed

	private void jMenuItemPasteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPasteActionPerformed
		if (!canEditTree(evt)) return;
		jPanelFiletabs.getFileSelected().om.getJPanelTree().firePasteButton();
	}//GEN-LAST:event_jMenuItemPasteActionPerformed

	private void jMenuItemCopyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCopyActionPerformed
        if (!canEditTree(evt)) return;
        jPanelFiletabs.getFileSelected().om.getJPanelTree().fireCopyButton();
	}//GEN-LAST:event_jMenuItemCopyActionPerformed

	private void jMenuItemSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSearchActionPerformed
		// Shows the search tab and focuses its field; the event queue in main also calls this with
		// a null event.
		if (jPanelFiletabs.getFileSelected() == null) return;
		jPanelFiletabs.selectEditTab("search");
		jPanelFiletabs.getFileSelected().om.jPanelSearch.fieldRequestFocus();
	}//GEN-LAST:event_jMenuItemSearchActionPerformed

	private void jMenuItemHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpActionPerformed
		 Utils.openURL(L.get("URL_DOC"));
	}//GEN-LAST:event_jMenuItemHelpActionPerformed

	private void formMouseClicked(MouseEvent evt) {//GEN-FIRST:event_formMouseClicked

	}//GEN-LAST:event_formMouseClicked

	private void jMenuItemAboutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAboutActionPerformed
		JDialogAbout jDialogAbout = new JDialogAbout(this);
		jDialogAbout.setVisible(true);
	}//GEN-LAST:event_jMenuItemAboutActionPerformed

	private void jMenuItemUndoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemUndoActionPerformed
		// Undo and redo go through the tab's undo manager, guarded by canEditTree.
		if (!canEditTree(evt)) return;
		jPanelFiletabs.getFileSelected().om.getFileTreeManager().getUndoManager().undo();
	}//GEN-LAST:event_jMenuItemUndoActionPerformed

	private void jMenuItemNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemNewActionPerformed
		jPanelFiletabs.showNewFileDialog();
	}//GEN-LAST:event_jMenuItemNewActionPerformed

	private void jCheckBoxMenuItemTrackChangesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemTrackChangesActionPerformed
		// The checkbox's new state is passed to the selected tab.
		jPanelFiletabs.getFileSelected().setShowModifications(jCheckBoxMenuItemTrackChanges.isSelected());
	}//GEN-LAST:event_jCheckBoxMenuItemTrackChangesActionPerformed

	private void jMenuItemSaveAsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSaveAsActionPerformed
		// Reapplies the configured GUI font after the save dialog.
		jPanelFiletabs.doSaveAs();
		setDefaultGUIFont(-1);
	}//GEN-LAST:event_jMenuItemSaveAsActionPerformed

	private void jMenuItemSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSaveActionPerformed
		doSaveSelected();
	}//GEN-LAST:event_jMenuItemSaveActionPerformed

	private void jMenuItemOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemOpenActionPerformed
		doOpen();
	}//GEN-LAST:event_jMenuItemOpenActionPerformed

	private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		// Each tab is asked to close; only when none is left is the license dialog shown, the
		// bounds and configuration written and the process exited. If any tab stays open, the
		// window stays too.
		jPanelFiletabs.handleClosing();
		if (jPanelFiletabs.getFilePanes().isEmpty()) {
			ObjectMasterFrame.forceShowLicenseDialog();
			Config.storeWindowBounds(this.getBounds(), WINDOW_KEY);
			Config.writeConfig();	
			System.exit(0);
		}
	}//GEN-LAST:event_formWindowClosing

	private void jMenuItemExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExitActionPerformed
		formWindowClosing(null);
	}//GEN-LAST:event_jMenuItemExitActionPerformed

	private void jRadioButtonMenuItemTreeOnlyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemTreeOnlyActionPerformed
		JPanelFile file = jPanelFiletabs.getFileSelected();
		// Switches the tab's content container to tree-only mode; the second argument is -1.
		file.om.jPanelContentContainer.initMode(JPanelContentContainer.MODE_TREE_ONLY, -1);
	}//GEN-LAST:event_jRadioButtonMenuItemTreeOnlyActionPerformed

	private void jRadioButtonMenuItemTextOnlyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemTextOnlyActionPerformed
		JPanelFile file = jPanelFiletabs.getFileSelected();
		file.om.jPanelContentContainer.initMode(JPanelContentContainer.MODE_TEXT_ONLY, -1);
	}//GEN-LAST:event_jRadioButtonMenuItemTextOnlyActionPerformed

	private void jMenuItemRedoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRedoActionPerformed
		if (!canEditTree(evt)) return;
		jPanelFiletabs.getFileSelected().om.getFileTreeManager().getUndoManager().redo();
	}//GEN-LAST:event_jMenuItemRedoActionPerformed

	private void jMenuItemClearHistoryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemClearHistoryActionPerformed
		triggerClearHistory();
	}//GEN-LAST:event_jMenuItemClearHistoryActionPerformed

	private void jMenuItemEditNamespacesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditNamespacesActionPerformed
		JPanelFile file = jPanelFiletabs.getFileSelected();
		file.om.getJPanelTree().showEditNamespacesDialog();
	}//GEN-LAST:event_jMenuItemEditNamespacesActionPerformed

	private void jMenuItemResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemResetActionPerformed
		// Resets the stored layout lists to defaults and rebuilds the selected tab.
		Config.resetParts();
		this.jPanelFiletabs.getFileSelected().updateParts();
	}//GEN-LAST:event_jMenuItemResetActionPerformed

	private void jMenuItemTreeConfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemTreeConfigActionPerformed
		// Opens the tree configuration in a 430 by 440 modal dialog for the selected tab.
		JPanelTreeConfig jPanelTreeConfig = new JPanelTreeConfig(jPanelFiletabs.getFileSelected().om);
		JDialogSimple dialog = new JDialogSimple(this, true,
				new Dimension(430, 440),
				jPanelTreeConfig, L.get("TREE_CONFIG_TITLE"), "WINDOWS_TREE_CONFIG");
		jPanelTreeConfig.setDialog(dialog);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemTreeConfigActionPerformed

	private void jMenuItemSystemInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSystemInfoActionPerformed
		JDialogSystemInfo jDialogSystemInfo = new JDialogSystemInfo(this);
		jDialogSystemInfo.setVisible(true);
	}//GEN-LAST:event_jMenuItemSystemInfoActionPerformed

	private void jMenuItemThirdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemThirdActionPerformed
		JDialogThird jDialogThird = new JDialogThird(this);
		jDialogThird.setVisible(true);
	}//GEN-LAST:event_jMenuItemThirdActionPerformed

	private void jMenuItemFavoriteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemFavoriteActionPerformed
		// The checkbox state after the click decides the action: add the opened file, or remove it
		// by absolute path. The item is enabled only for tabs with a file.
		boolean isSelected = jMenuItemFavorite.isSelected();
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		File fileOpened = selected.om.getFileTreeManager().getFileOpened();
		if (isSelected) ConfigFavorites.addToFavorites(fileOpened);
		else ConfigFavorites.removeFavorite(fileOpened.getAbsolutePath());
	}//GEN-LAST:event_jMenuItemFavoriteActionPerformed

	private void jMenuItemMainOptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemMainOptionsActionPerformed
		this.openDialogMainSettings(false);
	}//GEN-LAST:event_jMenuItemMainOptionsActionPerformed


	public void doOpen() {
		// Several files may be chosen; the dialog starts in the directory stored under
		// recentDirOpenXml.
		File[] files = FileDialogUtils.browseForFile(L.get("OPEN_FILE_TYPES"),
				new String[] { "xml", "xsd", "xsl" }, this, Config.getFileProperty("recentDirOpenXml"));
		setDefaultGUIFont(-1);
		if (files == null) return;
		for (File file : files) {
			String fileparent = file.getPath();
			// The stored directory is the file's parent, or the file path when there is none; with
			// several files the last one wins.
			if (file.getParent() != null) fileparent = file.getParent();
			Config.properties.setProperty("recentDirOpenXml", fileparent);
			jPanelFiletabs.openFile(file.getAbsolutePath());
		}
	}	
	
	
	public void doSaveSelected()
	{
		JPanelFile selected = jPanelFiletabs.getFileSelected();
		// The font is reapplied before the null check, so it happens even without a tab.
		setDefaultGUIFont(-1);
		if (selected == null) return;
		jPanelFiletabs.doSave(selected);
	}
	
		
	/**
	 * True only for the main frame itself; events from other frames or dialogs give false.
	 */
	private static boolean isInMainWindow(Object source) 
	{
		if (source == inst) return true;
		return false;
	}
	
	/**
	 * Maps an event source to a tab: table edit and visual edit frames give their own
	 * ObjectMaster's file, the main frame gives the selected tab, and a text edit dialog or
	 * anything else gives null. Example: Ctrl+Z in a table edit frame undoes in that frame's file
	 * even if another tab is selected.
	 */
	private static JPanelFile getFileOfFrame(Object source) 
	{
		if (source instanceof JFrameTableedit) 
		{
			JFrameTableedit frame = (JFrameTableedit) source;
			return frame.getOm().jPanelFile;
		}
		else if (source instanceof JDialogTextedit)
		{
			return null;
		}
		else if (source instanceof JFrameVizEdit)
		{
			JFrameVizEdit frame = (JFrameVizEdit) source;
			return frame.getOm().jPanelFile;
		}
		else if (source instanceof JFrameStart)
		{
			return inst.jPanelFiletabs.getFileSelected();
		}
		else return null;
	}
	
	/** returns true if any textarea has focus - can be used to separate undo/redo triggered by textedit */ 
	private static boolean anyTexteditHasFocus() {
		// True when any tab's text area owns the focus; the event queue then leaves Ctrl+Z, Y, F
		// and W to the text component.
		for (JPanelFile file : inst.jPanelFiletabs.getFilePanes()) {
			boolean hasFocus = file.om.getJPanelTextedit().getTextArea().hasFocus();
			if (hasFocus) return true;
		}
		return false;
	}
	

	public static void main(final String args[]) {
		// In debug mode AWT exceptions go to the exception dialog class; the property is replaced
		// once startup runs on the event thread.
		if (AppSpecific.debug) {
			System.setProperty("sun.awt.exception.handler",
			"xmleditor.gui.JDialogExceptionHandler");
		}
		try {
			// Extension hiding is turned off before the system look and feel is installed; a
			// failure is only logged and the default look and feel stays.
			UIManager.put("FileChooser.useSystemExtensionHiding", false);
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			LogHandler.error(e);
		}		
		String os = System.getProperty("os.name");
		// Platform flags come from os.name; every non-Mac system sets isWindows.
		App.isWindows7 = os != null && os.contains("Windows 7"); 
		App.isMac = os != null && os.contains("Mac");
		App.isNotMac = !App.isMac;
		App.isWindows = !App.isMac;
		if (App.isMac) {
			AppBasic.useMacButtonStyle = true;
			/** use mac global menu bar */
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
				
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		Color color = renderer.getBackgroundSelectionColor();
		// When the default tree selection background is exactly RGB 51, 153, 255, isWindows7Style
		// is set.
		if (color.getRed() == 51 && color.getGreen() == 153 && color.getBlue() == 255) {
			App.isWindows7Style = true;
		}
		
		/** intercept specific shortcuts before they hit the gui components */
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
            protected void dispatchEvent(AWTEvent event) {
                if (event instanceof KeyEvent) {
                	KeyEvent evt = (KeyEvent) event;             	
                	if (evt.getID() == KeyEvent.KEY_PRESSED) {
                		boolean hasModifierCtrl = evt.isControlDown();
                		//on mac the meta key counts as ctrl
                		if (!hasModifierCtrl && App.isMac) {
                			hasModifierCtrl = evt.isMetaDown();
                		}
                		if (hasModifierCtrl) {
                			// Ctrl+Z undoes in the file of the event's window unless a text area
                			// has the focus; the event is consumed even when no file belongs to
                			// that window.
                			JPanelFile file = JFrameStart.getFileOfFrame(evt.getSource());
	                		if (evt.getKeyCode() == KeyEvent.VK_Z) {
	                			//ignore source when we have some texteditor with focus
	                			if (!JFrameStart.anyTexteditHasFocus()) {
		                			file = JFrameStart.getFileOfFrame(evt.getSource());
		                			if (file != null) {
		                				file.om.getFileTreeManager().getUndoManager().undo();
		                			}
		                			evt.consume();
	                			}	
	                		}
	                		if (evt.getKeyCode() == KeyEvent.VK_Y) {
	                			//ignore source when we have some texteditor with focus
	                			if (!JFrameStart.anyTexteditHasFocus()) {
		                			file = JFrameStart.getFileOfFrame(evt.getSource());
		                			if (file != null) {
		                				file.om.getFileTreeManager().getUndoManager().redo();
		                			}
		                			evt.consume();
	                			}
	                		}
	                		// Ctrl+F runs search only when the item is enabled, the main frame is
	                		// the source and no text area has the focus.
	                		if (evt.getKeyCode() == KeyEvent.VK_F && JFrameStart.inst.jMenuItemSearch.isEnabled() 
	                				&& JFrameStart.isInMainWindow(evt.getSource())) {
	                			//ignore source when we have some texteditor with focus
	                			if (!JFrameStart.anyTexteditHasFocus()) {
	                				JFrameStart.inst.jMenuItemSearchActionPerformed(null);
		                			evt.consume();
	                			}	
	                		}
	                		//close current tab
	                		if (evt.getKeyCode() == KeyEvent.VK_W && JFrameStart.isInMainWindow(evt.getSource())) {
	                			//ignore source when we have some texteditor with focus
	                			if (!JFrameStart.anyTexteditHasFocus()) {
	                				JFrameStart.inst.getJPanelFiletabs().closeTabSelected(true);
		                			evt.consume();
	                			}	
	                		}
	                		//attribute editor focus
	                		if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX && JFrameStart.isInMainWindow(evt.getSource())) {
	                			JPanelFile selected = JFrameStart.inst.jPanelFiletabs.getFileSelected();
	                			if (selected != null) {
		                			if (selected.om.getJPanelTree().getJTree().hasFocus()) {
		                				JFrameStart.inst.getJPanelFiletabs().selectEditTab("attributes");
		                				// The focus request is deferred so it runs after the
		                				// events queued by the tab switch.
		                				SwingUtilities.invokeLater(new Runnable() {
		                				    public void run() {
		        		                    	selected.om.jPanelAttributes.firstFieldRequestFocus();
		                				    }
		                				});
		                			}
		                			else selected.om.getJPanelTree().getJTree().requestFocus();
	                			}	
	                		}
                		}
                	}
                }
                super.dispatchEvent(event);
            }
        });	

		// Everything below runs on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (AppSpecific.debug) {
				}
        		Global.appSpecific = new AppSpecific();
        		if (L.SET_SHORTCUTS_WITH_LOCALE) {
        			L.updateLocaleForShortcuts();
        		}
				// The log handler is started with CRLF line endings and the app's log file.
				LogHandler.initLogHandler("\r\n", App.getLogFile());
				System.setProperty("sun.awt.exception.handler",
				"xmleditor.misc.ExceptionHandler");
				// Uncaught exceptions on any thread go to the log handler.
				Thread.setDefaultUncaughtExceptionHandler(LogHandler.exceptionHandler);
				// file storing the installation directory
				File installDirInfoFile = new File(App.getConfigDir(), 
					".easyxmleditor_path.cfg");
				// we check if "easyxmleditor.exe" file exists in our current directory
				// this is the case if easyxmleditor was started from the .exe file
				String userDir = System.getProperty("user.dir");
				// Install detection: Mac is always valid; otherwise an executable or jar in the
				// working directory makes it valid and rewrites the path file; otherwise the path
				// file's first line is used. A missing or empty path file leaves valid false.
				File exeFile = new File(userDir, "easyxmleditor.exe");
				File jarFile = new File(userDir, "easyxmleditor.jar");
				boolean exeOrJarExists = exeFile.exists() || jarFile.exists();
				boolean valid = false;
				if (App.isMac) {
					valid = true;
				}
				else if (exeOrJarExists) {
					valid = true;
					// re-write user info with new location info
					FileWriter fw = null;
					try {
						fw = new FileWriter(installDirInfoFile);
						fw.write(userDir);
					} catch (IOException ex) {
						LogHandler.error(ex);
					}
					finally {
						// Close failures are ignored; a write failure was already logged.
						if (fw != null) try { fw.close(); } catch (IOException ex1) { }
					}
					// The parent of the executable path is the working directory even when only
					// the jar exists.
					Config.applicationDir = exeFile.getParentFile();
				}
				else {
					//if easyxmleditor.exe file does NOT exist we must try to read
					//user information about location
					if (!installDirInfoFile.exists()) {
						//cannot start software
					}
					else {
						String line = null;
						BufferedReader br = null;
						try {
							br = new BufferedReader(new FileReader(installDirInfoFile));
							// Only a file with data available is read; an empty file leaves line
							// null and the install invalid.
							if (br.ready()) {
								line = br.readLine();
							}
						} catch (FileNotFoundException ex) {
							LogHandler.error(ex);
						} catch (IOException ex1) {
							LogHandler.error(ex1);
						}
						finally {
							if (br != null) try { br.close(); } catch (IOException ex2) { }
						}
						if (line != null) {
							Config.applicationDir = new File(line);
							valid = true;
						}
					}
				}				
				// read the xml language configuration
				boolean readLangDone = false;
				try {
					// The XML language files report success; an IOException is logged and leaves
					// the flag false.
					readLangDone = L.readXmlLanguageFiles();
				}
				catch (IOException e) {
					LogHandler.error("Error reading xml language configuration", e);
				}
				try {
					// A failed configuration read is shown and logged, but startup continues.
					Config.readConfigFile();
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Failed to initialize application: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					LogHandler.error(e);
				}

				// Falls back to the single classpath language file; if it is missing, startup ends
				// before the frame is built.
				if (!readLangDone) {
					// fall back to reading the single language file
					InputStream is = null;
					try {
						is = getClass().getResourceAsStream(L.getLangFile());
						if (is == null) {
							JOptionPane.showMessageDialog(null, 
									"File does not exist: " + L.getLangFile(), 
									"Cannot Start", 
									JOptionPane.ERROR_MESSAGE);
							LogHandler.error("File does not exist: " + L.getLangFile(), new Exception());
							return;
						}
						L.readFromInputStream(is);
					} catch (Exception e) {
						LogHandler.error(e);
					}
				}
				// Language-specific values need the loaded language.
				Config.initLangSpecificValues();
				// Shown only after the language is loaded, because the message uses L.get; no
				// frame is created.
				if (!valid) {
					String info = "\n\n";
					info += "Directory: " + jarFile.getAbsolutePath() + "\n";
					info += "Config: " + installDirInfoFile.getAbsolutePath() + "\n";
					JOptionPane.showMessageDialog(
					   null,
					   L.get("CANNOT_START_SOFTWARE") + info,
					   L.get("CANNOT_START_SOFTWARE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				try {
                    // Directories, default files, defaults and encodings are initialized in this
                    // order; a failure is shown and startup still continues.
                    App.initDirs();
                    Config.initDefaultFiles();
                    Config.initDefaults();
                    Config.initEncodings();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, "Failed to initialize application: " + e.getMessage(), 
                            L.get("ERROR"),
                            JOptionPane.ERROR_MESSAGE);
					LogHandler.error(e);
                }

				try {
					// An exception from the constructor is shown with its stack trace and logged,
					// without exiting.
					new JFrameStart(args);
				}
				catch (Exception e) {
					String stacktrace = "";
					for(StackTraceElement element: e.getStackTrace())
					{
						stacktrace += "\n" + element;
					}
					JOptionPane.showMessageDialog(null, "Error in startup: " + e.getMessage() +
						"\n\n" + stacktrace, L.get("ERROR"),
							JOptionPane.ERROR_MESSAGE);
					LogHandler.error(e);
				}
			}
		});
	}
	
	
	/** return reference to file tabs panel */ 
	public JPanelFiletabs getJPanelFiletabs() {
		return jPanelFiletabs;
	}
	
	/** open the recent file belonging to the clicked menu item */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// The clicked item's index selects the same entry in openedRecent; the loop keeps checking
		// the remaining items after a match.
		for (int i = 0; i < menuItemsOpenedRecent.size(); i++) {
			JMenuItem item = menuItemsOpenedRecent.get(i);
			if (e.getSource().equals(item)) {
				ArrayList<String> entry = ConfigRecent.openedRecent.get(i);
				String path = ConfigRecent.getXmlFileRecent(entry);
				// The file path is the text after the "xml?" of the entry.
				String filepath = path.substring(4);
				
				// on Mac the file is opened via a preset file dialog, otherwise directly
				if (App.isMac) {					
					File fileSelected = new File(filepath);
			        File files[] = FileDialogUtils.browseForFilePreset(inst, fileSelected);
					for (File file : files) {					
						jPanelFiletabs.openFile(file.getAbsolutePath());
					}
				}
				else {
					jPanelFiletabs.openFile(filepath);
				}
			}
		}
	}
	
	
	/** trigger help for specified id - only if the specific help item has not been excluded for 
	 *  display by the user previously
	 *  @param id the config id
	 */
	public static void triggerHelp(String id) {
		// Help items excluded in the options dialog are skipped; others go to the tabs panel,
		// which needs inst to be set.
		if (Config.isHelpItemExcluded(id)) return;
		inst.jPanelFiletabs.triggerHelp(Config.getHelpItem(id));
	}
	
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuBar jMenuBar;
    private JMenu jMenuEdit;
    private JMenu jMenuExpand;
    private JMenuItem jMenuItemCollapseNextLevel;
    private JMenuItem jMenuItemDuplicate;
    private JRadioButtonMenuItem jRadioButtonInsertAtEnd;
    private JRadioButtonMenuItem jRadioButtonInsertBehind;
    private JMenuItem jMenuItemExpandAll;
    private JCheckBoxMenuItem jCheckBoxMenuItemHideBottom;
    private JMenuItem jMenuItemMainOptions;
    private JSeparator jSeparator10;
    private JSeparator jSeparator11;
    private JSeparator jSeparator112;
    private JSeparator jSeparator12;
    private JMenuItem jMenuItemSearch;
    private JSeparator jSeparator14;
    private JRadioButtonMenuItem jRadioButtonMenuItemTreeOnly;
    private JCheckBoxMenuItem jCheckBoxMenuItemTrackChanges;
    private JMenuItem jMenuItemExpandNextLevel;
    private JMenu jMenuAddSimilar;
    private JMenuItem jMenuItemAsHtml;
    private JMenuItem jMenuItemRelocate2;
    private JMenuItem jMenuItemReset;
    private JSeparator jSeparator13;
    private JSeparator jSeparator15;
    private JSeparator jSeparator16;
    private JMenu jMenuAddSimilarFilled;
    private JSeparator jSeparator17;
    private JSeparator jSeparator18;
    private JSeparator jSeparator19;
    private JRadioButtonMenuItem jRadioButtonCompletionOff;
    private JCheckBoxMenuItem jCheckBoxMenuItemHideRight;
    /**
     * The right-click popup for moving a tab's part between layout positions and within its list.
     */
    private JPopupMenu jPopupMenuRelocate;
    private JMenuItem jMenuItemPartLast;
    private JMenuItem jMenuItemPartFirst;
    private JSeparator jSeparator2;
    private JMenuItem jMenuItemRelocate3;
    private JMenuItem jMenuItemRelocate4;
    private JRadioButtonMenuItem jRadioButtonCompletionSelf;
    private JRadioButtonMenuItem jRadioButtonCompletionXsd;
    private JRadioButtonMenuItem jRadioButtonCompletionXsl;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemHelp;
    private JSeparator jSeparator22;
    private JSeparator jSeparator3;
    private JMenu jMenuCollapse;
    private JMenuItem jMenuItemCollapseAll;
    private JMenuItem jMenuItemAbout;
    private JMenuItem jMenuItemAddElement;
    private JMenuItem jMenuItemCopy;
    private JMenuItem jMenuItemCut;
    private JMenuItem jMenuItemDelete;
    private JMenu jMenuEncoding;
    private JCheckBoxMenuItem jMenuItemFavorite;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItemNew;
    private JMenuItem jMenuItemOpen;
    private JMenuItem jMenuItemOptions;
    private JMenu jMenuOpenedRecent;
    private JMenuItem jMenuItemPaste;
    private JMenuItem jMenuItemPrint;
    private JMenuItem jMenuItemRefreshCompletionLists;
    private JMenu jMenuTools;
    private JMenu jMenuView;
    private JMenu jMenuFile;
    private JMenu jMenuInsertMode;
    private JMenuItem jMenuItemSave;
    private JMenuItem jMenuItemSaveAs;
    private JRadioButtonMenuItem jRadioButtonMenuItemTextOnly;
    private JMenuItem jMenuItemRedo;
    private JMenuItem jMenuItemRelocate1;
    private JMenuItem jMenuItemReportError;
    private JMenuItem jMenuItemThird;
    private JMenuItem jMenuItemUndo;
    private JMenuItem jMenuItemClearHistory;
    private JMenuItem jMenuItemEditNamespaces;
    private JMenuItem jMenuItemShowModificator;
    private JMenu jMenuCompletionMode;
    private JSeparator jSeparatorBeforeExit;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JMenuItem jMenuItemSystemInfo;
    private JSeparator jSeparator8;
    private JSeparator jSeparator9;
    private JMenuItem jMenuItemTreeConfig;
    private JMenuItem jMenuItemPartRight;
    private JMenuItem jMenuItemPartLeft;
    /**
     * Keeps the insert-at-end and insert-behind items mutually exclusive.
     */
    private javax.swing.ButtonGroup buttonGroupInsertMode;
    /**
     * Keeps the four completion mode items mutually exclusive.
     */
    private javax.swing.ButtonGroup buttonGroupCompletionMode;
    // End of variables declaration//GEN-END:variables

	
}
