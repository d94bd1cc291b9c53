/*
 * Drives the text view of one tab as a user does: its look from the settings, typing that reaches
 * the tree only once the text is well formed, undo, selecting a node's code, the view-mode menu
 * items, and when the text keeps its typed form or is rewritten. Before each test the document is
 * reset to START and the text rebuilt, so the tests share one window but not their edits. Node
 * selection uses TreeEditTest's helpers.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;
import static xmleditor.TreeEditTest.select;
import static xmleditor.TreeEditTest.tree;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import xmleditor.gui.JPanelTextedit;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.tree.FileTreeNode;

/** The XML text view and the view modes as a user works them, and the rules behind them. */
public class TextViewTest {
	/**
	 * The root has four children, in order the comment, the a with mixed content and an entity
	 * reference, the nested a and the processing instruction; the tests rely on these indices.
	 */
	static final String START = "<!DOCTYPE r [<!ENTITY e \"E\">]><r><!--c--><a x=\"1\">x<b/> y &e; z</a><a><a/></a><?p d?></r>";
	static File file;

	@BeforeClass
	public static void startProgram() throws Exception {
		file = writeFile("t.xml", START);
		start(file.getPath());
	}

	@Before
	public void reload() throws Exception {
		load(START);
		run(() -> panel().updateTextedit(false));
	}

	static JPanelTextedit panel() {
		return selected().om.getJPanelTextedit();
	}

	static JTextPane pane() {
		return (JTextPane) panel().getTextArea();
	}

	static String text() throws Exception {
		return onEdt(() -> pane().getText());
	}

	/** Types the string in the text in front of the first place of before. */
	static void type(String before, String typed) throws Exception {
		run(() -> {
			// before must occur in the text: indexOf gives -1 otherwise, which setCaretPosition
			// rejects.
			pane().setCaretPosition(pane().getText().indexOf(before));
			pane().replaceSelection(typed);
		});
	}

	/** The selected text without the blanks the writer puts between tags. */
	static String selection() throws Exception {
		return onEdt(() -> pane().getSelectedText().replaceAll(">\\s+<", "><"));
	}

	static int children() throws Exception {
		return onEdt(() -> ftm().getRootTreeNode().getChildCount());
	}

	@Test
	public void a_textAsSavedInTheChosenLook() throws Exception {
		click(menuItem(L.get("SAVE")));
		// Right after saving, the pane holds exactly the file's text once CRLF line ends are
		// turned into \n.
		assertEquals(read(file).replace("\r\n", "\n"), text());
		run(() -> {
			Config.colorsSyntax[XmlSyntax.ELEMENT] = Color.MAGENTA;
			Config.properties.setProperty("TEXTEDIT_TAB_WIDTH", "7");
			Config.properties.setProperty("TEXTEDIT_SHOW_TAB_SIGNS", "true");
			Config.properties.setProperty("wrapLines", "true");
			Config.properties.setProperty("texteditRowHeight", "60");
			Config.properties.setProperty("OUTPUT_INDENT_CHARACTER", "1");
			selected().om.jPanelContentContainer.updateTexteditFontProperties();
			panel().updateTextedit(true);
		});
		AttributeSet element = onEdt(() -> pane().getStyledDocument().getCharacterElement(pane().getText().indexOf("<r>") + 1).getAttributes());
		assertEquals(Color.MAGENTA, StyleConstants.getForeground(element));
		assertTrue(StyleConstants.isBold(element));
		AttributeSet paragraph = onEdt(() -> pane().getStyledDocument().getParagraphElement(0).getAttributes());
		// TEXTEDIT_TAB_WIDTH 7 puts the first tab stop at seven space widths; with a 4-pixel space
		// it sits at 28, within 0.1.
		assertEquals(7 * pane().getFontMetrics(pane().getFont()).charWidth(' '), StyleConstants.getTabSet(paragraph).getTab(0).getPosition(), 0.1);
		assertTrue(StyleConstants.getLineSpacing(paragraph) > 1);
		assertTrue(onEdt(() -> pane().getScrollableTracksViewportWidth()));
		// Indent character 1 makes the rebuilt text indent with tabs; the first tab's box is where
		// its sign is sought.
		Rectangle tab = onEdt(() -> pane().modelToView2D(pane().getText().indexOf('\t')).getBounds());
		BufferedImage image = onEdt(() -> {
			BufferedImage shot = new BufferedImage(pane().getWidth(), pane().getHeight(), BufferedImage.TYPE_INT_RGB);
			pane().paint(shot.getGraphics());
			return shot;
		});
		boolean tabSign = false;
		// Scans 20 pixels from the tab's left edge along its middle row for the light-gray tab
		// sign.
		for (int x = tab.x; x < tab.x + 20; x++) tabSign |= image.getRGB(x, (int) tab.getCenterY()) == Color.LIGHT_GRAY.getRGB();
		assertTrue("tab sign", tabSign);
	}

