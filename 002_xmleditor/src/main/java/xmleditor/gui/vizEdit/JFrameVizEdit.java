package xmleditor.gui.vizEdit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom2.Attribute;
import org.jdom2.Element;

import xmleditor.ObjectMaster;

/** A visual edit of a document in a window of its own: its elements as an outline, titled by the layout. */
public class JFrameVizEdit extends JFrame {
	private final ObjectMaster om;

	public JFrameVizEdit(ObjectMaster om, Layout layout) {
		super(layout.name);
		this.om = om;
		StringBuilder sb = new StringBuilder();
		appendOutline(sb, om.getFileTreeManager().getDocument().getRootElement(), "");
		JTextArea jTextArea = new JTextArea(sb.toString());
		jTextArea.setEditable(false);
		add(new JScrollPane(jTextArea));
		setSize(500, 400);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	private static void appendOutline(StringBuilder sb, Element element, String indent) {
		sb.append(indent + element.getQualifiedName());
		for (Attribute attribute : element.getAttributes()) {
			sb.append("  " + attribute.getQualifiedName() + ": " + attribute.getValue());
		}
		String text = element.getTextNormalize();
		sb.append(text.isEmpty() ? "\n" : "  = " + text + "\n");
		for (Element child : element.getChildren()) {
			appendOutline(sb, child, indent + "    ");
		}
	}

	public ObjectMaster getOm() {
		return om;
	}
}
