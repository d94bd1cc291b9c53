package xmleditor.tree;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import xmleditor.ObjectMaster;

/**
 * The tree's look: lines and plus/minus handles as the tree configuration says. In double-click
 * edit mode a double click on a selected node starts the edit the tree panel prepared.
 */
public class MyWindowsTreeUI extends BasicTreeUI {
	private final ObjectMaster om;

	public MyWindowsTreeUI(ObjectMaster om) {
		this.om = om;
	}

	@Override
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		if (om.getFileTreeManager().getShowLines()) super.paintHorizontalPartOfLeg(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
	}

	@Override
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
		if (om.getFileTreeManager().getShowLines()) super.paintVerticalPartOfLeg(g, clipBounds, insets, path);
	}

	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded,
			boolean hasBeenExpanded, boolean isLeaf) {
		if (om.getFileTreeManager().getShowPlusMinus()) super.paintExpandControl(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
	}

	@Override
	protected MouseListener createMouseListener() {
		final MouseListener basic = super.createMouseListener();
		return new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				boolean prepared = e.isConsumed();
				basic.mousePressed(e);
				if (prepared && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && !tree.isEditing()
						&& om.getFileTreeManager().getTreeEditMode() == FileTreeManagerBackend.TREE_EDIT_MODE.doubleclick) {
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null && tree.isPathSelected(path)) tree.startEditingAtPath(path);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				basic.mouseReleased(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				basic.mouseClicked(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				((java.awt.event.MouseMotionListener) basic).mouseDragged(e);
			}
		};
	}
}
