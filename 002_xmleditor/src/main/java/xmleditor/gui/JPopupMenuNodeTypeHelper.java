package xmleditor.gui;

import com.rwu.xml.misc.XmlUtilsCommon;

import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.jdom2.Content;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.lang.L;

/** The popup of the node-type button: choosing a type changes the selected nodes to it. */
public class JPopupMenuNodeTypeHelper {
	private final JPopupMenu jPopupMenu = new JPopupMenu();
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final HashMap<XmlUtilsCommon.NODE_TYPE, JRadioButtonMenuItem> items = new HashMap<XmlUtilsCommon.NODE_TYPE, JRadioButtonMenuItem>();

	public JPopupMenuNodeTypeHelper(final ObjectMaster om) {
		String[] keys = { "ELEMENT", "TEXT", "COMMENT", "CDATA", "PROCESSING_INSTRUCTION" };
		XmlUtilsCommon.NODE_TYPE[] types = { XmlUtilsCommon.NODE_TYPE.ELEMENT, XmlUtilsCommon.NODE_TYPE.TEXT, XmlUtilsCommon.NODE_TYPE.COMMENT,
				XmlUtilsCommon.NODE_TYPE.CDATA, XmlUtilsCommon.NODE_TYPE.PI };
		for (int i = 0; i < types.length; i++) {
			final XmlUtilsCommon.NODE_TYPE type = types[i];
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(L.get(keys[i]));
			item.addActionListener(e -> om.getJPanelTree().setNodeType(type));
			buttonGroup.add(item);
			items.put(type, item);
			jPopupMenu.add(item);
		}
	}

	public void setTypeSelectedNull() {
		buttonGroup.clearSelection();
	}

	public void setTypeSelected(Content node) {
		JRadioButtonMenuItem item = items.get(XmlUtils.getNodeType(node));
		if (item != null) item.setSelected(true);
	}

	public void show(MouseEvent evt) {
		jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}
}
