package xmleditor;

import xmleditor.gui.JDialogLicense;
import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelFiletabs;
import xmleditor.misc.App;

/** The objects of the application as a whole, and the weights the trial reminder counts. */
public class ObjectMasterFrame {
	public static JDialogLicense jDialogLicense = null;
	public static JFrameStart jFrameStart = null;
	public static JPanelFiletabs jPanelFiletabs = null;

	/** Weight of an edit in the tree; JDialogLicense raises it once the trial has expired. */
	public static int EDIT_ACTION = 1;
	/** Weight of opening, saving or pasting. */
	public static int FILE_OPERATION = 5;

	public static void incLicenseAccount(int operation) {
		if (jDialogLicense != null) jDialogLicense.incAccount(operation);
	}

	/** Shows the licence reminder, e.g. when the program closes, unless a licence is valid. */
	public static void forceShowLicenseDialog() {
		if (jDialogLicense != null && !App.validLicense) jDialogLicense.showNext();
	}
}
