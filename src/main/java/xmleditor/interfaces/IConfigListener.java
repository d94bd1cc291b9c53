package xmleditor.interfaces;

public interface IConfigListener {
	/** Called after the GUI settings (fonts, sizes) changed. */
	void updateForGuiSettings();
}
