/*
 * Checks the trial licence. The program starts with no file, and the licence dialog's title counts
 * day 1 of 60 with saving still on. The test then ages the install record by 200 days and runs the
 * check again. It expects the expiry message, confirmed from another thread, and expects both save
 * items to be disabled once the menus are updated.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import org.junit.Test;

import xmleditor.gui.JDialogLicense;
import xmleditor.gui.JFrameStart;
import xmleditor.lang.L;

public class TrialTest {

	/** Day 1 of the trial counts in the title; 200 days later saving is off for good. */
	@Test
	public void trialDaysAndFullExpiry() throws Exception {
		start();
		assertEquals(L.get("TEST_VERSION_DAYS", 1, 60), onEdt(() -> JDialogLicense.inst.getTitle()));
		assertFalse(JDialogLicense.FULL_EXPIRE);
		assertTrue(onEdt(() -> menuItem(L.get("SAVE")).isEnabled()));

		File record = new File(appDir, "editor.dat");
		// The install date is the file's last-modified time. 200 days is 17,280,000,000 ms, which
		// is beyond int, hence the long literal.
		record.setLastModified(System.currentTimeMillis() - 200L * 24 * 3600 * 1000);
		AtomicReference<Object> message = new AtomicReference<Object>();
		// The answering thread starts before the check, because the check's modal message would
		// block run.
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		run(() -> new JDialogLicense(JFrameStart.inst).checkLicense(null));
		answer.join(10000);
		assertEquals(L.get("TEST_VERSION_EXPIRED_STOP"), message.get());
		assertTrue(JDialogLicense.FULL_EXPIRE);
		// The menus are refreshed before they are checked, so they read the new FULL_EXPIRE.
		run(() -> JFrameStart.inst.updateMenus());
		assertFalse(onEdt(() -> menuItem(L.get("SAVE")).isEnabled()));
		assertFalse(onEdt(() -> menuItem(L.get("MENU_SAVE_AS")).isEnabled()));
	}
}
