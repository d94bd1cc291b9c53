/*
 * Starts the editor once on a sample file with two settings already stored, then changes each
 * group of the options dialog and checks that the change reaches the tree, the text pane, the
 * menus, the saved file or the stored settings. options() opens the dialog the way a given action
 * does, applies the changes and presses a button. control() and label() find a setting by the text
 * of its row label. Tests run in name order on the same window, so "a0_" runs before "a_" ('0'
 * precedes '_'), and g_ relies on the GUI font size of 15 that a_ set.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import xmleditor.gui.JDialogOptions;
import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelAppearance;
import xmleditor.lang.L;
import xmleditor.misc.App;
import xmleditor.misc.Config;

/** The options dialog: each group of settings set in the dialog, OK, and the effect where it belongs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
	/**
	 * The file opened at start; c_ and d_ save over it and read it back.
	 */
	static File sample;

	@BeforeClass
	public static void startWithFile() throws Exception {
		install(true);
		// Written before start so that a0_ can check stored values take effect: attributes sorted
		// by name and a GUI font of 14.
		Files.write(new File(home, ".easyxmleditor/easyxmleditor.cfg").toPath(), "ATTR_SORT_CRITERIA=NAME\nwinDefaultGuiFont=14\n".getBytes());
		// Attributes b before a, a ">" in text and an empty element give the output options of c_
		// something to change.
		sample = writeFile("sample.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root b=\"x\" a=\"1\"><child>1 > 0</child><e/></root>");
		JFrameStart.main(new String[] { sample.getPath() });
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing() && selected() != null);
	}

	/** Opens the options as the opener does, sets its controls and presses the button (null: ESC) on the event thread. */
	static void options(Runnable opener, Consumer<JDialogOptions> change, String button) throws Exception {
		// Queued because the options dialog is modal; the dialog is then found by polling.
		SwingUtilities.invokeLater(opener);
		JDialogOptions dialog = (JDialogOptions) findDialog(d -> d instanceof JDialogOptions);
		run(() -> {
			change.accept(dialog);
			// With null no button is pressed; instead the dialog's "closeDialog" action runs, the
			// one ESC is bound to.
			if (button == null) dialog.getRootPane().getActionMap().get("closeDialog").actionPerformed(null);
			else findButton(dialog, L.get(button)).doClick();
		});
		// A no-op on the event thread that returns only after everything queued before it, such as
		// work done once the dialog closed, has run.
		onEdt(() -> null);
	}

	static void options(int tab, Consumer<JDialogOptions> change) throws Exception {
		// tab is the index of the dialog page shown first; the changes are confirmed with OK.
		options(() -> JFrameStart.inst.showOptionsDialog(tab), change, "OK");
	}

	/** The first control of the type in the row labelled with the key's text. */
	static <T extends Component> T control(Container dialog, String key, Class<T> type) {
		JLabel label = label(dialog, L.get(key));
		Container form = label.getParent();
		// Relies on each form row being a label followed directly by the component that holds its
		// controls, and searches inside that next component. A missing label gives null here and a
		// NullPointerException.
		return find((Container) form.getComponent(Arrays.asList(form.getComponents()).indexOf(label) + 1), type);
	}

	static JLabel label(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel && text.equals(((JLabel) component).getText())) return (JLabel) component;
			// Searches depth first in component order, so the first match wins when a text appears
			// twice.
			JLabel found = component instanceof Container ? label((Container) component, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	static JTextPane text() {
		return (JTextPane) selected().om.getJPanelTextedit().getTextArea();
	}

	/** Settings stored in an earlier run take effect at start. */
	@Test
	public void a0_storedSettingsAtStart() throws Exception {
		// The file has b before a; with the stored NAME sort the text shows a first.
		assertTrue(onEdt(() -> text().getText()).contains("<root a=\"1\" b=\"x\">"));
		assertEquals(14, menuItem(L.get("SAVE")).getFont().getSize());
	}

	@Test
	public void a_fontsApplyToTreeTextAndMenus() throws Exception {
		options(3, d -> {
			control(d, "OPT_FONT_TREE", JComboBox.class).setSelectedItem("Serif");
			control(d, "OPT_FONT_TREE", JSpinner.class).setValue(21);
			control(d, "OPT_FONT_TEXTEDIT", JSpinner.class).setValue(17);
			// The GUI font combo holds sizes as strings, so "15" is selected as text.
			control(d, "OPT_GUI_FONT", JComboBox.class).setSelectedItem("15");
		});
		Font tree = onEdt(() -> selected().om.getJPanelTree().getTreeFont());
		assertEquals("Serif", tree.getName());
		assertEquals(21, tree.getSize());
		assertEquals(17, (int) onEdt(() -> text().getFont().getSize()));
		assertEquals(15, menuItem(L.get("SAVE")).getFont().getSize());
	}

	@Test
	public void b_coloursStylesAndIcons() throws Exception {
		options(4, d -> {
			d.getColorPreviewsSyntax().get(0).setForeground(Color.RED);
			// The style combo is indexed like the Font style constants, so Font.ITALIC (2) selects
			// italic.
			control(d, "OPT_SYNTAX_0", JComboBox.class).setSelectedIndex(Font.ITALIC);
			// The background colour is taken from the label's own background, so setting it there
			// stands for picking a colour.
			label(d, L.get("OPT_TEXTEDIT_BACKGROUND")).setBackground(Color.YELLOW);
			control(d, "OPT_ICON_4", JComboBox.class).setSelectedItem("/xmleditor/gui/img/treedesign/comment/comment.png");
			findButton(d, L.get("OPT_CELL_SHADING")).setSelected(false);
		});
		AttributeSet element = onEdt(() -> {
			String all = text().getDocument().getText(0, text().getDocument().getLength());
			// The offset just after "<" falls on the element name, which takes syntax style 0.
			return text().getStyledDocument().getCharacterElement(all.indexOf("<root") + 1).getAttributes();
		});
		assertEquals(Color.RED, StyleConstants.getForeground(element));
		assertTrue(StyleConstants.isItalic(element));
		assertEquals(Color.YELLOW, onEdt(() -> text().getBackground()));
		assertTrue(App.icons.get(4).getDescription().endsWith("comment/comment.png"));
		assertFalse(Config.useCellRenderShading);
	}

	@Test
	public void c_outputOptionsInTheSavedFile() throws Exception {
		options(2, d -> {
			control(d, "OPT_INDENT", JSpinner.class).setValue(1);
			control(d, "OPT_INDENT", JComboBox.class).setSelectedIndex(1);
			control(d, "OPT_NEWLINE", JComboBox.class).setSelectedIndex(0);
			control(d, "OPT_REPLACE_ELEMENTS", javax.swing.JCheckBox.class).setSelected(true);
			findButton(d, L.get("OPT_CLOSE_ANY_ELEMENT")).setSelected(true);
			control(d, "OPT_SORT", JComboBox.class).setSelectedIndex(1);
			findButton(d, L.get("OPT_SORT_ASC")).setSelected(false);
		});
		click(menuItem(L.get("SAVE")));
		// Expected: tab indent, CRLF line ends, ">" written as &gt;, the empty element with an end
		// tag, and b still before a.
		assertTrue(read(sample), read(sample).contains("<root b=\"x\" a=\"1\">\r\n\t<child>1 &gt; 0</child>\r\n\t<e></e>\r\n</root>"));
	}

	@Test
	public void d_encodingsFromTheEncodingMenu() throws Exception {
		JMenu menu = (JMenu) menuItem(L.get("MENU_ENCODING"));
		AtomicInteger tab = new AtomicInteger();
		options(() -> {
			menu.setSelected(true);
			findButton(menu.getPopupMenu(), L.get("ENC_EDIT_LISTS")).doClick();
		}, d -> {
			tab.set(find(d, JTabbedPane.class).getSelectedIndex());
			control(d, "OPT_DEFAULT_ENCODING", JComboBox.class).setSelectedItem("ISO-8859-1 (Western European)");
			findButton(d, "UTF-16 (Unicode)").setSelected(true);
			findButton(d, L.get("OPT_WRITE_BOM")).setSelected(true);
		}, "OK");
		// The encoding menu's item opens the options on tab 1.
		assertEquals(1, tab.get());
		click(menuItem(L.get("SAVE")));
		byte[] bytes = Files.readAllBytes(sample.toPath());
		// 0xef is the first byte of the UTF-8 byte order mark, so the sample, declared UTF-8, was
		// saved with one.
		assertEquals((byte) 0xef, bytes[0]);
		run(() -> JFrameStart.inst.getJPanelFiletabs().newFile("n"));
		// The new document is saved with the default encoding set above, as its declaration shows.
		File saved = new File(home, "new.xml");
		run(() -> {
			try {
				selected().om.getFileTreeManager().save(saved);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Closes and reopens the menu so its items are read after the options changed.
			menu.setSelected(false);
			menu.setSelected(true);
		});
		assertTrue(read(saved).startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
		assertEquals(L.get("ENC_STANDARD") + ": ISO-8859-1 (Western European)", menu.getItem(0).getText());
		assertTrue(findButton(menu.getPopupMenu(), "UTF-8 (Unicode)") != null);
		assertTrue(findButton(menu.getPopupMenu(), "UTF-16 (Unicode)") == null);
		run(() -> menu.setSelected(false));
	}

	@Test
	public void e_generalAndCancel() throws Exception {
		// First ESC, then Cancel: both must drop the change, so the property is still unset and
		// reads false.
		options(() -> JFrameStart.inst.showOptionsDialog(0), d -> findButton(d, L.get("OPT_SHOW_MOD_OPENED")).setSelected(true), null);
		options(() -> JFrameStart.inst.showOptionsDialog(0), d -> findButton(d, L.get("OPT_SHOW_MOD_OPENED")).setSelected(true), "CANCEL");
		assertFalse(Config.getBooleanProperty("showModificationsOpened", false));

		AtomicReference<String> language = new AtomicReference<String>();
		options(0, d -> {
			language.set((String) control(d, "OPT_LANGUAGE", JComboBox.class).getSelectedItem());
			findButton(d, L.get("OPT_SHOW_MOD_OPENED")).setSelected(true);
			// The spinner sits in the same panel as the big-file checkbox; 0 is stored for it.
			find(findButton(d, L.get("OPT_BIG_FILE_INFO")).getParent(), JSpinner.class).setValue(0);
			findButton(d, L.get("HELP_short_add_node_attr")).setSelected(false);
		});
		assertEquals(L.get("LANGUAGE_ENGLISH"), language.get());
		// No message dialog may be showing after OK with these settings.
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			assertFalse(window.isShowing() && window instanceof JDialog && find(window, JOptionPane.class) != null);
		}
		assertTrue(Config.isHelpItemExcluded("short_add_node_attr"));
		File other = writeFile("other.xml", "<other/>");
		AtomicReference<Object> message = new AtomicReference<Object>();
		// Opening other.xml shows a message; this thread records it and presses OK, and join waits
		// with no time limit.
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		run(() -> JFrameStart.inst.getJPanelFiletabs().openFile(other.getPath()));
		answer.join();
		assertTrue(message.get().toString().contains("other.xml"));
		assertTrue(onEdt(() -> selected().getShowModifications()));
	}

	@Test
	public void f_treeRowsAndTextLayout() throws Exception {
		options(3, d -> {
			control(d, "OPT_TREE_ROW_HEIGHT", JSpinner.class).setValue(60);
			control(d, "OPT_TEXTEDIT_ROW_HEIGHT", JSpinner.class).setValue(40);
			control(d, "OPT_TAB_WIDTH", JSpinner.class).setValue(7);
		});
		JTree tree = selected().om.getJPanelTree().getJTree();
		assertEquals(60, (int) onEdt(() -> tree.getRowBounds(0).height));
		javax.swing.text.Style style = text().getStyledDocument().getStyle(StyleContext.DEFAULT_STYLE);
		TabSet tabs = StyleConstants.getTabSet(style);
		// The first tab stop lies at 7 space widths of the text font.
		assertEquals(7 * text().getFontMetrics(text().getFont()).charWidth(' '), (int) tabs.getTab(0).getPosition());
		// A text row height of 40 shows up as positive line spacing.
		assertTrue(StyleConstants.getLineSpacing(style) > 0);
		options(3, d -> control(d, "OPT_TREE_INDENT_TOP", JSpinner.class).setValue(70));
		// With a top indent of 70 the row must grow past 70 pixels.
		assertTrue(onEdt(() -> tree.getRowBounds(0).height) > 70);
	}

	/** View, Main settings: the rows set the tree's font and the one of menus and dialogs at once. */
	@Test
	public void g_mainSettings() throws Exception {
		// Queued because the main settings dialog is modal.
		SwingUtilities.invokeLater(() -> menuItem(L.dots("MENU_MAIN_OPTIONS")).doClick());
		JDialog dialog = findDialog(d -> find(d, JPanelAppearance.class) != null);
		int size = onEdt(() -> selected().om.getJPanelTree().getTreeFont().getSize());
		run(() -> {
			findButton(label(dialog, L.get("APPEARANCE_TREE")).getParent(), "+").doClick();
			findButton(label(dialog, L.get("APPEARANCE_GUI")).getParent(), "-").doClick();
		});
		// The tree row's + adds one point to the tree font size.
		assertEquals(size + 1, (int) onEdt(() -> selected().om.getJPanelTree().getTreeFont().getSize()));
		// The GUI size was 15 after a_; minus makes 14, applied at once to the menus and to the
		// open dialog itself.
		assertEquals(14, menuItem(L.get("SAVE")).getFont().getSize());
		assertEquals(14, label(dialog, L.get("APPEARANCE_TREE")).getFont().getSize());
		run(() -> findButton(dialog, L.get("CLOSE")).doClick());
	}
}
