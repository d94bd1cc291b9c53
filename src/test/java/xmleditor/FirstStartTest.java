package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.Test;

import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelAppearance;
import xmleditor.gui.controls.JPanelPlusMinus;
import xmleditor.misc.Config;

public class FirstStartTest {

	/** The first start shows the main settings; their plus button makes the GUI font bigger at once and marks the row changed. */
	@Test
	public void mainSettingsOnFirstStart() throws Exception {
		install(false);
		JFrameStart.main(new String[0]);
		JDialog dialog = findDialog(d -> find(d, JPanelAppearance.class) != null);
		JPanelPlusMinus guiRow = find(dialog, JPanelPlusMinus.class);
		int before = onEdt(() -> guiRow.getSizeParsed());
		run(() -> findButton(guiRow, "+").doClick());
		assertEquals(before + 1, Config.getGuiFontSize());
		assertEquals(before + 1, UIManager.getFont("Menu.font").getSize());
		assertTrue(onEdt(() -> guiRow.hasChange()));
		run(() -> dialog.dispose());
		waitFor(() -> JFrameStart.inst != null && JFrameStart.inst.isShowing());
	}
}
