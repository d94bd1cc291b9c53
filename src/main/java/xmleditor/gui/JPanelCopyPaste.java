/*
 * Keeps the last copied XML: doCopy serializes the given tree nodes, puts the text on the system
 * clipboard and shows it read-only in the text area. The paste button first puts the shown text
 * back on the clipboard and then asks the tree to paste, so the paste uses this text even if the
 * clipboard was changed since.
 */
package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom2.Content;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.XmlWriter;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.misc.Utils;

/** The copy part: the XML copied last, on the system clipboard and shown here, ready to paste. */
public class JPanelCopyPaste extends JPanel {
	private final ObjectMaster om;
	private final JTextArea jTextArea = new JTextArea(4, 20);

	public JPanelCopyPaste(final ObjectMaster om) {
		this.om = om;
		setLayout(new BorderLayout());
		jTextArea.setEditable(false);
		add(new JScrollPane(jTextArea), BorderLayout.CENTER);
		JButton paste = new JButton(L.get("PASTE"));
		paste.addActionListener(e -> {
			Utils.setClipboardContents(jTextArea.getText());
			om.getJPanelTree().firePasteButton();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(paste);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Puts the XML of the nodes, in their order, on the clipboard and shows it. */
	public void doCopy(ArrayList<xmleditor.tree.FileTreeNode> treeNodes) throws IOException {
		// An empty list returns at once, leaving both the clipboard and the shown text as they
		// were.
		if (treeNodes.isEmpty()) return;
		StringBuilder sb = new StringBuilder();
		for (Content content : XmlUtils.getContents(treeNodes)) {
			// A newline goes only between items, never before the first: two nodes A and B give A,
			// newline, B.
			sb.append(sb.length() == 0 ? "" : Config.newline).append(XmlWriter.write(content, om.getFileTreeManager().getUsedEncoding()));
		}
		try {
			Utils.setClipboardContents(sb.toString());
		} catch (IllegalStateException e) {
			// A clipboard failure is rethrown as IOException, and the shown text keeps its old
			// value because setText comes after.
			throw new IOException(e);
		}
		jTextArea.setText(sb.toString());
		// Moves the caret to the start so the view shows the beginning of the text.
		jTextArea.setCaretPosition(0);
	}

	public String getCopiedText() {
		return jTextArea.getText();
	}
}
