package xmleditor.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** The file dialogs: open (several files) and save, with a filter of extensions. */
public class FileDialogUtils {

	private static JFileChooser createChooser(String description, String[] extensions, File startDir) {
		JFileChooser chooser = new JFileChooser(startDir);
		if (extensions != null) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter(description, extensions);
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		}
		return chooser;
	}

	/** The file to save to, or null when cancelled; the two unused arguments are kept for the callers. */
	public static File saveDialog(String description, String[] extensions, Object unused, Component parent, File startDir, Object unused2) {
		JFileChooser chooser = createChooser(description, extensions, startDir);
		return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/** The files to open, or null when cancelled. */
	public static File[] browseForFile(String description, String[] extensions, Component parent, File startDir) {
		JFileChooser chooser = createChooser(description, extensions, startDir);
		chooser.setMultiSelectionEnabled(true);
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : null;
	}

	/** An open dialog with the file chosen beforehand; cancelled gives no files. */
	public static File[] browseForFilePreset(Component parent, File preset) {
		JFileChooser chooser = new JFileChooser(preset.getParentFile());
		chooser.setSelectedFile(preset);
		chooser.setMultiSelectionEnabled(true);
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : new File[0];
	}
}
