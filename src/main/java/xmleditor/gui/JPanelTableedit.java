package xmleditor.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;

import xmleditor.ObjectMaster;
import xmleditor.XmlUtils;
import xmleditor.interfaces.ITreeListener;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.tableedit.PatternManager;
import xmleditor.tree.FileTreeNode;

/**
 * The table edit part: the child elements of the selected element as rows, their name first, then
 * their attributes (and their text, column #text) as columns, or the columns of a table pattern. Editing a cell changes
 * the document; PeriodicUpdateThread brings the table up to date after changes.
 */
public class JPanelTableedit extends JPanel implements ITreeListener {
	private static final String TEXT_COLUMN = "#text";
	private final ObjectMaster om;
	private final JLabel jLabelInfo = new JLabel(" ");
	private final JTable jTable;
	private Element element = null;
	private List<Element> rows = new ArrayList<Element>();
	private List<String> columns = new ArrayList<String>();
	private boolean changed = true;

	private final AbstractTableModel model = new AbstractTableModel() {
		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columns.size() + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? L.get("NAME") : columns.get(column - 1);
		}

		@Override
		public Object getValueAt(int row, int column) {
			Element child = rows.get(row);
			if (column == 0) return child.getQualifiedName();
			String name = columns.get(column - 1);
			if (name.equals(TEXT_COLUMN)) return XmlUtils.getText(child);
			Attribute attribute = XmlUtils.getAttribute(child, name);
			return attribute == null ? "" : attribute.getValue();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column > 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			setCell(rows.get(row), columns.get(column - 1), (String) value);
		}
	};

	public JPanelTableedit(ObjectMaster om) {
		this.om = om;
		om.addTreeListener(this);
		jTable = new JTable(model);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setLayout(new BorderLayout());
		add(jLabelInfo, BorderLayout.NORTH);
		add(new JScrollPane(jTable), BorderLayout.CENTER);
		updateFont();
		updateRowHeight();
	}

	/** Changes a cell: the child's text or its attribute; an empty value of a missing attribute adds none. */
	private void setCell(Element child, String column, String value) {
		Attribute attribute = XmlUtils.getAttribute(child, column);
		if (!column.equals(TEXT_COLUMN) && attribute == null && value.isEmpty()) return;
		try {
			// Tried first, so a refused value leaves no empty undo step.
			if (column.equals(TEXT_COLUMN)) new org.jdom2.Text(value);
			else XmlUtils.createAttribute(child, column, value);
			om.getFileTreeManager().beginChange();
			if (column.equals(TEXT_COLUMN)) XmlUtils.setText(child, value);
			else if (attribute != null) attribute.setValue(value);
			else XmlUtils.setAttribute(child, column, value);
		} catch (IllegalDataException | IllegalNameException e) {
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		om.getFileTreeManager().updateGuiAfterTreeChange();
	}

	@Override
	public void treeNodeSelectedChanged() {
		changed = true;
	}

	@Override
	public void treeDataChanged() {
		changed = true;
	}

	/** Rebuilds the table when the selection or the document changed since the last time, unless a cell is being edited. */
	public void updateIfChanged() {
		if (!changed || jTable.isEditing() || om.getJPanelTree() == null) return;
		changed = false;
		element = null;
		for (FileTreeNode node : om.getJPanelTree().getSelectedTreeNodes()) {
			if (node.isElementNode()) {
				element = (Element) node.getNode();
				break;
			}
		}
		rows = element == null ? new ArrayList<Element>() : element.getChildren();
		List<String> pattern = element == null ? null : PatternManager.getColumns(element.getQualifiedName());
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		if (pattern != null) names.addAll(pattern);
		else {
			for (Element row : rows) {
				for (Attribute attribute : row.getAttributes()) {
					names.add(attribute.getQualifiedName());
				}
				if (!XmlUtils.getText(row).trim().isEmpty() || row.getChildren().isEmpty()) names.add(TEXT_COLUMN);
			}
		}
		columns = new ArrayList<String>(names);
		model.fireTableStructureChanged();
		jLabelInfo.setText(element == null ? " " : L.get("TABLE_INFO", element.getQualifiedName(), rows.size()));
	}

	public JTable getTable() {
		return jTable;
	}

	public void updateFont() {
		jTable.setFont(Config.getFont(JDialogOptions.FONT_SETTING.TABLEEDIT));
	}

	public void updateRowHeight() {
		int height = Config.getIntProperty("tableeditRowHeight", 0);
		jTable.setRowHeight(height > 0 ? height : jTable.getFontMetrics(jTable.getFont()).getHeight() + 4);
	}
}
