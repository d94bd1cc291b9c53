// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Text file helpers. */
public class FileIOUtils {

	/** Writes the text in the given encoding; append adds it to the end of an existing file. */
	public static void writeToFile(String text, File file, String encoding, boolean append) throws IOException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), encoding)) {
			writer.write(text);
		}
	}
}
