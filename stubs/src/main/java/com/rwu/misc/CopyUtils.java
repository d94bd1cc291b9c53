// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Moves files of an old installation layout to their new places. */
public class CopyUtils {

	/** Moves every file of oldDir that newDir does not hold yet, then removes oldDir if it is empty. */
	public static void migrateToNewDirectory(File oldDir, File newDir) throws IOException {
		File[] files = oldDir.listFiles();
		if (files == null) return;
		newDir.mkdirs();
		for (File file : files) {
			File target = new File(newDir, file.getName());
			if (file.isDirectory()) migrateToNewDirectory(file, target);
			else migrateFile(file, target);
		}
		oldDir.delete();
	}

	/** Moves oldFile to newFile unless newFile already exists; nothing happens without oldFile. */
	public static void migrateFile(File oldFile, File newFile) throws IOException {
		if (!oldFile.isFile() || newFile.exists()) return;
		newFile.getParentFile().mkdirs();
		Files.move(oldFile.toPath(), newFile.toPath());
	}
}
