/*
 * Drives the editor's tree view as a user would, through keys, mouse presses, menu items and
 * dialogs, and checks the document's XML or the components' state afterwards. The program starts
 * once on a file holding DOC. Before each test, attribute sorting, the edit mode and the document
 * are reset, so the tests do not depend on one another. The helpers paint the tree off-screen and
 * then scan a row pixel by pixel through getClickInfo, which maps each x position to a row part.
 * at and screen turn those parts into points for presses or for the Robot. Actions that open a
 * modal dialog are queued with invokeLater so that the test thread stays free to find the dialog.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;
import static xmleditor.TreeEditTest.select;
import static xmleditor.TreeEditTest.tree;
import static xmleditor.TreeEditTest.xml;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jdom2.Namespace;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import xmleditor.gui.JDialogQuickAdd;
import xmleditor.gui.JPanelNode;
import xmleditor.gui.JPanelTreeConfig;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.tree.FileTreeManagerBackend.TREE_EDIT_MODE;
import xmleditor.tree.FileTreeNode;

/** The tree's rows, in-place editing and its dialogs, through the program's menus, keys and mouse; and the rules they rest on. */
public class TreeViewTest {
	/**
	 * a's attributes come in the order z, b, which is the reverse of name order, so any sort is
	 * visible in the row. c's text spans two lines, and the click test expects a text-area dialog
	 * for it.
	 */
	static final String DOC = "<r><a z=\"1\" b=\"2\">t</a><d /><c>l1\nl2</c></r>";

	@BeforeClass
	public static void startProgram() throws Exception {
		start(writeFile("v.xml", DOC).getPath());
	}

	@Before
	public void reload() throws Exception {
		// The sort and the edit mode are reset before the load, because earlier tests change both
		// through the shared Config.properties.
		sort("NONE", true);
		editMode(JPanelTreeConfig.EDIT_MODE_DOUBLECLICK);
		load(DOC);
		// Row 0 is the root and row 1 is a. Expanding a gives its text child a row, and without
		// that row paint would get null bounds for the child.
		run(() -> tree().getJTree().expandRow(1));
	}

	static void sort(String criteria, boolean ascending) {
		Config.properties.setProperty("ATTR_SORT_CRITERIA", criteria);
		Config.properties.setProperty("ATTR_SORT_ASC", "" + ascending);
		// This is called only after both properties are set, so the comparator is rebuilt from the
		// new criteria and direction together.
		FileTreeNode.updatePairComparator();
	}

	static void editMode(String mode) throws Exception {
		Config.properties.setProperty(JPanelTreeConfig.EDIT_MODE, mode);
		run(() -> tree().applyTreeRenderSettings());
	}

	static FileTreeNode node(int index) throws Exception {
		// With sort NONE the children keep document order: index 0 is a, 1 is d and 2 is c.
		return onEdt(() -> (FileTreeNode) ftm().getRootTreeNode().getChildAt(index));
	}

