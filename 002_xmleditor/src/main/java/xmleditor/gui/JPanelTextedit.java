package xmleditor.gui;

import com.rwu.misc.PathSteps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.StringReader;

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
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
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
	private final JTextPane jTextPane = new JTextPane() {
		@Override
		public boolean getScrollableTracksViewportWidth() {
			return Config.getBooleanProperty("wrapLines", false) || getUI().getPreferredSize(this).width <= getParent().getWidth();
		}
	};
	private final JLabel jLabelError = new JLabel(" ");
	private final JCheckBox jCheckBoxSelectRange = new JCheckBox(L.get("TEXTEDIT_SELECT_RANGE"));
	private final UndoManager undoManager = new UndoManager();
	private final Timer parseTimer;
	private boolean updating = false;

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
		jTextPane.getDocument().addDocumentListener(new DocumentListener() {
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
		jTextPane.getDocument().addUndoableEditListener(e -> {
			if (!updating) undoManager.addEdit(e.getEdit());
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
					updating = true;
					action.run();
				} catch (CannotUndoException e1) {
					java.awt.Toolkit.getDefaultToolkit().beep();
				} finally {
					updating = false;
				}
				textTyped();
			}
		});
	}

	private void textTyped() {
		if (updating) return;
		parseTimer.restart();
	}

	/** Parses the text; when it is well-formed the tree takes it as one change. */
	void takeText() {
		parseTimer.stop();
		colorize();
		try {
			Document document = FileTreeManager.createBuilder().build(new StringReader(jTextPane.getText()));
			jLabelError.setText(" ");
			om.getFileTreeManager().replaceDocument(document);
		} catch (Exception e) {
			jLabelError.setText(e.getMessage());
		}
	}

	/** Writes the document into the text again; keepCaret leaves the caret about where it was. */
	public void updateTextedit(boolean keepCaret) {
		parseTimer.stop();
		int caret = jTextPane.getCaretPosition();
		updating = true;
		try {
			jTextPane.setText(XmlWriter.write(om.getFileTreeManager().getDocument(), om.getFileTreeManager().getUsedEncoding()));
			jTextPane.setCaretPosition(keepCaret ? Math.min(caret, jTextPane.getDocument().getLength()) : 0);
		} finally {
			updating = false;
		}
		undoManager.discardAllEdits();
		jLabelError.setText(" ");
		colorize();
	}

	/** Gives the pieces of the text their syntax colours and font styles. */
	private void colorize() {
		boolean wasUpdating = updating;
		updating = true;
		try {
			StyledDocument document = jTextPane.getStyledDocument();
			for (XmlSyntax.Token token : XmlSyntax.tokenize(jTextPane.getText())) {
				SimpleAttributeSet attributes = new SimpleAttributeSet();
				StyleConstants.setForeground(attributes, Config.colorsSyntax[token.kind]);
				StyleConstants.setBold(attributes, (Config.fontStyles[token.kind] & Font.BOLD) != 0);
				StyleConstants.setItalic(attributes, (Config.fontStyles[token.kind] & Font.ITALIC) != 0);
				document.setCharacterAttributes(token.start, token.end - token.start, attributes, true);
			}
		} finally {
			updating = wasUpdating;
		}
	}

	public void updateFont() {
		jTextPane.setFont(new Font(Config.getFontFaceConfig(JDialogOptions.FONT_SETTING.TEXTEDIT), Font.PLAIN,
				Config.getFontSizeConfig(JDialogOptions.FONT_SETTING.TEXTEDIT)));
		jTextPane.setBackground(Config.texteditBackground);
		jTextPane.setSelectionColor(Config.selectionColor);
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

	/** Selects the text of the node the steps lead to. */
	public void requestSelectSteps(PathSteps steps) {
		int[] range = XmlSyntax.findNode(jTextPane.getText(), steps);
		if (range == null) return;
		jTextPane.setCaretPosition(range[0]);
		jTextPane.moveCaretPosition(range[1]);
		jTextPane.getCaret().setSelectionVisible(true);
		try {
			Rectangle rect = jTextPane.modelToView2D(range[0]).getBounds();
			jTextPane.scrollRectToVisible(rect);
		} catch (Exception e) {
			// not laid out yet
		}
	}
}
