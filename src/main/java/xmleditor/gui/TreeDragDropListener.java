package xmleditor.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.XmlWriter;
import xmleditor.tree.FileTreeNode;

/**
 * Dragging nodes in the tree: the selected nodes are dropped into the element they are dropped
 * on, as one undoable move. Outside the tree they arrive as their XML text.
 */
public class TreeDragDropListener implements TreeSelectionListener {
	private ObjectMaster om = null;
	private JTree tree = null;
	private ArrayList<FileTreeNode> dragged = new ArrayList<FileTreeNode>();
	private boolean rootSelected = false;

	public void initDragDrop(final ObjectMaster om, final JTree tree, JFrameStart frame) {
		this.om = om;
		this.tree = tree;
		tree.setDragEnabled(true);
		tree.setDropMode(DropMode.ON);
		tree.setTransferHandler(new TransferHandler() {
			@Override
			public int getSourceActions(JComponent c) {
				return MOVE;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				if (rootSelected) return null;
				dragged = om.getJPanelTree().getSelectedTreeNodes();
				StringBuilder sb = new StringBuilder();
				for (org.jdom2.Content content : XmlUtils.getContents(dragged)) {
					sb.append(XmlWriter.write(content, om.getFileTreeManager().getUsedEncoding()));
				}
				return new StringSelection(sb.toString());
			}

			@Override
			public boolean canImport(TransferSupport support) {
				if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return true;
				if (!support.isDrop() || dragged.isEmpty()) return false;
				TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
				if (path == null) return false;
				FileTreeNode target = (FileTreeNode) path.getLastPathComponent();
				if (!target.isElementNode()) return false;
				for (FileTreeNode node : dragged) {
					if (target.isNodeAncestor(node)) return false;
				}
				return true;
			}

			@Override
			public boolean importData(TransferSupport support) {
				if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					return frame.getTransferHandler() != null && frame.getTransferHandler().importData(support);
				}
				if (!canImport(support)) return false;
				FileTreeNode target = (FileTreeNode) ((JTree.DropLocation) support.getDropLocation()).getPath().getLastPathComponent();
				om.getFileTreeManager().moveNodesInto(dragged, target);
				dragged = new ArrayList<FileTreeNode>();
				return true;
			}

			@Override
			protected void exportDone(JComponent source, Transferable data, int action) {
				dragged = new ArrayList<FileTreeNode>();
			}
		});
	}

	public void setDragDropEnabled(boolean enabled) {
		tree.setDragEnabled(enabled);
	}

	/**
	 * The root element cannot be dragged: a selection holding it gives nothing to drag. Swing arms a
	 * drag before a press changes the selection, so the drag is refused when it starts, not here.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (om.getJPanelTree() == null) return;
		rootSelected = false;
		for (FileTreeNode node : om.getJPanelTree().getSelectedTreeNodes()) {
			rootSelected |= node.isRoot();
		}
	}
}
