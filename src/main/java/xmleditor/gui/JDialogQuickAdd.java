/*
 * A modal dialog collects attributes and nodes to add, with one tab for each. Each tab holds rows
 * of JPanelNode that can grow, plus a text area of name=value lines. OK only sets okPressed and
 * hides the dialog. The caller then reads the rows through getAttributePanels and
 * getElementPanels, and the parsed lines through getAttributesForText and getNodesForText. Cancel
 * and ESC both go through onClose, which clears okPressed.
 */
package xmleditor.gui;

import com.rwu.misc.Pair;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import xmleditor.ObjectMaster;
import xmleditor.interfaces.ICloseableDialog;
import xmleditor.lang.L;
import xmleditor.misc.Utils;
import xmleditor.tree.FileTreeCellEditor;

/**
 * Adds attributes and nodes to the selected elements: a part for attributes and one for elements
 * and other nodes, each with rows of name and value (JPanelNode) and a text field whose lines
 * "name=value" give more of them. The tree panel adds what the dialog holds after OK.
 */
public class JDialogQuickAdd extends JDialog implements ICloseableDialog {
	/**
	 * This is the number of rows each tab starts with. The focus request in windowOpened takes row
	 * 0, so it needs at least one.
	 */
	private static final int ROWS = 3;

	private final ArrayList<JPanelNode> attributePanels = new ArrayList<JPanelNode>();
	private final ArrayList<JPanelNode> elementPanels = new ArrayList<JPanelNode>();
	private final JTextArea jTextAreaAttributes = new JTextArea(4, 30);
	private final JTextArea jTextAreaNodes = new JTextArea(4, 30);
	private final JTabbedPane jTabbedPane = new JTabbedPane();
	private boolean okPressed = false;

	public JDialogQuickAdd(JFrameStart parent, ObjectMaster om, boolean attributesSelected) {
		super(parent, L.get("QUICK_ADD_TITLE"), true);
		jTabbedPane.addTab(L.get("PART_attributes"), createPart(attributePanels, true, jTextAreaAttributes));
		jTabbedPane.addTab(L.get("QUICK_ADD_NODES"), createPart(elementPanels, false, jTextAreaNodes));
		// Tab 0 holds the attributes and tab 1 the nodes, in the order of the addTab calls above.
		jTabbedPane.setSelectedIndex(attributesSelected ? 0 : 1);
		add(jTabbedPane, BorderLayout.CENTER);
		getRootPane().setDefaultButton(Utils.addOkCancelButtons(this, e -> {
			okPressed = true;
			// Hiding the window ends the modal wait, so the caller can go on to read the rows and
			// text areas.
			setVisible(false);
		}, e -> onClose()));
		Utils.enableEscForDialogs(this, this);
		// The focus is requested once the window has opened, because requestFocusInWindow needs a
		// shown window. It goes to the name field of the first row of the tab chosen at the start.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				(attributesSelected ? attributePanels : elementPanels).get(0).getJTextFieldName().requestFocusInWindow();
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	/** A part: its rows, a button for one more row, and the text field for name=value lines. */
	private JPanel createPart(final ArrayList<JPanelNode> panels, final boolean attributes, JTextArea jTextArea) {
		final JPanel jPanelRows = new JPanel();
		jPanelRows.setLayout(new BoxLayout(jPanelRows, BoxLayout.Y_AXIS));
		for (int i = 0; i < ROWS; i++) {
			addRow(jPanelRows, panels, attributes);
		}
		JButton jButtonMore = new JButton(L.get("QUICK_ADD_MORE_ROWS"));
		// Each press adds one row to this tab's list and panel. pack then enlarges the dialog to
		// fit the new row.
		jButtonMore.addActionListener(e -> {
			addRow(jPanelRows, panels, attributes);
			pack();
		});
		JPanel jPanelTop = new JPanel(new BorderLayout());
		jPanelTop.add(jPanelRows, BorderLayout.CENTER);
		JPanel jPanelMore = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelMore.add(jButtonMore);
		jPanelTop.add(jPanelMore, BorderLayout.SOUTH);
		JPanel jPanelText = new JPanel(new BorderLayout());
		jPanelText.add(new JLabel(L.get(attributes ? "QUICK_ADD_TEXT_ATTRIBUTES" : "QUICK_ADD_TEXT_NODES")), BorderLayout.NORTH);
		jPanelText.add(new JScrollPane(jTextArea), BorderLayout.CENTER);
		JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		jPanel.add(jPanelTop, BorderLayout.NORTH);
		jPanel.add(jPanelText, BorderLayout.CENTER);
		return jPanel;
	}

	private void addRow(JPanel jPanelRows, ArrayList<JPanelNode> panels, boolean attributes) {
		JPanelNode row = new JPanelNode(attributes);
		panels.add(row);
		jPanelRows.add(row);
		// revalidate lays the panel out again so the new row appears.
		jPanelRows.revalidate();
	}

	/** The lines "name=value" of the text (quotes around the value are dropped; a line without "=" gives an empty value). */
	private static List<Pair<String, String>> getPairs(String text) {
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		// Each line is trimmed, so a trailing carriage return is dropped along with the spaces.
		for (String line : text.split("\n")) {
			// Only the first '=' splits the line, so "a=b=c" gives name "a" and value "b=c".
			int equals = line.indexOf('=');
			// For example, "color" gives ("color", ""). A line that is blank or starts with '='
			// has an empty name and is skipped.
			String name = (equals == -1 ? line : line.substring(0, equals)).trim();
			String value = equals == -1 ? "" : FileTreeCellEditor.unquote(line.substring(equals + 1).trim());
			if (!name.isEmpty()) pairs.add(new Pair<String, String>(name, value));
		}
		return pairs;
	}

	public boolean getOkPressed() {
		return okPressed;
	}

	public ArrayList<JPanelNode> getAttributePanels() {
		return attributePanels;
	}

	public ArrayList<JPanelNode> getElementPanels() {
		return elementPanels;
	}

	public List<Pair<String, String>> getAttributesForText() {
		return getPairs(jTextAreaAttributes.getText());
	}

	public List<Pair<String, String>> getNodesForText() {
		return getPairs(jTextAreaNodes.getText());
	}

	/** Cancel and ESC: nothing is added. */
	@Override
	public void onClose() {
		// A dialog that is shown again after an OK still reports no OK if it is then cancelled.
		okPressed = false;
		setVisible(false);
	}
}