	/** Paints the tree, so that its rows know their parts, and gives the bounds of the node's row. */
	static Rectangle paint(FileTreeNode node) throws Exception {
		return onEdt(() -> {
			JTree jTree = tree().getJTree();
			// The image has the tree's own size, so the tree must already be laid out with a
			// nonzero width and height, because BufferedImage rejects zero sizes.
			jTree.paint(new BufferedImage(jTree.getWidth(), jTree.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			// getPathBounds gives null for a node whose row is not shown, for example the child of
			// a collapsed element.
			return jTree.getPathBounds(new javax.swing.tree.TreePath(node.getPath()));
		});
	}

	/** The parts of the row from left to right: N name, V value, an attribute's name, or its name and "=" for its value. */
	static String parts(FileTreeNode node) throws Exception {
		// The scan appends a part only when it differs from the one at the previous x, so a run of
		// pixels counts once. A part seen again after a gap counts twice, because the gap resets
		// last to "".
		Rectangle bounds = paint(node);
		StringBuilder sb = new StringBuilder();
		String last = "";
		for (int x = 0; x < bounds.width; x++) {
			// The point is relative to the row's bounds, not to the tree, and the scan takes it at
			// mid-height.
			String part = part(node.getClickInfo(new Point(x, bounds.height / 2)));
			if (!part.isEmpty() && !part.equals(last)) sb.append(part).append(' ');
			last = part;
		}
		return sb.toString().trim();
	}

	static String part(FileTreeNode.ClickInfo info) {
		// An attribute hit gives its name, with "=" appended when the value was hit. A hit on no
		// content gives "". Otherwise nameValue chooses N for the node's name and V for its value.
		return info.attribute != null ? info.attribute.getName() + (info.nameValue ? "" : "=") : info.content == null ? "" : info.nameValue ? "N" : "V";
	}

	/** The point of the tree where the row's part begins. */
	static Point at(FileTreeNode node, String part) throws Exception {
		Rectangle bounds = paint(node);
		for (int x = 0; x < bounds.width; x++) {
			// The first x that matches becomes tree coordinates by adding the row's origin, moved
			// 2 pixels into the part. If no x matches, an AssertionError is thrown that names the
			// part.
			if (part.equals(part(node.getClickInfo(new Point(x, bounds.height / 2))))) return new Point(bounds.x + x + 2, bounds.y + bounds.height / 2);
		}
		throw new AssertionError(part);
	}

	/** Presses the mouse button at the point of the tree, as often as clicks counts. */
	static Runnable press(Point point, int clicks) {
		// Only a press is sent, with clickCount set to clicks, so a count of 2 stands for a double
		// click. The Runnable lets the caller choose between run, which waits, and invokeLater,
		// which does not.
		return () -> tree().getJTree().dispatchEvent(new MouseEvent(tree().getJTree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, point.x, point.y, clicks, false, MouseEvent.BUTTON1));
	}

	static JTextField editor() throws Exception {
		// Returns null when no edit is running, which lets the tests assert that a click started
		// nothing.
		return onEdt(() -> tree().getJTree().isEditing() ? find(tree().getJTree(), JTextField.class) : null);
	}

	/** Types the text into the field of the edit the key started and ends the edit with Enter. */
	static void edit(int key, int modifiers, String text) throws Exception {
		key(key, modifiers);
		// If the key started no edit, field is null and the lambda below fails.
		JTextField field = editor();
		run(() -> {
			field.setText(text);
			// Firing the field's action commits the edit as Enter would.
			field.postActionEvent();
		});
	}

	/** Clicks the item with the mouse, not waiting for the modal dialog it opens. */
	static void clickLater(AbstractButton item) {
		// Only the first action listener is called. invokeLater keeps the modal dialog it opens
		// from blocking the test thread.
		SwingUtilities.invokeLater(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, 0, "", InputEvent.BUTTON1_MASK)));
	}

	@Test
	public void rowsShowAttributesInSortOrderAndClicksFindTheirParts() throws Exception {
		// With NONE the attributes keep document order, z then b. NAME ascending gives b, z and
		// descending gives z, b. VALUE ascending compares "1" with "2", so z comes first again.
		assertEquals("N z z= b b=", parts(node(0)));
		sort("NAME", true);
		assertEquals("N b b= z z=", parts(node(0)));
		sort("NAME", false);
		assertEquals("N z z= b b=", parts(node(0)));
		sort("VALUE", true);
		assertEquals("N z z= b b=", parts(node(0)));
		// The text row has only a value, and the empty d has only a name.
		assertEquals("V", parts((FileTreeNode) node(0).getChildAt(0)));
		assertEquals("N", parts(node(1)));
	}

	@Test
	public void treeConfigurationStoresAndAppliesAtOnce() throws Exception {
		clickLater(menuItem(L.get("MENU_TREE_CONFIG")));
		JDialog dialog = findDialog(d -> find(d, JPanelTreeConfig.class) != null);
		// The settings take effect as each control is clicked, and the test never presses OK.
		run(() -> findButton(dialog, L.get("TREE_CONFIG_TREE_SHOW_ICONS")).doClick());
		run(() -> findButton(dialog, L.get("TREE_CONFIG_singleclick")).doClick());
		assertEquals("true", Config.properties.getProperty(JPanelTreeConfig.SHOW_ICONS));
		assertTrue(ftm().getShowIcons());
		assertEquals(TREE_EDIT_MODE.singleclick, ftm().getTreeEditMode());
		int width = paint(node(1)).width;
		run(() -> findButton(dialog, L.get("TREE_CONFIG_TREE_SHOW_ICONS")).doClick());
		assertFalse(ftm().getShowIcons());
		// The same row measured with icons and then without must lose width once the icons are
		// off.
		assertTrue(width > paint(node(1)).width);
		run(() -> dialog.setVisible(false));
	}

