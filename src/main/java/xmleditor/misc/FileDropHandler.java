/*
 * Lets the main window take dropped files: the constructor installs this handler on the frame, and
 * importData opens each file of a dropped file list by its absolute path.
 */
package xmleditor.misc;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

import xmleditor.gui.JFrameStart;

/** Opens files dropped on the main window, each in a tab. */
public class FileDropHandler extends TransferHandler {
	private final JFrameStart frame;

	public FileDropHandler(JFrameStart frame) {
		this.frame = frame;
		frame.setTransferHandler(this);
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) return false;
		try {
			for (File file : (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
				frame.getJPanelFiletabs().openFile(file.getAbsolutePath());
			}
			return true;
		} catch (Exception e) {
			xml.LogHandler.warn("Drop failed", e);
			return false;
		}
	}
}
