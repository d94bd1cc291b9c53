package xmleditor.misc;

import com.rwu.misc.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom2.Content;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelFile;
import xmleditor.gui.JPanelTree;
import xmleditor.interfaces.ICloseableDialog;
import xmleditor.lang.L;
import xmleditor.tree.FileTreeNode;

/** Helpers of the user interface. */
public class Utils {

	/** ESC closes the dialog through its onClose. */
	public static void enableEscForDialogs(JDialog dialog, final ICloseableDialog closeable) {
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
		dialog.getRootPane().getActionMap().put("closeDialog", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				closeable.onClose();
			}
		});
	}

	/** Adds OK and Cancel at the bottom right of the dialog; returns the OK button. */
	public static JButton addOkCancelButtons(JDialog dialog, ActionListener ok, ActionListener cancel) {
		JButton jButtonOk = new JButton(L.get("OK"));
		JButton jButtonCancel = new JButton(L.get("CANCEL"));
		jButtonOk.addActionListener(ok);
		jButtonCancel.addActionListener(cancel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonOk);
		buttons.add(jButtonCancel);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		return jButtonOk;
	}

	/** Opens the address in the desktop's browser; without one a message shows the address. */
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			xml.LogHandler.warn("Cannot open " + url, e);
		}
		JOptionPane.showMessageDialog(JFrameStart.inst, L.get("NO_BROWSER", url));
	}

	public static void setClipboardContents(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	/** The text on the system clipboard, or null. */
	public static String getClipboardContents() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether area 1 (right) or 2 (bottom) of the tab is pushed shut. */
	public static boolean isAreaClosed(JFrameStart frame, JPanelFile file, int area) {
		return file.isAreaClosed(area);
	}

	public static boolean onlyElementsSelected(JPanelTree tree) {
		ArrayList<FileTreeNode> nodes = tree.getSelectedTreeNodes();
		for (FileTreeNode node : nodes) {
			if (!node.isElementNode()) return false;
		}
		return !nodes.isEmpty();
	}

	/** The menu text of an encoding: its name, a space, then its description. */
	public static String formatEncoding(TwoStrings encoding) {
		return encoding.second + " (" + encoding.first + ")";
	}

	public static boolean isFocusOwnerOrChild(Component component) {
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner != null && (owner == component || SwingUtilities.isDescendingFrom(owner, component));
	}

	public static int getKeyIndex(ArrayList<Pair<String, String>> pairs, String key) {
		for (int i = 0; i < pairs.size(); i++) {
			if (pairs.get(i).first.equals(key)) return i;
		}
		return -1;
	}

	/** Whether the key only moves or selects in a text field (or copies), so the field's text stays as it is. */
	public static boolean isEditKeyEvent(KeyEvent evt) {
		int code = evt.getKeyCode();
		if (evt.isControlDown() || evt.isMetaDown()) return code != KeyEvent.VK_V && code != KeyEvent.VK_X;
		int[] keys = { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_HOME, KeyEvent.VK_END, KeyEvent.VK_PAGE_UP,
				KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_META, KeyEvent.VK_TAB, KeyEvent.VK_ESCAPE,
				KeyEvent.VK_ENTER, KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_WINDOWS, KeyEvent.VK_CONTEXT_MENU };
		for (int key : keys) {
			if (code == key) return true;
		}
		return code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12;
	}

	/** The value all nodes share, or null when they differ. */
	private static String getCommonValue(ArrayList<FileTreeNode> nodes, boolean names) {
		String common = null;
		for (FileTreeNode node : nodes) {
			String value = names ? XmlUtils.getNameWithNamespace(node.getNode()) : XmlUtils.getNodeText(node, true);
			if (value == null || common != null && !common.equals(value)) return null;
			common = value;
		}
		return common;
	}

	private static void updateField(JTextField field, String value, boolean newSelection) {
		if (!newSelection && field.hasFocus()) return;
		String text = value == null ? "" : value;
		if (!field.getText().equals(text)) field.setText(text);
	}

	/** Shows the name the selected nodes share; the field edits only nodes that have a name. */
	public static void updateFieldNodeNames(JTextField field, ArrayList<FileTreeNode> nodes, boolean newSelection) {
		updateField(field, getCommonValue(nodes, true), newSelection);
		boolean named = !nodes.isEmpty();
		for (FileTreeNode node : nodes) {
			named &= XmlUtils.getNameWithNamespace(node.getNode()) != null && !(node.getNode() instanceof org.jdom2.EntityRef);
		}
		field.setEditable(named);
	}

	/** Shows the text the selected nodes share, line breaks as pilcrows. */
	public static void updateFieldNodeValues(JTextField field, ArrayList<FileTreeNode> nodes, boolean newSelection) {
		updateField(field, getCommonValue(nodes, false), newSelection);
	}

	/** The node-type button changes types of nodes below the root only. */
	public static void updateButtonNodeType(ObjectMaster om, JButton nodeTypeButton) {
		ArrayList<FileTreeNode> nodes = om.getJPanelTree().getSelectedTreeNodes();
		boolean enabled = !nodes.isEmpty();
		for (FileTreeNode node : nodes) {
			Content content = node.getNode();
			enabled &= content.getParent() instanceof org.jdom2.Element;
		}
		nodeTypeButton.setEnabled(enabled);
	}
}
