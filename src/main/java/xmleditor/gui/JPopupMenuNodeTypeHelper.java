/*
 * Builds a popup menu with one radio item per entry of JPanelNode.TYPES, labelled from the
 * TYPE_KEYS entry at the same index. Choosing an item asks the tree panel to change the selected
 * nodes to that type. The map from type to item lets setTypeSelected check the item matching a
 * node, and setTypeSelectedNull unchecks all items.
 */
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
		// TYPES and TYPE_KEYS are read at the same index, so TYPE_KEYS needs at least as many
		// entries as TYPES.
		for (int i = 0; i < JPanelNode.TYPES.length; i++) {
			final XmlUtilsCommon.NODE_TYPE type = JPanelNode.TYPES[i];
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(L.get(JPanelNode.TYPE_KEYS[i]));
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
		// A node type with no item leaves the current check unchanged.
		if (item != null) item.setSelected(true);
	}

	public void show(MouseEvent evt) {
		// The popup opens at the mouse point, in the coordinates of the component that received
		// the click.
		jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}
}
