package xmleditor.interfaces;

public interface ICloseableDialog {
	/** Called to close the dialog, e.g. on ESC. */
	void onClose();
}
