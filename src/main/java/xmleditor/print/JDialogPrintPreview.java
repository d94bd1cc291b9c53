/*
 * Wraps the tab's print component in ComponentPrintable, which both the on-screen paper and the
 * printer job use, so the preview shows the same page breaks that are printed. showPage clamps the
 * page index and repaints, and the paper panel paints the page under that index. Page breaks are
 * computed once per imageable size and cached. The dialog is modal, so the constructor returns
 * only after it is closed.
 */
package xmleditor.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import xmleditor.ObjectMaster;
import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelFile;
import xmleditor.lang.L;

/**
 * Shows the pages of what the tab prints (JPanelFile.getPrintComponent(): the tree or the text)
 * one by one, and prints them. The constructor shows the dialog, modal.
 */
public class JDialogPrintPreview extends JDialog {
	/**
	 * Gray space in pixels around the painted sheet on the paper panel.
	 */
	private static final int MARGIN = 20;
	private final PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
	private final ComponentPrintable printable;
	private final JLabel jLabelPage = new JLabel();
	private final JButton jButtonPrevious = new JButton(L.get("PRINT_PREVIOUS"));
	private final JButton jButtonNext = new JButton(L.get("PRINT_NEXT"));
	/**
	 * Zero-based index of the page the preview paints.
	 */
	private int page = 0;

