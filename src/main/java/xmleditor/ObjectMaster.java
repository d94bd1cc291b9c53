/*
 * Holds the state of one open document: the start frame, the file tree manager, the panels that
 * show the document, and two listener lists through which those panels hear of tree and other
 * events. The constructor sets up only the manager. The panels stay null until createParts runs
 * after loading. The fire methods pass an event to every registered listener in the order they
 * were added.
 */
package xmleditor;

import java.util.ArrayList;

import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelAttributes;
import xmleditor.gui.JPanelContentContainer;
import xmleditor.gui.JPanelCopyPaste;
import xmleditor.gui.JPanelEdit;
import xmleditor.gui.JPanelFile;
import xmleditor.gui.JPanelSearch;
import xmleditor.gui.JPanelTableedit;
import xmleditor.gui.JPanelTextedit;
import xmleditor.gui.JPanelTree;
import xmleditor.interfaces.IMiscListener;
import xmleditor.interfaces.ITreeListener;
import xmleditor.tree.FileTreeManager;

/** One open document: its manager, its views and parts, and the listeners between them. */
public class ObjectMaster {
	public JFrameStart jFrameStart;
	public JPanelFile jPanelFile = null;
	public JPanelContentContainer jPanelContentContainer = null;
	public JPanelAttributes jPanelAttributes = null;
	public JPanelSearch jPanelSearch = null;
	public JPanelEdit jPanelEdit = null;
	public JPanelCopyPaste jPanelCopyPaste = null;
	public ArrayList<JPanelTableedit> jPanelsTableedit = new ArrayList<JPanelTableedit>();
	/** Names offered while typing a name: 0 off, 1 this document's, 2 XSD, 3 XSL. */
	public int completionListMode = 1;

	private final FileTreeManager fileTreeManager;
	private JPanelTree jPanelTree = null;
	private JPanelTextedit jPanelTextedit = null;
	private final ArrayList<ITreeListener> treeListeners = new ArrayList<ITreeListener>();
	private final ArrayList<IMiscListener> miscListeners = new ArrayList<IMiscListener>();

	/**
	 * The FileTreeManager gets this instance at construction, so it exists before any panel does.
	 */
	public ObjectMaster(JFrameStart jFrameStart) {
		this.jFrameStart = jFrameStart;
		fileTreeManager = new FileTreeManager(this);
	}

	/** Creates the views and parts of the tab once its document is loaded. */
	public void createParts() {
		// Most panels receive this instance, so they are built only after the manager exists. The
		// tree's updates are switched on, and the tree refreshed once, only after every other part
		// has been created.
		jPanelEdit = new JPanelEdit();
		jPanelCopyPaste = new JPanelCopyPaste(this);
		jPanelSearch = new JPanelSearch(this);
		jPanelAttributes = new JPanelAttributes(this);
		// Only one table view is created here, although the field holds a list.
		jPanelsTableedit.add(new JPanelTableedit(this));
		jPanelTree = new JPanelTree(this);
		jPanelTree.updateTreeRoot();
		jPanelTextedit = new JPanelTextedit(this);
		jPanelContentContainer = new JPanelContentContainer(this);
		jPanelFile = new JPanelFile(this);
		jPanelTree.setUpdateEnabled(true);
		jPanelTree.updateTree();
	}

	public FileTreeManager getFileTreeManager() {
		return fileTreeManager;
	}

	/**
	 * Returns null until createParts has run; getJPanelTextedit does the same.
	 */
	public JPanelTree getJPanelTree() {
		return jPanelTree;
	}

	public JPanelTextedit getJPanelTextedit() {
		return jPanelTextedit;
	}

	public void addTreeListener(ITreeListener listener) {
		treeListeners.add(listener);
	}

	public void addMiscListener(IMiscListener listener) {
		miscListeners.add(listener);
	}

	public void fireTreeNodeSelectedChanged() {
		// Iterates a copy of the list, so a listener may register or remove listeners while it is
		// being notified without breaking the loop.
		for (ITreeListener listener : new ArrayList<ITreeListener>(treeListeners)) {
			listener.treeNodeSelectedChanged();
		}
	}

	public void fireTreeDataChanged() {
		for (ITreeListener listener : new ArrayList<ITreeListener>(treeListeners)) {
			listener.treeDataChanged();
		}
	}

	public void fireHistoryCleared() {
		// Unlike the tree events, this loop runs over the live list, so no misc listener may be
		// added during historyCleared.
		for (IMiscListener listener : miscListeners) {
			listener.historyCleared();
		}
	}

	public void fireDocumentChanged() {
		// Does nothing before createParts, because the tree panel is still null then.
		if (jPanelTree != null) jPanelTree.updateTreeRoot();
	}
}
