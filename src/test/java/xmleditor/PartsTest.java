package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import xmleditor.gui.JDialogOptions;
import xmleditor.gui.JFrameStart;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.tree.FileTreeNode;

/** The parts around the tree (layout, attributes, search, edit mode, copy, table) and the help tips. */
public class PartsTest {
	static final String START = "<r n=\"c\"><b id=\"1\" lang=\"en\">Alpha</b><b id=\"2\" lang=\"de\">Beta</b><shelf><b id=\"9\">X</b></shelf></r>";

	@BeforeClass
	public static void startProgram() throws Exception {
		install(true);
		new File(home, ".easyxmleditor/patterns").mkdirs();
		writeFile(".easyxmleditor/patterns/p.xml", "<pattern element=\"shelf\"><column name=\"#text\"/><column name=\"x\"/></pattern>");
		JFrameStart.main(new String[] { writeFile("t.xml", START).getPath() });
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing());
	}

	@Before
	public void reload() throws Exception {
		load(START);
	}

	/** Selects the root's child of the index, or the root for -1. */
	static void select(int index) throws Exception {
		run(() -> {
			FileTreeNode root = ftm().getRootTreeNode();
			ArrayList<FileTreeNode> nodes = new ArrayList<FileTreeNode>();
			nodes.add(index < 0 ? root : (FileTreeNode) root.getChildAt(index));
			selected().om.getJPanelTree().selectTreeNodes(nodes);
		});
	}

	static String lists() {
		String s = "";
		for (int i = 0; i < 4; i++) s += Config.getStringProperty("layoutParts" + i, null) + ";";
		return s;
	}

	/** The titles of the tabs of the four places, as the tab shows them. */
	static List<String> places() throws Exception {
		return onEdt(() -> {
			ArrayList<String> titles = new ArrayList<String>();
			for (JTabbedPane place : all(selected(), JTabbedPane.class)) {
				String s = "";
				for (int i = 0; i < place.getTabCount(); i++) s += place.getTitleAt(i) + ",";
				if (place.isVisible()) titles.add(s);
			}
			return titles;
		});
	}

	static <T extends Component> List<T> all(Container container, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(all((Container) component, type));
		}
		return found;
	}

	/** Right-clicks the part's tab and chooses the item of the relocate popup. */
	static void relocate(String part, String itemKey) throws Exception {
		run(() -> {
			for (JTabbedPane place : all(selected(), JTabbedPane.class)) {
				int index = place.indexOfTab(L.get("PART_" + part));
				if (index == -1) continue;
				java.awt.Rectangle r = place.getBoundsAt(index);
				place.dispatchEvent(new MouseEvent(place, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true,
						MouseEvent.BUTTON3));
			}
		});
		JPopupMenu popup = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
		click(findButton(popup, L.get(itemKey)));
		run(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
	}

	@Test
	public void relocatingPartsChangesTheListsAndThePlaces() throws Exception {
		assertEquals("tableedit,search,copy;attributes,edit;;;", lists());
		assertEquals("[Table,Search,Copy,, Attributes,Edit,]", places().toString());
		relocate("search", "RELOCATE_3");
		assertEquals("tableedit,copy;attributes,edit;search;;", lists());
		assertEquals("[Table,Copy,, Attributes,Edit,, Search,]", places().toString());
		relocate("copy", "RELOCATE_FIRST");
		relocate("edit", "RELOCATE_LEFT");
		relocate("tableedit", "RELOCATE_4");
		assertEquals("copy;edit,attributes;search;tableedit;", lists());
		relocate("copy", "RELOCATE_2");
		relocate("edit", "RELOCATE_LAST");
		relocate("attributes", "RELOCATE_RIGHT");
		assertEquals(";copy,attributes,edit;search;tableedit;", lists());
		assertEquals("[Copy,Attributes,Edit,, Search,, Table,]", places().toString());
		relocate("search", "RELOCATE_RESET");
		assertEquals("tableedit,search,copy;attributes,edit;;;", lists());
		assertEquals("[Table,Search,Copy,, Attributes,Edit,]", places().toString());
	}

	@Test
	public void hidingAreasAndGrowingTheWindow() throws Exception {
		relocate("attributes", "RELOCATE_3");
		int right = onEdt(() -> selected().getDividerLocation1()), bottom = onEdt(() -> selected().getDividerLocation2());
		click(menuItem(L.get("MENU_HIDE_CONTROLS_BOTTOM")));
		click(menuItem(L.get("MENU_HIDE_CONTROLS_RIGHT")));
		assertTrue(onEdt(() -> selected().isAreaClosed(1) && selected().isAreaClosed(2)));
		click(menuItem(L.get("MENU_HIDE_CONTROLS_BOTTOM")));
		click(menuItem(L.get("MENU_HIDE_CONTROLS_RIGHT")));
		assertEquals(right, (int) onEdt(() -> selected().getDividerLocation1()));
		assertEquals(bottom, (int) onEdt(() -> selected().getDividerLocation2()));
		run(() -> JFrameStart.inst.setSize(JFrameStart.inst.getWidth() + 100, JFrameStart.inst.getHeight() + 50));
		waitFor(() -> onEdt(() -> selected().getDividerLocation1() == right + 100 && selected().getDividerLocation2() == bottom + 50));
		relocate("attributes", "RELOCATE_RESET");
	}

	@Test
	public void attributesAreEditedInTheirFields() throws Exception {
		select(0);
		List<JTextField> fields = onEdt(() -> all(selected().om.jPanelAttributes, JTextField.class));
		assertEquals("[id, 1, lang, en, , ]", onEdt(() -> fields.stream().map(JTextField::getText).toList()).toString());
		run(() -> {
			fields.get(1).setText("7");
			fields.get(1).dispatchEvent(new KeyEvent(fields.get(1), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_7, '7'));
			fields.get(2).setText("lg");
			fields.get(2).postActionEvent();
		});
		run(() -> {
			List<JTextField> now = all(selected().om.jPanelAttributes, JTextField.class);
			now.get(4).setText("x");
			now.get(5).setText("y");
			now.get(5).postActionEvent();
		});
		assertTrue(xml().contains("<b id=\"7\" lg=\"en\" x=\"y\">"));
		click(menuItem(L.get("MENU_UNDO")));
		click(menuItem(L.get("MENU_UNDO")));
		click(menuItem(L.get("MENU_UNDO")));
		assertEquals(START, xml());
		// Ctrl+^ in the tree puts the focus in the first field.
		run(() -> selected().om.getJPanelTree().getJTree().requestFocusInWindow());
		waitFor(() -> selected().om.getJPanelTree().getJTree().hasFocus());
		run(() -> Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(JFrameStart.inst, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_DEAD_CIRCUMFLEX, KeyEvent.CHAR_UNDEFINED)));
		waitFor(() -> onEdt(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			return javax.swing.SwingUtilities.isDescendingFrom(owner, selected().om.jPanelAttributes) && "id".equals(((JTextField) owner).getText());
		}));
	}

	@Test
	public void refusedEntriesRecordNoChange() throws Exception {
		select(0);
		run(() -> ftm().clearHistory());
		run(() -> {
			List<JTextField> fields = all(selected().om.jPanelAttributes, JTextField.class);
			fields.get(4).setText("1bad");
			fields.get(5).setText("x");
			fields.get(5).postActionEvent();
		});
		JTable table = selected().om.jPanelsTableedit.get(0).getTable();
		select(-1);
		run(() -> selected().om.jPanelsTableedit.get(0).updateIfChanged());
		waitFor(() -> onEdt(() -> table.getRowCount() == 3));
		run(() -> table.setValueAt("\u0001", 1, 2));
		assertEquals(START, xml());
		assertFalse(onEdt(() -> ftm().getUndoManager().canUndo()));
	}

	@Test
	public void findSelectsTheHits() throws Exception {
		click(menuItem(L.get("MENU_FIND")));
		assertEquals(3, search("b", true, false, false, false));
		assertEquals(1, search("DE", false, true, false, false));
		assertEquals(0, search("DE", false, true, false, true));
		assertEquals(1, search("alp", false, false, true, false));
		assertEquals(0, search("alp", true, true, false, false));
		assertEquals(0, search("", true, true, true, false));
	}

	/** Searches with the boxes names, attributes, texts and case; the number of nodes selected. */
	static int search(String text, boolean... boxes) throws Exception {
		return onEdt(() -> {
			List<JCheckBox> checkBoxes = all(selected().om.jPanelSearch, JCheckBox.class);
			for (int i = 0; i < 4; i++) checkBoxes.get(i).setSelected(boxes[i]);
			JTextField field = all(selected().om.jPanelSearch, JTextField.class).get(0);
			field.setText(text);
			field.postActionEvent();
			return selected().om.getJPanelTree().getSelectedTreeNodes().size();
		});
	}

	@Test
	public void enterEditsInTheModeOfTheEditPart() throws Exception {
		String[] expected = { "b", "Alpha" };
		for (int mode = 0; mode < 2; mode++) {
			String text = L.get("EDIT_MODE_" + mode);
			run(() -> findButton(selected().om.jPanelEdit, text).doClick());
			assertEquals("" + mode, Config.getStringProperty("EDIT_MODE_ENTER", null));
			select(0);
			key(KeyEvent.VK_ENTER, 0);
			assertEquals(expected[mode], onEdt(() -> find(selected().om.getJPanelTree().getJTree(), JTextField.class).getText()));
			run(() -> selected().om.getJPanelTree().getJTree().cancelEditing());
		}
	}

	@Test
	public void copyShowsWhatWasCopiedAndPastes() throws Exception {
		select(1);
		click(menuItem(L.get("COPY")));
		assertEquals("<b id=\"2\" lang=\"de\">Beta</b>", onEdt(() -> selected().om.jPanelCopyPaste.getCopiedText()));
		select(0);
		click(findButton(selected().om.jPanelCopyPaste, L.get("PASTE")));
		assertEquals(3, xml().split("lang=\"de\"").length);
	}

	@Test
	public void tableShowsChildrenAndEditsCells() throws Exception {
		JTable table = selected().om.jPanelsTableedit.get(0).getTable();
		select(-1);
		// The table may still show the document of the last test until the next periodic update.
		run(() -> selected().om.jPanelsTableedit.get(0).updateIfChanged());
		waitFor(() -> onEdt(() -> table.getRowCount() == 3));
		assertEquals("Name,id,lang,#text", onEdt(() -> columns(table)));
		run(() -> table.setValueAt("fr", 1, 2));
		assertTrue(xml().contains("<b id=\"2\" lang=\"fr\">"));
		run(() -> ftm().getDocument().getRootElement().getChildren().get(0).setAttribute("id", "5"));
		run(() -> ftm().updateGuiAfterTreeChange());
		waitFor(() -> onEdt(() -> "5".equals(table.getValueAt(0, 1))));
		select(2);
		waitFor(() -> onEdt(() -> "Name,#text,x".equals(columns(table))));
		Config.properties.setProperty("tableeditRowHeight", "31");
		Config.properties.setProperty(JDialogOptions.getConfigStringFontSize(JDialogOptions.FONT_SETTING.TABLEEDIT), "19");
		run(() -> JFrameStart.inst.performUpdateGuiFull());
		assertEquals(31, (int) onEdt(() -> table.getRowHeight()));
		assertEquals(19, (int) onEdt(() -> table.getFont().getSize()));
	}

	static String columns(JTable table) {
		String s = "";
		for (int i = 0; i < table.getColumnCount(); i++) s += (i > 0 ? "," : "") + table.getColumnName(i);
		return s;
	}

	@Test
	public void tipShowsUntilExcluded() throws Exception {
		JButton add = findByTip(selected().om.getJPanelTree(), JButton.class, L.get("ADD_ELEMENT_SHORTCUT"));
		select(0);
		click(add);
		Container tabs = JFrameStart.inst.getJPanelFiletabs();
		JCheckBox dontShow = (JCheckBox) findButton(tabs, L.get("HELP_DONT_SHOW_AGAIN"));
		assertTrue(onEdt(() -> dontShow.isShowing()));
		run(() -> dontShow.setSelected(true));
		click(findButton(tabs, L.get("CLOSE")));
		assertFalse(onEdt(() -> dontShow.isShowing()));
		assertEquals("short_add_node_attr", Config.getStringProperty("tipsExcluded", null));
		click(add);
		assertFalse(onEdt(() -> dontShow.isShowing()));
		for (String id : new String[] { "short_add_node_attr", "short_edit_text_multiline" }) assertEquals(id, Config.getHelpItem(id).getId());
	}
}
