/*
 * Starts the program once on a small catalog file and runs three tests on the same window in name
 * order: the tab's tree and text, every menu opened with and without a tab, and the exit. The
 * order is needed because b closes the tab and c ends the program.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import xmleditor.gui.JDialogLicense;
import xmleditor.gui.JFrameStart;
import xmleditor.tree.FileTreeNode;

/** The start with a file, the menus, and the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	static File sample;

	@BeforeClass
	public static void startWithFile() throws Exception {
		install(true);
		// Book 1's second child is the comment checked in a_; book 2 gives the root its second
		// child.
		sample = writeFile("sample.xml", "<?xml version=\"1.0\"?>\n<catalog><book id=\"1\" lang=\"en\"><title>T</title><!--c--></book><book id=\"2\"/></catalog>");
		JFrameStart.main(new String[] { sample.getPath() });
		// Waiting on selected() as well makes sure the file's tab exists, not just the window.
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing() && selected() != null);
	}

	@Test
	public void a_fileOpensInItsTab() throws Exception {
		FileTreeNode root = onEdt(() -> selected().om.getFileTreeManager().getRootTreeNode());
		assertEquals(sample.getAbsoluteFile(), selected().om.getFileTreeManager().getFileOpened());
		assertEquals("catalog", root.toString());
		assertEquals(2, root.getChildCount());
		assertEquals("book id=\"1\" lang=\"en\"", root.getChildAt(0).toString());
		// JDOM's Comment.toString wraps the markup as [Comment: <!--c-->], which the replacements
		// strip.
		assertEquals("<!--c-->", onEdt(() -> ((FileTreeNode) root.getChildAt(0).getChildAt(1)).getNode().toString()).replace("[Comment: ", "").replace("]", ""));
		String text = onEdt(() -> ((JTextPane) selected().om.getJPanelTextedit().getTextArea()).getText());
		assertTrue(text, text.contains("<book id=\"1\" lang=\"en\">"));
	}

	@Test
	public void b_everyMenuOpensWithAndWithoutFile() throws Exception {
		// Round 0 runs with the file open and closes its tab; round 1 runs with no tab, where
		// selected() is already null.
		for (int round = 0; round < 2; round++) {
			run(() -> {
				for (int i = 0; i < JFrameStart.inst.getJMenuBar().getMenuCount(); i++) {
					JMenu menu = JFrameStart.inst.getJMenuBar().getMenu(i);
					// Selecting and deselecting each menu and submenu runs their selection
					// listeners without clicking any item.
					menu.setSelected(true);
					for (int j = 0; j < menu.getItemCount(); j++) {
						if (menu.getItem(j) instanceof JMenu) {
							menu.getItem(j).setSelected(true);
							menu.getItem(j).setSelected(false);
						}
					}
					menu.setSelected(false);
				}
			});
			run(() -> JFrameStart.inst.getJPanelFiletabs().closeTabSelected(true));
			assertNull(selected());
		}
	}

	@Test
	public void c_exitWritesTheSettingsAndEnds() throws Exception {
		AtomicReference<Object> status = trapExit();
		// A license reminder may come on exit; this thread hides it, and findDialog's timeout
		// after about ten seconds is swallowed when none comes.
		Thread nag = new Thread(() -> {
			try {
				findDialog(d -> d instanceof JDialogLicense).setVisible(false);
			} catch (Throwable e) {
				// no reminder came
			}
		});
		nag.start();
		try {
			run(() -> menuItem(xmleditor.lang.L.get("MENU_EXIT")).doClick());
		} catch (SecurityException e) {
			// the exit
		} finally {
			// Removing the manager ends the trap for the rest of the JVM.
			System.setSecurityManager(null);
		}
		assertEquals(Integer.valueOf(0), status.get());
		String settings = read(new File(home, ".easyxmleditor/easyxmleditor.cfg"));
		assertNotNull(settings);
		assertTrue(settings, settings.contains("MAIN_WINDOW_BOUNDS"));
	}
}
