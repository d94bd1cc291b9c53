/*
 * Runs one editor instance, started on a small file with its trial expired, and drives the Help
 * menu, the license reminder, the system-information dialog and App's file helpers through it. All
 * tests share that instance and its home folder, so they run in name order and each starts from
 * what the one before left, such as the reminder's counter and the time it last showed. Modal
 * dialogs are opened with invokeLater and found by polling. Message boxes are answered by helper
 * threads started just before the action that shows them.
 */
package xmleditor;

import static org.junit.Assert.*;
import static xmleditor.TestSupport.*;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import xmleditor.gui.*;
import xmleditor.lang.L;
import xmleditor.misc.App;
import xmleditor.misc.Config;
import xmleditor.misc.Utils;
import xmleditor.textedit.InsertTextButton;

/** The Help menu, the trial reminder and App's own files, with the trial expired 20 days ago. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {
	/**
	 * The editor's settings folder in the test home; e_ deletes the startup and options files
	 * inside it.
	 */
	static File config;

	@BeforeClass
	public static void startExpired() throws Exception {
		install(true);
		config = new File(home, ".easyxmleditor");
		// Backdates the file by 80 days; from this the tests expect the trial to count as 20 days
		// expired, as a_ and the About text check.
		new File(appDir, "editor.dat").setLastModified(System.currentTimeMillis() - 80L * 24 * 3600 * 1000);
		// The expired message comes up modally during start, so a thread to press OK on it is
		// started before main; the join below gives it up to 10 seconds.
		Thread expiredMessage = answerLater(JOptionPane.OK_OPTION, null);
		JFrameStart.main(new String[] { writeFile("a.xml", "<a/>").getPath() });
		// A non-null selected() means the file's tab is open, which the tree tests need.
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing() && selected() != null);
		expiredMessage.join(10000);
	}

	/** Tree edits (Insert) count 20 each now; at 100 the reminder comes, but not within 5 seconds of the last. */
	@Test
	public void a_reminderComesByTheCounter() throws Exception {
		JDialogLicense nag = ObjectMasterFrame.jDialogLicense;
		assertEquals(20, nag.getDaysExpired());
		// Insert acts on the selected node, so the root row is selected first.
		run(() -> selected().om.getJPanelTree().getJTree().setSelectionRow(0));
		// Five presses reach 100 (5 × 20), yet no reminder shows because one showed too recently;
		// after the 5-second pause a single press brings it.
		assertFalse(inserts(5));
		Thread.sleep(5000);
		assertTrue(inserts(1));
		click(findButton(nag, L.get("OK")));
		assertFalse(nag.isVisible());
		// After OK the wait starts anew: four presses give 80, below the limit, and the fifth
		// reaches 100 again, so the count starts from zero after each reminder.
		Thread.sleep(5000);
		assertFalse(inserts(4));
		assertTrue(inserts(1));
		AtomicReference<Object> message = new AtomicReference<Object>();
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		// No browser is available here, so ordering shows a message with the order address
		// instead; the answering thread records it and presses OK.
		click(findButton(nag, L.get("ORDER_LICENSE")));
		answer.join(10000);
		assertEquals(L.get("NO_BROWSER", Config.URL_ORDER), message.get());
		assertFalse(nag.isVisible());
	}

	/** Presses Insert in the tree n times without waiting for a reminder; whether the reminder shows. */
	static boolean inserts(int n) throws Exception {
		JTree tree = selected().om.getJPanelTree().getJTree();
		for (int i = 0; i < n; i++) {
			// The presses are queued without waiting, so a modal reminder cannot block this
			// thread; the check below is queued after them and runs once every press has been
			// handled.
			SwingUtilities.invokeLater(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED)));
		}
		return onEdt(() -> ObjectMasterFrame.jDialogLicense.isVisible());
	}

	static JDialog open(String menuText, Class<?> type) throws Exception {
		// Queued rather than run and waited for, because the dialog is modal and would hold the
		// event call until it closed.
		SwingUtilities.invokeLater(() -> menuItem(menuText).doClick());
		return findDialog(type::isInstance);
	}

	static void escape(JDialog dialog) throws Exception {
		// Feeds ESC straight to the root pane's key bindings, so the close depends on the dialog
		// binding ESC itself and not on focus.
		run(() -> SwingUtilities.processKeyBindings(new KeyEvent(dialog.getRootPane(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void b_aboutTellsTitleJavaAndTrial() throws Exception {
		JDialog about = open(L.get("MENU_ABOUT"), JDialogAbout.class);
		assertEquals(Config.titleString, find(about, JLabel.class).getText());
		String text = find(about, JTextArea.class).getText();
		// The text must name the running Java version and the expired-trial line for 20 days.
		assertTrue(text, text.contains(System.getProperty("java.version")) && text.contains(L.get("TEST_VERSION_EXPIRED_TITLE", 20)));
		escape(about);
	}

	@Test
	public void c_thirdPartyShowsJdomWithItsLicence() throws Exception {
		JDialog third = open(L.dots("MENU_THIRD"), JDialogThird.class);
		String text = find(third, JTextArea.class).getText();
		assertTrue(text, text.contains("JDOM 2.0.6.1") && text.contains("Copyright (C) 2000-2012 Jason Hunter & Brett McLaughlin."));
		click(findButton(third, L.get("CLOSE")));
		assertFalse(third.isShowing());
	}

	/** Without a browser the address is shown in a message. */
	@Test
	public void d_helpAndReportOpenTheirAddresses() throws Exception {
		// Each pair is a menu key and the address its item should open.
		for (String[] item : new String[][] { { "MENU_OPEN_HELP", L.get("URL_DOC") }, { "MENU_REPORT_ERROR", Config.URL_CONTACT } }) {
			AtomicReference<Object> message = new AtomicReference<Object>();
			Thread answer = answerLater(JOptionPane.OK_OPTION, message);
			// The menu Help and its first item have the same text.
			click(findButton(((JMenu) menuItem(L.get("MENU_HELP"))).getPopupMenu(), L.get(item[0])));
			answer.join(10000);
			assertEquals(L.get("NO_BROWSER", item[1]), message.get());
		}
	}

	/** Each panel reads its files when shown; a delete button works only while its file exists; the options ask first. */
	@Test
	public void e_systemInformationAndReset() throws Exception {
		File startup = new File(config, "startup.ini");
		File options = new File(config, "easyxmleditor.cfg");
		JDialog dialog = open(L.dots("MENU_SYSTEM_INFO"), JDialogSystemInfo.class);
		String info = onEdt(() -> find(dialog, JTextArea.class).getText());
		assertTrue(info, info.contains("java.version: " + System.getProperty("java.version")));
		click(findButton(dialog, L.get("CopyToClipboard")));
		assertEquals(info, Utils.getClipboardContents());

		JTabbedPane tabs = find(dialog, JTabbedPane.class);
		AbstractButton deleteRam = findButton(dialog, L.get("DeleteRamSetting"));
		AbstractButton resetOptions = findButton(dialog, L.get("ResetOptions"));
		// Tab 1 holds the delete button, whose state is read when the tab is shown, so after the
		// file is written the test switches to tab 0 and back to make it check again.
		run(() -> tabs.setSelectedIndex(1));
		assertFalse(deleteRam.isEnabled());
		Files.write(startup.toPath(), "-Xmx1g".getBytes());
		run(() -> tabs.setSelectedIndex(0));
		run(() -> tabs.setSelectedIndex(1));
		assertTrue(deleteRam.isEnabled());
		click(deleteRam);
		assertFalse(startup.exists() || deleteRam.isEnabled());

		// Answering No must leave the options file in place; only Yes deletes it and disables the
		// button.
		Thread no = answerLater(JOptionPane.NO_OPTION, null);
		click(resetOptions);
		no.join(10000);
		assertTrue(options.exists());
		Thread yes = answerLater(JOptionPane.YES_OPTION, null);
		click(resetOptions);
		yes.join(10000);
		assertFalse(options.exists() || resetOptions.isEnabled());
		escape(dialog);
	}

	/** Layouts, insert-text buttons, the debug window and the images of App. */
	@Test
	public void f_appFiles() throws Exception {
		Files.write(new File(App.getLayoutsDir(), "1.xml").toPath(), "<layout name=\"Zeta\"/>".getBytes());
		Files.write(new File(App.getLayoutsDir(), "2.XML").toPath(), "<layout name=\"alpha\"/>".getBytes());
		// The third file has no layout element and is skipped, while the second is read despite
		// its upper-case extension, which gives two layouts.
		Files.write(new File(App.getLayoutsDir(), "3.xml").toPath(), "no layout".getBytes());
		App.loadLayouts();
		assertEquals(2, App.layouts.size());
		// alpha comes before Zeta, so the list is sorted without regard to case; by plain
		// character order 'Z' would precede 'a'.
		assertEquals("alpha", App.layouts.get(0).name);
		assertSame(App.layouts.get(1), App.getLayout("Zeta"));

		App.insertTextButtons.add(new InsertTextButton("br", "<br/>\n  "));
		// Saving and loading again must keep the newline and the trailing spaces of the text.
		App.saveInsertTextButtons();
		App.loadInsertTextButtons();
		assertEquals(1, App.insertTextButtons.size());
		assertEquals("br", App.insertTextButtons.get(0).name);
		assertEquals("<br/>\n  ", App.insertTextButtons.get(0).text);

		run(() -> {
			JFrameDebug.showDebug();
			App.debug("a");
			// debugNew drops what was logged before, so "a" is gone and only b and c remain, each
			// on its own line.
			App.debugNew("b");
			App.debug("c");
		});
		assertEquals("b\nc\n", JFrameDebug.INST.getText());

		new App().initImages();
		for (Image image : new Image[] { App.closeImage, App.deleteImage, App.addImage, App.addAttrImage, App.insertImage }) {
			// COMPLETE means the image was found and fully loaded.
			assertEquals(MediaTracker.COMPLETE, new ImageIcon(image).getImageLoadStatus());
		}
	}

	/** On exit the reminder comes once more, then the program ends (its System.exit refused here). */
	@SuppressWarnings("removal")
	@Test
	public void g_reminderOnExit() throws Exception {
		// Java 18 on refuses a security manager unless started with -Djava.security.manager=allow.
		org.junit.Assume.assumeTrue(Runtime.version().feature() == 17);
		// Records a call to System.exit instead of letting it end the test JVM; the finally block
		// removes the security manager again.
		AtomicReference<Object> exited = trapExit();
		try {
			// Lets the 5-second gap since the last reminder pass, so the exit reminder is not held
			// back.
			Thread.sleep(5000);
			// The tree edits left the document changed, so exit first asks whether to save; No
			// skips saving.
			Thread noSave = answerLater(JOptionPane.NO_OPTION, null);
			SwingUtilities.invokeLater(() -> menuItem(L.get("MENU_EXIT")).doClick());
			noSave.join(10000);
			JDialog nag = findDialog(d -> d == ObjectMasterFrame.jDialogLicense);
			// The program must not end while the reminder is open; only its OK lets the exit go
			// through.
			assertNull(exited.get());
			click(findButton(nag, L.get("OK")));
			waitFor(() -> exited.get() != null);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
