package misc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xmleditor.misc.App;

/**
 * Where the editor keeps its per-user files, as the editor itself names them (xmleditor.misc.App).
 */
public class EasyXmlEditorConstants {
	public static String FILENAME_PATH = ".easyxmleditor_path.cfg";
	public static String FILENAME_DEBUG_LOG = App.getLogFile().getName();
	public static String FILENAME_OPTIONS = App.getConfigFile().getName();
	public static String FILENAME_STARTUP = App.getLaunch4jFile().getName();
	/** The RAM setting of the launcher. */
	public static File fileStartup = App.getLaunch4jFile();

	public static File getEasyXmlEditorConfigDir() {
		return App.getConfigDir();
	}

	/** The program files in the installation directory; missing ones are listed too. */
	public static List<File> getExeFiles() {
		File dir = App.getApplicationDir() != null ? App.getApplicationDir() : new File(System.getProperty("user.dir"));
		List<File> files = new ArrayList<File>();
		files.add(new File(dir, "easyxmleditor.exe"));
		files.add(new File(dir, "easyxmleditor.jar"));
		return files;
	}
}
