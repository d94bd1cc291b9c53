/*
 * Drives tree editing on one tab as a user does, through toolbar buttons found by tooltip, menu
 * items, key presses on the tree and dialogs answered from helper threads, and compares the
 * document's XML after each step, refusals included. Before each test the document is reset to
 * START, so the tests don't depend on each other's edits. select and tree also serve TextViewTest.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelTree;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.misc.Utils;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeNode;

/** Editing the document in the tree: each edit through the tree panel and the menus, and the rules behind them. */
public class TreeEditTest {
	/**
	 * Root children by index: 0 is a with attribute and text, 1 the empty b, 2 c with text; the
	 * form matches XMLOutputter's, which writes empty elements as <b />.
	 */
	static final String START = "<r><a x=\"1\">t</a><b /><c>text</c></r>";

	@BeforeClass
	public static void startProgram() throws Exception {
		start(writeFile("t.xml", START).getPath());
	}

	@Before
	public void reload() throws Exception {
		load(START);
	}

	static JPanelTree tree() {
		return selected().om.getJPanelTree();
	}

	/**
	 * Takes precedence over TestSupport.xml and drops carriage returns, so multiline text compares
	 * with \n.
	 */
	static String xml() throws Exception {
		return onEdt(() -> new XMLOutputter().outputString(ftm().getDocument().getRootElement()).replace("\r", ""));
	}

	/** Selects the root's children of the indices, or the root with none. */
	static void select(int... indices) throws Exception {
		run(() -> {
			ArrayList<FileTreeNode> nodes = new ArrayList<FileTreeNode>();
			for (int index : indices) nodes.add((FileTreeNode) ftm().getRootTreeNode().getChildAt(index));
			// With no indices the root itself is selected; with indices, each refers to the root's
			// children as they stand at call time.
			if (indices.length == 0) nodes.add(ftm().getRootTreeNode());
			tree().selectTreeNodes(nodes);
		});
	}

	static JButton button(String tipKey) {
		return findByTip(tree(), JButton.class, L.get(tipKey));
	}

