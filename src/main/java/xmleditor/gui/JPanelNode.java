package xmleditor.gui;

import com.rwu.xml.misc.XmlUtilsCommon;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xmleditor.XmlUtils;
import xmleditor.lang.L;

/**
 * A row of the quick-add dialog: name, value and, for nodes, the node type and whether to add into
 * the new nodes again (the dialog then opens once more for them).
 */
public class JPanelNode extends JPanel {
	/** The node types a row or the node-type popup offers, and the keys of their names. */
	static final XmlUtilsCommon.NODE_TYPE[] TYPES = { XmlUtilsCommon.NODE_TYPE.ELEMENT, XmlUtilsCommon.NODE_TYPE.TEXT,
			XmlUtilsCommon.NODE_TYPE.COMMENT, XmlUtilsCommon.NODE_TYPE.CDATA, XmlUtilsCommon.NODE_TYPE.PI };
	static final String[] TYPE_KEYS = { "ELEMENT", "TEXT", "COMMENT", "CDATA", "PROCESSING_INSTRUCTION" };

	private final JTextField jTextFieldName = new JTextField(12);
	private final JTextField jTextFieldValue = new JTextField(16);
	private final JComboBox<String> jComboBoxType = new JComboBox<String>();
	private final JCheckBox jCheckBoxReAdd = new JCheckBox(L.get("QUICK_ADD_AGAIN"));
	private final boolean attribute;

	/** A row for an attribute (name and value only) or for a node. */
	public JPanelNode(boolean attribute) {
		this.attribute = attribute;
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 1));
		jTextFieldName.setToolTipText(L.get("NAME"));
		jTextFieldValue.setToolTipText(L.get("TEXT_CONTENT_SHORT"));
		add(jTextFieldName);
		add(jTextFieldValue);
		if (attribute) return;
		for (String key : TYPE_KEYS) {
			jComboBoxType.addItem(L.get(key));
		}
		// Text, comments and CDATA sections have no name.
		jComboBoxType.addActionListener(e -> jTextFieldName.setEnabled(XmlUtils.hasName(getNodeType())));
		jCheckBoxReAdd.setToolTipText(L.get("QUICK_ADD_AGAIN_TT"));
		add(jComboBoxType);
		add(jCheckBoxReAdd);
	}

	public JTextField getJTextFieldName() {
		return jTextFieldName;
	}

	public JTextField getJTextFieldValue() {
		return jTextFieldValue;
	}

	public XmlUtilsCommon.NODE_TYPE getNodeType() {
		return attribute ? XmlUtilsCommon.NODE_TYPE.ATTRIBUTE : TYPES[jComboBoxType.getSelectedIndex()];
	}

	public boolean getPerformReAdd() {
		return !attribute && jCheckBoxReAdd.isSelected();
	}
}
