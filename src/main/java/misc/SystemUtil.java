/*
 * Builds plain-text system reports: one "key: value" line for each listed JVM property, heap use
 * and processor count, plus heading lines that separate the report's sections.
 */
package misc;

/** System information texts. */
public class SystemUtil {

	public static String getSystemInfo() {
		StringBuilder sb = new StringBuilder();
		String[] keys = { "os.name", "os.version", "os.arch", "java.version", "java.vendor", "java.home", "user.dir", "user.home",
				"file.encoding", "user.language" };
		for (String key : keys) {
			// A property the JVM does not define prints as "key: null" through string
			// concatenation.
			sb.append(key + ": " + System.getProperty(key) + "\n");
		}
		Runtime runtime = Runtime.getRuntime();
		// Used heap is total minus free memory, and both figures are integer-divided to whole MB,
		// so 1,572,864 bytes shows as 1.
		sb.append("memory: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024 + " MB used of " + runtime.maxMemory() / 1024 / 1024 + " MB\n");
		sb.append("processors: " + runtime.availableProcessors() + "\n");
		return sb.toString();
	}

	/** A heading line for a section, e.g. "\n----- Exe-File -----\n". */
	public static String getInSeparator(String title) {
		return "\n----- " + title + " -----\n";
	}
}
