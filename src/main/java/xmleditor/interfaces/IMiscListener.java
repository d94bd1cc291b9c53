package xmleditor.interfaces;

public interface IMiscListener {
	/** Called when the change history was cleared. */
	void historyCleared();
}
