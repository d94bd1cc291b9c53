package xmleditor.textedit;

/** A button that inserts a text into the XML text. */
public class InsertTextButton {
}