	@Test
	public void keysEditNameValueXmlAndTheNthAttribute() throws Exception {
		select(0);
		edit(KeyEvent.VK_F2, 0, "e");
		assertEquals("<r><e z=\"1\" b=\"2\">t</e><d /><c>l1\nl2</c></r>", xml());
		// "1bad" is not accepted as a name. The four undos below reverse exactly the four accepted
		// edits, so the refused one left neither a change nor a history step.
		edit(KeyEvent.VK_2, InputEvent.SHIFT_DOWN_MASK, "1bad");
		edit(KeyEvent.VK_2, InputEvent.SHIFT_DOWN_MASK, "y");
		// Ctrl+1 edits the value of the first attribute, z. Shift+2 edits the name of the second
		// attribute, which became y.
		edit(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK, "9");
		assertEquals("<r><e z=\"9\" y=\"2\">t</e><d /><c>l1\nl2</c></r>", xml());
		select(1);
		// F4 replaces the selected d with the parsed XML that was typed.
		edit(KeyEvent.VK_F4, 0, "<n>x</n>");
		assertEquals("<r><e z=\"9\" y=\"2\">t</e><n>x</n><c>l1\nl2</c></r>", xml());
		for (int i = 0; i < 4; i++) click(menuItem(L.get("MENU_UNDO")));
		assertEquals(DOC, xml());
	}

	@Test
	public void clicksStartEditsAsTheEditModeSays() throws Exception {
		for (String mode : new String[] { JPanelTreeConfig.EDIT_MODE_DEFAULT, JPanelTreeConfig.EDIT_MODE_SINGLECLICK, JPanelTreeConfig.EDIT_MODE_DOUBLECLICK }) {
			editMode(mode);
			select(0);
			for (int clicks = 1; clicks <= 2; clicks++) {
				run(press(at(node(0), "b="), clicks));
				// An edit is expected only for single-click mode with one click and double-click
				// mode with two. The default mode starts no edit on either count.
				boolean edits = mode.equals(clicks == 1 ? JPanelTreeConfig.EDIT_MODE_SINGLECLICK : JPanelTreeConfig.EDIT_MODE_DOUBLECLICK);
				// The mode is the assertion's message, so a failure names the mode that failed. An
				// edit on b's value must open with "2" in the field.
				assertEquals(mode, edits ? "2" : null, edits ? editor().getText() : editor());
				run(() -> tree().getJTree().cancelEditing());
			}
		}
		editMode(JPanelTreeConfig.EDIT_MODE_SINGLECLICK);
		// A click on the attribute's name edits the name rather than the value.
		run(press(at(node(0), "z"), 1));
		assertEquals("z", editor().getText());
		run(() -> tree().getJTree().cancelEditing());
		FileTreeNode text = (FileTreeNode) node(2).getChildAt(0);
		run(() -> tree().getJTree().expandPath(new javax.swing.tree.TreePath(((FileTreeNode) text.getParent()).getPath())));
		// The press is queued, because it opens a modal dialog that would block run.
		SwingUtilities.invokeLater(press(at(text, "V"), 1));
		JDialog dialog = findDialog(d -> find(d, JTextArea.class) != null);
		assertEquals("l1\nl2", find(dialog, JTextArea.class).getText());
		click(findButton(dialog, L.get("CANCEL")));
		// Cancelling the dialog leaves no in-place edit behind.
		assertEquals(null, editor());
	}

	@Test
	public void quickAddAddsRowsAndTextLines() throws Exception {
		select(1);
		clickLater(menuItem(L.get("MENU_ADD_ELEMENT_ATTRIBUTE")));
		// The quick-add dialog is modal, so clickLater opened it and findDialog waits for it to
		// appear.
		JDialogQuickAdd dialog = (JDialogQuickAdd) findDialog(d -> d instanceof JDialogQuickAdd);
		run(() -> {
			JPanelNode attribute = dialog.getAttributePanels().get(0);
			attribute.getJTextFieldName().setText("k");
			attribute.getJTextFieldValue().setText("v");
			dialog.getElementPanels().get(0).getJTextFieldName().setText("n");
			dialog.getElementPanels().get(0).getJTextFieldValue().setText("t");
			JPanelNode comment = dialog.getElementPanels().get(1);
			// The expected XML below shows that index 2 of this panel's type box makes the entry a
			// comment.
			find(comment, JComboBox.class).setSelectedIndex(2);
			comment.getJTextFieldValue().setText("c");
			// Each line of the text area adds an attribute, here q="r".
			find(dialog, JTextArea.class).setText("q='r'\n");
		});
		click(findButton(dialog, L.get("OK")));
		// The test waits until the dialog has closed before it reads the document.
		waitFor(() -> !dialog.isShowing());
		assertEquals("<r><a z=\"1\" b=\"2\">t</a><d k=\"v\" q=\"r\"><n>t</n><!--c--></d><c>l1\nl2</c></r>", xml());
	}

