package xmleditor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutFocusTraversalPolicy;

import com.rwu.misc.StringUtils;

import xmleditor.ObjectMaster;
import xmleditor.ObjectMasterFrame;
import xmleditor.lang.L;
import xmleditor.misc.Config;

/**
 * The tab of one document: tree and text in the middle, the parts in four places around them
 * (0 bottom, 1 bottom right, 2 right, 3 right bottom) as the settings layoutParts0 to 3 list them.
 * Divider 1 sets off the right area, divider 2 the bottom area.
 */
public class JPanelFile extends JPanel {
	public ObjectMaster om;
	public JPopupMenuNodeTypeHelper jPopupMenuNodeTypeHelper;

	private final JTabbedPane[] places = new JTabbedPane[4];
	private final JSplitPane jSplitPaneBottomArea;
	private final JSplitPane jSplitPaneRightArea;
	/** Divider 1: the middle and bottom on the left, the right area on the right. */
	private final JSplitPane jSplitPaneRight;
	/** Divider 2: the middle above, the bottom area below. */
	private final JSplitPane jSplitPaneBottom;
	private final LinkedHashMap<String, JComponent> parts = new LinkedHashMap<String, JComponent>();
	private int dividerLocationSaved1 = -1;
	private int dividerLocationSaved2 = -1;
	private boolean dividersPlaced = false;
	private final int dividerSize;
	/** The lists the places were last filled from; another tab may have changed them since. */
	private String shownLayout = "";
	private String newFileName = "";
	private JComponent printComponent = null;

