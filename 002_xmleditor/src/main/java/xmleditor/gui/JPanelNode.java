package xmleditor.gui;

import com.rwu.xml.misc.XmlUtilsCommon;

import javax.swing.JPanel;
import javax.swing.JTextField;

/** A row of the quick-add dialog: name, value, node type, add again. */
public class JPanelNode extends JPanel {

	public JTextField getJTextFieldName() {
		throw new UnsupportedOperationException("issue 4");
	}

	public JTextField getJTextFieldValue() {
		throw new UnsupportedOperationException("issue 4");
	}

	public XmlUtilsCommon.NODE_TYPE getNodeType() {
		throw new UnsupportedOperationException("issue 4");
	}

	public boolean getPerformReAdd() {
		throw new UnsupportedOperationException("issue 4");
	}
}
