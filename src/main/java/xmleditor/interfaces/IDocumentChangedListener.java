package xmleditor.interfaces;

public interface IDocumentChangedListener {
	/** Called when the document's root tree node was replaced. */
	void updateTreeRoot();
}