	/** printed gives what is printed; unusedFile and unusedFlag are not needed. */
	public JDialogPrintPreview(JFrameStart parent, ObjectMaster om, JPanelFile printed, JPanelFile unusedFile, String title, boolean unusedFlag) {
		// Modal, so setVisible at the end blocks until close disposes the dialog.
		super(parent, title, true);
		printable = new ComponentPrintable(printed.getPrintComponent());
		JPanel paper = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.translate(MARGIN, MARGIN);
				g2.setColor(Color.DARK_GRAY);
				// The dark rectangle drawn 4 pixels down and right, then the white page over it,
				// leaves a shadow along the right and bottom edges; one page unit is painted as
				// one pixel.
				g2.fillRect(4, 4, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
				// The page was clamped by showPage, so the returned status is not needed.
				printable.print(g2, pageFormat, page);
				g2.dispose();
			}
		};
		paper.setBackground(Color.GRAY);
		paper.setPreferredSize(new Dimension((int) pageFormat.getWidth() + 2 * MARGIN, (int) pageFormat.getHeight() + 2 * MARGIN));
		jButtonPrevious.addActionListener(e -> showPage(page - 1));
		jButtonNext.addActionListener(e -> showPage(page + 1));
		JButton print = new JButton(L.dots("PRINT"));
		print.addActionListener(e -> print());
		JButton close = new JButton(L.get("CLOSE"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(jButtonPrevious);
		buttons.add(jLabelPage);
		buttons.add(jButtonNext);
		buttons.add(print);
		buttons.add(close);
		add(buttons, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(paper);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		add(scrollPane, BorderLayout.CENTER);
		// Runs before pack so the page label already holds its text when the size is computed.
		showPage(0);
		pack();
		int height = Toolkit.getDefaultToolkit().getScreenSize().height - 80;
		// Caps the height at the screen height less 80 pixels, for example 1000 on a 1080 screen,
		// and widens by the scroll bar so it does not cover the page.
		if (getHeight() > height) setSize(getWidth() + scrollPane.getVerticalScrollBar().getPreferredSize().width, height);
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private void showPage(int index) {
		int count = printable.getPageStarts(pageFormat).size();
		// The start list always holds page 0, so count is at least 1. With 3 pages, index 5
		// becomes 2 and index -1 becomes 0.
		page = Math.max(0, Math.min(index, count - 1));
		jLabelPage.setText(L.get("PRINT_PAGE", page + 1, count));
		jButtonPrevious.setEnabled(page > 0);
		jButtonNext.setEnabled(page < count - 1);
		repaint();
	}

	/** The system's print dialog, then the print; a missing printer or a failure is told in a message. */
	private void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		try {
			// Without a print service the same failure message is shown.
			if (job.getPrintService() == null) throw new PrinterException(L.get("PRINT_NO_PRINTER"));
			job.setPrintable(printable, pageFormat);
			job.setJobName(getTitle());
			// A cancelled dialog returns false and nothing is printed.
			if (job.printDialog()) job.print();
		} catch (PrinterException | RuntimeException e) {
			JOptionPane.showMessageDialog(this, L.get("PRINT_FAILED", e.getMessage()), L.get("PRINT_FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Paints a component on pages: scaled down to the page width and cut between its rows (tree rows, text lines). */
	static class ComponentPrintable implements Printable {
		private final JComponent component;
		/**
		 * The cache is reused while the imageable width and height stay the same.
		 */
		private double cachedWidth = -1, cachedHeight = -1;
		private ArrayList<Integer> cachedStarts = null;

		ComponentPrintable(JComponent component) {
			this.component = component;
			// A component that was never laid out gets its preferred size, so its height and row
			// positions are usable.
			if (component.getWidth() == 0 || component.getHeight() == 0) {
				component.setSize(component.getPreferredSize());
				component.doLayout();
			}
		}

		private double scale(PageFormat format) {
			// Never enlarges: an imageable width of 468 scales a 936 wide component by 0.5 and a
			// 300 wide one by 1. The max avoids dividing by zero.
			return Math.min(1, format.getImageableWidth() / Math.max(1, component.getWidth()));
		}

		/** Where each page starts, in the component's coordinates. */
		ArrayList<Integer> getPageStarts(PageFormat format) {
			if (cachedStarts != null && cachedWidth == format.getImageableWidth() && cachedHeight == format.getImageableHeight()) return cachedStarts;
			// Page height in component units, for example 648 / 0.5 = 1296.
			int pageHeight = Math.max(1, (int) (format.getImageableHeight() / scale(format)));
			ArrayList<Integer> starts = new ArrayList<Integer>();
			starts.add(0);
			int start = 0;
			int last = 0;
			ArrayList<Integer> tops = getRowTops();
			// The component's height ends the list, so the last page reaches the bottom.
			tops.add(component.getHeight());
			for (int top : tops) {
				while (top - start > pageHeight) {
					// Breaks at the last row top past the current start, or, when a single row is
					// taller than a page, cuts at a full page height. With page height 100 and
					// tops 0, 40, 80, 120 the pages start at 0 and 80; with tops 0, 250 they start
					// at 0, 100, 200.
					start = last > start ? last : start + pageHeight;
					starts.add(start);
				}
				last = top;
			}
			cachedWidth = format.getImageableWidth();
			cachedHeight = format.getImageableHeight();
			cachedStarts = starts;
			return starts;
		}

		/** Where the rows of a tree or the lines of a text start; a page break goes only there. */
		private ArrayList<Integer> getRowTops() {
			ArrayList<Integer> tops = new ArrayList<Integer>();
			// Other components give no row tops, so they are cut every full page height.
			if (component instanceof JTree) {
				JTree tree = (JTree) component;
				for (int row = 0; row < tree.getRowCount(); row++) {
					Rectangle bounds = tree.getRowBounds(row);
					if (bounds != null) tops.add(bounds.y);
				}
			}
			else if (component instanceof JTextComponent) {
				JTextComponent text = (JTextComponent) component;
				Element root = text.getDocument().getDefaultRootElement();
				for (int i = 0; i < root.getElementCount(); i++) {
					try {
						// One top for each child of the default root element, that is for each
						// line of a plain document; wrapped parts of a line are no break points.
						Rectangle2D bounds = text.modelToView2D(root.getElement(i).getStartOffset());
						if (bounds != null) tops.add((int) bounds.getY());
					} catch (BadLocationException e) {
						// no place for it
					}
				}
			}
			// The break loop needs ascending tops.
			Collections.sort(tops);
			return tops;
		}

		@Override
		public int print(Graphics g, PageFormat format, int pageIndex) {
			ArrayList<Integer> starts = getPageStarts(format);
			// Telling the job that no page follows ends the printing.
			if (pageIndex >= starts.size()) return NO_SUCH_PAGE;
			int top = starts.get(pageIndex);
			int bottom = pageIndex + 1 < starts.size() ? starts.get(pageIndex + 1) : component.getHeight();
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(format.getImageableX(), format.getImageableY());
			double scale = scale(format);
			g2.scale(scale, scale);
			// The clip is set in page-relative units before shifting, so only the rows from top to
			// bottom appear; the shift then moves row top to the top of the printable area.
			g2.clipRect(0, 0, component.getWidth(), bottom - top);
			g2.translate(0, -top);
			component.print(g2);
			g2.dispose();
			return PAGE_EXISTS;
		}
	}
}
