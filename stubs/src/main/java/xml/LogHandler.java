// Stands in for the maker's shared library, which cannot be had.
package xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/** Writes warnings and errors to the log file and to standard error; handles uncaught exceptions. */
public class LogHandler {
	private static String lineSeparator = System.lineSeparator();
	private static File logFile = null;

	public static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			error("Uncaught exception in thread " + thread.getName(), e);
		}
	};

	public static void initLogHandler(String lineSeparator, File logFile) {
		LogHandler.lineSeparator = lineSeparator;
		LogHandler.logFile = logFile;
		logFile.getParentFile().mkdirs();
	}

	public static void error(String message, Throwable e) {
		log("ERROR", message, e);
	}

	public static void error(Throwable e) {
		log("ERROR", null, e);
	}

	public static void warn(String message) {
		log("WARN", message, null);
	}

	public static void warn(String message, Throwable e) {
		log("WARN", message, e);
	}

	private static synchronized void log(String level, String message, Throwable e) {
		StringBuilder sb = new StringBuilder(new Date() + " " + level + ": ");
		if (message != null) sb.append(message);
		if (e != null) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			sb.append(lineSeparator).append(trace.toString().replace(System.lineSeparator(), lineSeparator));
		}
		sb.append(lineSeparator);
		System.err.print(sb);
		if (logFile == null) return;
		try (FileWriter writer = new FileWriter(logFile, true)) {
			writer.write(sb.toString());
		} catch (IOException ex) {
			System.err.println("Cannot write log file " + logFile + ": " + ex.getMessage());
		}
	}
}
