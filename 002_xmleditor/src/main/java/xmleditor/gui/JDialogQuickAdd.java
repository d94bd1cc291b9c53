package xmleditor.gui;

import com.rwu.misc.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import xmleditor.ObjectMaster;

/** Adds elements and attributes to the selected elements: rows of name and value, or name=value lines. */
public class JDialogQuickAdd extends JDialog {

	public JDialogQuickAdd(JFrameStart parent, ObjectMaster om, boolean attributesSelected) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 4");
	}

	public boolean getOkPressed() {
		throw new UnsupportedOperationException("issue 4");
	}

	public ArrayList<JPanelNode> getAttributePanels() {
		throw new UnsupportedOperationException("issue 4");
	}

	public ArrayList<JPanelNode> getElementPanels() {
		throw new UnsupportedOperationException("issue 4");
	}

	public List<Pair<String, String>> getAttributesForText() {
		throw new UnsupportedOperationException("issue 4");
	}

	public List<Pair<String, String>> getNodesForText() {
		throw new UnsupportedOperationException("issue 4");
	}
}
