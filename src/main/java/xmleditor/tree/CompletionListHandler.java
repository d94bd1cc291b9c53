package xmleditor.tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import xmleditor.ObjectMaster;
import xmleditor.gui.JFrameStart;
import xmleditor.misc.App;
import xmleditor.misc.Utils;

/**
 * Offers names while a name is typed into the field: the names of the document, the XSD names or
 * the XSL names, as the tab's completion mode says (ObjectMaster.completionListMode). Up and Down
 * move in the list, Enter or a click takes a name.
 */
public class CompletionListHandler {
	private final ObjectMaster om;
	private final JTextField field;
	private final boolean names;
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(model);
	private final JPopupMenu popup = new JPopupMenu();

	public CompletionListHandler(JFrameStart frame, ObjectMaster om, JTextField field, boolean names) {
		this.om = om;
		this.field = field;
		this.names = names;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFocusable(false);
		popup.setFocusable(false);
		popup.add(new JScrollPane(list));
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				take();
			}
		});
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!popup.isVisible()) return;
				int code = e.getKeyCode();
				int index = list.getSelectedIndex();
				if (code == KeyEvent.VK_DOWN) list.setSelectedIndex(Math.min(index + 1, model.size() - 1));
				else if (code == KeyEvent.VK_UP) list.setSelectedIndex(Math.max(index - 1, 0));
				else if (code == KeyEvent.VK_ENTER) take();
				else if (code == KeyEvent.VK_ESCAPE) hidePopup();
				else return;
				list.ensureIndexIsVisible(list.getSelectedIndex());
				e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (!Utils.isEditKeyEvent(e)) updateList();
			}
		});
	}

	/** The names of the completion mode: 1 the document's, 2 XSD, 3 XSL; none when it is off. */
	private List<String> getCandidates() {
		ArrayList<String> candidates = new ArrayList<String>();
		int mode = om.completionListMode;
		if (mode == 1) candidates.addAll(om.getFileTreeManager().getNodeNames());
		if (mode == 2) {
			candidates.addAll(Arrays.asList(App.xsdElemente));
			if (!names) candidates.addAll(Arrays.asList(App.xsdAttribute));
		}
		if (mode == 3) candidates.addAll(Arrays.asList(App.xslElemente));
		return candidates;
	}

	/** Shows the names that start with the field's text (ignoring case), when there are any besides the text itself. */
	private void updateList() {
		String typed = field.getText().trim().toLowerCase();
		model.clear();
		for (String candidate : getCandidates()) {
			if (candidate.toLowerCase().startsWith(typed) && !candidate.equals(field.getText().trim()) && !model.contains(candidate)) {
				model.addElement(candidate);
			}
		}
		if (model.isEmpty() || !field.isShowing() || typed.isEmpty()) {
			hidePopup();
			return;
		}
		list.setSelectedIndex(0);
		list.setVisibleRowCount(Math.min(8, model.size()));
		popup.pack();
		popup.show(field, 0, field.getHeight());
		field.requestFocusInWindow();
	}

	private void take() {
		String selected = list.getSelectedValue();
		hidePopup();
		if (selected == null) return;
		field.setText(selected);
		om.getJPanelTree().updateNodeName();
	}

	public void hidePopup() {
		popup.setVisible(false);
	}
}
