package xmleditor.gui;

import com.rwu.misc.PathSteps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.jdom2.Document;

import xmleditor.ObjectMaster;
import xmleditor.XmlSyntax;
import xmleditor.XmlWriter;
import xmleditor.lang.L;
import xmleditor.misc.Config;
import xmleditor.tree.FileTreeManager;

/**
 * The XML text of a document, as the writer writes it, in syntax colours. Typed text goes to the
 * tree as soon as it is well-formed XML again; until then the parser's message shows below.
 */
public class JPanelTextedit extends JPanel {
	private final ObjectMaster om;
	private final XmlDocument document = new XmlDocument();
	private final JTextPane jTextPane = new JTextPane(document) {
		@Override
		public boolean getScrollableTracksViewportWidth() {
			return Config.getBooleanProperty("wrapLines", false) || getUI().getPreferredSize(this).width <= getParent().getWidth();
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (Config.getBooleanProperty("TEXTEDIT_SHOW_TAB_SIGNS", false)) paintTabSigns(g);
		}
	};
	private final JLabel jLabelError = new JLabel(" ");
	private final JCheckBox jCheckBoxSelectRange = new JCheckBox(L.get("TEXTEDIT_SELECT_RANGE"));
	private final UndoManager undoManager = new UndoManager();
	private final Timer parseTimer;
	/** Attributes of each token kind (Config.colorsSyntax). */
	private SimpleAttributeSet[] kindAttributes;
	/** The text last written or taken into the tree. */
	private String textTaken = "";
	private boolean updating = false;
	private boolean taking = false;

	/** A styled document that takes a whole coloured text in one insert. */
	private static class XmlDocument extends DefaultStyledDocument {
		void insertSpecs(List<ElementSpec> specs) throws BadLocationException {
			insert(0, specs.toArray(new ElementSpec[specs.size()]));
		}
	}

	/** One change of the typed text, undone and redone as text so that colouring cannot disturb it. */
	private class TextEdit extends AbstractUndoableEdit {
		private final int offset;
		private final String removed, inserted;

		TextEdit(int offset, String removed, String inserted) {
			this.offset = offset;
			this.removed = removed;
			this.inserted = inserted;
		}

		@Override
		public void undo() {
			super.undo();
			replace(offset, inserted.length(), removed);
		}

		@Override
		public void redo() {
			super.redo();
			replace(offset, removed.length(), inserted);
		}
	}

