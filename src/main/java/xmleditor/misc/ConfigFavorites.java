/*
 * Keeps favourite files as absolute paths, one per line in UTF-8. Every call reads the whole file
 * again, and each change writes the whole list back, so no list is kept in memory between calls.
 */
package xmleditor.misc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The favourite files: an absolute path a line in favorites.txt. */
public class ConfigFavorites {

	public static ArrayList<String> getFavorites() {
		try {
			return new ArrayList<String>(Files.readAllLines(App.getFavoritesFile().toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A missing or unreadable file gives an empty list.
			return new ArrayList<String>();
		}
	}

	public static boolean isFavorite(File file) {
		return getFavorites().contains(file.getAbsolutePath());
	}

	public static void addToFavorites(File file) {
		ArrayList<String> favorites = getFavorites();
		// Adding a path that is already listed leaves the list unchanged but still rewrites the
		// file.
		if (!favorites.contains(file.getAbsolutePath())) favorites.add(file.getAbsolutePath());
		write(favorites);
	}

	public static void removeFavorite(String absolutePath) {
		ArrayList<String> favorites = getFavorites();
		favorites.remove(absolutePath);
		write(favorites);
	}

	private static void write(ArrayList<String> favorites) {
		try {
			Files.write(App.getFavoritesFile().toPath(), favorites, StandardCharsets.UTF_8);
		} catch (IOException e) {
			xml.LogHandler.warn("Cannot write the favourites", e);
		}
	}
}