	@Test
	public void b_typingChangesTheTreeOnceWellFormed() throws Exception {
		// The <d/> keeps the text well formed, but the following <bad> breaks it, so the tree
		// stays at four children until Ctrl+Z in the pane removes <bad> and the tree takes <d/> as
		// its fifth.
		type("</r>", "<d/>");
		type("</r>", "<bad>");
		waitFor(() -> onEdt(() -> panel().hasError()));
		assertEquals(4, children());
		run(() -> pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED)));
		waitFor(() -> children() == 5);
		assertFalse(panel().hasError());
		assertTrue(text().contains("<d/></r>"));
		// The menu undo works on the tree's history, taking <d/> back out of both the tree and the
		// text.
		click(menuItem(L.get("MENU_UNDO")));
		assertEquals(4, children());
		assertFalse(text().contains("<d/>"));
	}

	@Test
	public void c_selectInXmlCode() throws Exception {
		select(2);
		key(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
		assertEquals("<a><a/></a>", selection());
		// After this button is pressed, selecting a node in the tree selects its code without
		// Ctrl+M, as the processing instruction shows.
		run(() -> findButton(panel(), L.get("TEXTEDIT_SELECT_RANGE")).doClick());
		select(3);
		assertEquals("<?p d?>", selection());
		run(() -> findButton(panel(), L.get("TEXTEDIT_SELECT_RANGE")).doClick());
	}

	@Test
	public void d_viewModes() throws Exception {
		javax.swing.JMenuItem tree = menuItem(L.get("MENU_SHOW_TREE")), text = menuItem(L.get("MENU_SHOW_TEXT"));
		click(tree);
		assertTrue(tree.isSelected());
		assertFalse(onEdt(() -> panel().isShowing()));
		click(text);
		assertTrue(text.isSelected() && !tree.isSelected());
		assertFalse(onEdt(() -> tree().isShowing()));
		assertTrue(onEdt(() -> panel().isShowing()));
		// Clicking the selected text item again clears both items and shows tree and text
		// together.
		click(text);
		assertFalse(text.isSelected() || tree.isSelected());
		assertTrue(onEdt(() -> tree().isShowing() && panel().isShowing()));
	}

	@Test
	public void e_textKeepsItsFormUntilTheTreeIsEdited() throws Exception {
		// Adds a comment, two blanks and an element with an escaped character and CDATA before the
		// processing instruction, giving six children with e at index 4 and the instruction at 5.
		type("<?p", "<!--n-->  <e>&lt;<![CDATA[c]]></e>");
		waitFor(() -> children() == 6);
		assertEquals("<e>&lt;<![CDATA[c]]></e>", onEdt(() -> XmlWriter.write(nodes(4).get(0).getNode(), "UTF-8")));
		assertTrue(text().contains("<!--n-->  <e>"));
		run(() -> ftm().deleteNodes(nodes(5)));
		// Deleting a node from the tree rewrites the text: the two blanks become a line break and
		// indent, and </r> follows on its own line.
		assertTrue(text(), text().matches("(?s).*<!--n-->\n\\s+<e>&lt;<!\\[CDATA\\[c]]></e>\n</r>\n?"));
	}

	@Test
	public void f_pathLookupOfEachNode() throws Exception {
		// Depth-first order: the text pieces around <b/> and the entity reference are nodes of
		// their own, and the selection for the text between <b/> and the reference leaves out its
		// blanks.
		String[] expected = { "<!--c-->", "<a x=\"1\">x<b/> y &e; z</a>", "x", "<b/>", "y", "&e;", "z", "<a><a/></a>", "<a/>", "<?p d?>" };
		ArrayList<String> found = new ArrayList<String>();
		for (FileTreeNode node : onEdt(() -> all(ftm().getRootTreeNode(), new ArrayList<FileTreeNode>()))) {
			run(() -> tree().selectTreeNodes(new ArrayList<FileTreeNode>(java.util.List.of(node))));
			key(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
			found.add(selection());
		}
		assertEquals(java.util.Arrays.asList(expected), found);
	}

	/**
	 * Collects the descendants depth first, each before its own children, into list and returns
	 * it.
	 */
	static ArrayList<FileTreeNode> all(FileTreeNode node, ArrayList<FileTreeNode> list) {
		for (int i = 0; i < node.getChildCount(); i++) {
			list.add((FileTreeNode) node.getChildAt(i));
			all((FileTreeNode) node.getChildAt(i), list);
		}
		return list;
	}

	static ArrayList<FileTreeNode> nodes(int index) {
		return new ArrayList<FileTreeNode>(java.util.List.of((FileTreeNode) ftm().getRootTreeNode().getChildAt(index)));
	}
}
