package xmleditor.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import xmleditor.textedit.InsertTextButton;

/**
 * Reads and writes the insert-text buttons of shorttext.xml:
 * {@code <buttons><button name="...">text</button>...</buttons>}.
 */
public class InsertTextButtonPersistence {

	/** Adds the file's buttons to the list; an unreadable file adds none and is logged. */
	public static void read(File file, ArrayList<InsertTextButton> target) {
		try {
			for (Element button : new SAXBuilder().build(file).getRootElement().getChildren("button")) {
				target.add(new InsertTextButton(button.getAttributeValue("name", ""), button.getText()));
			}
		} catch (Exception e) {
			xml.LogHandler.warn("Cannot read " + file, e);
		}
	}

	/** Writes the buttons to the file, their texts exactly as they are; a failure is logged. */
	public static void save(File file, ArrayList<InsertTextButton> buttons) {
		Element root = new Element("buttons");
		for (InsertTextButton button : buttons) {
			root.addContent(new Element("button").setAttribute("name", button.name).setText(button.text));
		}
		try (OutputStream out = new FileOutputStream(file)) {
			new XMLOutputter().output(new Document(root), out);
		} catch (IOException e) {
			xml.LogHandler.warn("Cannot write " + file, e);
		}
	}
}
