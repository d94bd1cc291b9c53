/*
 * Checks the Modificator window, which applies one change to many nodes. The methods run in name
 * order and share the static m set by a_, so b_ relies on a_ having run first and left the window
 * open. The program starts once on START, and tree() always reads the selected tab's tree, so it
 * follows tab changes.
 */
package xmleditor.modificator;

import static org.junit.Assert.*;
import static xmleditor.TestSupport.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import xmleditor.gui.JFrameStart;
import xmleditor.lang.L;

/** Tools → Modificator: one change to many nodes of the selected tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModificatorTest {
	static final String START = "<r><i id=\"1\">a</i><i id=\"2\">b</i><o /></r>";
	static JFrameModificator m;

	@BeforeClass
	public static void startProgram() throws Exception {
		start(writeFile("m.xml", START).getPath());
	}

	static JTree tree() {
		return selected().om.getJPanelTree().getJTree();
	}

	/** F9 opens it on the tree's selection; the change is one step of the history. */
	@Test
	public void a_f9ChangesTheSelectedNodes() throws Exception {
		// With the elements collapsed, rows 1 and 2 are the two i elements, which gives the count
		// of 2 below.
		run(() -> tree().setSelectionRows(new int[] { 1, 2 }));
		key(KeyEvent.VK_F9, 0);
		m = JFrameStart.inst.jFrameModificator;
		assertTrue(m.isShowing());
		assertEquals(L.get("MODIFICATOR_COUNT", 2), m.jLabelCount.getText());
		run(() -> {
			m.jRadioSetAttribute.setSelected(true);
			m.jTextFieldSetAttributeName.setText("k");
			m.jTextFieldSetAttributeValue.setText("v");
		});
		click(m.jButtonApply);
		assertEquals("<r><i id=\"1\" k=\"v\">a</i><i id=\"2\" k=\"v\">b</i><o /></r>", xml());
		// A single undo restores START, so the change to both nodes is one history step.
		click(menuItem(L.get("MENU_UNDO")));
		assertEquals(START, xml());
	}

	/** By name, or only those with an attribute's value; the tree's popup goes back to the selection; the root stays; another tab is followed. */
	@Test
	public void b_choiceOfNodes() throws Exception {
		run(() -> {
			m.jRadioByName.doClick();
			m.jTextFieldName.setText("i");
		});
		assertEquals(L.get("MODIFICATOR_COUNT", 2), m.jLabelCount.getText());
		run(() -> {
			// The attribute filter id = 2 narrows the two i elements to the second.
			m.jCheckBoxAttribute.doClick();
			m.jTextFieldAttributeName.setText("id");
			m.jTextFieldAttributeValue.setText("2");
			m.jRadioRename.setSelected(true);
			m.jTextFieldNewName.setText("x");
		});
		click(m.jButtonApply);
		String renamed = "<r><i id=\"1\">a</i><x id=\"2\">b</x><o /></r>";
		assertEquals(renamed, xml());

		Rectangle root = tree().getRowBounds(0);
		// A right press with the popup-trigger flag set opens the tree's popup on the root's row.
		run(() -> tree().dispatchEvent(new MouseEvent(tree(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, root.x + 2, root.y + 2, 1, true, MouseEvent.BUTTON3)));
		click(findButton((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], L.get("MODIFICATOR") + "..."));
		run(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		// Opening from the popup selects the mode for the tree's selected nodes.
		assertTrue(m.jRadioSelected.isSelected());
		run(() -> m.jRadioDelete.setSelected(true));
		click(m.jButtonApply);
		// Delete on the root changes nothing.
		assertEquals(renamed, xml());

		String other = writeFile("n.xml", "<r><i /><i /><i /></r>").getPath();
		run(() -> JFrameStart.inst.getJPanelFiletabs().openFile(other));
		run(() -> {
			m.jRadioByName.doClick();
			// The click switches the attribute filter off again. The name field still holds "i",
			// so all three i of n.xml count.
			m.jCheckBoxAttribute.doClick();
		});
		assertEquals(L.get("MODIFICATOR_COUNT", 3), m.jLabelCount.getText());
		assertTrue(m.getTitle(), m.getTitle().endsWith("n.xml"));
	}
}