	public JPanelTextedit(ObjectMaster om) {
		this.om = om;
		setLayout(new BorderLayout());
		add(new JScrollPane(jTextPane), BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout());
		jLabelError.setForeground(Color.RED);
		bottom.add(jLabelError, BorderLayout.CENTER);
		jCheckBoxSelectRange.setSelected(Config.getBooleanProperty("TEXTEDIT_SELECT_RANGE", false));
		jCheckBoxSelectRange.addActionListener(e -> Config.properties.setProperty("TEXTEDIT_SELECT_RANGE", "" + jCheckBoxSelectRange.isSelected()));
		bottom.add(jCheckBoxSelectRange, BorderLayout.EAST);
		add(bottom, BorderLayout.SOUTH);
		parseTimer = new Timer(600, e -> takeText());
		parseTimer.setRepeats(false);
		document.addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textTyped();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				textTyped();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		document.setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
				replace(fb, offset, 0, string, attr);
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				replace(fb, offset, length, "", null);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				if (!updating) undoManager.addEdit(new TextEdit(offset, document.getText(offset, length), text == null ? "" : text));
				super.replace(fb, offset, length, text, attrs);
			}
		});
		bindKey(KeyEvent.VK_Z, "undoText", () -> undoManager.undo());
		bindKey(KeyEvent.VK_Y, "redoText", () -> undoManager.redo());
		updateFont();
		updateTextedit(true);
	}

	private void bindKey(int keyCode, String name, Runnable action) {
		jTextPane.getInputMap().put(KeyStroke.getKeyStroke(keyCode, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), name);
		jTextPane.getActionMap().put(name, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					action.run();
				} catch (CannotUndoException e1) {
					java.awt.Toolkit.getDefaultToolkit().beep();
				}
			}
		});
	}

	/** Replaces length characters at offset by text, as an undo or redo of typing. */
	private void replace(int offset, int length, String text) {
		updating = true;
		try {
			document.replace(offset, length, text, null);
			jTextPane.setCaretPosition(offset + text.length());
		} catch (BadLocationException e) {
			throw new CannotUndoException();
		} finally {
			updating = false;
		}
		colorize();
		parseTimer.restart();
	}

	private void textTyped() {
		if (updating) return;
		parseTimer.restart();
	}

	/** Parses the text; when it is well-formed and changed, the tree takes it as one change. */
	private void takeText() {
		parseTimer.stop();
		colorize();
		String text = text();
		try {
			Document parsed = FileTreeManager.createBuilder().build(new StringReader(text));
			showError(null);
			if (text.equals(textTaken)) return;
			textTaken = text;
			taking = true;
			om.getFileTreeManager().replaceDocument(parsed);
		} catch (Exception e) {
			showError(e.getMessage());
		} finally {
			taking = false;
		}
	}

	/** Shows the parser's message below the text (in full as tooltip), or no message. */
	private void showError(String message) {
		jLabelError.setText(message == null ? " " : message);
		jLabelError.setToolTipText(message);
	}

	/** Writes the document into the text again; keepCaret leaves the caret about where it was. */
	public void updateTextedit(boolean keepCaret) {
		parseTimer.stop();
		String text = XmlWriter.write(om.getFileTreeManager().getDocument(), om.getFileTreeManager().getUsedEncoding());
		textTaken = text.replace("\r\n", "\n").replace('\r', '\n');
		fill(textTaken, keepCaret);
		undoManager.discardAllEdits();
		showError(null);
	}

	/** The text as runs {start, end, kind} that cover it all; the blanks inside tags join the run before. */
	private static List<int[]> runs(String text) {
		ArrayList<int[]> runs = new ArrayList<int[]>();
		int[] last = { 0, 0, XmlSyntax.TEXT };
		for (XmlSyntax.Token token : XmlSyntax.tokenize(text)) {
			if (token.kind == last[2]) last[1] = token.end;
			else {
				last[1] = token.start;
				if (last[1] > last[0]) runs.add(last);
				last = new int[] { token.start, token.end, token.kind };
			}
		}
		last[1] = text.length();
		runs.add(last);
		return runs;
	}

	/** Replaces the content by the text in its colours, in one insert. */
	private void fill(String text, boolean keepCaret) {
		int caret = jTextPane.getCaretPosition();
		updating = true;
		try {
			document.remove(0, document.getLength());
			ArrayList<DefaultStyledDocument.ElementSpec> specs = new ArrayList<DefaultStyledDocument.ElementSpec>();
			AttributeSet paragraph = document.getParagraphElement(0).getAttributes().copyAttributes();
			char[] chars = text.toCharArray();
			for (int[] run : runs(text)) {
				for (int start = run[0]; start < run[1];) {
					int end = text.indexOf('\n', start);
					boolean newline = end != -1 && end < run[1];
					end = newline ? end + 1 : run[1];
					specs.add(new DefaultStyledDocument.ElementSpec(kindAttributes[run[2]], DefaultStyledDocument.ElementSpec.ContentType, chars, start, end - start));
					if (newline) {
						specs.add(new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType));
						specs.add(new DefaultStyledDocument.ElementSpec(paragraph, DefaultStyledDocument.ElementSpec.StartTagType));
					}
					start = end;
				}
			}
			document.insertSpecs(specs);
			jTextPane.setCaretPosition(keepCaret ? Math.min(caret, document.getLength()) : 0);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		} finally {
			updating = false;
		}
	}

	/** Gives the pieces of the text their syntax colours and font styles where they lack them. */
	private void colorize() {
		boolean wasUpdating = updating;
		updating = true;
		try {
			for (int[] run : runs(text())) {
				Element leaf = document.getCharacterElement(run[0]);
				if (leaf.getEndOffset() < run[1] || !leaf.getAttributes().isEqual(kindAttributes[run[2]])) {
					document.setCharacterAttributes(run[0], run[1] - run[0], kindAttributes[run[2]], true);
				}
			}
		} finally {
			updating = wasUpdating;
		}
	}

	/** Takes the text settings: font, colours, font styles, tab width, row height, wrapping; updateTextedit then writes the text in them. */
	public void updateFont() {
		Font font = Config.getFont(JDialogOptions.FONT_SETTING.TEXTEDIT);
		jTextPane.setFont(font);
		jTextPane.setBackground(Config.texteditBackground);
		jTextPane.setSelectionColor(Config.selectionColor);
		kindAttributes = new SimpleAttributeSet[Config.colorsSyntax.length];
		for (int i = 0; i < kindAttributes.length; i++) {
			kindAttributes[i] = new SimpleAttributeSet();
			StyleConstants.setForeground(kindAttributes[i], Config.colorsSyntax[i]);
			StyleConstants.setBold(kindAttributes[i], (Config.fontStyles[i] & Font.BOLD) != 0);
			StyleConstants.setItalic(kindAttributes[i], (Config.fontStyles[i] & Font.ITALIC) != 0);
		}
		FontMetrics metrics = jTextPane.getFontMetrics(font);
		int tabWidth = Math.max(1, Config.getIntProperty("TEXTEDIT_TAB_WIDTH", 4)) * metrics.charWidth(' ');
		TabStop[] stops = new TabStop[200];
		for (int i = 0; i < stops.length; i++) {
			stops[i] = new TabStop((i + 1) * tabWidth);
		}
		int rowHeight = Config.getIntProperty("texteditRowHeight", 0);
		Style style = document.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(style, font.getFamily());
		StyleConstants.setFontSize(style, font.getSize());
		StyleConstants.setTabSet(style, new TabSet(stops));
		StyleConstants.setLineSpacing(style, rowHeight <= 0 ? 0 : Math.max(0, rowHeight - metrics.getHeight()) / (float) metrics.getHeight());
		jTextPane.revalidate();
		jTextPane.repaint();
	}

	/** Draws a small arrow over each tab in the visible part of the text. */
	private void paintTabSigns(Graphics g) {
		Rectangle clip = g.getClipBounds();
		int from = jTextPane.viewToModel2D(new Point(0, clip.y));
		int to = jTextPane.viewToModel2D(new Point(clip.x + clip.width, clip.y + clip.height));
		g.setColor(Color.LIGHT_GRAY);
		try {
			String text = document.getText(from, Math.max(0, to - from));
			for (int i = text.indexOf('\t'); i != -1; i = text.indexOf('\t', i + 1)) {
				Rectangle2D start = jTextPane.modelToView2D(from + i), end = jTextPane.modelToView2D(from + i + 1);
				int x1 = (int) start.getX() + 2, x2 = (int) Math.max(start.getX() + 4, end.getX() - 2), y = (int) start.getCenterY();
				g.drawLine(x1, y, x2, y);
				g.drawLine(x2 - 3, y - 3, x2, y);
				g.drawLine(x2 - 3, y + 3, x2, y);
			}
		} catch (BadLocationException e) {
			// the text changed while painting
		}
	}

	/** The text as the document holds it, with \n line ends (the offsets of the text pane). */
	private String text() {
		try {
			return document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the text holds typed XML that is not well-formed, so the tree does not show it. */
	public boolean hasError() {
		return !jLabelError.getText().trim().isEmpty();
	}

	public JComponent getTextArea() {
		return jTextPane;
	}

	/** Whether a selection in the tree also selects the node's text. */
	public boolean getSelectRange() {
		return jCheckBoxSelectRange.isSelected();
	}

	/** Selects the text of the node the steps lead to; not while the tree takes the typed text. */
	public void requestSelectSteps(PathSteps steps) {
		int[] range = taking ? null : XmlSyntax.findNode(text(), steps);
		if (range == null) return;
		jTextPane.setCaretPosition(range[0]);
		jTextPane.moveCaretPosition(range[1]);
		jTextPane.getCaret().setSelectionVisible(true);
		try {
			Rectangle rect = jTextPane.modelToView2D(range[0]).getBounds();
			rect.add(jTextPane.modelToView2D(range[1]).getBounds());
			jTextPane.scrollRectToVisible(rect);
		} catch (BadLocationException e) {
			// not laid out yet
		}
	}
}
