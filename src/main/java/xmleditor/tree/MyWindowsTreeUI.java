/*
 * Extends the basic tree UI so that row sizes follow the visible width when wrapping is on.
 * createNodeDimensions gives the renderer a width limit only while a row is being measured. paint
 * drops the cached sizes whenever that width or the wrap setting changes. The leg and handle
 * painters call the superclass only when the file tree manager's settings allow it. The mouse
 * listener wraps the basic one and adds the start of a double-click edit.
 */
package xmleditor.tree;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

import xmleditor.ObjectMaster;

/**
 * The tree's look: lines and plus/minus handles as the tree configuration says, and rows measured
 * for wrapped lines to the visible width (again when that width changes). In double-click edit
 * mode a double click on a selected node starts the edit the tree panel prepared.
 */
public class MyWindowsTreeUI extends BasicTreeUI {
	private final ObjectMaster om;
	/** The visible width the rows were last measured for; -1 = lines not wrapped. */
	private int measuredWidth = -1;

	public MyWindowsTreeUI(ObjectMaster om) {
		this.om = om;
	}

	/**
	 * Inside a scroll pane the viewport's width is what the user sees, and the tree itself can be
	 * wider than that.
	 */
	private int getVisibleWidth() {
		Container parent = tree.getParent();
		return parent instanceof JViewport ? parent.getWidth() : tree.getWidth();
	}

	/** Tells the renderer how wide the row may be: the visible width less the row's indent. */
	@Override
	protected AbstractLayoutCache.NodeDimensions createNodeDimensions() {
		return new NodeDimensionsHandler() {
			@Override
			public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size) {
				MyTreeCellRenderer renderer = tree.getCellRenderer() instanceof MyTreeCellRenderer ? (MyTreeCellRenderer) tree.getCellRenderer() : null;
				int width = getVisibleWidth();
				if (renderer != null && om.getFileTreeManager().getWrapLinesGui() && width > 0) {
					// Example: a viewport of 500, a row x of 40 and a left inset of 2 give the
					// renderer 458. Math.max keeps the width at 1 or more for rows indented past
					// the visible edge.
					renderer.setWrapWidth(Math.max(1, width - getRowX(row, depth) - tree.getInsets().left));
				}
				// The finally resets the limit to 0 even if measuring throws, so painting and
				// later measuring see no leftover limit.
				try {
					return super.getNodeDimensions(value, row, depth, expanded, size);
				} finally {
					if (renderer != null) renderer.setWrapWidth(0);
				}
			}
		};
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// Wrapping off counts as -1, so switching wrapping on or off also counts as a change and
		// forces a new measure.
		int width = om.getFileTreeManager().getWrapLinesGui() ? getVisibleWidth() : -1;
		if (width != measuredWidth && treeState != null) {
			measuredWidth = width;
			// Cached row heights belong to the old width; invalidating them and calling updateSize
			// makes the rows be measured again before this paint.
			treeState.invalidateSizes();
			updateSize();
		}
		super.paint(g, c);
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
				// The consumed flag is read before the event is passed on, so it shows only
				// whether an earlier listener prepared the edit.
				boolean prepared = e.isConsumed();
				basic.mousePressed(e);
				// The edit starts only for a prepared left double click on a row that is selected
				// after the basic handling, with no edit already running, in double-click mode.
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
