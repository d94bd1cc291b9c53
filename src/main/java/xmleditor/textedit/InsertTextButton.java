package xmleditor.textedit;

/** A button that inserts a text into the XML text: its name and the text it inserts. */
public class InsertTextButton {
	public String name;
	public String text;

	public InsertTextButton(String name, String text) {
		this.name = name;
		this.text = text;
	}
}
