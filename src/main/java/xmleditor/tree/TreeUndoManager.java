package xmleditor.tree;

import java.util.ArrayList;

import org.jdom2.Document;

/** The change history of a document: snapshots of the whole document before each change. */
public class TreeUndoManager {
	private static final int MAX_STEPS = 100;
	private final FileTreeManager fileTreeManager;
	private final ArrayList<Document> undoStack = new ArrayList<Document>();
	private final ArrayList<Document> redoStack = new ArrayList<Document>();

	TreeUndoManager(FileTreeManager fileTreeManager) {
		this.fileTreeManager = fileTreeManager;
	}

	/** Keeps the document as it is before a change; a new change ends the redo history. */
	void addSnapshot(Document snapshot) {
		undoStack.add(snapshot);
		if (undoStack.size() > MAX_STEPS) undoStack.remove(0);
		redoStack.clear();
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public boolean hasActions() {
		return canUndo() || canRedo();
	}

	public void undo() {
		if (!canUndo()) return;
		redoStack.add(fileTreeManager.snapshot());
		fileTreeManager.restore(undoStack.remove(undoStack.size() - 1));
	}

	public void redo() {
		if (!canRedo()) return;
		undoStack.add(fileTreeManager.snapshot());
		fileTreeManager.restore(redoStack.remove(redoStack.size() - 1));
	}

	void clear() {
		undoStack.clear();
		redoStack.clear();
	}
}
