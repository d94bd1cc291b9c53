package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Verifier;

import xmleditor.ObjectMaster;
import xmleditor.ObjectMasterFrame;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.misc.ConfigFavorites;
import xmleditor.misc.ConfigRecent;
import xmleditor.misc.HelpItem;
import xmleditor.util.FileDialogUtils;

/** The tabs of the open documents, the recent-files tab and the tip shown above them. */
public class JPanelFiletabs extends JPanel {
	private final JFrameStart frame;
	private final JTabbedPane jTabbedPane = new JTabbedPane();
	private final JPanel jPanelTip = new JPanel(new BorderLayout());
	private JPanel jPanelRecent = null;
	private int newFileCounter = 0;

	public JPanelFiletabs(JFrameStart frame, boolean startWithEmptyFile, boolean startWithRecent) {
		this.frame = frame;
		ObjectMasterFrame.jPanelFiletabs = this;
		setLayout(new BorderLayout());
		add(jTabbedPane, BorderLayout.CENTER);
		jPanelTip.setVisible(false);
		jPanelTip.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		add(jPanelTip, BorderLayout.NORTH);
		jTabbedPane.addChangeListener(e -> {
			JPanelFile selected = getFileSelected();
			frame.updateFrameTitle(selected == null ? null : titleFile(selected));
			frame.onFileTabChange();
			frame.updateMenus();
		});
		if (startWithRecent) showRecentTab();
		if (startWithEmptyFile) newFile("root");
	}

	/** The selected document tab; null when none is, e.g. on the recent-files tab. */
	public JPanelFile getFileSelected() {
		return jTabbedPane.getSelectedComponent() instanceof JPanelFile ? (JPanelFile) jTabbedPane.getSelectedComponent() : null;
	}