	public JPanelFile(ObjectMaster om) {
		this.om = om;
		jPopupMenuNodeTypeHelper = new JPopupMenuNodeTypeHelper(om);
		parts.put("attributes", om.jPanelAttributes);
		parts.put("search", om.jPanelSearch);
		parts.put("edit", om.jPanelEdit);
		parts.put("copy", om.jPanelCopyPaste);
		parts.put("tableedit", om.jPanelsTableedit.get(0));
		for (int i = 0; i < places.length; i++) {
			final int place = i;
			places[i] = new JTabbedPane();
			places[i].setMinimumSize(new Dimension(0, 0));
			places[i].addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					om.jFrameStart.handleTabbedPaneRightClicked(e, place, places[place].indexAtLocation(e.getX(), e.getY()));
				}
			});
		}
		jSplitPaneBottomArea = split(JSplitPane.HORIZONTAL_SPLIT, places[0], places[1]);
		jSplitPaneBottomArea.setResizeWeight(0.5);
		jSplitPaneRightArea = split(JSplitPane.VERTICAL_SPLIT, places[2], places[3]);
		jSplitPaneRightArea.setResizeWeight(0.5);
		om.jPanelContentContainer.setMinimumSize(new Dimension(0, 0));
		jSplitPaneBottom = split(JSplitPane.VERTICAL_SPLIT, om.jPanelContentContainer, jSplitPaneBottomArea);
		jSplitPaneRight = split(JSplitPane.HORIZONTAL_SPLIT, jSplitPaneBottom, jSplitPaneRightArea);
		dividerSize = jSplitPaneRight.getDividerSize();
		setLayout(new BorderLayout());
		add(jSplitPaneRight, BorderLayout.CENTER);
		updateParts();
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (dividersPlaced || getWidth() == 0) return;
				dividersPlaced = true;
				placeDivider(jSplitPaneRight, getWidth(), 260);
				placeDivider(jSplitPaneBottom, getHeight(), 180);
				validate();
				jSplitPaneBottomArea.setDividerLocation(0.5);
				jSplitPaneRightArea.setDividerLocation(0.5);
			}

			@Override
			public void componentShown(ComponentEvent e) {
				if (!getPartLists().equals(shownLayout)) updateParts();
			}
		});
	}

	private static JSplitPane split(int orientation, Component first, Component second) {
		JSplitPane pane = new JSplitPane(orientation, first, second);
		pane.setMinimumSize(new Dimension(0, 0));
		pane.setBorder(null);
		pane.setContinuousLayout(true);
		return pane;
	}

	/** The four lists as they stand in the settings. */
	private static String getPartLists() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(Config.getListProperty("layoutParts" + i, null)).append(';');
		}
		return sb.toString();
	}

	/**
	 * Fills the four places with the parts their lists name, in that order; places without parts are
	 * hidden. A place or area that comes back gets a divider inside the window, as at the start.
	 */
	public void updateParts() {
		shownLayout = getPartLists();
		boolean[] wasVisible = { places[0].isVisible(), places[1].isVisible(), places[2].isVisible(), places[3].isVisible(),
				jSplitPaneBottomArea.isVisible(), jSplitPaneRightArea.isVisible() };
		for (int i = 0; i < places.length; i++) {
			places[i].removeAll();
			for (String key : Config.getListProperty("layoutParts" + i, null)) {
				JComponent part = parts.get(key);
				if (part != null) places[i].addTab(L.get("PART_" + key), part);
			}
			places[i].setVisible(places[i].getTabCount() > 0);
		}
		jSplitPaneBottomArea.setVisible(places[0].isVisible() || places[1].isVisible());
		jSplitPaneRightArea.setVisible(places[2].isVisible() || places[3].isVisible());
		for (JSplitPane pane : new JSplitPane[] { jSplitPaneBottomArea, jSplitPaneRightArea, jSplitPaneBottom, jSplitPaneRight }) {
			boolean both = pane.getLeftComponent().isVisible() && pane.getRightComponent().isVisible();
			pane.setDividerSize(both ? dividerSize : 0);
		}
		revalidate();
		if (dividersPlaced) {
			validate();
			if (!wasVisible[4] && jSplitPaneBottomArea.isVisible()) placeDivider(jSplitPaneBottom, getHeight(), 180);
			if (!wasVisible[5] && jSplitPaneRightArea.isVisible()) placeDivider(jSplitPaneRight, getWidth(), 260);
			validate();
			for (int i = 0; i < 4; i += 2) {
				JSplitPane area = i == 0 ? jSplitPaneBottomArea : jSplitPaneRightArea;
				boolean both = places[i].isVisible() && places[i + 1].isVisible();
				if (both && !(wasVisible[i] && wasVisible[i + 1])) area.setDividerLocation(0.5);
			}
		}
		repaint();
	}

	/** Leaves the area at the far end a third of the size, at most the given pixels. */
	private static void placeDivider(JSplitPane pane, int size, int area) {
		pane.setDividerLocation(Math.max(size * 2 / 3, size - area));
	}

	/** Selects the part's tab in whichever place holds it. */
	public void setTabSelected(String partKey) {
		JComponent part = parts.get(partKey);
		for (JTabbedPane place : places) {
			if (part != null && place.indexOfComponent(part) != -1) place.setSelectedComponent(part);
		}
	}

	public boolean getShowModifications() {
		return om.getFileTreeManager().getShowModifications();
	}

	/** Turns the change colours of the tree on or off. */
	public void setShowModifications(boolean show) {
		om.getFileTreeManager().setShowModifications(show);
		om.getJPanelTree().makeDirtyAll(om.getFileTreeManager().getRootTreeNode());
		om.getJPanelTree().getJTree().repaint();
	}

	/** The look of the tab is renewed by JPanelFiletabs.updateForGuiSettings, which JFrameStart calls next. */
	public void updateForGuiSettings() {
		om.getJPanelTree().updateForGuiSettings();
	}

	/** Shows the document's state: the tab title and the window title. */
	public void updateGui() {
		ObjectMasterFrame.jPanelFiletabs.updateTabTitle(this);
	}

	void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	/** The file name, or the name given to a new document. */
	public String getFilename() {
		File file = om.getFileTreeManager().getFileOpened();
		return file == null ? newFileName : file.getName();
	}

	public String getLimitedFilename() {
		return StringUtils.limitText(getFilename(), 40);
	}

	/** Chooses what the print preview prints: the tree or the text area. */
	public void preparePrint(JComponent component) {
		printComponent = component;
	}

	public JComponent getPrintComponent() {
		return printComponent;
	}

	/** Whether area 1 (right) or 2 (bottom) is pushed to the edge. */
	public boolean isAreaClosed(int area) {
		JSplitPane pane = area == 1 ? jSplitPaneRight : jSplitPaneBottom;
		if (!(area == 1 ? jSplitPaneRightArea : jSplitPaneBottomArea).isVisible()) return true;
		return pane.getDividerLocation() >= pane.getMaximumDividerLocation() - 2;
	}

	public int getDividerLocation1() {
		return jSplitPaneRight.getDividerLocation();
	}

	public void setDividerLocation1(int location) {
		setDividerLocation(jSplitPaneRight, location);
	}

	public int getDividerLocation2() {
		return jSplitPaneBottom.getDividerLocation();
	}

	public void setDividerLocation2(int location) {
		setDividerLocation(jSplitPaneBottom, location);
	}

	/** A location beyond the pane's end pushes the divider to the end; -1 leaves it. */
	private static void setDividerLocation(JSplitPane pane, int location) {
		if (location < 0) return;
		int max = pane.getMaximumDividerLocation();
		pane.setDividerLocation(max > 0 ? Math.min(location, max) : location);
	}

	public int getDividerLocationSaved1() {
		return dividerLocationSaved1;
	}

	public void setDividerLocationSaved1(int location) {
		dividerLocationSaved1 = location;
	}

	public int getDividerLocationSaved2() {
		return dividerLocationSaved2;
	}

	public void setDividerLocationSaved2(int location) {
		dividerLocationSaved2 = location;
	}

	/** Tab moves from the tree to the name field and the text field and back to the tree. */
	public void setTreeFocusTraversal() {
		final ArrayList<Component> order = om.getJPanelTree().getFocusTraversalComponents();
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			@Override
			public Component getComponentAfter(Container root, Component component) {
				int index = order.indexOf(component);
				return index == -1 ? super.getComponentAfter(root, component) : order.get((index + 1) % order.size());
			}

			@Override
			public Component getComponentBefore(Container root, Component component) {
				int index = order.indexOf(component);
				return index == -1 ? super.getComponentBefore(root, component) : order.get((index + order.size() - 1) % order.size());
			}
		});
	}
}