	static JDialog namespaces() throws Exception {
		select();
		// The menu label is the translated text with "..." appended.
		clickLater(menuItem(L.get("MANAGE_NAMESPACES") + "..."));
		return findDialog(d -> find(d, JTable.class) != null);
	}

	@Test
	public void namespacesAreAddedChangedAndRemoved() throws Exception {
		run(() -> {
			Namespace p = Namespace.getNamespace("p", "urn:p");
			ftm().getDocument().getRootElement().addNamespaceDeclaration(p);
			// a is put in the namespace so that the prefix is in use and renaming it must rename a
			// as well.
			ftm().getDocument().getRootElement().getChildren().get(0).setNamespace(p);
		});
		JDialog dialog = namespaces();
		JTable table = find(dialog, JTable.class);
		run(() -> {
			table.setValueAt("s", 0, 0);
			findButton(dialog, L.get("NAMESPACE_ADD")).doClick();
			// Cancels the cell edit that Add started, before the new row's cells are set directly.
			table.getCellEditor().cancelCellEditing();
			table.setValueAt("q", 1, 0);
			table.setValueAt("urn:q", 1, 1);
		});
		click(findButton(dialog, L.get("OK")));
		// Renaming the prefix from p to s rewrites a's prefix too, and the new q declaration is
		// added to the root.
		assertTrue(xml(), xml().contains(" xmlns:q=\"urn:q\"") && xml().contains(" xmlns:s=\"urn:p\"><s:a z="));
		JDialog again = namespaces();
		JTable rows = find(again, JTable.class);
		AtomicReference<Object> message = new AtomicReference<Object>();
		for (int row = 0; row < 2; row++) {
			int selected = row;
			run(() -> rows.setRowSelectionInterval(selected, selected));
			// Only row 0 (s, still used by a) brings up a message, which answerLater confirms from
			// another thread and records. Because that removal is refused, q stays at row 1 for
			// the second pass.
			Thread answer = row == 0 ? answerLater(JOptionPane.OK_OPTION, message) : null;
			click(findButton(again, L.get("NAMESPACE_REMOVE")));
			if (answer != null) answer.join(10000);
		}
		assertEquals(L.get("NAMESPACE_IN_USE", "s", "urn:p"), message.get());
		click(findButton(again, L.get("OK")));
		// s is still there and q has gone.
		assertTrue(xml(), xml().startsWith("<r xmlns:s=\"urn:p\"><s:a z="));
		// One undo brings back the removed q declaration.
		click(menuItem(L.get("MENU_UNDO")));
		assertTrue(xml(), xml().contains(" xmlns:q=\"urn:q\""));
	}

	@Test
	public void draggingMovesNodesIntoTheElementDroppedOn() throws Exception {
		// The first press drags its node, though the root was selected before.
		select();
		Point from = screen(node(1));
		Point to = screen(node(0));
		// A real Robot is used, which needs the tree showing on screen.
		Robot robot = new Robot();
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			// The move runs in 20 steps of 30 ms, with a pause before release, so a drag is
			// recognised. At step 20 the pointer is exactly on the target.
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
			robot.delay(30);
		}
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The drop is waited for, because it completes after the release. d becomes a's last
		// child, after its text.
		waitFor(() -> xml().equals("<r><a z=\"1\" b=\"2\">t<d /></a><c>l1\nl2</c></r>"));
		click(menuItem(L.get("MENU_UNDO")));
		assertEquals(DOC, xml());
	}

	static Point screen(FileTreeNode node) throws Exception {
		Rectangle bounds = paint(node);
		Point tree = onEdt(() -> tree().getJTree().getLocationOnScreen());
		// Screen coordinates are the tree's on-screen origin plus the row's bounds, 8 pixels in
		// from the row's left at mid-height.
		return new Point(tree.x + bounds.x + 8, tree.y + bounds.y + bounds.height / 2);
	}
}
