package xmleditor.config;

import java.io.File;
import java.util.ArrayList;

import xmleditor.textedit.InsertTextButton;

/** Reads and writes the insert-text buttons of shorttext.xml. */
public class InsertTextButtonPersistence {

	public static void read(File file, ArrayList<InsertTextButton> target) {
		throw new UnsupportedOperationException("issue 9");
	}

	public static void save(File file, ArrayList<InsertTextButton> buttons) {
		throw new UnsupportedOperationException("issue 9");
	}
}
