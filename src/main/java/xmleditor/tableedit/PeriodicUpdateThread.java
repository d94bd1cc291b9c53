package xmleditor.tableedit;

import javax.swing.SwingUtilities;

import xmleditor.ObjectMasterFrame;
import xmleditor.gui.JPanelFile;
import xmleditor.gui.JPanelTableedit;

/** Twice a second brings the table edits of the selected tab in line with changes of its document. */
public class PeriodicUpdateThread extends Thread {

	public PeriodicUpdateThread() {
		super("table edit update");
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(500);
				SwingUtilities.invokeAndWait(() -> {
					if (ObjectMasterFrame.jPanelFiletabs == null) return;
					JPanelFile selected = ObjectMasterFrame.jPanelFiletabs.getFileSelected();
					if (selected == null) return;
					for (JPanelTableedit tableedit : selected.om.jPanelsTableedit) {
						tableedit.updateIfChanged();
					}
				});
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				xml.LogHandler.error(e);
			}
		}
	}
}