	public ArrayList<JPanelFile> getFilePanes() {
		ArrayList<JPanelFile> files = new ArrayList<JPanelFile>();
		for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
			if (jTabbedPane.getComponentAt(i) instanceof JPanelFile) files.add((JPanelFile) jTabbedPane.getComponentAt(i));
		}
		return files;
	}

	private void addTab(ObjectMaster om) {
		om.createParts();
		jTabbedPane.addTab("", om.jPanelFile);
		jTabbedPane.setSelectedComponent(om.jPanelFile);
		updateTabTitle(om.jPanelFile);
		om.getJPanelTree().selectRoot();
	}

	/** Shows the file name of the tab, led by * while it has unsaved changes. */
	public void updateTabTitle(JPanelFile file) {
		int index = jTabbedPane.indexOfComponent(file);
		if (index == -1) return;
		jTabbedPane.setTitleAt(index, titleFile(file).getName());
		File opened = file.om.getFileTreeManager().getFileOpened();
		jTabbedPane.setToolTipTextAt(index, opened == null ? null : opened.getAbsolutePath());
		if (file == getFileSelected()) frame.updateFrameTitle(titleFile(file));
	}

	/** The name the window title shows, led by * while the document has unsaved changes. */
	private static File titleFile(JPanelFile file) {
		return new File((file.om.getFileTreeManager().isModified() ? "*" : "") + file.getFilename());
	}

	/** A new document with the given root element, in a tab of its own. */
	public void newFile(String rootName) {
		ObjectMaster om = new ObjectMaster(frame);
		newFileCounter++;
		om.getFileTreeManager().newDocument(new Document(new Element(rootName)));
		addTab(om);
		om.jPanelFile.setNewFileName(L.get("NEW_FILE_NAME", newFileCounter));
		updateTabTitle(om.jPanelFile);
	}

	/** Asks for the root element of a new document. */
	public void showNewFileDialog() {
		String name = "root";
		while (true) {
			name = (String) JOptionPane.showInputDialog(frame, L.get("NEW_FILE_ROOT"), L.get("NEW_FILE_TITLE"), JOptionPane.QUESTION_MESSAGE, null,
					null, name);
			if (name == null) return;
			name = name.trim();
			String error = Verifier.checkElementName(name);
			if (error == null) break;
			JOptionPane.showMessageDialog(frame, error, L.get("ENTRY_NOT_POSSIBLE"), JOptionPane.WARNING_MESSAGE);
		}
		newFile(name);
	}

	/** Opens a file in a tab, or selects its tab when it is open already. */
	public void openFile(String path) {
		File file = new File(path).getAbsoluteFile();
		for (JPanelFile open : getFilePanes()) {
			if (file.equals(open.om.getFileTreeManager().getFileOpened())) {
				jTabbedPane.setSelectedComponent(open);
				return;
			}
		}
		if (!file.isFile()) {
			JOptionPane.showMessageDialog(frame, L.get("FILE_NOT_FOUND", file.getPath()), L.get("OPEN_FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (file.length() > Config.getIntProperty("BIG_FILE_LIMIT", 10) * 1024L * 1024 && Config.getBooleanProperty("BIG_FILE_SHOW_INFORMATION", true)) {
			JOptionPane.showMessageDialog(frame, L.get("BIG_FILE", file.getName(), String.format("%.1f", file.length() / 1048576.0)), L.get("BIG_FILE_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		ObjectMaster om = new ObjectMaster(frame);
		try {
			om.getFileTreeManager().openFile(file);
		} catch (JDOMException | IOException e) {
			JOptionPane.showMessageDialog(frame, L.get("OPEN_FAILED", file.getPath(), e.getMessage()), L.get("OPEN_FAILED_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		addTab(om);
		ConfigRecent.addRecent(file);
		frame.updateMenus();
	}

	/** Saves the tab to its file, or asks for one; saving stays off once the trial has fully expired. */
	public void doSave(JPanelFile file) {
		File opened = file.om.getFileTreeManager().getFileOpened();
		if (opened == null) saveAs(file);
		else save(file, opened);
	}

	public void doSaveAs() {
		JPanelFile selected = getFileSelected();
		if (selected != null) saveAs(selected);
	}

	private void saveAs(JPanelFile file) {
		if (JDialogLicense.FULL_EXPIRE) return;
		File opened = file.om.getFileTreeManager().getFileOpened();
		File chosen = FileDialogUtils.saveDialog(L.get("OPEN_FILE_TYPES"), new String[] { "xml", "xsd", "xsl" }, null, frame,
				opened != null ? opened.getParentFile() : Config.getFileProperty("recentDirOpenXml"), null);
		if (chosen == null) return;
		if (chosen.getName().indexOf('.') == -1) chosen = new File(chosen.getParentFile(), chosen.getName() + ".xml");
		if (chosen.exists() && JOptionPane.showConfirmDialog(frame, L.get("FILE_EXISTS_OVERWRITE"), L.get("CONFIRM_OVERWRITE"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		Config.properties.setProperty("recentDirOpenXml", chosen.getAbsoluteFile().getParent());
		save(file, chosen);
	}

	/** With typed text that is not well-formed, the tree's state is saved; a message says so first, unless switched off. */
	private void save(JPanelFile file, File target) {
		if (JDialogLicense.FULL_EXPIRE) return;
		if (file.om.getJPanelTextedit().hasError() && Config.getBooleanProperty("SHOW_MESSAGE_SAVING_TEXT", true)) {
			JOptionPane.showMessageDialog(frame, L.get("SAVE_TREE_NOT_TEXT"), L.get("SAVE"), JOptionPane.INFORMATION_MESSAGE);
		}
		try {
			file.om.getFileTreeManager().save(target);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, L.get("SAVE_FAILED", target.getAbsolutePath()), L.get("SAVE_FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		ConfigRecent.addRecent(target);
		updateTabTitle(file);
		frame.updateMenus();
	}

	/** Asks for each modified tab whether to save it, then closes every tab; a cancel keeps all of them. */
	public void handleClosing() {
		for (JPanelFile file : getFilePanes()) {
			if (!askSave(file)) return;
		}
		for (JPanelFile file : getFilePanes()) {
			closeTab(file, false);
		}
	}

	public void closeTabSelected(boolean ask) {
		JPanelFile selected = getFileSelected();
		if (selected != null) closeTab(selected, ask);
		else if (jTabbedPane.getSelectedComponent() == jPanelRecent && jPanelRecent != null) jTabbedPane.remove(jPanelRecent);
	}

	/** Closes the tab; with ask, a modified document asks to save first. False when the user keeps it. */
	private boolean closeTab(JPanelFile file, boolean ask) {
		if (ask && !askSave(file)) return false;
		jTabbedPane.remove(file);
		frame.onFileTabChange();
		frame.updateMenus();
		return true;
	}

	/** A modified document asks to save (yes, no, cancel); false on cancel or when it stays unsaved. */
	private boolean askSave(JPanelFile file) {
		if (!file.om.getFileTreeManager().isModified()) return true;
		jTabbedPane.setSelectedComponent(file);
		int option = JOptionPane.showConfirmDialog(frame, L.get("SAVE_CHANGES", file.getFilename()), L.get("SAVE_CHANGES_TITLE"),
				JOptionPane.YES_NO_CANCEL_OPTION);
		if (option == JOptionPane.YES_OPTION) doSave(file);
		return option == JOptionPane.NO_OPTION || option == JOptionPane.YES_OPTION && !file.om.getFileTreeManager().isModified();
	}

	/** Selects a part tab of the selected document, e.g. "search". */
	public void selectEditTab(String key) {
		JPanelFile selected = getFileSelected();
		if (selected != null) selected.setTabSelected(key);
	}

	/** A tab listing the favourite files, then the recent ones; a click opens one. */
	private void showRecentTab() {
		final ArrayList<String> paths = new ArrayList<String>(ConfigFavorites.getFavorites());
		ConfigRecent.readOpenedRecent();
		for (ArrayList<String> entry : ConfigRecent.openedRecent) {
			String path = ConfigRecent.getXmlFileRecent(entry).substring(4);
			if (!paths.contains(path)) paths.add(path);
		}
		final JList<String> list = new JList<String>(paths.toArray(new String[0]));
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0) openFile(paths.get(index));
			}
		});
		jPanelRecent = new JPanel(new BorderLayout());
		jPanelRecent.add(new JLabel(L.get("FAVORITES") + " / " + L.get("RECENT_FILES")), BorderLayout.NORTH);
		jPanelRecent.add(new JScrollPane(list), BorderLayout.CENTER);
		jTabbedPane.addTab(L.get("RECENT_FILES"), jPanelRecent);
	}

	/** Shows a tip above the tabs; the user may choose not to see it again. */
	public void triggerHelp(HelpItem item) {
		if (item == null) return;
		jPanelTip.removeAll();
		final JCheckBox dontShow = new JCheckBox(L.get("HELP_DONT_SHOW_AGAIN"));
		JButton close = new JButton(L.get("CLOSE"));
		close.addActionListener(e -> {
			if (dontShow.isSelected()) {
				ArrayList<String> excluded = Config.getListProperty("tipsExcluded", null);
				excluded.add(item.getId());
				Config.setListProperty("tipsExcluded", excluded);
			}
			jPanelTip.setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		buttons.add(dontShow);
		buttons.add(close);
		// Wraps a tip longer than the window; the height fits once the width is known.
		JTextArea text = new JTextArea(item.getText());
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setOpaque(false);
		text.setFont(new JLabel().getFont());
		jPanelTip.add(text, BorderLayout.CENTER);
		jPanelTip.add(buttons, BorderLayout.EAST);
		jPanelTip.setVisible(true);
		revalidate();
		SwingUtilities.invokeLater(this::revalidate);
	}

	public void updateForGuiSettings() {
		SwingUtilities.updateComponentTreeUI(this);
		for (JPanelFile file : getFilePanes()) {
			file.om.getJPanelTree().updateTreeUI();
		}
	}
}
