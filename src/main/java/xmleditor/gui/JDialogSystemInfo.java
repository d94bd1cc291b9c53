package xmleditor.gui;

import ixraren.PanelReset;
import ixraren.PanelSystemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import xmleditor.lang.L;

/** Help → System information: the system data and the reset of the program's own files, a tab each. */
public class JDialogSystemInfo extends JDialogSimple {

	public JDialogSystemInfo(JFrameStart parent) {
		this(parent, new JTabbedPane(), new PanelSystemInfo(), new PanelReset());
	}

	private JDialogSystemInfo(JFrameStart parent, JTabbedPane tabs, PanelSystemInfo panelSystemInfo, PanelReset panelReset) {
		super(parent, true, new Dimension(700, 500), inPanel(tabs), L.get("MENU_SYSTEM_INFO"), "WINDOW_SYSTEM_INFO");
		tabs.addTab(L.get("MENU_SYSTEM_INFO"), panelSystemInfo);
		tabs.addTab(L.get("SYSTEM_INFO_RESET"), panelReset);
		// Each panel reads its files again whenever its tab comes up.
		tabs.addChangeListener(e -> {
			if (tabs.getSelectedComponent() == panelSystemInfo) panelSystemInfo.updateContent();
			else panelReset.updateContent();
		});
		panelSystemInfo.updateContent();
		initCloseButton();
	}

	static JPanel inPanel(java.awt.Component component) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		return panel;
	}
}
