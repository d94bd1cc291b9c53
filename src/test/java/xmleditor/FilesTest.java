/*
 * Drives the running editor through its File menu from the test thread. Setup calls TestSupport's
 * install, writes a recent list, a favourites list and a config that shows the recent list at
 * start, then launches the main frame. The helpers run actions on the event thread and build menus
 * through their own listeners. File choosers and option dialogs are answered from background
 * threads, because the modal dialog keeps the menu click from returning until it closes. All tests
 * share one frame, so they compare tab counts before and after instead of using fixed numbers.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import xmleditor.gui.*;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.print.JDialogPrintPreview;

/** The File menu as a user works it, and the files it refuses. */
public class FilesTest {
	/**
	 * These are set once in setup and checked by recentFilesAndFavourites against the start list.
	 */
	static File recent, favourite;

	/** Starts without files, with the recent list shown at start. */
	@BeforeClass
	public static void startWithRecentList() throws Exception {
		install(true);
		recent = writeFile("recent.xml", "<r/>");
		favourite = writeFile("fav.xml", "<f/>");
		writeFile(".easyxmleditor/easyxmleditor.cfg", "recentListOnStart=true");
		// Recent entries are written as type?path, the form the start list expects to read.
		writeFile(".easyxmleditor/recent.txt", "xml?" + recent.getPath());
		writeFile(".easyxmleditor/favorites.txt", favourite.getPath());
		JFrameStart.main(new String[0]);
		// main can return before the frame is showing, so the tests wait for both the instance and
		// its visibility.
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing());
	}

	static JPanelFiletabs tabs() {
		return JFrameStart.inst.getJPanelFiletabs();
	}

	static void open(File file) throws Exception {
		run(() -> tabs().openFile(file.getPath()));
	}

	static void modify() throws Exception {
		// Replacing the document marks the file modified, and the title gains a leading star,
		// without going through the editing UI.
		run(() -> selected().om.getFileTreeManager().replaceDocument(new Document(new Element("changed"))));
	}

	static String title() throws Exception {
		return onEdt(() -> JFrameStart.inst.getTitle());
	}

	static int tabCount() throws Exception {
		return onEdt(() -> tabs().getFilePanes().size());
	}

	/** The menu as it is built when it opens. */
	static JMenu menu(String key) throws Exception {
		JMenu menu = (JMenu) menuItem(L.get(key));
		// Some menus fill their items when selected, so menuSelected(null) is called on each
		// listener to build the items without showing the menu.
		run(() -> Arrays.stream(menu.getMenuListeners()).forEach(l -> l.menuSelected(null)));
		return menu;
	}

	/** Chooses the files in the next file dialog, from another thread. */
	static void chooseLater(File... files) {
		new Thread(() -> {
			try {
				// The chooser is changed on the event thread, where Swing components must be used,
				// while this thread only looks for the dialog.
				JFileChooser chooser = find(findDialog(d -> find(d, JFileChooser.class) != null), JFileChooser.class);
				SwingUtilities.invokeLater(() -> {
					chooser.setSelectedFiles(files);
					chooser.approveSelection();
				});
			} catch (Exception e) {
				// An exception here ends only this helper thread, and the test then fails on its
				// own assertions.
				throw new RuntimeException(e);
			}
		}).start();
	}

	static File latin(String name, String xml) throws Exception {
		File file = new File(home, name);
		// The bytes are written in ISO-8859-1 to match the declaration, so é is a single byte that
		// reads back correctly only if the declared encoding is honoured.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + xml).getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	@Test
	public void newAsksForTheRootElement() throws Exception {
		int count = tabCount();
		// The answer "catalog" goes to the prompt for the root element name.
		answerLater("catalog", null);
		click(menuItem(L.get("MENU_NEW")));
		assertEquals(count + 1, tabCount());
		assertEquals("catalog", onEdt(() -> selected().om.getFileTreeManager().getDocument().getRootElement().getName()));
	}

	@Test
	public void openChosenAndDroppedFilesKeepingTheirEncoding() throws Exception {
		File latin = latin("l.xml", "<l>caf\u00e9</l>");
		// Two files are chosen, and the title then shows s.xsd, the last one chosen.
		chooseLater(latin, writeFile("s.xsd", "<schema/>"));
		click(menuItem(L.get("MENU_OPEN")));
		assertTrue(title().startsWith("s.xsd"));
		assertEquals(home.getPath(), Config.getStringProperty("recentDirOpenXml", null));
		open(latin);
		assertEquals("ISO-8859-1", onEdt(() -> selected().om.getFileTreeManager().getInputEncoding()));
		assertEquals("caf\u00e9", onEdt(() -> selected().om.getFileTreeManager().getDocument().getRootElement().getText()));
		List<File> dropped = Arrays.asList(writeFile("d.xml", "<d/>"));
		// A drop is simulated by calling importData with a transferable that offers only the file
		// list flavour. StringSelection is used only as a base class here.
		run(() -> JFrameStart.inst.getTransferHandler().importData(new TransferHandler.TransferSupport(JFrameStart.inst, new StringSelection("") {
			@Override
			public Object getTransferData(DataFlavor flavor) {
				return dropped;
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.equals(DataFlavor.javaFileListFlavor);
			}
		})));
		assertTrue(title().startsWith("d.xml"));
	}

	@Test
	public void refusedMissingAndBigFiles() throws Exception {
		int count = tabCount();
		AtomicReference<Object> message = new AtomicReference<Object>();
		answerLater(JOptionPane.OK_OPTION, message);
		open(writeFile("bad.xml", "<a><b></a>"));
		assertTrue(message.get().toString().contains("must be terminated by the matching end-tag"));
		answerLater(JOptionPane.OK_OPTION, message);
		open(new File(home, "none.xml"));
		assertEquals(L.get("FILE_NOT_FOUND", new File(home, "none.xml").getPath()), message.get());
		assertEquals(count, tabCount());
		// A limit of 0 makes every file count as too big. The setting is removed afterwards so
		// that later tests open files normally.
		Config.properties.setProperty("BIG_FILE_LIMIT", "0");
		answerLater(JOptionPane.OK_OPTION, message);
		open(writeFile("big.xml", "<big/>"));
		Config.properties.remove("BIG_FILE_LIMIT");
		// The six bytes of "<big/>" divided by 1048576 are about 0.0000057, which formats to one
		// decimal as 0.0.
		assertEquals(L.get("BIG_FILE", "big.xml", String.format("%.1f", 6 / 1048576.0)), message.get());
	}

	@Test
	public void saveAndSaveAsAndNoSavingOnceExpired() throws Exception {
		File file = writeFile("s.xml", "<s/>");
		open(file);
		modify();
		assertTrue(title().startsWith("*s.xml"));
		click(menuItem(L.get("SAVE")));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<changed/>\n", read(file));
		assertTrue(title().startsWith("s.xml"));
		File copy = new File(home, "copy.xml");
		// The chooser gets "copy" with no extension, and the file expected is copy.xml.
		chooseLater(new File(home, "copy"));
		click(menuItem(L.get("MENU_SAVE_AS")));
		assertEquals(read(file), read(copy));
		assertTrue(title().startsWith("copy.xml"));
		// While FULL_EXPIRE is set, Save and Save As are disabled, and clicking Save leaves the
		// file unchanged. The finally clears it so that other tests can still save.
		JDialogLicense.FULL_EXPIRE = true;
		try {
			menu("MENU_FILE");
			assertTrue(!menuItem(L.get("SAVE")).isEnabled() && !menuItem(L.get("MENU_SAVE_AS")).isEnabled());
			modify();
			click(menuItem(L.get("SAVE")));
			assertEquals(read(file), read(copy));
		} finally {
			JDialogLicense.FULL_EXPIRE = false;
		}
	}

	@Test
	public void encodingMenuChangesTextAndSave() throws Exception {
		File file = latin("e.xml", "<e>\u00e9</e>");
		open(file);
		JMenu menu = menu("MENU_ENCODING");
		assertTrue(menu.getItem(0).getText().contains("ISO-8859-1"));
		// JMenu.getItem returns null for separators, hence the null check before the text is read.
		for (int i = 1; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && menu.getItem(i).getText().startsWith("UTF-16LE ")) click(menu.getItem(i));
		}
		assertTrue(onEdt(() -> ((JTextComponent) selected().om.getJPanelTextedit().getTextArea()).getText()).contains("encoding=\"UTF-16LE\""));
		Config.properties.setProperty("WRITE_BOM", "true");
		click(menuItem(L.get("SAVE")));
		Config.properties.remove("WRITE_BOM");
		byte[] bytes = Files.readAllBytes(file.toPath());
		// With WRITE_BOM set, a UTF-16LE file starts with the byte 0xFF. The mask turns the signed
		// byte -1 into 255.
		assertEquals(0xff, bytes[0] & 0xff);
		assertTrue(new String(bytes, StandardCharsets.UTF_16LE).contains("<e>\u00e9</e>"));
		AtomicReference<Integer> tab = new AtomicReference<Integer>();
		new Thread(() -> {
			try {
				JDialog options = findDialog(d -> d instanceof JDialogOptions);
				SwingUtilities.invokeLater(() -> {
					tab.set(find(options, JTabbedPane.class).getSelectedIndex());
					findButton(options, L.get("CANCEL")).doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		// The last item opens the options dialog. The helper thread records which tab was selected
		// and then cancels, and the test expects index 1.
		click(menu.getItem(menu.getItemCount() - 1));
		assertEquals(1, (int) tab.get());
	}

	@Test
	public void recentFilesAndFavourites() throws Exception {
		// The first file tab holds the start list, and the favourite is listed before the recent
		// file.
		JList<?> list = find((Container) find(tabs(), JTabbedPane.class).getComponentAt(0), JList.class);
		assertEquals(Arrays.asList(favourite.getPath(), recent.getPath()), onEdt(() -> Arrays.asList(list.getModel().getElementAt(0), list.getModel().getElementAt(1))));
		run(() -> {
			Rectangle cell = list.getCellBounds(1, 1);
			// A single click inside the second cell opens recent.xml.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false));
		});
		assertTrue(title().startsWith("recent.xml"));
		File a = writeFile("a.xml", "<a/>"), b = writeFile("b.xml", "<b/>");
		open(a);
		// Closing a before b is opened leaves the recent menu newest first: b, then a. The
		// tooltips carry the full paths.
		run(() -> tabs().closeTabSelected(false));
		open(b);
		JMenu menu = menu("MENU_RECENT");
		assertEquals(Arrays.asList(b.getPath(), a.getPath()), Arrays.asList(menu.getItem(0).getToolTipText(), menu.getItem(1).getToolTipText()));
		click(menu.getItem(1));
		assertTrue(title().startsWith("a.xml"));
		menu("MENU_FILE");
		// The item is clicked directly because the menu is built but not shown.
		run(() -> menuItem(L.get("MENU_FAVORITE")).doClick());
		assertTrue(read(new File(home, ".easyxmleditor/favorites.txt")).contains(a.getPath()));
	}

	@Test
	public void closeAndExitAskToSaveAndCancelKeepsAll() throws Exception {
		open(writeFile("c.xml", "<c/>"));
		modify();
		int count = tabCount();
		// Cancelling the save question on exit keeps every tab open.
		answerLater(JOptionPane.CANCEL_OPTION, null);
		click(menuItem(L.get("MENU_EXIT")));
		assertEquals(count, tabCount());
		answerLater(JOptionPane.NO_OPTION, null);
		// The Ctrl+W is posted to the event queue, so the test waits for the tab count to drop
		// instead of checking it right away.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new KeyEvent(JFrameStart.inst, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, KeyEvent.CHAR_UNDEFINED));
		waitFor(() -> tabCount() == count - 1);
	}

	@Test
	public void exportAsHtmlAsksBeforeOverwriting() throws Exception {
		// The attribute value &lt; is parsed to <, and the expected HTML shows it escaped again
		// for the page.
		open(latin("h.xml", "<h a=\"&lt;\"><!--c-->caf\u00e9</h>"));
		File page = new File(home, "page.html");
		chooseLater(new File(home, "page"));
		click(menuItem(L.get("MENU_HTML_EXPORT")));
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
		// The page declares the same charset as the source file.
		assertTrue(html.contains("<meta charset=\"ISO-8859-1\">"));
		assertTrue(html.contains("<span class=\"k2\">&quot;&amp;lt;&quot;</span>"));
		assertTrue(html.contains("<span class=\"k4\">&lt;!--c--&gt;</span><span class=\"k3\">caf\u00e9</span>"));
		Files.write(page.toPath(), "kept".getBytes());
		// The second export targets an existing file, and answering No to the overwrite question
		// keeps its "kept" content.
		chooseLater(page);
		answerLater(JOptionPane.NO_OPTION, null);
		click(menuItem(L.get("MENU_HTML_EXPORT")));
		assertEquals("kept", read(page));
	}

	@Test
	public void printPreviewShowsThePagesOfTheText() throws Exception {
		// The 200 repeated elements make the text longer than one page.
		open(writeFile("p.xml", "<p>" + "<i>line</i>".repeat(200) + "</p>"));
		AtomicReference<String> label = new AtomicReference<String>();
		AtomicReference<BufferedImage> image = new AtomicReference<BufferedImage>();
		new Thread(() -> {
			try {
				JDialog config = findDialog(d -> d instanceof JDialogPrintConfig);
				SwingUtilities.invokeLater(() -> {
					// PRINT_TEXT selects the text view for printing, and OK then opens the
					// preview.
					findButton(config, L.get("PRINT_TEXT")).doClick();
					findButton(config, L.get("OK")).doClick();
				});
				JDialog preview = findDialog(d -> d instanceof JDialogPrintPreview);
				SwingUtilities.invokeLater(() -> {
					label.set(find(preview, JLabel.class).getText());
					JComponent paper = (JComponent) find(preview, JScrollPane.class).getViewport().getView();
					image.set(new BufferedImage(paper.getWidth(), paper.getHeight(), BufferedImage.TYPE_INT_RGB));
					paper.paint(image.get().getGraphics());
					preview.dispose();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		click(menuItem(L.get("MENU_PRINT")));
		// The label must read "Page 1 of N" with N at least 2.
		assertTrue(label.get(), label.get().matches("Page 1 of [2-9]\\d*"));
		// A grey pixel has equal channels, so a pixel whose blue and green differ is coloured.
		// More than 100 such pixels show that the syntax colours were printed.
		long coloured = Arrays.stream(image.get().getRGB(0, 0, image.get().getWidth(), image.get().getHeight(), null, 0, image.get().getWidth()))
				.filter(rgb -> (rgb & 0xff) != ((rgb >> 8) & 0xff)).count();
		assertTrue(coloured > 100);
	}
}
