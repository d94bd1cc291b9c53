package xmleditor.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import xmleditor.ObjectMaster;

/** The middle of a tab: tree and text side by side, or one of them alone. */
public class JPanelContentContainer extends JPanel {
	public static int MODE_SPLIT = 0;
	public static int MODE_TREE_ONLY = 1;
	public static int MODE_TEXT_ONLY = 2;
	public static int MODE_TEXT_IN_WINDOW = 3;

	private final ObjectMaster om;
	private final JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private int viewMode = -1;
	private boolean halved = false;

	public JPanelContentContainer(ObjectMaster om) {
		this.om = om;
		setLayout(new BorderLayout());
		jSplitPane.setResizeWeight(0.5);
		jSplitPane.setBorder(null);
		jSplitPane.setContinuousLayout(true);
		om.getJPanelTree().setMinimumSize(new java.awt.Dimension(40, 40));
		om.getJPanelTextedit().setMinimumSize(new java.awt.Dimension(40, 40));
		jSplitPane.addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				if (jSplitPane.getWidth() == 0 || halved) return;
				halved = true;
				jSplitPane.setDividerLocation(0.5);
			}
		});
		initMode(MODE_SPLIT, -1);
	}

	public int getViewMode() {
		return viewMode;
	}

	/**
	 * Shows the view mode; asking again for the mode already shown brings back tree and text side
	 * by side. A divider location of -1 keeps the split as it is.
	 */
	public void initMode(int mode, int dividerLocation) {
		if (mode == viewMode && mode != MODE_SPLIT) mode = MODE_SPLIT;
		int lastLocation = jSplitPane.getDividerLocation();
		removeAll();
		if (mode == MODE_SPLIT) {
			jSplitPane.setLeftComponent(om.getJPanelTree());
			jSplitPane.setRightComponent(om.getJPanelTextedit());
			add(jSplitPane, BorderLayout.CENTER);
			jSplitPane.setDividerLocation(dividerLocation >= 0 ? dividerLocation : lastLocation);
		}
		else if (mode == MODE_TEXT_ONLY) add(om.getJPanelTextedit(), BorderLayout.CENTER);
		else add(om.getJPanelTree(), BorderLayout.CENTER);
		boolean switched = viewMode != -1;
		viewMode = mode;
		if (switched) JFrameStart.inst.updateMenus();
		revalidate();
		repaint();
	}

	public void updateTexteditFontProperties() {
		om.getJPanelTextedit().updateFont();
	}
}
