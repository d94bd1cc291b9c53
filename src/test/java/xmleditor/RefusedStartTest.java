/*
 * Checks that a start with the jar removed from the installation folder and no settings in the
 * home shows the refusal message and creates no main window.
 */
package xmleditor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xmleditor.TestSupport.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import org.junit.Test;

import xmleditor.gui.JFrameStart;
import xmleditor.lang.L;

public class RefusedStartTest {

	/** Without the jar in the working directory and without a saved path the program refuses to start. */
	@Test
	public void startWithoutInstallationIsRefused() throws Exception {
		install(false);
		new File(appDir, "easyxmleditor.jar").delete();
		AtomicReference<Object> message = new AtomicReference<Object>();
		// Started before main so that it is already waiting for the message, whose text it keeps
		// before pressing OK.
		Thread answer = answerLater(JOptionPane.OK_OPTION, message);
		JFrameStart.main(new String[0]);
		answer.join(10000);
		onEdt(() -> null);
		assertTrue(String.valueOf(message.get()), String.valueOf(message.get()).startsWith(L.get("CANNOT_START_SOFTWARE")));
		assertNull(JFrameStart.inst);
	}
}
