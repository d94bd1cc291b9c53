package xmleditor.gui;

import javax.swing.JDialog;

import org.jdom2.Element;

import xmleditor.ObjectMaster;

/** The namespace of an element and its further namespace declarations. */
public class JDialogEditNamespaces extends JDialog {

	public JDialogEditNamespaces(JFrameStart parent, ObjectMaster om, Element element) {
		super(parent, true);
		throw new UnsupportedOperationException("issue 4");
	}
}
