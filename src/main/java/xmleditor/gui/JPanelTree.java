/*
 * Swing panel that shows the XML document as a JTree of FileTreeNode objects, with a toolbar for
 * adding, copying, pasting, deleting and moving nodes, and name and text fields for the current
 * selection. Toolbar buttons, popup menus, keys and mouse presses become calls on the
 * FileTreeManager held by ObjectMaster, and the view is refreshed afterwards through
 * updateGuiAfterTreeChange or the selections queued for updateTree. Subviews are extra
 * DefaultTreeModels rooted at a chosen node. The lists views, viewButtons, rowsExpanded and
 * rowsSelected share one index, with slot 0 for the whole file, and per-row expansion and
 * selection are saved and restored whenever the tree swaps models. In-place editing works by
 * setting a mode and a target on the shared FileTreeCellEditor and then firing F2, or calling
 * startEditingAtPath on Mac.
 */
package xmleditor.gui;

import com.rwu.misc.GuiUtils;
import com.rwu.misc.Pair;
import com.rwu.misc.PathSteps;
import com.rwu.xml.misc.XmlUtilsCommon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;

import xml.LogHandler;

import xmleditor.ObjectMaster;
import xmleditor.ObjectMasterFrame;
import xmleditor.Shoutcast;
import xmleditor.XmlUtils;
import xmleditor.interfaces.IConfigListener;
import xmleditor.interfaces.IDocumentChangedListener;
import xmleditor.interfaces.IMiscListener;
import xmleditor.interfaces.ITreeListener;
import xmleditor.lang.L;
import xmleditor.misc.App;
import xmleditor.misc.Config;
import xmleditor.misc.HighLevelUtils;
import xmleditor.misc.Utils;
import xmleditor.misc.UtilsCopyPasteDelete;
import xmleditor.misc.mac.MacToolbarUtil;
import xmleditor.tree.CompletionListHandler;
import xmleditor.tree.FileTreeCellEditor;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeManagerBackend;
import xmleditor.tree.FileTreeNode;
import xmleditor.tree.FileTreeNodeSorter;
import xmleditor.tree.MyTreeCellRenderer;
import xmleditor.tree.MyWindowsTreeUI;
import xmleditor.util.MacUtil;

public class JPanelTree extends JPanel implements ITreeListener, IDocumentChangedListener, IMiscListener, IConfigListener {

	ObjectMaster om = null;
	private TreeModel fileTreeModel = null;
	/**
	 * Tree models by view index. The list stays empty while no subview exists. The first subview
	 * also adds the whole-file model at index 0, and closing the last subview empties the list
	 * again.
	 */
	private ArrayList<TreeModel> views = new ArrayList<>();
	/**
	 * Toggle buttons in the same order as views. The button at index 0 is labelled with the FILE
	 * text, and each other button shows the path of its view's root.
	 */
	ArrayList<JToggleButton> viewButtons = new ArrayList<>();
	/**
	 * Saved expansion flags for each view, one Boolean per visible row and indexed like views.
	 * When there are no subviews, slot 0 holds the plain tree's state. Slots are created lazily by
	 * saveViewState.
	 */
	ArrayList<ArrayList<Boolean>> rowsExpanded = new ArrayList<>();
	ArrayList<ArrayList<Boolean>> rowsSelected = new ArrayList<>();
	/**
	 * Index into views of the model the tree now shows. While views is empty it is 0 and names the
	 * plain-tree slot in rowsExpanded and rowsSelected.
	 */
	int viewShown = 0;
	/**
	 * The view button that was right-clicked, recorded so that the close-subview menu item knows
	 * which view to remove.
	 */
	JToggleButton subviewButtonClicked = null;
	/**
	 * Scratch list that collapseAll refills for each selected node with the paths of its whole
	 * subtree, in pre-order.
	 */
	ArrayList<TreePath> collapseNodes = new ArrayList<>();
	ArrayList<JMenuItem> menuItemsAddElement = new ArrayList<>();
	ArrayList<FileTreeNode> toplist = null;
	/**
	 * Selection as it stood when the node popup menu was last opened from the tree.
	 */
	ArrayList<TreePath> treePathsRightClicked = new ArrayList<>();
	private TreeDragDropListener treeDragDropListener = null;

	/**
	 * While false, updateTree does nothing. The constructor's own call to updateTree therefore has
	 * no effect until setUpdateEnabled(true) is called.
	 */
	private boolean updateEnabled = false;
	CompletionListHandler completionListHandler = null;
	/**
	 * Node type that the add and insert actions create. The type-selector radio items change it,
	 * and updateIconNewNode shows it on the add button.
	 */
	private XmlUtilsCommon.NODE_TYPE nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.ELEMENT;

	/**
	 * Tree nodes queued by selectTreeNodeAfterUpdateTree and selected, then cleared, on the next
	 * enabled updateTree.
	 */
	ArrayList<FileTreeNode> selectAfterUpdateTree = new ArrayList<>();
	/**
	 * Content objects queued by selectContentAfterUpdateTree. The next enabled updateTree resolves
	 * them to tree nodes in the shown view and selects them.
	 */
	ArrayList<Content> selectContentAfterUpdateTree = new ArrayList<Content>();
	/**
	 * Selection seen by the previous treeNodeSelectedChanged. It lets that method tell the field
	 * updaters whether the selection really changed.
	 */
	ArrayList<FileTreeNode> treeNodesSelectedOnLastRefresh = new ArrayList<>();

	/**
	 * Set when Alt is used with a wheel turn or a single-click edit press. jTreeFileKeyReleased
	 * then consumes the next Alt release and resets the flag.
	 */
	boolean consumeAltUp = false;
	/**
	 * Tracks whether the Windows or Meta key is held. jTreeFileKeyReleased uses it so that E and A
	 * open quick-add only without such a modifier.
	 */
	boolean isWindowsKeyDown = false;
	FileTreeCellEditor fileTreeCellEditor = null;

	MyWindowsTreeUI myTreeUi = null;
	/**
	 * Whether the node under the last non-editing press was already selected. handleMousePressed
	 * reads it to decide whether an editing press must start the editor itself.
	 */
	boolean selectedOnLastClick = false;
	/**
	 * Selection from the previous selection event. Its nodes are marked dirty along with the new
	 * selection, so rows losing selection are refreshed too.
	 */
	ArrayList<FileTreeNode> selectionBefore = new ArrayList<FileTreeNode>();