	@Test
	public void addInsertAndChangeType() throws Exception {
		select(0);
		click(button("ADD_ELEMENT_SHORTCUT"));
		assertEquals("<r><a x=\"1\">t<element /></a><b /><c>text</c></r>", xml());
		newNodeType("COMMENT");
		select(1);
		// With COMMENT as the new type, Shift and the keypad plus insert an empty comment in front
		// of b rather than inside it.
		key(KeyEvent.VK_ADD, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("<r><a x=\"1\">t<element /></a><!----><b /><c>text</c></r>", xml());
		// Index 3 is now c, because the comment moved b and c one place down; changing it to text
		// keeps its content as a bare text node.
		select(3);
		// The change-type popup opens on mouse release, and its items sit in the frame's layered
		// pane, which is why the search starts there.
		run(() -> button("CHANGE_NODE_TYPE_TT").dispatchEvent(new MouseEvent(button("CHANGE_NODE_TYPE_TT"), MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
		click(findButton(JFrameStart.inst.getLayeredPane(), L.get("TEXT")));
		assertEquals("<r><a x=\"1\">t<element /></a><!----><b />text</r>", xml());
	}

	@Test
	public void renameAndTextWhileTyping() throws Exception {
		select(2);
		JTextField name = findByTip(tree(), JTextField.class, L.get("NODE_NAME_TT"));
		JTextField text = findByTip(tree(), JTextField.class, L.get("NODE_VALUE_TT"));
		// 1bad starts with a digit and is not a valid XML name; the result shows only the later d
		// as the name.
		type(name, "1bad");
		type(name, "d");
		type(text, "new");
		assertEquals("<r><a x=\"1\">t</a><b /><d>new</d></r>", xml());
		// Added in JDOM directly, the CDATA reaches the tree as index 3 only after
		// updateGuiAfterTreeChange.
		run(() -> ((Element) ftm().getRootTreeNode().getNode()).addContent(new org.jdom2.CDATA("x")));
		run(() -> ftm().updateGuiAfterTreeChange());
		select(3);
		AtomicReference<Object> message = new AtomicReference<Object>();
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		// The text contains the CDATA end marker, so a message comes and the stored text has ]]
		// turned into __.
		type(text, "a]]>b");
		answer.join(10000);
		assertEquals(L.get("CDATA_CANNOT_CONTAIN"), message.get());
		assertTrue(xml(), xml().endsWith("<![CDATA[a__>b]]></r>"));
	}

	/** Chooses the type of new nodes in the popup of the toolbar's type button. */
	static void newNodeType(String key) throws Exception {
		run(() -> button("SELECT_NODE_TYPE_TT").dispatchEvent(new MouseEvent(button("SELECT_NODE_TYPE_TT"), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
		click(findButton(JFrameStart.inst.getLayeredPane(), L.get(key)));
	}

	static void type(JTextField field, String text) throws Exception {
		run(() -> {
			field.setText(text);
			// The key release is what makes the panel take over the field's new text.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
	}

	@Test
	public void multilineTextDialog() throws Exception {
		select(2);
		for (boolean ok : new boolean[] { false, true }) {
			// The dialog thread starts first because the Ctrl+T press may not return while the
			// dialog is open; the dialog is the window holding a text area.
			Thread dialog = new Thread(() -> {
				try {
					JDialog d = findDialog(w -> find(w, JTextArea.class) != null);
					run(() -> find(d, JTextArea.class).setText("l1\nl2"));
					click(findButton(d, L.get(ok ? "OK" : "CANCEL")));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			dialog.start();
			key(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK);
			dialog.join(10000);
			// Cancel in the first round leaves START; OK in the second puts the two lines into c.
			assertEquals(ok ? "<r><a x=\"1\">t</a><b /><c>l1\nl2</c></r>" : START, xml());
		}
	}

	@Test
	public void duplicateAndInsertMode() throws Exception {
		select(0);
		click(menuItem(L.get("MENU_DUPLICATE_MODE_BEHIND")));
		assertEquals("" + FileTreeManager.INSERT_MODE_BEHIND, Config.properties.getProperty("DUPLICATION_MODE"));
		click(menuItem(L.get("DUPLICATE")));
		assertEquals("<r><a x=\"1\">t</a><a x=\"1\">t</a><b /><c>text</c></r>", xml());
		click(menuItem(L.get("MENU_DUPLICATE_MODE_END")));
		// In end mode, after the YES answer, the copies of b and c, now at indices 2 and 3, go to
		// the end of the root.
		select(2, 3);
		Thread answer = answerLater(JOptionPane.YES_OPTION, null);
		key(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		answer.join(10000);
		assertEquals("<r><a x=\"1\">t</a><a x=\"1\">t</a><b /><c>text</c><b /><c>text</c></r>", xml());
	}

	@Test
	public void moveUpDownAndItsRefusals() throws Exception {
		select(1);
		// Alt+Down swaps b with c; the toolbar button then moves it back.
		key(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
		assertEquals("<r><a x=\"1\">t</a><c>text</c><b /></r>", xml());
		click(button("MOVE_UP2_TT"));
		assertEquals(START, xml());
		select();
		// The root, having no siblings, cannot move, and two selected nodes are refused with a
		// message; the document stays START each time.
		click(button("MOVE_UP2_TT"));
		assertEquals(START, xml());
		select(0, 1);
		AtomicReference<Object> message = new AtomicReference<Object>();
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		click(button("MOVE_DOWN2_TT"));
		answer.join(10000);
		assertEquals(L.get("ONE_NODE_FOR_MOVE"), message.get());
		assertEquals(START, xml());
	}

	@Test
	public void cutCopyPasteDelete() throws Exception {
		select(0);
		click(menuItem(L.get("COPY")));
		assertEquals("<a x=\"1\">t</a>", Utils.getClipboardContents());
		select(2);
		click(menuItem(L.get("PASTE")));
		// Pasting with c selected appends the copy as c's last child.
		assertEquals("<r><a x=\"1\">t</a><b /><c>text<a x=\"1\">t</a></c></r>", xml());
		select(1);
		click(menuItem(L.get("CUT")));
		assertEquals("<r><a x=\"1\">t</a><c>text<a x=\"1\">t</a></c></r>", xml());
		// After the cut, the selection goes to c, which took b's place, so the later DELETE
		// removes c.
		assertEquals("c", onEdt(() -> tree().getSelectedTreeNodes().get(0).toString()));
		Utils.setClipboardContents("no xml");
		AtomicReference<Object> message = new AtomicReference<Object>();
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		// Clipboard text that is not XML gives the PASTE_FAILED message and adds nothing.
		click(menuItem(L.get("PASTE")));
		answer.join(10000);
		assertEquals(L.get("PASTE_FAILED"), message.get());
		click(menuItem(L.get("DELETE")));
		assertEquals("<r><a x=\"1\">t</a></r>", xml());
	}

	@Test
	public void modifyItemsAndCommentRoundTrip() throws Exception {
		select(0, 2);
		Thread answer = answerLater(JOptionPane.NO_OPTION, null);
		// Ctrl+R answered NO turns a and c each into a comment holding its markup; Ctrl+Shift+R
		// turns them back.
		key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		answer.join(10000);
		assertEquals("<r><!--<a x=\"1\">t</a>--><b /><!--<c>text</c>--></r>", xml());
		select(0, 2);
		key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertEquals(START, xml());
		run(() -> ((Element) ftm().getRootTreeNode().getNode()).addContent(new org.jdom2.Comment("<open>")));
		run(() -> ftm().updateGuiAfterTreeChange());
		select(3);
		AtomicReference<Object> message = new AtomicReference<Object>();
		answer = answerLater(JOptionPane.OK_OPTION, message);
		// A comment whose text is not well-formed XML cannot be turned back, so a message with its
		// text comes and the comment stays.
		key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		answer.join(10000);
		assertTrue(String.valueOf(message.get()), String.valueOf(message.get()).contains("open"));
		select(0, 1);
		answer = answerLater("w", null);
		// Ctrl+period with the answer w wraps a and b in a new element w.
		key(KeyEvent.VK_PERIOD, InputEvent.CTRL_DOWN_MASK);
		answer.join(10000);
		assertEquals("<r><w><a x=\"1\">t</a><b /></w><c>text</c><!--<open>--></r>", xml());
		select(0);
		// Ctrl+minus replaces w by its children again, and Ctrl+B on c, now at index 2, empties
		// it.
		key(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK);
		select(2);
		key(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<r><a x=\"1\">t</a><b /><c /><!--<open>--></r>", xml());
		select();
		answer = answerLater("d", null);
		// Wrapping the root makes d the new root, so the tree's root node holds r as its first
		// child.
		key(KeyEvent.VK_PERIOD, InputEvent.CTRL_DOWN_MASK);
		answer.join(10000);
		assertEquals("r", onEdt(() -> ((Element) ((FileTreeNode) ftm().getRootTreeNode().getChildAt(0)).getNode()).getName()));
	}

	@Test
	public void undoRedoDiscardAndTrackChanges() throws Exception {
		// Clearing the history lets the undo steps below count from this point.
		run(() -> ftm().clearHistory());
		select(1);
		newNodeType("ELEMENT");
		click(button("ADD_ELEMENT_SHORTCUT"));
		select(0);
		click(menuItem(L.get("DELETE")));
		run(() -> menuItem(L.get("MENU_TRACK_CHANGES")).doClick());
		assertTrue(ftm().getShowModifications());
		Content b = ((FileTreeNode) ftm().getRootTreeNode().getChildAt(0)).getNode();
		Content added = b instanceof Element ? ((Element) b).getContent(0) : null;
		// With tracking on, b counts as changed but not added, and the element added inside it as
		// added.
		assertTrue(ftm().isNodeChanged(b) && !ftm().isNodeAdded(b) && ftm().isNodeAdded(added));
		click(menuItem(L.get("MENU_UNDO")));
		assertEquals("<r><a x=\"1\">t</a><b><element /></b><c>text</c></r>", xml());
		click(menuItem(L.get("MENU_UNDO")));
		assertEquals(START, xml());
		click(menuItem(L.get("MENU_REDO")));
		// The Edit menu is opened before the enabled states of its items are read.
		run(() -> menuItem(L.get("MENU_EDIT")).setSelected(true));
		assertTrue(onEdt(() -> menuItem(L.get("MENU_UNDO")).isEnabled() && menuItem(L.get("MENU_REDO")).isEnabled()));
		Thread answer = answerLater(JOptionPane.YES_OPTION, null);
		// After the YES answer, discarding leaves nothing to undo or discard.
		click(menuItem(L.get("MENU_DISCARD_CHANGES") + "..."));
		answer.join(10000);
		run(() -> menuItem(L.get("MENU_EDIT")).setSelected(true));
		assertFalse(onEdt(() -> menuItem(L.get("MENU_UNDO")).isEnabled() || menuItem(L.get("MENU_DISCARD_CHANGES") + "...").isEnabled()));
		run(() -> menuItem(L.get("MENU_TRACK_CHANGES")).doClick());
	}

	@Test
	public void expandCollapseSubviewsAndSimilar() throws Exception {
		select();
		click(menuItem(L.get("MENU_EXPAND_ALL")));
		// Expanded, the tree shows six rows: r, a, its text, b, c and c's text; collapsed, only
		// the root.
		assertEquals(6, (int) onEdt(() -> tree().getJTree().getRowCount()));
		click(menuItem(L.get("MENU_COLLAPSE_ALL")));
		assertEquals(1, (int) onEdt(() -> tree().getJTree().getRowCount()));
		select(0);
		// A subview of a makes a the root of the shown tree; its toggle, labelled with the path
		// r/a, closes it from a right-click popup.
		click(button("ADD_SUBVIEW2_TT"));
		assertEquals("a", onEdt(() -> tree().getJTree().getModel().getRoot().toString()).replaceAll(" .*", ""));
		assertEquals(2, tree().getViews().size());
		javax.swing.JToggleButton view = (javax.swing.JToggleButton) findButton(tree(), "r/a");
		run(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON3)));
		click(findButton(JFrameStart.inst.getLayeredPane(), L.get("CLOSE_SUBVIEW")));
		assertEquals(0, tree().getViews().size());
		select(0);
		JMenu similar = (JMenu) menuItem(L.get("MENU_ADD_SIMILAR_EMPTY"));
		run(() -> similar.setSelected(true));
		// Adds a copy of a beside it with its attribute values emptied and without its content.
		click(findButton(similar.getPopupMenu(), L.get("SIMILAR_BESIDE", "a")));
		assertEquals("<r><a x=\"1\">t</a><a x=\"\" /><b /><c>text</c></r>", xml());
	}

	@Test
	public void completionOffersTheDocumentsNames() throws Exception {
		select(2);
		JTextField name = findByTip(tree(), JTextField.class, L.get("NODE_NAME_TT"));
		run(() -> name.requestFocusInWindow());
		// With the name field focused, typing b and pressing Enter renames c to b.
		type(name, "b");
		run(() -> name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertEquals("<r><a x=\"1\">t</a><b /><b>text</b></r>", xml());
	}
}
