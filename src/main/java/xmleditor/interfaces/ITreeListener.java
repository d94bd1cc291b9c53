package xmleditor.interfaces;

public interface ITreeListener {
	/** Called when the selection in the tree changed. */
	void treeNodeSelectedChanged();

	/** Called when the document changed. */
	void treeDataChanged();
}