	/**
	 * Registers for tree and misc events before building the components. The later steps depend on
	 * initComponents having created the widgets. The UI, renderer and editor must exist before
	 * updateFont, updateRowHeight and the first updateTree touch the tree.
	 */
	public JPanelTree(ObjectMaster om) {
		this.om = om;
		om.addTreeListener(this);
		om.addMiscListener(this);
		initComponents();
		initMac();

		// Completion popup bound to the name field. It is hidden again when the tree is released
		// or the text field gains focus.
		completionListHandler = new CompletionListHandler(JFrameStart.inst, om, jTextFieldName, true);
		jTreeFile.setDoubleBuffered(true);
		myTreeUi = new MyWindowsTreeUI(om);
		// Installs the custom tree UI. updateTree calls this again after updateUI, because
		// updateUI replaces the UI delegate with the look-and-feel default.
		updateTreeUI();

		MyTreeCellRenderer renderer = getTreeCellRenderer();
		try {
			// A failure here is only logged, and the tree keeps its default renderer.
			jTreeFile.setCellRenderer(renderer);
		}
		catch (Exception e) {
			LogHandler.error("Cannot set cell renderer", e);
		}

		try {
			// The same renderer drives the editor. fileTreeCellEditor is later given the target,
			// index and attribute of each edit started from keys or clicks, so if this step fails
			// those edit paths have no editor to use.
			fileTreeCellEditor = new FileTreeCellEditor(jTreeFile, renderer, om);
			jTreeFile.setCellEditor(fileTreeCellEditor);
			jTreeFile.setEditable(true);
		}
		catch (Exception e) {
			LogHandler.error("Cannot set cell editor", e);
		}

		treeDragDropListener = new TreeDragDropListener();
		// The drag-and-drop helper also listens for selection changes, so it tracks what the user
		// is dragging.
		treeDragDropListener.initDragDrop(om, jTreeFile, om.jFrameStart);
		jTreeFile.addTreeSelectionListener(treeDragDropListener);
		updateFont();
		updateRowHeight();
		updateIconNewNode();
		// Does nothing here, because updateEnabled is still false.
		updateTree();

		// Runs after initComponents, so the localized texts replace the placeholder key strings
		// set there.
		initLang();
		initPopupMenues();

		// Adds two pixels of inner padding on every side while keeping the look-and-feel border.
		jTextFieldName.setBorder(BorderFactory.createCompoundBorder(jTextFieldName.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		jTextFieldText.setBorder(BorderFactory.createCompoundBorder(jTextFieldText.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		jTextFieldName.setColumns(10);
		jTextFieldText.setColumns(10);
	}

	private void initLang() {
		jMenuItemNew.setText(L.get("ADD_ELEMENT"));
		jMenuItemInsert.setText(L.get("INSERT_ELEMENT"));
		jMenuItemCut.setText(L.get("CUT"));
		jMenuItemCopy.setText(L.get("COPY"));
		jMenuItemPaste.setText(L.get("PASTE"));
		jMenuItemDelete.setText(L.get("DELETE"));
		jMenuItemSelectInText.setText(L.get("SELECT_IN_XML_CODE"));
		jMenuItemAddSubview.setText(L.get("ADD_SUBVIEW"));
		jMenuItemModify.setText(L.get("MODIFICATOR") + "...");
		jMenuItemModify.setToolTipText(L.get("MODIFICATOR_TT"));
		jMenuItemDuplicateAtEnd.setText(L.get("DUPLICATE_END"));
		jMenuItemDuplicateInsert.setText(L.get("DUPLICATE_AFTER"));
		jMenuModify.setText(L.get("MODIFY_ELEMENT") + "...");
		jMenuModify.setToolTipText(L.get("MODIFY_ELEMENT_TT"));
		jMenuItemTerminateNode.setText(L.get("TERMINATE_NODE"));
		jMenuItemTerminateNode.setToolTipText(L.get("TERMINATE_NODE_TT"));
		jMenuItemComment.setText(L.get("TO_COMMENT"));
		jMenuItemComment.setToolTipText(L.get("TO_COMMENT_TT"));
		jMenuItemUncomment.setText(L.get("UNCOMMENT"));
		jMenuItemUncomment.setToolTipText(L.get("UNCOMMENT_TT"));
		jMenuItemEncloseInNewNode.setText(L.get("ENCLODE_IN_NODE"));
		jMenuItemEncloseInNewNode.setToolTipText(L.get("ENCLODE_IN_NODE_TT"));
		jMenuItemClearContent.setText(L.get("CLEAR_CONTENTS"));
		jMenuItemClearContent.setToolTipText(L.get("CLEAR_CONTENTS_TT"));
		// When App.validLicense is false, these four items get alternative texts.
		// handleTreePopupTrigger also disables them.
		if (!App.validLicense) {
			jMenuItemTerminateNode.setText(L.get("TERMINATE_NODE_UNREGISTERED"));
			jMenuItemComment.setText(L.get("TO_COMMENT_UNREGISTERED"));
			jMenuItemUncomment.setText(L.get("UNCOMMENT_UNREGISTERED"));
			jMenuItemEncloseInNewNode.setText(L.get("ENCLODE_IN_NODE_UNREGISTERED"));
		}
		jMenuItemEditNamespaces.setText(L.get("MANAGE_NAMESPACES") + "...");
		jMenuItemTreeConfig.setText(L.get("CONTEXTMENU_TREE_CONFIG"));
		jMenuItemCloseSubview.setText(L.get("CLOSE_SUBVIEW"));
		jRadioButtonNewNodeNodeTypeElement.setText(L.get("ELEMENT"));
		jRadioButtonNewNodeNodeTypeText.setText(L.get("TEXT"));
		jRadioButtonNewNodeNodeTypeComment.setText(L.get("COMMENT"));
		jRadioButtonNewNodeNodeTypeCdata.setText(L.get("CDATA"));
		jRadioButtonNewNodeNodeTypePi.setText(L.get("PROCESSING_INSTRUCTION"));
		jRadioButtonNewNodeNodeTypeEntityRef.setText(L.get("ENTITY_REF"));
		// The entity-reference choice exists in the type popup but is never shown to the user.
		jRadioButtonNewNodeNodeTypeEntityRef.setVisible(false);
		jButtonNew.setToolTipText(L.get("ADD_ELEMENT_SHORTCUT"));
		jButtonNodeTypeNewNode.setToolTipText(L.get("SELECT_NODE_TYPE_TT"));
		jButtonCopy.setToolTipText(L.get("COPY"));
		jButtonPaste.setToolTipText(L.get("PASTE"));
		jButtonDelete.setToolTipText(L.get("DELETE"));
		jButtonUp.setToolTipText(L.get("MOVE_UP2_TT"));
		jButtonDown.setToolTipText(L.get("MOVE_DOWN2_TT"));
		jButtonAddSubview.setToolTipText(L.get("ADD_SUBVIEW2_TT"));
		jLabelName.setText(L.get("NAME") + ": ");
		jLabelValue.setText("  " + L.get("TEXT_CONTENT_SHORT") + ": ");
		jTextFieldName.setToolTipText(L.get("NODE_NAME_TT"));
		jTextFieldText.setToolTipText(L.get("NODE_VALUE_TT"));
		jButtonNodeType.setToolTipText(L.get("CHANGE_NODE_TYPE_TT"));
		// The multiline tooltip names a different shortcut on Mac, matching the Mac key handling
		// elsewhere in this panel.
		if (App.isMac) {
			jButtonEditText.setToolTipText(L.get("EDIT_TEXT_MULTILINE_SHORTCUT_MAC"));
		}
		else {
			jButtonEditText.setToolTipText(L.get("EDIT_TEXT_MULTILINE_SHORTCUT"));
		}
	}

	private void initMac() {
		// Every step below applies to Mac only: it strips menu icons, remaps shortcuts and
		// restyles the toolbar buttons.
		if (App.isNotMac) {
			return;
		}
		MacUtil.removeIcons(jMenuItemNew, jMenuItemInsert);
		MacUtil.removeIcons(jMenuItemCopy, jMenuItemPaste, jMenuItemDelete);
		MacUtil.removeIcons(jMenuItemSelectInText, jMenuItemAddSubview);
		MacUtil.removeIcons(jMenuItemClearContent);
		MacUtil.removeShortcuts(jMenuItemNew, jMenuItemInsert);
		// On Mac, select-in-text, clear-content, comment and uncomment get the Mac shortcut forms
		// of the M, B and R keys, and the add, insert, terminate and enclose items lose their
		// shortcuts.
		MacUtil.addShortcut(jMenuItemSelectInText, KeyEvent.VK_M);
		MacUtil.removeShortcuts(jMenuItemTerminateNode, jMenuItemEncloseInNewNode);
		MacUtil.addShortcut(jMenuItemClearContent, KeyEvent.VK_B);
		MacUtil.addShortcut(jMenuItemComment, KeyEvent.VK_R);
		MacUtil.addShortcutShift(jMenuItemUncomment, KeyEvent.VK_R);
		MacToolbarUtil.applyButtonBorder(jButtonNew, jButtonNodeTypeNewNode);
		MacToolbarUtil.applyButtonBorder(jButtonCopy, jButtonPaste);
		MacToolbarUtil.applyButtonBorder(jButtonDelete);
		MacToolbarUtil.applyButtonBorder(jButtonUp, jButtonDown);
		MacToolbarUtil.applyButtonBorder(jButtonAddSubview);
		MacToolbarUtil.applyButtonBorder(jButtonNodeType, jButtonEditText);
		// Removing the scroll pane border lets the tree sit flush in the Mac window.
		jScrollPaneTree.setBorder(null);
	}

	/**
	 * Copies the tree display options from Config into the FileTreeManager, using the defaults
	 * shown when a key is missing. The highlight, wrap, lines and plus/minus options are on by
	 * default, and icons are off.
	 */
	public void applyTreeRenderSettings() {
		om.getFileTreeManager().setHighlight(Config.getBooleanProperty(JPanelTreeConfig.HIGHLIGHT, true));
		om.getFileTreeManager().setShowIcons(Config.getBooleanProperty(JPanelTreeConfig.SHOW_ICONS, false));
		om.getFileTreeManager().setWrapLinesGui(Config.getBooleanProperty(JPanelTreeConfig.WRAP_LINES, true));
		om.getFileTreeManager().setShowLines(Config.getBooleanProperty(JPanelTreeConfig.SHOW_LINES, true));
		om.getFileTreeManager().setShowPlusMinus(Config.getBooleanProperty(JPanelTreeConfig.SHOW_PLUS_MINUS, true));

		// Double-click editing is the default. The three checks are independent, so an edit-mode
		// value matching none of them leaves the manager's current mode unchanged.
		String editMode = Config.getStringProperty(JPanelTreeConfig.EDIT_MODE, JPanelTreeConfig.EDIT_MODE_DOUBLECLICK);
		if (editMode.equals(JPanelTreeConfig.EDIT_MODE_DEFAULT)) {
			om.getFileTreeManager().setTreeEditMode(FileTreeManagerBackend.TREE_EDIT_MODE.normal);
		}
		if (editMode.equals(JPanelTreeConfig.EDIT_MODE_SINGLECLICK)) {
			om.getFileTreeManager().setTreeEditMode(FileTreeManagerBackend.TREE_EDIT_MODE.singleclick);
		}
		if (editMode.equals(JPanelTreeConfig.EDIT_MODE_DOUBLECLICK)) {
			om.getFileTreeManager().setTreeEditMode(FileTreeManagerBackend.TREE_EDIT_MODE.doubleclick);
		}
	}

	/**
	 * Builds a plain font from the tree font face and size in Config. Any exception while applying
	 * it is printed and the old font stays.
	 */
	public void updateFont() {
		String fontFace = Config.getFontFaceConfig(JDialogOptions.FONT_SETTING.TREE);
		int fontSize = Config.getFontSizeConfig(JDialogOptions.FONT_SETTING.TREE);
		Font font = new Font(fontFace, Font.PLAIN, fontSize);
		if (font != null) {
			try {
				jTreeFile.setFont(font);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Font getTreeFont() {
		return jTreeFile.getFont();
	}

	/**
	 * Per the JTree contract, a row height of 0 or less makes each row as tall as its renderer
	 * asks. This lets wrapped or multi-line cells show in full.
	 */
	public void updateRowHeight() {
		jTreeFile.setRowHeight(0);
	}

	public void setEditable(boolean editable) {
		jTreeFile.setEditable(editable);
	}

	public void setDragDropEnabled(boolean enabled) {
		treeDragDropListener.setDragDropEnabled(enabled);
	}

	/**
	 * Changes the type of each selected node without refreshing the display each time, then
	 * redraws the GUI once at the end. An empty selection does nothing.
	 */
	public void setNodeType(XmlUtilsCommon.NODE_TYPE nodeType) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		for (int i = 0; i < treeNodes.size(); i++) {
			om.getFileTreeManager().changeNodeType(om.jFrameStart, treeNodes.get(i), nodeType, true, false);
		}
		om.getFileTreeManager().updateGuiAfterTreeChange();
	}

	/**
	 * For each selected node, expands each direct child, so the grandchildren become visible. Per
	 * JTree, expanding a leaf's path has no effect.
	 */
	public void expandNextLevel() {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		for (FileTreeNode treeNode : treeNodes) {
			int childcount = treeNode.getChildCount();
			for (int i = 0; i < childcount; i++) {
				expandPath(new TreePath((((FileTreeNode) treeNode.getChildAt(i)).getPath())));
			}
		}
	}

	public void expandPath(TreePath path) {
		jTreeFile.expandPath(path);
	}

	/**
	 * Expands the whole subtree under each selected node, visiting parents before children through
	 * expandRec.
	 */
	public void expandAll() {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		for (FileTreeNode treeNode : treeNodes) {
			expandRec(treeNode);
		}
	}

	/**
	 * Collapses each direct child of the selected nodes, while the selected nodes themselves stay
	 * expanded. Ctrl+Left follows this with collapseCurrent.
	 */
	public void collapseNextLevel() {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		for (FileTreeNode treeNode : treeNodes) {
			int childcount = treeNode.getChildCount();
			for (int i = 0; i < childcount; i++) {
				jTreeFile.collapsePath(new TreePath((((FileTreeNode) treeNode.getChildAt(i)).getPath())));
			}
		}
	}

	public void collapseCurrent() {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		for (FileTreeNode treeNode : treeNodes) {
			jTreeFile.collapsePath(new TreePath(treeNode.getPath()));
		}
	}

	/**
	 * For each selected node, collects its subtree's paths in pre-order and collapses them in
	 * reverse, deepest first. JTree expands a path's ancestors when it changes that path's
	 * expanded state. Collapsing the top node last is therefore what keeps it, and everything
	 * under it, collapsed.
	 */
	public void collapseAll() {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		for (FileTreeNode treeNode : treeNodes) {
			collapseNodes.clear();
			collapseRec(treeNode);
			Collections.reverse(collapseNodes);
			for (TreePath path : collapseNodes) {
				jTreeFile.collapsePath(path);
			}
		}
	}

	/**
	 * Opens the quick-add dialog for the selected nodes. The argument chooses whether its
	 * attribute side is preselected. If the element panels flagged any new nodes for re-adding,
	 * those nodes become the selection and the dialog reopens for them with attributes not
	 * preselected. This repeats until nothing more is flagged or the dialog is cancelled.
	 */
	public void showQuickAddDialog(boolean attributesSelected) {
		List<FileTreeNode> nodesForReAdd = new ArrayList<>();
		if (getSelectedTreeNodes().isEmpty()) {
			JOptionPane.showMessageDialog(om.jFrameStart, L.get("SELECT_NODE_IN_TREE"), L.get("SELECT_NODE"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		JDialogQuickAdd jDialogQuickAdd = new JDialogQuickAdd(om.jFrameStart, om, attributesSelected);
		jDialogQuickAdd.setVisible(true);

		if (jDialogQuickAdd.getOkPressed()) {
			// Attributes from the panels go first, then elements, then the attribute and node
			// entries taken from the dialog's text. Only the element panels can request a re-add.
			// Every change is made without its own refresh, and the single
			// updateGuiAfterTreeChange then covers them all.
			ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
			addAttributes(treeNodes, jDialogQuickAdd.getAttributePanels());
			nodesForReAdd = addElements(treeNodes, jDialogQuickAdd.getElementPanels());
			addAttributes(treeNodes, jDialogQuickAdd.getAttributesForText());
			addElements(treeNodes, jDialogQuickAdd.getNodesForText());

			om.getFileTreeManager().updateGuiAfterTreeChange();
		}

		jDialogQuickAdd.dispose();
		om.jPanelFile.setTreeFocusTraversal();
		// nodesForReAdd stays empty when the dialog was cancelled, so cancelling ends the loop.
		if (!nodesForReAdd.isEmpty()) {
			selectTreeNodes(nodesForReAdd);
			showQuickAddDialog(false);
		}
	}

	/**
	 * A panel with an empty name field is skipped. Each named attribute is added to every target
	 * node, at the end.
	 */
	private void addAttributes(ArrayList<FileTreeNode> treeNodes, ArrayList<JPanelNode> nodes) {
		for (JPanelNode curr : nodes) {
			String name = curr.getJTextFieldName().getText();
			if (name.length() > 0) {
				om.getFileTreeManager().addObjects(treeNodes, XmlUtilsCommon.NODE_TYPE.ATTRIBUTE, name, curr.getJTextFieldValue().getText(), FileTreeManager.INSERT_MODE_AT_END, false);
			}
		}
	}

	private void addAttributes(ArrayList<FileTreeNode> treeNodes, List<Pair<String, String>> values) {
		for (Pair<String, String> value : values) {
			om.getFileTreeManager().addObjects(treeNodes, XmlUtilsCommon.NODE_TYPE.ATTRIBUTE, value.first, value.second, FileTreeManager.INSERT_MODE_AT_END, false);
		}
	}

	/**
	 * Node types that carry a name need a non-empty name field. Types without a name, as
	 * XmlUtils.hasName reports, are added even when the field is empty. The nodes created for
	 * panels whose re-add flag is set are collected and returned.
	 */
	private List<FileTreeNode> addElements(ArrayList<FileTreeNode> treeNodes, ArrayList<JPanelNode> nodes) {
		List<FileTreeNode> nodesForReAdd = new ArrayList<>();
		for (JPanelNode curr : nodes) {
			String name = curr.getJTextFieldName().getText();
			if (!XmlUtils.hasName(curr.getNodeType()) || name.length() > 0) {
				ArrayList<FileTreeNode> added = om.getFileTreeManager()
						.addObjects(treeNodes, curr.getNodeType(), name, curr.getJTextFieldValue().getText(), FileTreeManager.INSERT_MODE_AT_END, false);
				if (curr.getPerformReAdd()) {
					nodesForReAdd.addAll(added);
				}
			}
		}
		return nodesForReAdd;
	}

	private void addElements(ArrayList<FileTreeNode> treeNodes, List<Pair<String, String>> values) {
		for (Pair<String, String> value : values) {
			om.getFileTreeManager().addObjects(treeNodes, XmlUtilsCommon.NODE_TYPE.ELEMENT, value.first, value.second, FileTreeManager.INSERT_MODE_AT_END, false);
		}
	}

	/**
	 * Registers a new view for the given model and makes it the shown view, but the caller must
	 * still install the model in the tree. Before the first subview, the whole-file model and its
	 * button are inserted at index 0. For example, opening a first subview gives views [file,
	 * sub], and viewShown becomes 1.
	 */
	private void addSubview(TreeModel treeModel) {
		if (viewButtons.isEmpty()) {
			views.add(fileTreeModel); // The main view
			addButton(L.get("FILE")); // The main view
		}

		views.add(treeModel);
		// Runs while viewShown still names the previous view, so that view's rows are stored in
		// its own slot before the index moves.
		saveViewState(); // of view which was active before
		// The button text is the path of the new root measured from the file root, with sibling
		// indices. updateViewButtons recomputes it after moves and deletes.
		addButton(XmlUtils.getTreeNodePathStringWithIndices((FileTreeNode) treeModel.getRoot(), (FileTreeNode) fileTreeModel.getRoot()));
		resetViewButtons();
		viewButtons.get(viewButtons.size() - 1).setSelected(true);

		viewShown = viewButtons.size() - 1;
		validate();
	}

	private void resetViewButtons() {
		for (int i = 0; i < viewButtons.size(); i++) {
			viewButtons.get(i).setSelected(false);
		}
	}

	/**
	 * Removes a subview and its button and state slots, keeping all four lists index-aligned.
	 * viewShown moves down by one whenever it was at or above the removed index. For example, with
	 * views [file, A, B], showing B at 2 and removing A at 1 leaves [file, B] with viewShown 1.
	 */
	private void removeSubview(int index) {

		if (index == 0) { // Do not remove root view
			return;
		}

		// The state is saved before anything is removed, while indices still match the current
		// model.
		saveViewState(); // of view which was active before

		views.remove(index);
		jPanelSubviews.remove(viewButtons.get(index));
		viewButtons.remove(index);
		rowsExpanded.remove(index);
		rowsSelected.remove(index);

		if (viewShown == index) {
			viewShown--;
		}
		else if (viewShown > index) {
			viewShown--;
		}

		// Switches the tree to the view now at viewShown and restores its saved rows.
		setCurrView(viewShown);

		// Once only the whole-file view is left, it is dropped too, so views is empty again and
		// the plain-tree mode applies.
		if (viewButtons.size() == 1) {
			views.remove(0);
			jPanelSubviews.remove(viewButtons.get(0));
			viewButtons.remove(0);
			rowsExpanded.remove(0);
			rowsSelected.remove(0);
		}

		jPanelSubviews.validate();
		validate();
		jPanelSubviews.repaint();
	}

	/**
	 * Appends a toggle button that switches the tree to its view. The button's position in
	 * viewButtons is its view index.
	 */
	private void addButton(String text) {
		class ViewButtonMouseListener implements MouseListener {
			@Override
			public void mouseClicked(MouseEvent event) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// A left press saves the rows of the view being left, clears every button and then
				// shows the view whose button was pressed. The loop compares the event source
				// against each button to find that index.
				if (e.getButton() == MouseEvent.BUTTON1) {
					saveViewState(); // of view which was active before
					for (int i = 0; i < viewButtons.size(); i++) {
						viewButtons.get(i).setSelected(false);
					}
					for (int i = 0; i < viewButtons.size(); i++) {
						if (e.getSource().equals(viewButtons.get(i))) {
							setCurrView(i);
							break;
						}
					}
				}
				else if (e.getButton() == MouseEvent.BUTTON3) {
					// A right press only records the button and opens the close-subview popup. The
					// view does not change.
					subviewButtonClicked = (JToggleButton) e.getComponent();
					jPopupMenuSubviewButton.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// On release, only the shown view's button stays selected. This overrides the
				// toggle that JToggleButton would otherwise apply on click, including for right
				// clicks.
				resetViewButtons();
				viewButtons.get(viewShown).setSelected(true);
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		}

		JToggleButton button = new JToggleButton(text);
		button.setMargin(new Insets(1, 8, 1, 8));
		viewButtons.add(button);
		button.addMouseListener(new ViewButtonMouseListener());
		jPanelSubviews.add(button);
	}

	/**
	 * Installs the view's model, then reapplies its saved expansion and selection rows. The index
	 * must already have a slot in rowsExpanded and rowsSelected.
	 */
	private void setCurrView(int index) {
		jTreeFile.setModel(views.get(index));
		restoreViewState(index);
		viewShown = index;
		viewButtons.get(viewShown).setSelected(true);
	}

	/**
	 * Without subviews, views is empty and the plain tree keeps its state in slot 0. The tree shows
	 * only the shown view; each other view's state was saved when it was left.
	 */
	public void saveViewStatesAll() {
		for (int i = 0; i < views.size(); i++) {
			if (i == viewShown) saveViewState(i);
		}

		if (views.isEmpty()) {
			saveViewState(0);
		}
	}

	/**
	 * Stores the shown tree's per-row expansion and selection in the slot of the current view.
	 */
	public void saveViewState() {
		saveViewState(viewShown);
	}

	private void saveViewState(int view) {
		// When the slot does not exist yet, a single empty list is appended, which fills the
		// missing slot only when the list size equals the view index. The lists are then cleared
		// and refilled with one flag per visible row.
		if (rowsExpanded.size() <= view) {
			rowsExpanded.add(new ArrayList<Boolean>());
		}
		if (rowsSelected.size() <= view) {
			rowsSelected.add(new ArrayList<Boolean>());
		}

		ArrayList<Boolean> expanded = rowsExpanded.get(view);
		expanded.clear();
		for (int i = 0; i < jTreeFile.getRowCount(); i++) {
			expanded.add(jTreeFile.isExpanded(i));
		}

		ArrayList<Boolean> selected = rowsSelected.get(view);
		selected.clear();
		for (int i = 0; i < jTreeFile.getRowCount(); i++) {
			selected.add(jTreeFile.isRowSelected(i));
		}
	}

	/**
	 * Reads the stored slot for this index. A slot must have been saved before, or the list lookup
	 * fails.
	 */
	private void restoreViewState(int index) {
		setViewState(rowsExpanded.get(index), rowsSelected.get(index));
	}

	/**
	 * With subviews present, it reinstalls the shown model and its rows. Otherwise it reapplies
	 * slot 0 to the plain tree, for example after the tree was rebuilt.
	 */
	public void restoreViewState() {
		if (views.size() > 0) {
			setCurrView(viewShown);
		}
		else {
			restoreViewState(viewShown);
		}
	}

	/**
	 * Reapplies saved row flags. Rows are only expanded, never collapsed.
	 */
	private void setViewState(ArrayList<Boolean> expanded, ArrayList<Boolean> selected) {
		// Restore expanded state
		for (int i = 0; i < expanded.size(); i++) {
			// Expanding in ascending row order reproduces the saved layout. Which node occupies
			// row i depends only on the rows above it, and those have already been restored when i
			// is reached.
			if (expanded.get(i)) {
				try {
					jTreeFile.expandRow(i);
				}
				catch (Exception e) {
					// should not occur
					LogHandler.warn("JPanelTree.setViewState exception", e);
				}
			}
		}

		// Restore selection state
		ArrayList<TreePath> treePathes = new ArrayList<TreePath>();
		// Selection is restored after expansion, so that row numbers map to the same rows they had
		// when saved.
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i)) {
				TreePath curr = jTreeFile.getUI().getPathForRow(jTreeFile, i);
				treePathes.add(curr);
			}
		}
		jTreeFile.setSelectionPaths(treePathes.toArray(new TreePath[0]));
	}

	private MyTreeCellRenderer getTreeCellRenderer() {
		return new MyTreeCellRenderer(om, null, false);
	}

	/**
	 * Rebuilds the whole-file model from the manager's root node and installs it, then reapplies
	 * the render settings from Config. It does not touch any subview model stored in views.
	 */
	@Override
	public void updateTreeRoot() {
		fileTreeModel = new DefaultTreeModel(om.getFileTreeManager().getRootTreeNode());
		jTreeFile.setModel(fileTreeModel);
		applyTreeRenderSettings();
	}

	public JTree getJTree() {
		return jTreeFile;
	}

	/**
	 * Returns the selected nodes as the last components of the selection paths. When nothing is
	 * selected, getSelectionPaths can return null, but the loop bound getSelectionCount is then 0,
	 * so the array is never read. The i < length check also guards against the count and the array
	 * disagreeing.
	 */
	public ArrayList<FileTreeNode> getSelectedTreeNodes() {
		ArrayList<FileTreeNode> treeNodes = new ArrayList<FileTreeNode>();
		TreePath[] treePaths = jTreeFile.getSelectionPaths();
		for (int i = 0; i < jTreeFile.getSelectionCount(); i++) {
			if (i < treePaths.length) {
				treeNodes.add((FileTreeNode) treePaths[i].getLastPathComponent());
			}
		}
		return treeNodes;
	}

	/**
	 * Same lookup as getSelectedTreeNodes, but returned as a set, with duplicate nodes collapsed
	 * into one.
	 */
	public HashSet<FileTreeNode> getSelectedTreeNodesSet() {
		HashSet<FileTreeNode> set = new HashSet<FileTreeNode>();
		TreePath[] treePaths = jTreeFile.getSelectionPaths();
		for (int i = 0; i < jTreeFile.getSelectionCount(); i++) {
			if (i < treePaths.length) {
				set.add((FileTreeNode) treePaths[i].getLastPathComponent());
			}
		}
		return set;
	}

	public void updateTreeUI() {
		jTreeFile.setUI(myTreeUi);
	}

	/**
	 * Refreshes the tree only after setUpdateEnabled(true) has been called.
	 */
	public void updateTree() {
		if (updateEnabled) {
			// updateUI reinstalls the look-and-feel delegate, so the custom UI is set again right
			// after.
			jTreeFile.updateUI();
			updateTreeUI();
			// Each queued tree node is selected in turn, and each call replaces the selection.
			// Only the last one therefore remains selected unless content entries follow.
			for (FileTreeNode treeNode : selectAfterUpdateTree) {
				selectTreeNode(treeNode);
			}
			// Several queued contents are selected together, while a single one goes through
			// selectNode. Either replaces whatever the tree-node loop selected.
			if (selectContentAfterUpdateTree.size() > 1) {
				selectNodes(selectContentAfterUpdateTree);
			}
			else if (!selectContentAfterUpdateTree.isEmpty()) {
				Content last = selectContentAfterUpdateTree.get(selectContentAfterUpdateTree.size() - 1);
				selectNode(last);
			}
			selectAfterUpdateTree.clear();
			selectContentAfterUpdateTree.clear();

			// Both queues are cleared before this step. The nodes that end up selected are then
			// marked dirty through the manager.
			for (FileTreeNode treeNode : getSelectedTreeNodes()) {
				om.getFileTreeManager().makeDirty(treeNode);
			}
		}
	}

	public void selectTreeNodeAfterUpdateTree(FileTreeNode treeNode) {
		selectAfterUpdateTree.add(treeNode);
	}

	public void selectContentAfterUpdateTree(Content content) {
		selectContentAfterUpdateTree.add(content);
	}

	public void selectNode(Content node) {
		selectTreeNode(getFileTreeNode(node));
	}

	public void selectNodes(List<Content> nodes) {
		ArrayList<FileTreeNode> fileTreeNodes = new ArrayList<>();
		for (Content content : nodes) {
			fileTreeNodes.add(getFileTreeNode(content));
		}
		selectTreeNodes(fileTreeNodes);
	}

	/**
	 * Looks up the node for a Content object, searching only below the root of the shown view.
	 * Inside a subview, content outside that subtree is not found there.
	 */
	public FileTreeNode getFileTreeNode(Content node) {
		TreeModel model = fileTreeModel;
		if (views.size() > 0) {
			model = views.get(viewShown);
		}
		return XmlUtils.findJTreeNode((FileTreeNode) model.getRoot(), node);
	}

	/**
	 * Selects a single node and scrolls it into view, replacing the selection. A null node is
	 * ignored. A failure to select is only logged.
	 */
	public void selectTreeNode(FileTreeNode treeNode) {
		if (treeNode == null) {
			return;
		}

		TreeModel model = fileTreeModel;
		if (views.size() > 0) {
			model = views.get(viewShown);
		}
		// The path is built from the shown view's root, so the node must lie inside that view's
		// subtree.
		TreePath path = XmlUtils.getRootToTreeNodePath((FileTreeNode) model.getRoot(), treeNode);
		try {
			jTreeFile.setSelectionPath(path);
		}
		catch (Exception e) {
			LogHandler.warn("Cannot select tree node");
		}
		jTreeFile.scrollPathToVisible(path);
	}

	/**
	 * Replaces the selection with the paths of all the given nodes, resolved against the shown
	 * view's root, and scrolls to the first one. An empty list clears the selection and does not
	 * scroll.
	 */
	public void selectTreeNodes(List<FileTreeNode> treeNodes) {
		TreeModel model = fileTreeModel;
		if (views.size() > 0) {
			model = views.get(viewShown);
		}
		ArrayList<TreePath> paths = new ArrayList<TreePath>();
		for (FileTreeNode treeNode : treeNodes) {
			TreePath path = XmlUtils.getRootToTreeNodePath((FileTreeNode) model.getRoot(), treeNode);
			paths.add(path);
		}

		TreePath[] pathsArr = new TreePath[paths.size()];
		int i = 0;
		for (TreePath path : paths) {
			pathsArr[i] = path;
			i++;
		}
		try {
			jTreeFile.setSelectionPaths(pathsArr);
		}
		catch (Exception e) {
			LogHandler.warn("Cannot select tree nodes", e);
		}
		if (paths.size() > 0) {
			jTreeFile.scrollPathToVisible(paths.get(0));
		}
	}

	private void updateTextValue(String text) {
	}

	/**
	 * Routes the copy, paste, delete, add-subview and new menu items through one listener to the
	 * same handlers the toolbar buttons use. The new item has a listener from initComponents too,
	 * so both run when it is chosen.
	 */
	private void initPopupMenues() {
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource().equals(jMenuItemNew)) {
					jButtonNewActionPerformed(null);
				}
				else if (e.getSource().equals(jMenuItemCut)) {
					jMenuItemCutActionPerformed(null);
				}
				else if (e.getSource().equals(jMenuItemCopy)) {
					jButtonCopyActionPerformed(null);
				}
				else if (e.getSource().equals(jMenuItemPaste)) {
					jButtonPasteActionPerformed(null);
				}
				else if (e.getSource().equals(jMenuItemDelete)) {
					jButtonDeleteActionPerformed(null);
				}
				else if (e.getSource().equals(jMenuItemDuplicateAtEnd)) {
					jMenuItemDuplicateAtEndActionPerformed(null);
				}
				else if (e.getSource().equals(jMenuItemAddSubview)) {
					jButtonAddSubviewActionPerformed(null);
				}
			}
		};
		jMenuItemNew.addActionListener(al);
		jMenuItemCopy.addActionListener(al);
		jMenuItemPaste.addActionListener(al);
		jMenuItemDelete.addActionListener(al);
		jMenuItemAddSubview.addActionListener(al);
	}

	/**
	 * Recomputes the label of each subview button from its root's current path, skipping index 0,
	 * the whole-file button. A null or empty path shows "?" instead.
	 */
	public void updateViewButtons() {
		for (int j = 1; j < viewButtons.size(); j++) {
			String text = XmlUtils.getTreeNodePathStringWithIndices((FileTreeNode) views.get(j).getRoot(), (FileTreeNode) fileTreeModel.getRoot());
			if (text == null || text.length() == 0) {
				viewButtons.get(j).setText("?");
			}
			else {
				viewButtons.get(j).setText(text);
			}
		}
	}

	/**
	 * Rescales the toolbar icons by the configured font factor. The add-node type arrow gets its
	 * own extra sizing arguments.
	 */
	@Override
	public void updateForGuiSettings() {
		double factor = Config.getFontFactor();
		GuiUtils.applyIconSize(factor,
				new AbstractButton[] { jButtonNew, jButtonCopy, jButtonPaste, jButtonDelete, jButtonUp, jButtonDown, jButtonAddSubview });
		GuiUtils.applyIconSize(factor, new AbstractButton[] { jButtonNodeType, jButtonEditText });
		GuiUtils.applyIconSize(factor, 5, 16, new AbstractButton[] { jButtonNodeTypeNewNode });
	}

	/**
	 * Tests a node against the root of the shown view, which is the subview's root when subviews
	 * exist, otherwise the file root.
	 */
	private boolean isRoot(FileTreeNode treeNode) {
		if (views.isEmpty()) {
			if (treeNode.equals(fileTreeModel.getRoot())) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (views.get(viewShown).getRoot().equals(treeNode)) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Duplicates each selected node. With more than one node, the user must confirm first. Only
	 * the yes answer, which equals OK_OPTION in JOptionPane, goes on. No and cancel both stop.
	 */
	public void duplicateSelected(int mode) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();

		if (treeNodes.isEmpty()) {
			return;
		}
		if (treeNodes.size() > 1) {
			int option = JOptionPane.showConfirmDialog(JFrameStart.inst, L.get("DUPLICATE_MULTI_CONFIRM", treeNodes.size()), L.get("DUPLICATE_MULTI_TITLE"),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (option != JOptionPane.OK_OPTION) {
				return;
			}
		}
		// The nodes are sorted with FileTreeNodeSorter. The sibling after the last node in that
		// order becomes the insertion anchor shared by every duplicate.
		Collections.sort(treeNodes, new FileTreeNodeSorter());

		FileTreeNode nextSibling = XmlUtils.getNextValidSibling(treeNodes.get(treeNodes.size() - 1));
		// In at-end mode the anchor is dropped to null. Any other mode, such as the behind mode
		// used by the duplicate-after item, keeps the sibling anchor.
		if (mode == FileTreeManager.INSERT_MODE_AT_END) {
			nextSibling = null;
		}

		for (FileTreeNode treeNode : treeNodes) {
			// Each duplicate is made without its own refresh. The single updateGuiAfterTreeChange
			// after the loop covers them all.
			om.getFileTreeManager().duplicateNode(treeNode, nextSibling, false);
		}

		om.getFileTreeManager().updateGuiAfterTreeChange();
	}

	/**
	 * Opens the node popup. Java reports the popup trigger on press on some platforms and on
	 * release on others, so this is called from both handlers.
	 */
	private void handleTreePopupTrigger(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			TreePath path = jTreeFile.getPathForLocation(evt.getX(), evt.getY());
			TreePath[] paths = jTreeFile.getSelectionPaths();
			ArrayList<TreePath> selection = new ArrayList<TreePath>();

			if (paths != null) { // may be null
				for (int i = 0; i < paths.length; i++) {
					selection.add(paths[i]);
				}
			}

			// Right-clicking outside the current selection replaces the selection with the clicked
			// row. With Ctrl or Shift held, the row is added instead. Clicking inside the
			// selection keeps it as it is.
			if (!selection.contains(path)) {
				if (!evt.isControlDown() && !evt.isShiftDown()) {
					selection.clear();
				}
				selection.add(path);
			}
			jTreeFile.setSelectionPaths(selection.toArray(new TreePath[selection.size()]));

			ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
			boolean nodeSelected = jTreeFile.getSelectionCount() > 0;
			// Most items need at least one selected node.
			jMenuItemNew.setEnabled(nodeSelected);
			jMenuItemInsert.setEnabled(nodeSelected);
			jMenuItemModify.setEnabled(nodeSelected);
			jMenuItemCut.setEnabled(nodeSelected);
			jMenuItemCopy.setEnabled(nodeSelected);
			jMenuItemPaste.setEnabled(nodeSelected);
			jMenuItemDelete.setEnabled(nodeSelected);
			jMenuItemDuplicateAtEnd.setEnabled(nodeSelected);
			jMenuItemDuplicateInsert.setEnabled(nodeSelected);
			jMenuModify.setEnabled(nodeSelected);
			// These four depend on App.validLicense rather than on the selection.
			jMenuItemTerminateNode.setEnabled(App.validLicense);
			jMenuItemComment.setEnabled(App.validLicense);
			jMenuItemUncomment.setEnabled(App.validLicense);
			jMenuItemEncloseInNewNode.setEnabled(App.validLicense);
			// Namespaces can be edited only when exactly one element is selected.
			jMenuItemEditNamespaces.setEnabled(selected.size() == 1 && XmlUtils.isElement(selected.get(0)));

			jMenuItemSelectInText.setEnabled(nodeSelected);
			jMenuItemAddSubview.setEnabled(nodeSelected);
			// This second call decides the final state: a subview can be opened only for a single
			// selected element.
			jMenuItemAddSubview.setEnabled(selected.size() == 1 && XmlUtils.isElement(selected.get(0)));
			treePathsRightClicked = selection;
			jPopupMenuNode.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	/**
	 * Returns the shared text when every node has the same text, or null when any two differ or
	 * the list is empty. For example, texts "a", "a", "b" give null, and "a", "a" give "a".
	 */
	private String getTextOfAllNodesMultiline(ArrayList<FileTreeNode> treeNodes) {
		String value = null;
		for (FileTreeNode curr : treeNodes) {
			String valueCurr = XmlUtils.getNodeText(curr, true);
			if (value == null) {
				value = valueCurr;
			}
			else {
				if (!value.equals(valueCurr)) {
					value = null;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Edits the text of all selected nodes in one dialog. Its initial text is the single node's
	 * text, or the common text of several nodes, or empty when they differ.
	 */
	public void openEditMultilineDialog() {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		String initial;
		if (treeNodes.size() == 1) {
			initial = XmlUtils.getNodeText(treeNodes.get(0), true);
		}
		else {
			initial = getTextOfAllNodesMultiline(treeNodes);
		}
		// For several nodes with differing texts, the dialog starts empty.
		if (initial == null) {
			initial = "";
		}
		initial = initial.replaceAll("\u00b6", "\n"); // convert pilcrow to line break

		JDialogEditText jDialogEditText = new JDialogEditText(om);
		jDialogEditText.setText(initial);
		jDialogEditText.setVisible(true);

		String text = jDialogEditText.getTextEntered();
		// When the dialog returns null text, no node is changed. Otherwise every selected node
		// gets the same text, without its own refresh.
		if (text != null) {
			for (int i = 0; i < treeNodes.size(); i++) {
				FileTreeNode treeNode = treeNodes.get(i);
				om.getFileTreeManager().changeNodeText(treeNode, text, false);
			}
		}

		jDialogEditText.dispose();
		// The GUI is refreshed even when nothing was changed.
		om.getFileTreeManager().updateGuiAfterTreeChange();
	}

	public void hideCompletionListPopup() {
		completionListHandler.hidePopup();
	}

	/**
	 * Maps the new-node type to an icon slot number and shows that icon on the add button. Element
	 * uses 0, comment 3, text 4, CDATA 5, PI 6 and entity reference 7.
	 */
	public void updateIconNewNode() {
		if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.ELEMENT) {
			showNewNodeNodeTypeIcon(0);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.TEXT) {
			showNewNodeNodeTypeIcon(4);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.COMMENT) {
			showNewNodeNodeTypeIcon(3);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.CDATA) {
			showNewNodeNodeTypeIcon(5);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.PI) {
			showNewNodeNodeTypeIcon(6);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.ENTITY_REF) {
			showNewNodeNodeTypeIcon(7);
		}
	}

	/**
	 * Looks up the icon path under the property "ICON" plus the slot number, and falls back to the
	 * default icon for that slot when the property is missing.
	 */
	private void showNewNodeNodeTypeIcon(int index) {
		String path = Config.properties.getProperty("ICON" + index); // name eg of color icon
		if (path == null) {
			path = JFrameStart.getDefaultIcon(index);
		}

		// When the path ends in leaf.png, the add-node image is shown in its place.
		if (path.endsWith("leaf.png")) {
			path = "/xmleditor/gui/_add_node.gif";
		}

		ImageIcon icon = new ImageIcon(getClass().getResource(path));
		jButtonNew.setIcon(icon);
		// Mac menu items carry no icons (initMac removes them), so only non-Mac menus get the
		// icon.
		if (App.isNotMac) {
			jMenuItemNew.setIcon(icon);
			jMenuItemInsert.setIcon(icon);
		}
	}

	/**
	 * Shows a warning and returns true when the selection is nested, as XmlUtils.isNestedSelection
	 * reports. The terminate action stops in that case.
	 */
	private boolean isSelectionNestedWithDialog() {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		boolean isNestedSelection = XmlUtils.isNestedSelection(selected);
		if (isNestedSelection) {
			JOptionPane.showMessageDialog(this, L.get("IS_NESTED_SELECTION"), L.get("IS_NESTED_SELECTION_TITLE"), JOptionPane.WARNING_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * Asks the text editor to select the first selected node. The path steps are computed from the
	 * file root even when a subview is shown, and the root element's own name is then added in
	 * front as step 0.
	 */
	private void selectInTextedit() {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		if (selected.size() > 0) {
			PathSteps steps = XmlUtils.getTreeNodePathSteps(selected.get(0), (FileTreeNode) fileTreeModel.getRoot());
			String nodeName = XmlUtils.getNameWithNamespace(((FileTreeNode) fileTreeModel.getRoot()).getNode());
			steps.addToFront(nodeName, 0); // 0 = element
			om.getJPanelTextedit().requestSelectSteps(steps);
		}
	}

	/**
	 * Keeps only the first selected node selected, so that single-node edits have one clear
	 * target.
	 */
	private void ensureOnlyOneNodeSelected() {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		if (selected.size() > 1) {
			selectTreeNode(selected.get(0));
		}
	}

	/**
	 * Checks the node against the last component of each selection path. No selection at all gives
	 * false.
	 */
	private boolean isTreeNodeSelected(FileTreeNode treeNode) {
		TreePath[] paths = jTreeFile.getSelectionPaths();
		if (paths == null) {
			return false;
		}
		for (TreePath path : paths) {
			Object node = path.getLastPathComponent();
			if (treeNode.equals(node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks a node and its whole subtree dirty, depth first, through the manager.
	 */
	public void makeDirtyAll(FileTreeNode treeNode) {
		om.getFileTreeManager().makeDirty(treeNode);
		int count = treeNode.getChildCount();
		for (int i = 0; i < count; i++) {
			FileTreeNode child = (FileTreeNode) treeNode.getChildAt(i);
			makeDirtyAll(child);
		}
	}

	/**
	 * Builds the menus, toolbar, view-button strip and tree, and wires each widget event to its
	 * handler method. The texts set here are key strings, and initLang replaces them with
	 * localized texts.
	 */
	private void initComponents() {

		jPopupMenuNode = new JPopupMenu();
		jMenuItemNew = new JMenuItem();
		jMenuItemInsert = new JMenuItem();
		jSeparator5 = new JSeparator();
		jMenuItemCut = new JMenuItem();
		jMenuItemCopy = new JMenuItem();
		jMenuItemPaste = new JMenuItem();
		jMenuItemDelete = new JMenuItem();
		jSeparator6 = new JSeparator();
		jMenuItemDuplicateAtEnd = new JMenuItem();
		jMenuItemDuplicateInsert = new JMenuItem();
		jMenuModify = new JMenu();
		jMenuItemTerminateNode = new JMenuItem();
		jMenuItemEncloseInNewNode = new JMenuItem();
		jSeparator8 = new JSeparator();
		jMenuItemComment = new JMenuItem();
		jMenuItemUncomment = new JMenuItem();
		jSeparator10 = new JSeparator();
		jMenuItemClearContent = new JMenuItem();
		jMenuItemModify = new JMenuItem();
		jSeparator9 = new JSeparator();
		jMenuItemEditNamespaces = new JMenuItem();
		jMenuItemTreeConfig = new JMenuItem();
		jSeparator11 = new JSeparator();
		jMenuItemSelectInText = new JMenuItem();
		jMenuItemAddSubview = new JMenuItem();
		jPopupMenuSubviewButton = new JPopupMenu();
		jMenuItemCloseSubview = new JMenuItem();
		buttonGroupNodeType = new ButtonGroup();
		jPopupMenuNodeTypeNewNode = new JPopupMenu();
		jRadioButtonNewNodeNodeTypeElement = new JRadioButtonMenuItem();
		jRadioButtonNewNodeNodeTypeText = new JRadioButtonMenuItem();
		jRadioButtonNewNodeNodeTypeComment = new JRadioButtonMenuItem();
		jRadioButtonNewNodeNodeTypeCdata = new JRadioButtonMenuItem();
		jRadioButtonNewNodeNodeTypePi = new JRadioButtonMenuItem();
		jRadioButtonNewNodeNodeTypeEntityRef = new JRadioButtonMenuItem();
		buttonGroupNodeTypeNewNode = new ButtonGroup();
		jPanelSubviews = new JPanel();
		jScrollPaneTree = new JScrollPane();
		jTreeFile = new JTree();
		jToolBarTree = new JToolBar();
		jButtonNew = new JButton();
		jButtonNodeTypeNewNode = new JButton();
		jSeparator2 = new JSeparator();
		jButtonCopy = new JButton();
		jButtonPaste = new JButton();
		jSeparator1 = new JSeparator();
		jButtonDelete = new JButton();
		jSeparator3 = new JSeparator();
		jButtonUp = new JButton();
		jButtonDown = new JButton();
		jSeparator4 = new JSeparator();
		jButtonAddSubview = new JButton();
		jPanelSpace1 = new JPanel();
		jLabelName = new JLabel();
		jPanelSpace2 = new JPanel();
		jPanelName = new JPanel();
		jTextFieldName = new JTextField();
		jButtonNodeType = new JButton();
		jLabelValue = new JLabel();
		jPanelSpace3 = new JPanel();
		jPanelText = new JPanel();
		jTextFieldText = new JTextField();
		jButtonEditText = new JButton();

		// Ctrl+numpad-plus adds at the end and Shift+numpad-plus inserts. jTreeFileKeyPressed also
		// matches both strokes directly.
		jMenuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK));
		jMenuItemNew.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_add_node.gif"))); // NOI18N
		jMenuItemNew.setText("ADD_ELEMENT");
		jMenuItemNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemNewActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemNew);

		jMenuItemInsert.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.SHIFT_DOWN_MASK));
		jMenuItemInsert.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_add_node.gif"))); // NOI18N
		jMenuItemInsert.setText("INSERT_ELEMENT");
		jMenuItemInsert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemInsertActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemInsert);
		jPopupMenuNode.add(jSeparator5);

		jMenuItemCut.setText("CUT");
		jMenuItemCut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemCutActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemCut);

		// Copy, paste and delete get no listener here. initPopupMenues registers them.
		jMenuItemCopy.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_copy.png"))); // NOI18N
		jMenuItemCopy.setText("COPY");
		jPopupMenuNode.add(jMenuItemCopy);

		jMenuItemPaste.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_paste.gif"))); // NOI18N
		jMenuItemPaste.setText("PASTE");
		jPopupMenuNode.add(jMenuItemPaste);

		jMenuItemDelete.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_trash.gif"))); // NOI18N
		jMenuItemDelete.setText("DELETE");
		jPopupMenuNode.add(jMenuItemDelete);
		jPopupMenuNode.add(jSeparator6);

		jMenuItemDuplicateAtEnd.setText("DUPLICATE_END");
		jMenuItemDuplicateAtEnd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemDuplicateAtEndActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemDuplicateAtEnd);

		jMenuItemDuplicateInsert.setText("DUPLICATE_AFTER");
		jMenuItemDuplicateInsert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemDuplicateInsertActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemDuplicateInsert);

		jMenuModify.setText("MODIFY_ELEMENT");
		jMenuModify.setToolTipText("MODIFY_ELEMENT_TT");

		jMenuItemTerminateNode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		jMenuItemTerminateNode.setText("TERMINATE_NODE");
		jMenuItemTerminateNode.setToolTipText("TERMINATE_NODE_TT");
		jMenuItemTerminateNode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemTerminateNodeActionPerformed(evt);
			}
		});
		jMenuModify.add(jMenuItemTerminateNode);

		jMenuItemEncloseInNewNode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_DOWN_MASK));
		jMenuItemEncloseInNewNode.setText("ENCLODE_IN_NODE");
		jMenuItemEncloseInNewNode.setToolTipText("ENCLODE_IN_NODE_TT");
		jMenuItemEncloseInNewNode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemEncloseInNewNodeActionPerformed(evt);
			}
		});
		jMenuModify.add(jMenuItemEncloseInNewNode);
		jMenuModify.add(jSeparator8);

		jMenuItemComment.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		jMenuItemComment.setText("TO_COMMENT");
		jMenuItemComment.setToolTipText("TO_COMMENT_TT");
		jMenuItemComment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemCommentActionPerformed(evt);
			}
		});
		jMenuModify.add(jMenuItemComment);

		jMenuItemUncomment.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		jMenuItemUncomment.setText("UNCOMMENT");
		jMenuItemUncomment.setToolTipText("UNCOMMENT_TT");
		jMenuItemUncomment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemUncommentActionPerformed(evt);
			}
		});
		jMenuModify.add(jMenuItemUncomment);
		jMenuModify.add(jSeparator10);

		jMenuItemClearContent.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
		jMenuItemClearContent.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/paintbrush.png"))); // NOI18N
		jMenuItemClearContent.setText("CLEAR_CONTENTS");
		jMenuItemClearContent.setToolTipText("CLEAR_CONTENTS_TT");
		jMenuItemClearContent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemClearContentActionPerformed(evt);
			}
		});
		jMenuModify.add(jMenuItemClearContent);

		jPopupMenuNode.add(jMenuModify);

		// This placeholder text, and the two below, are replaced by initLang.
		jMenuItemModify.setText("jMenuItem1");
		jMenuItemModify.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemModifyActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemModify);
		jPopupMenuNode.add(jSeparator9);

		jMenuItemEditNamespaces.setText("jMenuItem1");
		jMenuItemEditNamespaces.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemEditNamespacesActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemEditNamespaces);

		jMenuItemTreeConfig.setText("jMenuItem1");
		jMenuItemTreeConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemTreeConfigActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemTreeConfig);
		jPopupMenuNode.add(jSeparator11);

		jMenuItemSelectInText.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		jMenuItemSelectInText.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/refresh2.png"))); // NOI18N
		jMenuItemSelectInText.setText("SELECT_IN_XML_CODE");
		jMenuItemSelectInText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemSelectInTextActionPerformed(evt);
			}
		});
		jPopupMenuNode.add(jMenuItemSelectInText);

		jMenuItemAddSubview.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_add_subview.gif"))); // NOI18N
		jMenuItemAddSubview.setText("ADD_SUBVIEW");
		jPopupMenuNode.add(jMenuItemAddSubview);

		jMenuItemCloseSubview.setText("CLOSE_SUBVIEW");
		jMenuItemCloseSubview.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemCloseSubviewActionPerformed(evt);
			}
		});
		jPopupMenuSubviewButton.add(jMenuItemCloseSubview);

		buttonGroupNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeElement);
		jRadioButtonNewNodeNodeTypeElement.setText("ELEMENT");
		jRadioButtonNewNodeNodeTypeElement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNewNodeNodeTypeElementActionPerformed(evt);
			}
		});
		jPopupMenuNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeElement);

		buttonGroupNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeText);
		jRadioButtonNewNodeNodeTypeText.setText("TEXT");
		jRadioButtonNewNodeNodeTypeText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNewNodeNodeTypeTextActionPerformed(evt);
			}
		});
		jPopupMenuNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeText);

		buttonGroupNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeComment);
		jRadioButtonNewNodeNodeTypeComment.setText("COMMENT");
		jRadioButtonNewNodeNodeTypeComment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNewNodeNodeTypeCommentActionPerformed(evt);
			}
		});
		jPopupMenuNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeComment);

		buttonGroupNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeCdata);
		jRadioButtonNewNodeNodeTypeCdata.setText("CDATA");
		jRadioButtonNewNodeNodeTypeCdata.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNewNodeNodeTypeCdataActionPerformed(evt);
			}
		});
		jPopupMenuNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeCdata);

		buttonGroupNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypePi);
		jRadioButtonNewNodeNodeTypePi.setText("PROCESSING_INSTRUCTION");
		jRadioButtonNewNodeNodeTypePi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNewNodeNodeTypePiActionPerformed(evt);
			}
		});
		jPopupMenuNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypePi);

		buttonGroupNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeEntityRef);
		jRadioButtonNewNodeNodeTypeEntityRef.setText("ENTITY_REF");
		jRadioButtonNewNodeNodeTypeEntityRef.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNewNodeNodeTypeEntityRefActionPerformed(evt);
			}
		});
		jPopupMenuNodeTypeNewNode.add(jRadioButtonNewNodeNodeTypeEntityRef);

		// Grid layout rows: toolbar at 0, view-button strip at 1, tree at 2. Only the tree row
		// gets extra space.
		setLayout(new GridBagLayout());

		jPanelSubviews.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		add(jPanelSubviews, gridBagConstraints);

		jScrollPaneTree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				jScrollPaneTreeMouseDragged(evt);
			}
		});

		jTreeFile.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		jTreeFile.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				jTreeFileMouseDragged(evt);
			}
		});
		jTreeFile.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				jTreeFileFocusGained(evt);
			}
		});
		// Because the tree has its own wheel listener, Swing no longer passes wheel events up to
		// the scroll pane. The handler forwards them itself.
		jTreeFile.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent evt) {
				jTreeFileMouseWheelMoved(evt);
			}
		});
		jTreeFile.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jTreeFileMouseClicked(evt);
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				jTreeFileMousePressed(evt);
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				jTreeFileMouseReleased(evt);
			}
		});
		jTreeFile.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent evt) {
				jTreeFileValueChanged(evt);
			}
		});
		jTreeFile.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				jTreeFileKeyPressed(evt);
			}

			@Override
			public void keyReleased(KeyEvent evt) {
				jTreeFileKeyReleased(evt);
			}
		});
		jScrollPaneTree.setViewportView(jTreeFile);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPaneTree, gridBagConstraints);

		jToolBarTree.setFloatable(false);
		jToolBarTree.setRollover(true);

		jButtonNew.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_add_node.gif"))); // NOI18N
		jButtonNew.setToolTipText("ADD_ELEMENT");
		jButtonNew.setMargin(new Insets(4, 4, 4, 4));
		jButtonNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonNewActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonNew);

		jButtonNodeTypeNewNode.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/img/arrowdown.png"))); // NOI18N
		jButtonNodeTypeNewNode.setToolTipText("SELECT_NODE_TYPE_TT");
		jButtonNodeTypeNewNode.setMargin(new Insets(2, 3, 2, 3));
		// The type popup opens on mouse press, at the press point. The action handler is empty.
		jButtonNodeTypeNewNode.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				jButtonNodeTypeNewNodeMousePressed(evt);
			}
		});
		jButtonNodeTypeNewNode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonNodeTypeNewNodeActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonNodeTypeNewNode);

		jSeparator2.setOrientation(SwingConstants.VERTICAL);
		jToolBarTree.add(jSeparator2);

		jButtonCopy.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_copy.png"))); // NOI18N
		jButtonCopy.setToolTipText("COPY");
		jButtonCopy.setMargin(new Insets(4, 4, 4, 4));
		jButtonCopy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCopyActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonCopy);

		jButtonPaste.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_paste.gif"))); // NOI18N
		jButtonPaste.setToolTipText("PASTE");
		jButtonPaste.setMargin(new Insets(4, 4, 4, 4));
		jButtonPaste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonPasteActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonPaste);

		jSeparator1.setOrientation(SwingConstants.VERTICAL);
		jToolBarTree.add(jSeparator1);

		jButtonDelete.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_trash.gif"))); // NOI18N
		jButtonDelete.setToolTipText("DELETE");
		jButtonDelete.setMargin(new Insets(4, 4, 4, 4));
		jButtonDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonDelete);

		jSeparator3.setOrientation(SwingConstants.VERTICAL);
		jToolBarTree.add(jSeparator3);

		jButtonUp.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_up.gif"))); // NOI18N
		jButtonUp.setToolTipText("MOVE_UP2_TT");
		jButtonUp.setMargin(new Insets(4, 4, 4, 4));
		jButtonUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonUpActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonUp);

		jButtonDown.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_down.gif"))); // NOI18N
		jButtonDown.setToolTipText("MOVE_DOWN2_TT");
		jButtonDown.setMargin(new Insets(4, 4, 4, 4));
		jButtonDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonDownActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonDown);

		jSeparator4.setOrientation(SwingConstants.VERTICAL);
		jToolBarTree.add(jSeparator4);

		jButtonAddSubview.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_add_subview.gif"))); // NOI18N
		jButtonAddSubview.setToolTipText("ADD_SUBVIEW2_TT");
		jButtonAddSubview.setMargin(new Insets(4, 4, 4, 4));
		jButtonAddSubview.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddSubviewActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonAddSubview);

		jPanelSpace1.setRequestFocusEnabled(false);
		jToolBarTree.add(jPanelSpace1);

		jLabelName.setText("NAME");
		jToolBarTree.add(jLabelName);

		jPanelSpace2.setRequestFocusEnabled(false);
		jToolBarTree.add(jPanelSpace2);

		jPanelName.setLayout(new GridBagLayout());

		jTextFieldName.setToolTipText("NODE_NAME_TT");
		jTextFieldName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				jTextFieldNameFocusGained(evt);
			}
		});
		jTextFieldName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jTextFieldNameActionPerformed(evt);
			}
		});
		jTextFieldName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				jTextFieldNameKeyReleased(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(3, 0, 3, 0);
		jPanelName.add(jTextFieldName, gridBagConstraints);

		jToolBarTree.add(jPanelName);

		jButtonNodeType.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_node_type.gif"))); // NOI18N
		jButtonNodeType.setToolTipText("CHANGE_NODE_TYPE_TT");
		jButtonNodeType.setMargin(new Insets(4, 4, 4, 4));
		// The node-type popup opens on release, and only when the button is enabled.
		jButtonNodeType.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				jButtonNodeTypeMouseReleased(evt);
			}
		});
		jToolBarTree.add(jButtonNodeType);

		jLabelValue.setText("TEXT");
		jToolBarTree.add(jLabelValue);

		jPanelSpace3.setRequestFocusEnabled(false);
		jToolBarTree.add(jPanelSpace3);

		jPanelText.setLayout(new GridBagLayout());

		jTextFieldText.setToolTipText("NODE_VALUE_TT");
		jTextFieldText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				jTextFieldTextFocusGained(evt);
			}
		});
		jTextFieldText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jTextFieldTextActionPerformed(evt);
			}
		});
		jTextFieldText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				jTextFieldTextKeyReleased(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		jPanelText.add(jTextFieldText, gridBagConstraints);

		jToolBarTree.add(jPanelText);

		jButtonEditText.setIcon(new ImageIcon(getClass().getResource("/xmleditor/gui/_multiline.gif"))); // NOI18N
		jButtonEditText.setToolTipText("EDIT_TEXT_MULTILINE");
		jButtonEditText.setMargin(new Insets(4, 4, 4, 4));
		jButtonEditText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonEditTextActionPerformed(evt);
			}
		});
		jToolBarTree.add(jButtonEditText);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(jToolBarTree, gridBagConstraints);
	}

	/**
	 * Clears the contents of the selected nodes through the manager. Ctrl+B reaches this too.
	 */
	private void jMenuItemClearContentActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		om.getFileTreeManager().clearContents(selected);
	}

	private JMenuItem jMenuItemClearContent;
	private JSeparator jSeparator10;
	private JPopupMenu jPopupMenuNodeTypeNewNode;

	private void jMenuItemSelectInTextActionPerformed(ActionEvent evt) {
		selectInTextedit();
	}

	private JRadioButtonMenuItem jRadioButtonNewNodeNodeTypeCdata;
	private JRadioButtonMenuItem jRadioButtonNewNodeNodeTypeComment;
	private JRadioButtonMenuItem jRadioButtonNewNodeNodeTypeEntityRef;
	private JRadioButtonMenuItem jRadioButtonNewNodeNodeTypePi;
	private JRadioButtonMenuItem jRadioButtonNewNodeNodeTypeText;
	private JMenuItem jMenuItemSelectInText;
	private JSeparator jSeparator11;
	private JMenuItem jMenuItemTerminateNode;
	private JMenuItem jMenuItemModify;
	private JSeparator jSeparator8;
	private JMenuItem jMenuItemComment;
	private JMenuItem jMenuItemUncomment;
	private JMenuItem jMenuItemEncloseInNewNode;
	private ButtonGroup buttonGroupNodeTypeNewNode;
	private JPopupMenu jPopupMenuSubviewButton;
	private JMenuItem jMenuItemCloseSubview;
	private JMenu jMenuModify;

	/**
	 * Turns comment nodes back into XML. Every selected node must be a comment. A non-null string
	 * returned by the manager is the parse error, and it is shown to the user.
	 */
	private void jMenuItemUncommentActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();

		boolean ok = XmlUtils.allNodesHaveType(selected, XmlUtilsCommon.NODE_TYPE.COMMENT);
		if (!ok) {
			JOptionPane.showMessageDialog(this, L.get("CAN_ONLY_USE_COMMENTS"), L.get("CAN_ONLY_USE_COMMENTS_TITLE"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		String error = om.getFileTreeManager().handleUncomment(selected);
		if (error != null) {
			JOptionPane.showMessageDialog(this, L.get("COMMENT_NO_VALID_XML_CODE", error), L.get("XML_CODE_HAS_ERROR_TITLE"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Wraps the selected siblings in a new node with the name the user enters. They must share one
	 * parent. A null answer from the input dialog adds nothing, while an empty string is passed on
	 * as it is.
	 */
	private void jMenuItemEncloseInNewNodeActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		boolean oneParent = XmlUtils.areChildrenOfOneParent(selected);
		if (!oneParent) {
			JOptionPane.showMessageDialog(this, L.get("NOT_ONE_PARENT"), L.get("NOT_ONE_PARENT_TITLE"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		String entered = JOptionPane.showInputDialog(this, L.get("ENTER_NAME_OF_NEW_NODE"), L.get("ENTER_NAME_OF_NEW_NODE_TITLE"), JOptionPane.QUESTION_MESSAGE);
		if (entered != null) {
			om.getFileTreeManager().handleEncloseInNewNode(selected, entered);
		}
	}

	/**
	 * Runs the terminate operation on each selected node that has valid children, after rejecting
	 * nested selections. A node without children gets its own warning and is skipped, and the rest
	 * are still processed before one final refresh.
	 */
	private void jMenuItemTerminateNodeActionPerformed(ActionEvent evt) {
		boolean nested = isSelectionNestedWithDialog();
		if (nested) {
			return;
		}

		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		for (FileTreeNode curr : selected) {
			ArrayList<FileTreeNode> children = XmlUtils.getValidChildren(curr, om);
			if (children.isEmpty()) {
				JOptionPane.showMessageDialog(this, L.get("HAS_NO_CHILDREN"), L.get("HAS_NO_CHILDREN_TITLE"), JOptionPane.WARNING_MESSAGE);
				continue;
			}
			else {
				om.getFileTreeManager().handleTerminateNode(curr);
			}
		}
		om.getFileTreeManager().updateGuiAfterTreeChange();
	}

	/**
	 * Turns the selected siblings into comments. With more than one node, the user chooses whether
	 * to handle them as blocks. An IOException from the manager is only logged.
	 */
	private void jMenuItemCommentActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();
		boolean oneParent = XmlUtils.areChildrenOfOneParent(selected);
		if (!oneParent) {
			JOptionPane.showMessageDialog(this, L.get("NOT_ONE_PARENT"), L.get("NOT_ONE_PARENT_TITLE"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		boolean asBlocks = false;
		if (selected.size() > 1) {
			int option = JOptionPane.showConfirmDialog(this, L.get("HANDLE_IN_BLOCKS"), L.get("HANDLE_IN_BLOCKS_TITLE"), JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				asBlocks = true;
			}
		}

		try {
			om.getFileTreeManager().handleComment(selected, asBlocks);
		}
		catch (IOException ex) {
			LogHandler.error(ex);
		}
	}

	/**
	 * Inserts a node of the current new-node type before each selected node, with no name or value
	 * supplied.
	 */
	private void jMenuItemInsertActionPerformed(ActionEvent evt) {
		JFrameStart.triggerHelp("short_add_node_attr");
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		om.getFileTreeManager().addObjects(treeNodes, nodeTypeNewNode, null, null, FileTreeManager.INSERT_MODE_BEFORE, true);
	}

	private void jMenuItemDuplicateAtEndActionPerformed(ActionEvent evt) {
		duplicateSelected(FileTreeManager.INSERT_MODE_AT_END);
	}

	private void jMenuItemNewActionPerformed(ActionEvent evt) {
	}

	private void jRadioButtonNewNodeNodeTypePiActionPerformed(ActionEvent evt) {
		nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.PI;
		updateIconNewNode();
	}

	private void jRadioButtonNewNodeNodeTypeCdataActionPerformed(ActionEvent evt) {
		nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.CDATA;
		updateIconNewNode();
	}

	private void jRadioButtonNewNodeNodeTypeCommentActionPerformed(ActionEvent evt) {
		nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.COMMENT;
		updateIconNewNode();
	}

	private void jRadioButtonNewNodeNodeTypeTextActionPerformed(ActionEvent evt) {
		nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.TEXT;
		updateIconNewNode();
	}

	/**
	 * Checks the radio item that matches the current new-node type before showing the popup, so
	 * the popup reflects state changed elsewhere.
	 */
	private void jButtonNodeTypeNewNodeMousePressed(MouseEvent evt) {
		if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.ELEMENT) {
			jRadioButtonNewNodeNodeTypeElement.setSelected(true);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.TEXT) {
			jRadioButtonNewNodeNodeTypeText.setSelected(true);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.COMMENT) {
			jRadioButtonNewNodeNodeTypeComment.setSelected(true);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.CDATA) {
			jRadioButtonNewNodeNodeTypeCdata.setSelected(true);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.PI) {
			jRadioButtonNewNodeNodeTypePi.setSelected(true);
		}
		else if (nodeTypeNewNode == XmlUtilsCommon.NODE_TYPE.ENTITY_REF) {
			jRadioButtonNewNodeNodeTypeEntityRef.setSelected(true);
		}
		jPopupMenuNodeTypeNewNode.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	private void jRadioButtonNewNodeNodeTypeElementActionPerformed(ActionEvent evt) {
		nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.ELEMENT;
		updateIconNewNode();
	}

	private void jButtonNodeTypeNewNodeActionPerformed(ActionEvent evt) {
	}

	/**
	 * Opens the shared node-type popup from the file panel for the selection. Its preselected type
	 * is cleared first and set only when exactly one node is selected.
	 */
	private void jButtonNodeTypeMouseReleased(MouseEvent evt) {
		if (!jButtonNodeType.isEnabled()) {
			return;
		}

		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		om.jPanelFile.jPopupMenuNodeTypeHelper.setTypeSelectedNull();
		if (treeNodes.size() == 1) {
			FileTreeNode treeNode = treeNodes.get(0);
			Content node = treeNode.getNode();
			om.jPanelFile.jPopupMenuNodeTypeHelper.setTypeSelected(node);
		}

		om.jPanelFile.jPopupMenuNodeTypeHelper.show(evt);
	}

	/**
	 * Shows the popup when the release is the platform's popup trigger, and hides any open
	 * completion list.
	 */
	private void jTreeFileMouseReleased(MouseEvent evt) {
		handleTreePopupTrigger(evt);
		hideCompletionListPopup();
	}

	private void jMenuItemDuplicateInsertActionPerformed(ActionEvent evt) {
		duplicateSelected(FileTreeManager.INSERT_MODE_BEHIND);
	}

	/**
	 * Copy runs before delete, because delete removes the selected nodes from the tree.
	 */
	private void jMenuItemCutActionPerformed(ActionEvent evt) {
		jButtonCopyActionPerformed(null);
		jButtonDeleteActionPerformed(null);
	}

	/**
	 * Central key handler for the tree. After a selection check, each shortcut maps to an action,
	 * and most of them consume the event.
	 */
	private void jTreeFileKeyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		// The Windows and Meta keys are only tracked. They return before the selection check, so
		// the flag is kept up to date even with nothing selected.
		if (keyCode == KeyEvent.VK_WINDOWS || keyCode == KeyEvent.VK_META) {
			isWindowsKeyDown = true;
			return;
		}

		// Every shortcut below needs a selected node. handleEditAttributeRequest relies on this
		// when it reads element 0.
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		// On Mac, Cmd counts as Ctrl for the shortcuts that test hasModifierCtrl. The checks that
		// call isControlDown directly still need the real Ctrl key.
		boolean hasModifierCtrl = evt.isControlDown();
		if (!hasModifierCtrl && App.isMac) {
			hasModifierCtrl = evt.isMetaDown();
		}
		boolean isEnter = evt.getKeyCode() == KeyEvent.VK_ENTER;

		// Insert adds a node at the end without consuming the key.
		if (evt.getKeyCode() == KeyEvent.VK_INSERT) {
			jButtonNewActionPerformed(null);
		}

		if (evt.getKeyCode() == KeyEvent.VK_X && hasModifierCtrl) {
			jMenuItemCutActionPerformed(null);
			evt.consume();
		}
		else if (evt.getKeyCode() == KeyEvent.VK_C && hasModifierCtrl) {
			jButtonCopyActionPerformed(null);
			evt.consume();
		}
		else if (evt.getKeyCode() == KeyEvent.VK_V && hasModifierCtrl) {
			jButtonPasteActionPerformed(null);
			evt.consume();
		}
		if (evt.getKeyCode() == KeyEvent.VK_D && hasModifierCtrl) {
			duplicateSelected(om.getFileTreeManager().getDuplicateMode());
			evt.consume();
		}
		if (evt.getKeyCode() == KeyEvent.VK_T && hasModifierCtrl) {
			openEditMultilineDialog();
			evt.consume();
		}

		// '_' marks the F2 event dispatched by this panel itself
		boolean triggerEdit = false;
		if (evt.getKeyCode() == KeyEvent.VK_F2 && evt.getKeyChar() != '_') {
			triggerEdit = true;
		}
		// Shift+Enter starts editing in mode 0, like F2.
		if (evt.isShiftDown() && isEnter) {
			triggerEdit = true;
		}
		if (triggerEdit) {
			ensureOnlyOneNodeSelected();
			triggerEditContent(0, true);
			evt.consume();
		}

		// F3 or Ctrl+Enter starts editing in mode 1, and F4 or Alt+Enter in mode 2. Alt+F4 does
		// not match, so that key combination is left alone.
		if (evt.getKeyCode() == KeyEvent.VK_F3 || (evt.isControlDown() && isEnter)) {
			ensureOnlyOneNodeSelected();
			triggerEditContent(1, true);
			evt.consume();
		}
		else if (evt.getKeyCode() == KeyEvent.VK_F4 && !evt.isAltDown() || (evt.isAltDown() && isEnter)) {
			ensureOnlyOneNodeSelected();
			triggerEditContent(2, true);
			evt.consume();
		}

		// A plain Enter that no branch above consumed edits in the mode selected in the edit
		// panel.
		if (!evt.isConsumed()) {
			if (isEnter) {
				ensureOnlyOneNodeSelected();
				triggerEditContent(om.jPanelEdit.getModeSelected(), true);
				evt.consume();
			}
		}

		// Full keystroke comparison, so numpad-plus matches only with exactly Ctrl, or in the next
		// check exactly Shift.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK, false);
		KeyStroke eventStroke = KeyStroke.getKeyStrokeForEvent(evt);
		if (stroke.equals(eventStroke)) {
			jButtonNewActionPerformed(null);
			evt.consume();
		}

		KeyStroke strokeInsert = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.SHIFT_DOWN_MASK, false);
		if (strokeInsert.equals(eventStroke)) {
			jMenuItemInsertActionPerformed(null);
			evt.consume();
		}

		// Ctrl+Left collapses the children and then the node itself. Ctrl+Right expands the next
		// level only.
		if (evt.getKeyCode() == KeyEvent.VK_LEFT && evt.isControlDown()) {
			collapseNextLevel();
			collapseCurrent();
		}
		else if (evt.getKeyCode() == KeyEvent.VK_RIGHT && evt.isControlDown()) {
			expandNextLevel();
		}

		// Ctrl+R comments, Ctrl+Shift+R uncomments, Ctrl+B clears content and Ctrl+M selects in
		// text, each using the Mac-aware modifier.
		if (evt.getKeyCode() == KeyEvent.VK_B && hasModifierCtrl) {
			jMenuItemClearContentActionPerformed(null);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_R && hasModifierCtrl) {
			if (evt.isShiftDown()) {
				jMenuItemUncommentActionPerformed(null);
			}
			else {
				jMenuItemCommentActionPerformed(null);
			}
		}
		else if (evt.getKeyCode() == KeyEvent.VK_M && hasModifierCtrl) {
			jMenuItemSelectInTextActionPerformed(null);
		}

		// Ctrl+Minus terminates and Ctrl+Period encloses. These check only the real Ctrl key.
		if (evt.getKeyCode() == KeyEvent.VK_MINUS && evt.isControlDown()) {
			jMenuItemTerminateNodeActionPerformed(null);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_PERIOD && evt.isControlDown()) {
			jMenuItemEncloseInNewNodeActionPerformed(null);
		}

		// Alt+Up and Alt+Down move the first selected node through the same handlers as the
		// toolbar arrows.
		if (evt.isAltDown()) {
			if (evt.getKeyCode() == KeyEvent.VK_UP) {
				jButtonUpActionPerformed(null);
			}
			if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
				jButtonDownActionPerformed(null);
			}
		}

		// Meta+U toggles whether the file panel shows modifications.
		if (evt.getKeyCode() == KeyEvent.VK_U && evt.isMetaDown()) {
			om.jPanelFile.setShowModifications(!om.jPanelFile.getShowModifications());
		}

		// Digit keys 1 to 9 edit attributes 0 to 8 of the selected element, in the order given by
		// pairComparator.
		if (evt.getKeyCode() == KeyEvent.VK_1) {
			handleEditAttributeRequest(evt, 0);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_2) {
			handleEditAttributeRequest(evt, 1);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_3) {
			handleEditAttributeRequest(evt, 2);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_4) {
			handleEditAttributeRequest(evt, 3);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_5) {
			handleEditAttributeRequest(evt, 4);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_6) {
			handleEditAttributeRequest(evt, 5);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_7) {
			handleEditAttributeRequest(evt, 6);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_8) {
			handleEditAttributeRequest(evt, 7);
		}
		else if (evt.getKeyCode() == KeyEvent.VK_9) {
			handleEditAttributeRequest(evt, 8);
		}
	}

	/** Currently available only if one node is selected */
	private void handleEditAttributeRequest(KeyEvent evt, int index) {
		// The key handler has already ensured a selection, so element 0 exists once the selection
		// is reduced to one node.
		ensureOnlyOneNodeSelected();
		FileTreeNode selected = getSelectedTreeNodes().get(0);
		if (!XmlUtils.isElement(selected)) {
			return; // Not an element, therefore no attributes
		}

		// Sorting with pairComparator gives the same attribute order that handleMousePressed uses,
		// so a digit key and a click reach the same index.
		ArrayList<Pair<String, String>> attributes = XmlUtils.getAttributesOnly((Element) selected.getNode(), FileTreeNode.pairComparator);
		if (attributes.size() <= index) {
			evt.consume(); // Nothing to edit, but nothing else should happen
			return;
		}

		// Set edit mode
		if (evt.isControlDown()) {
			// The modifier picks the mode, following the F-key scheme: Ctrl gives 1, Shift gives 0
			// and Alt gives 2. Without a modifier, the edit panel's selected mode is used.
			om.jPanelEdit.setModeNextOperation(1);
		}
		else if (evt.isShiftDown()) {
			om.jPanelEdit.setModeNextOperation(0);
		}
		else if (evt.isAltDown()) {
			om.jPanelEdit.setModeNextOperation(2);
		}
		else {
			om.jPanelEdit.setModeNextOperation(om.jPanelEdit.getModeSelected());
		}

		// Edit target and index are set on the cell editor before editing starts, and the editor
		// reads them when it opens.
		om.getJPanelTree().setEditable(true);
		fileTreeCellEditor.setTargetNextOperation(FileTreeCellEditor.EDIT_TARGET.ATTRIBUTE);
		fileTreeCellEditor.setIndexNextOperation(index);
		// On Mac, editing starts directly on the selected path. Elsewhere, a synthetic F2 press
		// carrying the '_' character is sent to the tree, which starts editing through JTree's F2
		// binding. jTreeFileKeyPressed ignores that event, so the target set here is not reset.
		if (App.isMac) {
			jTreeFile.startEditingAtPath(jTreeFile.getSelectionPath());
		}
		else {
			jTreeFile.dispatchEvent(new KeyEvent(jTreeFile, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, '_'));
		}

		evt.consume();
	}

	/**
	 * Expands the node's path before visiting its children, in pre-order.
	 */
	private void expandRec(FileTreeNode treeNode) {
		expandPath(new TreePath(treeNode.getPath()));
		int childcount = treeNode.getChildCount();
		for (int i = 0; i < childcount; i++) {
			expandRec((FileTreeNode) treeNode.getChildAt(i));
		}
	}

	/**
	 * Collects paths in pre-order only. collapseAll reverses the list before collapsing.
	 */
	private void collapseRec(FileTreeNode treeNode) {
		collapseNodes.add(new TreePath(treeNode.getPath()));
		int childcount = treeNode.getChildCount();
		for (int i = 0; i < childcount; i++) {
			collapseRec((FileTreeNode) treeNode.getChildAt(i));
		}
	}

	/**
	 * Prepares the cell editor to edit the given attribute in the given mode. It starts editing
	 * only when dispatchF2 is true, and otherwise leaves the start to an edit the tree begins by
	 * itself.
	 */
	private void triggerEditAttribute(Attribute attribute, int mode, boolean dispatchF2) {
		om.jPanelEdit.setModeNextOperation(mode);
		fileTreeCellEditor.setTargetNextOperation(FileTreeCellEditor.EDIT_TARGET.ATTRIBUTE);
		fileTreeCellEditor.setAttributeNextOperation(attribute);

		if (dispatchF2) {
			if (App.isMac) {
				jTreeFile.startEditingAtPath(jTreeFile.getSelectionPath());
			}
			else {
				jTreeFile.dispatchEvent(new KeyEvent(jTreeFile, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, '_'));
			}
		}
	}

	/**
	 * Same as triggerEditAttribute, but it targets the node content and also makes the tree
	 * editable.
	 */
	private void triggerEditContent(int mode, boolean dispatchF2) {
		om.getJPanelTree().setEditable(true);
		om.jPanelEdit.setModeNextOperation(mode);
		fileTreeCellEditor.setTargetNextOperation(FileTreeCellEditor.EDIT_TARGET.CONTENT);

		if (dispatchF2) {
			if (App.isMac) {
				jTreeFile.startEditingAtPath(jTreeFile.getSelectionPath());
			}
			else {
				jTreeFile.dispatchEvent(new KeyEvent(jTreeFile, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, '_'));
			}
		}
	}

	/**
	 * Returns the node at the point, or null when the point is outside every row.
	 */
	private FileTreeNode getPathClicked(Point point) {
		TreePath path = jTreeFile.getPathForLocation(point.x, point.y);
		if (path != null) {
			return (FileTreeNode) path.getLastPathComponent();
		}
		else {
			return null;
		}
	}

	/**
	 * Converts the point into an offset inside the row's bounds and asks the node which part was
	 * hit. A miss returns an empty ClickInfo whose attribute and content are null.
	 */
	private FileTreeNode.ClickInfo getClickInfoFor(Point point) {
		TreePath path = jTreeFile.getPathForLocation(point.x, point.y);
		if (path != null) {
			FileTreeNode last = (FileTreeNode) path.getLastPathComponent();
			Rectangle rect = jTreeFile.getUI().getPathBounds(jTreeFile, path);
			Point offset = new Point(point.x - rect.x, point.y - rect.y);
			return last.getClickInfo(offset);
		}
		else {
			return new FileTreeNode.ClickInfo(); // empty
		}
	}

	/**
	 * Selects the clicked node and prepares an edit of the hit attribute, or else of the hit
	 * content. The mode is 0 when clickInfo.nameValue is set and 1 otherwise. It returns false,
	 * and does nothing, when neither was hit.
	 */
	private boolean triggerEditFor(FileTreeNode clicked, FileTreeNode.ClickInfo clickInfo, boolean dispatchF2) {
		int mode = 0;
		if (!clickInfo.nameValue) {
			mode = 1;
		}

		if (clickInfo.attribute != null) {
			selectTreeNode(clicked);
			triggerEditAttribute(clickInfo.attribute, mode, dispatchF2);
			return true;
		}
		else if (clickInfo.content != null) {
			selectTreeNode(clicked);
			triggerEditContent(mode, dispatchF2);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Starts in-place editing from mouse presses according to the tree edit mode. Shift and Ctrl
	 * presses are left to JTree for extending the selection.
	 */
	private void handleMousePressed(MouseEvent evt) {
		if (evt.isShiftDown() || evt.isControlDown()) {
			return;
		}

		boolean react = false;
		boolean dispatchF2 = true;
		// In single-click mode, a plain first press edits at once. With Alt held, it only marks
		// the coming Alt release to be consumed.
		if (evt.getClickCount() == 1 && om.getFileTreeManager().getTreeEditMode() == FileTreeManagerBackend.TREE_EDIT_MODE.singleclick) {
			if (evt.isAltDown()) {
				consumeAltUp = true;
			}
			else {
				react = true;
			}
		}
		// In double-click mode, the second press edits. F2 is then normally not sent, leaving the
		// start of editing to the tree itself.
		if (evt.getClickCount() > 1 && om.getFileTreeManager().getTreeEditMode() == FileTreeManagerBackend.TREE_EDIT_MODE.doubleclick) {
			react = true;
			dispatchF2 = false;
		}

		FileTreeNode clicked = getPathClicked(evt.getPoint());
		if (clicked == null) {
			return;
		}

		// Read before any selection change made below. It is stored only on presses that do not
		// edit.
		boolean selected = isTreeNodeSelected(clicked);

		if (react) {

			// When the node was not already selected at the previous press, the editor is started
			// explicitly with F2. For example: a double-click on an unselected node stores false
			// on the first press, so the second press sends F2.
			if (!selectedOnLastClick) {
				dispatchF2 = true;
			}

			FileTreeNode.ClickInfo clickInfo = getClickInfoFor(evt.getPoint());
			if (clickInfo.content != null) {
				selectTreeNode(clicked);
				// This check applies only when the value, not the name, was hit.
				if (!clickInfo.nameValue && XmlUtils.isMultiline(clickInfo.content)) {
					// multiline values are edited in the dialog instead of the cell editor
					FileTreeCellEditor editor = (FileTreeCellEditor) jTreeFile.getCellEditor();
					editor.setIgnoreNextEdit(true);
					openEditMultilineDialog();
					evt.consume();
					return;
				}
			}

			// The clicked attribute is converted to its index in the pairComparator order, the
			// same order the digit-key shortcuts use.
			if (clickInfo.attribute != null) {
				ArrayList<Pair<String, String>> attributes = XmlUtils.getAttributesOnly((Element) clicked.getNode(), FileTreeNode.pairComparator);
				int index = Utils.getKeyIndex(attributes, clickInfo.attribute.getName());
				fileTreeCellEditor.setIndexNextOperation(index);
			}

			boolean done = triggerEditFor(clicked, clickInfo, dispatchF2);
			if (done) {
				evt.consume();
			}
		}
		else {
			// A press that does not edit records whether the node was already selected, for the
			// next press to read.
			selectedOnLastClick = selected;
		}
	}

	/**
	 * After the history is cleared, every node from the file root down is marked dirty. Nothing is
	 * done while there is no root.
	 */
	@Override
	public void historyCleared() {
		if (om.getFileTreeManager().getRootTreeNode() != null) {
			makeDirtyAll(om.getFileTreeManager().getRootTreeNode());
		}
	}

	/**
	 * Closes the view whose button was right-clicked, found by its position in viewButtons.
	 */
	private void jMenuItemCloseSubviewActionPerformed(ActionEvent evt) {
		for (int i = 0; i < viewButtons.size(); i++) {
			if (viewButtons.get(i).equals(subviewButtonClicked)) {
				removeSubview(i);
				break;
			}
		}
	}

	/**
	 * Edit handling runs before the popup check on press.
	 */
	private void jTreeFileMousePressed(MouseEvent evt) {
		handleMousePressed(evt);
		handleTreePopupTrigger(evt);
	}

	/**
	 * Does nothing without a selection. Otherwise it triggers the help hint and opens the
	 * multiline dialog.
	 */
	private void jButtonEditTextActionPerformed(ActionEvent evt) {

		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		JFrameStart.triggerHelp("short_edit_text_multiline");
		openEditMultilineDialog();
	}

	/**
	 * Opens a subview rooted at the single selected node. Nothing happens for an empty selection
	 * or the file root, and a multiple selection gets a message.
	 */
	private void jButtonAddSubviewActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		if (treeNodes.size() > 1) {
			JOptionPane.showMessageDialog(om.jFrameStart, L.get("ONE_NODE_FOR_SUBVIEW"), L.get("OPEN_SUBVIEW_FAILED"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (treeNodes.get(0).equals(om.getFileTreeManager().getRootTreeNode())) { // Root node
			return;
		}

		// new tree model rooted at the selected node
		addSubview(new DefaultTreeModel(treeNodes.get(0)));
		// addSubview does not install the model, so it is set here and the new root row selected.
		jTreeFile.setModel(views.get(views.size() - 1));
		jTreeFile.setSelectionRow(0);
	}

	/**
	 * Alt+wheel moves the selected node. A positive rotation, toward the user, moves it down, and
	 * any other rotation, zero included, moves it up. The Alt release is then consumed.
	 */
	private void jTreeFileMouseWheelMoved(MouseWheelEvent evt) {
		if ((evt.getModifiers() & KeyEvent.ALT_MASK) != 0) {
			int notches = evt.getWheelRotation();
			if (notches > 0) {
				jButtonDownActionPerformed(null);
			}
			else {
				jButtonUpActionPerformed(null);
			}
			consumeAltUp = true;
		}
		else {
			// Without Alt, the event is handed to the scroll pane so the tree still scrolls.
			jScrollPaneTree.dispatchEvent(evt); // scroll normally if alt not pressed
		}
	}

	/**
	 * Moves the single selected node down. The root of the shown view is ignored silently. Several
	 * nodes or a node without a parent, such as a deleted one, get a message.
	 */
	private void jButtonDownActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		FileTreeNode treeNode = treeNodes.get(0);
		// The root test uses the first selected node even when several are selected, so a
		// selection that starts with the root returns before the message.
		if (isRoot(treeNode)) {
			return;
		}

		if (treeNodes.size() > 1) {
			JOptionPane.showMessageDialog(om.jFrameStart, L.get("ONE_NODE_FOR_MOVE"), L.get("CANNOT_MOVE"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (treeNodes.get(0).getNodeParent() == null) {
			JOptionPane.showMessageDialog(JFrameStart.inst, L.get("CANNOT_MOVE_DELETED_NODE"), L.get("CANNOT_MOVE"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		om.getFileTreeManager().moveNode(treeNode, true, true);
		// Button labels contain sibling indices, which a move can change.
		updateViewButtons();
	}

	/**
	 * Mirror of jButtonDownActionPerformed, moving the node up.
	 */
	private void jButtonUpActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		FileTreeNode treeNode = treeNodes.get(0);
		if (isRoot(treeNode)) {
			return;
		}

		if (treeNodes.size() > 1) {
			JOptionPane.showMessageDialog(om.jFrameStart, L.get("ONE_NODE_FOR_MOVE"), L.get("CANNOT_MOVE"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (treeNodes.get(0).getNodeParent() == null) {
			JOptionPane.showMessageDialog(JFrameStart.inst, L.get("CANNOT_MOVE_DELETED_NODE"), L.get("CANNOT_MOVE"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		om.getFileTreeManager().moveNode(treeNode, false, true);
		updateViewButtons();
	}

	/**
	 * Runs on every tree selection change and marks the old and new selections dirty, then reports
	 * the change.
	 */
	private void jTreeFileValueChanged(TreeSelectionEvent evt) {
		ArrayList<FileTreeNode> selected = getSelectedTreeNodes();

		// The old selection is marked dirty too, so rows that lost the selection are refreshed as
		// well.
		for (FileTreeNode treeNode : selectionBefore) {
			om.getFileTreeManager().makeDirty(treeNode);
		}

		for (FileTreeNode treeNode : selected) {
			om.getFileTreeManager().makeDirty(treeNode);
		}

		selectionBefore.clear();
		selectionBefore.addAll(selected);

		// The report is deferred until JTree has finished its own selection processing, and it
		// leads to treeNodeSelectedChanged on listeners such as this panel.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Shoutcast.reportTreeNodeSelectedChanged(om);
			}
		});
	}

	/**
	 * Sets the same text on each selected node and then refreshes once.
	 */
	public void changeNodesText(String text) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		for (int i = 0; i < treeNodes.size(); i++) {
			Content node = treeNodes.get(i).getNode();
			// A CDATA section cannot contain "]]>" because that sequence ends it. The text is
			// rewritten with "__>" instead, put back into the field, and the rewritten text is
			// used for this node and every node after it.
			if (XmlUtils.isCDATA(node) && text.indexOf("]]>") != -1) {
				JOptionPane.showMessageDialog(this, L.get("CDATA_CANNOT_CONTAIN"), L.get("ENTRY_NOT_POSSIBLE"), JOptionPane.WARNING_MESSAGE);
				text = text.replaceAll("]]>", "__>");
				jTextFieldText.setText(text);
			}
			om.getFileTreeManager().changeNodeText(treeNodes.get(i), text, false);
		}

		om.getFileTreeManager().updateGuiAfterTreeChange();
	}

	/**
	 * Renames the selected nodes from the name field through HighLevelUtils.
	 */
	public void updateNodeName() {
		HighLevelUtils.changeNodeName(om, jTextFieldName, getSelectedTreeNodes());
	}

	/**
	 * Fills the text field and the multiline button state from the selected nodes through
	 * HighLevelUtils.
	 */
	public void updateNodeValue() {
		HighLevelUtils.updateTextFieldValue(jTextFieldText, jButtonEditText, getSelectedTreeNodes());
	}

	/**
	 * Needs at least one selected node whose Content is an Element. The popup enables this only
	 * for exactly one element.
	 */
	public void showEditNamespacesDialog() {
		JDialogEditNamespaces dialog = new JDialogEditNamespaces(JFrameStart.inst, om, (Element) getSelectedTreeNodes().get(0).getNode());
		dialog.setVisible(true);
	}

	/**
	 * Applies each typed change to the selected nodes. Keys that Utils.isEditKeyEvent recognises
	 * are skipped.
	 */
	private void jTextFieldTextKeyReleased(KeyEvent evt) {
		if (Utils.isEditKeyEvent(evt)) {
			return;
		}
		// The caret is saved because the update may rewrite the field text. It is put back only
		// while the text is still longer than the old caret position.
		int caretPos = jTextFieldText.getCaretPosition();
		HighLevelUtils.changeNodesText(JFrameStart.inst, om, jTextFieldText, getSelectedTreeNodes());
		if (jTextFieldText.getText().length() > caretPos) {
			jTextFieldText.setCaretPosition(caretPos);
		}
	}

	/**
	 * Renames on each key release in the name field, except for keys Utils.isEditKeyEvent
	 * recognises.
	 */
	private void jTextFieldNameKeyReleased(KeyEvent evt) {
		if (Utils.isEditKeyEvent(evt)) {
			return;
		}
		updateNodeName();
	}

	/**
	 * Appends a node of the current new-node type to each selected node, with no name or value
	 * supplied.
	 */
	private void jButtonNewActionPerformed(ActionEvent evt) {
		JFrameStart.triggerHelp("short_add_node_attr");
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		om.getFileTreeManager().addObjects(treeNodes, nodeTypeNewNode, null, null, FileTreeManager.INSERT_MODE_AT_END, true);
	}

	/**
	 * Deletes the selected nodes and then selects a neighbour of the first one. The sibling
	 * content is read before the delete, while the node is still in the tree.
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		Content siblingContent = XmlUtils.getSiblingContent(treeNodes.get(0));
		UtilsCopyPasteDelete.doDelete(om.jFrameStart, om, treeNodes);
		selectNode(siblingContent);
		updateViewButtons();
	}

	/**
	 * Pastes into the selected nodes after calling ObjectMasterFrame.incLicenseAccount with
	 * FILE_OPERATION. An IOException shows an error dialog and is logged. The view labels are
	 * refreshed in either case.
	 */
	private void jButtonPasteActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		ObjectMasterFrame.incLicenseAccount(ObjectMasterFrame.FILE_OPERATION);
		try {
			UtilsCopyPasteDelete.doPaste(om.jFrameStart, om, treeNodes);
		}
		catch (IOException ex) {
			JOptionPane.showMessageDialog(om.jFrameStart, L.get("PASTE_FAILED"), L.get("PASTE_FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
			LogHandler.warn("paste failed", ex);
		}
		updateViewButtons();
	}

	/**
	 * Copies the selected nodes through the copy-paste panel. An IOException shows an error
	 * dialog.
	 */
	private void jButtonCopyActionPerformed(ActionEvent evt) {
		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		// Sorting makes the copied order follow FileTreeNodeSorter rather than the order the nodes
		// were selected in.
		Collections.sort(treeNodes, new FileTreeNodeSorter());
		try {
			om.jPanelCopyPaste.doCopy(treeNodes);
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(JFrameStart.inst, L.get("COPY_FAILED"), L.get("COPY_FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void jTextFieldNameActionPerformed(ActionEvent evt) {
	}

	private void jMenuItemEditNamespacesActionPerformed(ActionEvent evt) {
		showEditNamespacesDialog();
	}

	private void jTextFieldNameFocusGained(FocusEvent evt) {
		om.jPanelFile.setTreeFocusTraversal();
	}

	private void jTreeFileFocusGained(FocusEvent evt) {
		om.jPanelFile.setTreeFocusTraversal();
	}

	private void jTextFieldTextFocusGained(FocusEvent evt) {
		om.jPanelFile.setTreeFocusTraversal();
		hideCompletionListPopup();
	}

	/**
	 * Opens the modificator frame and resets it for the current selection.
	 */
	private void jMenuItemModifyActionPerformed(ActionEvent evt) {
		JFrameStart.inst.showModificator();
		JFrameStart.inst.jFrameModificator.resetForIsSelected();
	}

	private void jTreeFileMouseDragged(MouseEvent evt) {
	}

	private void jScrollPaneTreeMouseDragged(MouseEvent evt) {
	}

	private void jTreeFileMouseClicked(MouseEvent evt) {
	}

	/**
	 * Opens the tree settings panel in a 430 by 440 dialog. The panel gets a reference to the
	 * dialog that contains it.
	 */
	private void jMenuItemTreeConfigActionPerformed(ActionEvent evt) {
		JPanelTreeConfig jPanelTreeConfig = new JPanelTreeConfig(om);
		JDialogSimple dialog = new JDialogSimple(om.jFrameStart, true, new Dimension(430, 440), jPanelTreeConfig, L.get("TREE_CONFIG_TITLE"),
				"WINDOWS_TREE_CONFIG");
		jPanelTreeConfig.setDialog(dialog);
		dialog.setVisible(true);
	}

	private void jTextFieldTextActionPerformed(ActionEvent evt) {
	}

	private void jRadioButtonNewNodeNodeTypeEntityRefActionPerformed(ActionEvent evt) {
		nodeTypeNewNode = XmlUtilsCommon.NODE_TYPE.ENTITY_REF;
		updateIconNewNode();
	}

	/**
	 * Handles the key-release shortcuts E and A and the Alt release. Windows and Meta releases
	 * only clear their flag.
	 */
	private void jTreeFileKeyReleased(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		if (keyCode == KeyEvent.VK_WINDOWS || keyCode == KeyEvent.VK_META) {
			isWindowsKeyDown = false;
			return;
		}

		ArrayList<FileTreeNode> treeNodes = getSelectedTreeNodes();
		if (treeNodes.isEmpty()) {
			return;
		}

		// E opens quick-add for elements and A opens it with attributes preselected. Both need the
		// tree to have focus and no Ctrl, Meta, Alt or Windows key held, so that shortcut
		// combinations do not trigger them.
		if (evt.getKeyCode() == KeyEvent.VK_E && !evt.isControlDown() && !evt.isMetaDown() && !evt.isAltDown() && !isWindowsKeyDown && jTreeFile.hasFocus()) {
			showQuickAddDialog(false);
			evt.consume();
		}
		if (evt.getKeyCode() == KeyEvent.VK_A && !evt.isControlDown() && !evt.isMetaDown() && !evt.isAltDown() && !isWindowsKeyDown && jTreeFile.hasFocus()) {
			showQuickAddDialog(true);
			evt.consume();
		}
		// An Alt release is consumed once after an Alt+wheel move or an Alt single-click press,
		// and then the flag is reset.
		if (evt.getKeyCode() == KeyEvent.VK_ALT) {
			if (consumeAltUp) {
				evt.consume();
			}
			consumeAltUp = false;
		}
	}

	/**
	 * These public methods let other panels run the tree's cut, copy, paste, delete and duplicate
	 * actions on the current selection.
	 */
	public void fireCutButton() {
		jMenuItemCutActionPerformed(null);
	}

	public void fireCopyButton() {
		jButtonCopyActionPerformed(null);
	}

	public void firePasteButton() {
		jButtonPasteActionPerformed(null);
	}

	public void fireDeleteButton() {
		jButtonDeleteActionPerformed(null);
	}

	public void fireDuplicateButton() {
		duplicateSelected(om.getFileTreeManager().getDuplicateMode());
	}

	/**
	 * Focus order for the panel: tree, then name field, then text field.
	 */
	public ArrayList<Component> getFocusTraversalComponents() {
		ArrayList<Component> components = new ArrayList<>();
		components.add(jTreeFile);
		components.add(jTextFieldName);
		components.add(jTextFieldText);
		return components;
	}

	/**
	 * Enables or disables updateTree. It stays off until some caller enables it.
	 */
	public void setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}

	/**
	 * Refreshes the fields and buttons after a selection change, but only once both the tree panel
	 * and the text editor panel are registered in ObjectMaster.
	 */
	@Override
	public void treeNodeSelectedChanged() {
		if (om.getJPanelTree() != null && om.getJPanelTextedit() != null) {
			ArrayList<FileTreeNode> treeNodes = om.getJPanelTree().getSelectedTreeNodes();
			boolean nodeSelected = treeNodes.size() > 0;
			// A list compared with equals counts as the same selection only when it holds the same
			// nodes in the same order. The result tells the field updaters whether to treat this
			// as a new selection.
			boolean newSelection = !treeNodes.equals(treeNodesSelectedOnLastRefresh);
			treeNodesSelectedOnLastRefresh = treeNodes;

			jTextFieldName.setEnabled(nodeSelected);
			jTextFieldText.setEnabled(nodeSelected);
			Utils.updateFieldNodeNames(jTextFieldName, treeNodes, newSelection);
			Utils.updateFieldNodeValues(jTextFieldText, treeNodes, newSelection);
			Utils.updateButtonNodeType(om, jButtonNodeType);
			HighLevelUtils.updateTextFieldBackground(jTextFieldName, treeNodes);

			jButtonAddSubview.setEnabled(nodeSelected);
			jButtonCopy.setEnabled(nodeSelected);
			jButtonDelete.setEnabled(nodeSelected);
			jButtonDown.setEnabled(nodeSelected);
			jButtonEditText.setEnabled(nodeSelected);
			jButtonNew.setEnabled(nodeSelected);
			jButtonNodeType.setEnabled(nodeSelected);
			jButtonPaste.setEnabled(nodeSelected);
			jButtonUp.setEnabled(nodeSelected);

			// When the text editor is set to follow the tree, the selection is mirrored there.
			if (om.getJPanelTextedit().getSelectRange()) {
				selectInTextedit();
			}
			updateNodeValue();
			JFrameStart.inst.updateMenus();
		}
	}

	@Override
	public void treeDataChanged() {
	}

	public ArrayList<TreeModel> getViews() {
		return views;
	}

	public TreeModel getFileTreeModel() {
		return fileTreeModel;
	}

	/**
	 * Deferred to the event queue so it runs after any pending tree updates, then clears the
	 * selection and selects row 0.
	 */
	public void selectRoot() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jTreeFile.setSelectionRows(new int[0]);
				jTreeFile.setSelectionRow(0);
			}
		});
	}

	private ButtonGroup buttonGroupNodeType;
	private JButton jButtonNodeTypeNewNode;
	private JPanel jPanelSpace1;
	private JPanel jPanelSpace2;
	private JLabel jLabelName;
	private JTextField jTextFieldText;
	private JButton jButtonEditText;
	private JPopupMenu jPopupMenuNode;
	private JMenuItem jMenuItemCut;
	private JMenuItem jMenuItemNew;
	private JMenuItem jMenuItemInsert;
	private JMenuItem jMenuItemCopy;
	private JMenuItem jMenuItemPaste;
	private JMenuItem jMenuItemDelete;
	private JMenuItem jMenuItemDuplicateAtEnd;
	private JMenuItem jMenuItemDuplicateInsert;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JToolBar jToolBarTree;
	private JButton jButtonNew;
	private JButton jButtonCopy;
	private JButton jButtonPaste;
	private JButton jButtonDelete;
	private JScrollPane jScrollPaneTree;
	private JTree jTreeFile;
	private JButton jButtonUp;
	private JButton jButtonDown;
	private JButton jButtonNodeType;
	private JLabel jLabelValue;
	private JTextField jTextFieldName;
	private JPanel jPanelName;
	private JButton jButtonAddSubview;
	private JPanel jPanelText;
	private JPanel jPanelSubviews;
	private JPanel jPanelSpace3;
	private JSeparator jSeparator9;
	private JMenuItem jMenuItemEditNamespaces;
	private JRadioButtonMenuItem jRadioButtonNewNodeNodeTypeElement;
	private JMenuItem jMenuItemAddSubview;
	private JMenuItem jMenuItemTreeConfig;
}
