package xmleditor.misc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Parent;
import org.jdom2.Text;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.gui.JFrameStart;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeNode;

/** Deleting nodes and pasting XML from the clipboard. */
public class UtilsCopyPasteDelete {

	public static void doDelete(JFrameStart frame, ObjectMaster om, ArrayList<FileTreeNode> nodes) {
		om.getFileTreeManager().deleteNodes(nodes);
	}

	/**
	 * Adds the XML on the clipboard to the end of each selected element, or behind a selected node
	 * of another type. Fails when the clipboard holds no XML: nothing, plain text, or no
	 * well-formed XML.
	 */
	public static void doPaste(JFrameStart frame, ObjectMaster om, ArrayList<FileTreeNode> nodes) throws IOException {
		String text = Utils.getClipboardContents();
		if (text == null) throw new IOException("The clipboard holds no text");
		FileTreeManager fileTreeManager = om.getFileTreeManager();
		ArrayList<List<Content>> pasted = new ArrayList<List<Content>>();
		for (FileTreeNode node : nodes) {
			Element target = node.isElementNode() ? (Element) node.getNode() : XmlUtils.getParentElement(node.getNode());
			try {
				List<Content> contents = FileTreeManager.parseContents(text.trim(), target);
				if (contents.stream().allMatch(content -> content instanceof Text)) throw new IOException("The clipboard holds no XML");
				pasted.add(contents);
			} catch (JDOMException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		fileTreeManager.beginChange();
		for (int i = 0; i < pasted.size(); i++) {
			Content content = nodes.get(i).getNode();
			Parent parent = content instanceof Element ? (Element) content : content.getParent();
			int index = content instanceof Element ? parent.getContentSize() : parent.indexOf(content) + 1;
			parent.addContent(index, pasted.get(i));
			for (Content added : pasted.get(i)) {
				om.getJPanelTree().selectContentAfterUpdateTree(added);
			}
		}
		fileTreeManager.updateGuiAfterTreeChange();
	}
}
