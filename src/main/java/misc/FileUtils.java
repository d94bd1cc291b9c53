package misc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

/** File helpers of the system information. */
public class FileUtils {

	/**
	 * One line on a file: its size and last change, led by its path when withPath is set; "(no
	 * file)" for a missing one.
	 */
	public static String getFileInfo(File file, boolean withPath) {
		if (!file.exists()) return withPath ? file.getAbsolutePath() + " (no file)" : "(no file)";
		String info = file.length() + " bytes, " + DateFormat.getDateTimeInstance().format(new Date(file.lastModified()));
		return withPath ? file.getAbsolutePath() + ": " + info : info;
	}

	public static String readFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
