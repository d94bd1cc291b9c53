package xmleditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom2.output.XMLOutputter;

import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelFile;
import xmleditor.tree.FileTreeManager;

/**
 * Starts the program as a user does (JFrameStart.main in an installation folder, with a home of its
 * own) and drives it on the event thread. Each test class runs in a JVM of its own.
 */
public class TestSupport {
	public static File home;
	public static File appDir;

	/** A new installation folder with the jar and the install record, and a home that is empty or, withSettings, holds an empty settings file. */
	public static void install(boolean withSettings) throws Exception {
		home = Files.createTempDirectory("home").toFile();
		appDir = Files.createTempDirectory("app").toFile();
		new File(appDir, "easyxmleditor.jar").createNewFile();
		new File(appDir, "editor.dat").createNewFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("user.dir", appDir.getPath());
		if (withSettings) {
			new File(home, ".easyxmleditor").mkdirs();
			new File(home, ".easyxmleditor/easyxmleditor.cfg").createNewFile();
		}
	}

	/** Installs, starts the program with the arguments and waits until its window shows. */
	public static JFrameStart start(String... args) throws Exception {
		install(true);
		JFrameStart.main(args);
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing());
		onEdt(() -> null);
		return JFrameStart.inst;
	}

	/** The selected tab's document manager. */
	public static FileTreeManager ftm() {
		return selected().om.getFileTreeManager();
	}

	/** Replaces the selected tab's document with the XML, as typing it into the text does. */
	public static void load(String xml) throws Exception {
		run(() -> {
			try {
				ftm().replaceDocument(FileTreeManager.createBuilder().build(new java.io.StringReader(xml)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	public static File writeFile(String name, String text) throws Exception {
		if (home == null) install(true);
		File file = new File(home, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static <T> T onEdt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	public static void run(Runnable runnable) throws Exception {
		onEdt(() -> {
			runnable.run();
			return null;
		});
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The showing dialog that passes the test, waiting for it to come up. */
	public static JDialog findDialog(Predicate<JDialog> test) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && test.test((JDialog) window)) found.set((JDialog) window);
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** The option pane of the showing message or question dialog. */
	public static JOptionPane findOptionPane() throws Exception {
		return find(findDialog(d -> find(d, JOptionPane.class) != null), JOptionPane.class);
	}

	/** Answers the next message or question dialog (e.g. JOptionPane.YES_OPTION) from another thread, putting its message into message; returns that thread. */
	public static Thread answerLater(Object value, AtomicReference<Object> message) {
		Thread thread = new Thread(() -> {
			try {
				JOptionPane pane = findOptionPane();
				if (message != null) message.set(pane.getMessage());
				SwingUtilities.invokeLater(() -> {
					if (value instanceof String) pane.setInputValue(value);
					pane.setValue(value instanceof String ? JOptionPane.OK_OPTION : value);
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}

	/** The first component inside that passes the test, depth first; the items of menus are inside them. */
	static Component find(Container container, Predicate<Component> test) {
		for (Component component : container.getComponents()) {
			if (test.test(component)) return component;
			Component found = component instanceof JMenu ? find(((JMenu) component).getPopupMenu(), test) : null;
			if (found == null && component instanceof Container) found = find((Container) component, test);
			if (found != null) return found;
		}
		return null;
	}

	public static <T extends Component> T find(Container container, Class<T> type) {
		return type.cast(find(container, type::isInstance));
	}

	public static AbstractButton findButton(Container container, String text) {
		return (AbstractButton) find(container, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
	}

	/** The component of the type whose tooltip is the text. */
	public static <T extends javax.swing.JComponent> T findByTip(Container container, Class<T> type, String tip) {
		return type.cast(find(container, c -> type.isInstance(c) && tip.equals(((javax.swing.JComponent) c).getToolTipText())));
	}

	/** Clicks the item as the mouse does (the edit actions take keys only while the tree has focus). */
	public static void click(AbstractButton item) throws Exception {
		run(() -> {
			for (java.awt.event.ActionListener listener : item.getActionListeners()) {
				listener.actionPerformed(new java.awt.event.ActionEvent(item, java.awt.event.ActionEvent.ACTION_PERFORMED, "",
						java.awt.event.InputEvent.BUTTON1_MASK));
			}
		});
	}

	/** Presses a key in the tree of the selected tab. */
	public static void key(int keyCode, int modifiers) throws Exception {
		run(() -> {
			javax.swing.JTree tree = selected().om.getJPanelTree().getJTree();
			tree.dispatchEvent(new java.awt.event.KeyEvent(tree, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode,
					java.awt.event.KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** A menu item of the main window's menu bar by its text. */
	public static JMenuItem menuItem(String text) {
		return (JMenuItem) findButton(JFrameStart.inst.getJMenuBar(), text);
	}

	/** Makes System.exit throw instead of ending the JVM and keeps its status; System.setSecurityManager(null) ends this. */
	@SuppressWarnings("removal")
	public static AtomicReference<Object> trapExit() {
		AtomicReference<Object> status = new AtomicReference<Object>();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission permission) {
			}

			public void checkExit(int code) {
				status.set(code);
				throw new SecurityException("exit");
			}
		});
		return status;
	}

	/** The selected tab's root element as XML. */
	public static String xml() throws Exception {
		return onEdt(() -> new XMLOutputter().outputString(ftm().getDocument().getRootElement()));
	}

	public static JPanelFile selected() {
		return JFrameStart.inst.getJPanelFiletabs().getFileSelected();
	}
}
