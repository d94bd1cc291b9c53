/*
 * Shows a modal dialog with trial status and rotating purchase messages, and holds the license and
 * trial-period check that drives it. checkLicense first tries a stored license through
 * readLicense. If none is found, it measures the days since installation, sets the title, bottom
 * line and daysExpired, and may warn or flag FULL_EXPIRE. After that, callers feed activity into
 * incAccount, which grows a counter faster the longer the trial is past due. Once the counter
 * reaches 100, showNext picks the next message and shows the dialog, but no more often than a set
 * time gap allows.
 */
package xmleditor.gui;

import com.rwu.misc.GuiUtils;
import com.rwu.misc.LicenseConstants;
import com.rwu.misc.LicenseHelper;
import com.rwu.misc.LicenseInfo;
import com.rwu.misc.ScreenUtils;
import com.rwu.misc.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import xmleditor.ObjectMasterFrame;
import xmleditor.interfaces.IConfigListener;
import xmleditor.lang.L;
import xmleditor.misc.App;
import xmleditor.misc.Config;
import xmleditor.misc.Utils;

/**
 * Display information about the license.
 * If it is a trial version, LicenseText can be shown.
 *
 */
public class JDialogLicense extends javax.swing.JDialog implements IConfigListener {

	/**
	 * Key under which Config saves and restores this dialog's bounds.
	 */
	private static String WINDOW_KEY = "WINDOW_LICENSE_DIALOG";

	/**
	 * Index into texts of the last message shown; the constructor replaces -1 with a random valid
	 * index, and showNext advances it before reading.
	 */
	int textShown = -1;

	// Collection of possible texts.
	private ArrayList<LicenseText> texts = new ArrayList<LicenseText>();

	// A account of nag clicks.
	int account = 0;

	/**
	 * Starts at construction time, so a showNext call within the first few seconds after
	 * construction returns without showing anything.
	 */
	private final GregorianCalendar messageShown = new GregorianCalendar();

	/** If this is greater than 0, it is a trial version and this is the number of days expired. */
	private int daysExpired = -1;
	

	/** Set when the trial has run past NUMBER_OF_DAYS_STOP. */
	public static boolean FULL_EXPIRE = false;  

	/** Length of the trial period in days. */
	public static int NUMBER_OF_DAYS = 60;
	/**
	 * Trial day after which checkLicense reports the full-expiry message instead of the normal
	 * expiry one.
	 */
	public static int NUMBER_OF_DAYS_STOP = 160;
	/**
	 * Computed once at class initialization, giving 160 - 60 = 100 with the values shown; later
	 * changes to the other two fields do not update it.
	 */
	public static int NUMBER_OF_DAYS_GRACE = (NUMBER_OF_DAYS_STOP - NUMBER_OF_DAYS);

	/** Last created instance. */
	public static  JDialogLicense inst = null;


	public JDialogLicense(javax.swing.JFrame parent) {
		super(parent, true);

		// Publishes this instance statically, so the last-constructed dialog is the one reachable
		// through inst.
		inst = this;
		
		initComponents();

		// Must run before the random pick below, because Random.nextInt(0) on an empty list throws
		// IllegalArgumentException.
		initTexts();
		
		Random rnd = new Random();
		textShown = rnd.nextInt(texts.size());

		// Restore dialog size and position.
		Config.restoreWindowBounds(this, WINDOW_KEY, 450, 310);

		// Hide on ESCAPE
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape only hides the dialog, like HIDE_ON_CLOSE below, so the same instance and its
		// counters stay alive for later showNext calls.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		}, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);


		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

		// Center the window.
		ScreenUtils.centerWindowScreen(this);
		
		// Runs after initComponents because it sets text on buttons created there.
		initLang();
		updateForGuiSettings();
	}

	private void initLang() {
		jButtonOk.setText(L.get("OK"));
		jButtonOrder.setText(L.get("ORDER_LICENSE"));
	}

	
	/**
	 * On Mac this returns with App.validLicense forced true. Otherwise installDate may be null, in
	 * which case it is read from the license data file, and a missing date ends the program.
	 */
	public void checkLicense(GregorianCalendar installDate) {
		
		if (App.isMac) {
			App.validLicense = true;
			return;
		}
		
		// A valid stored license skips all trial handling, leaving daysExpired at -1.
		boolean ok = JDialogLicense.readLicense();
		if (ok) {
			return;			
		}
		
		// ----------- Check trial period and display the expiration.
			
		if (installDate == null) {
			File licenseDatFile = App.getLicenseDatFile();
			installDate = LicenseHelper.readFileDate(licenseDatFile);			
			if (installDate == null) {
				JOptionPane.showMessageDialog(ObjectMasterFrame.jFrameStart,
						L.get("INVALID_INSTALLATION")+"\n\nFile missing: " + licenseDatFile.getAbsolutePath(), L.get("INVALID_INSTALLATION_TITLE"), JOptionPane.ERROR_MESSAGE);
				// The program exits after the user dismisses the error dialog.
				System.exit(0);
			}
		}
		
		GregorianCalendar now = new GregorianCalendar();
		long time = now.getTime().getTime() - installDate.getTime().getTime(); 
		// The division is done in double so partial days round to the nearest day, e.g. 10.6 days
		// gives 11.
		long days = Math.round(time / (3600*24*1000.0)); // Milliseconds per day.

		// In order to protect against users setting their date before the installation date, we simply quit the program.
		if (days < 0) {
			JOptionPane.showMessageDialog(ObjectMasterFrame.jFrameStart,
					L.get("INVALID_INSTALLATION")+"\n\nTime: " + days + ", installDate=" + installDate+"",
					L.get("INVALID_INSTALLATION_TITLE"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}		
		// From here days is at least 1. Example: installed 10 days ago gives 10, then 11, shown as
		// day 11 of 60 with 60 + 1 - 11 = 50 days left.
		days++; // The installation day counts as day 1.

		boolean normalExpire = days > NUMBER_OF_DAYS;
		// With the shown values this is true from day 162 on, i.e. when daysExpired exceeds 100.
		boolean fullExpire = days > (NUMBER_OF_DAYS_STOP+1);
		
		if (days <= NUMBER_OF_DAYS && days > 0) {
			setTitle(L.get("TEST_VERSION_DAYS", (int) days, NUMBER_OF_DAYS));

			jLabelBottomLine.setText(L.get("TEST_VERSION_DAYS_LEFT", (int) (NUMBER_OF_DAYS+1 - days)));
		}
		else {
			// Works out to days - 61, so day 61 gives 0 and day 75 gives 14; at 0, incAccount
			// still adds nothing.
			daysExpired = -(int) (NUMBER_OF_DAYS+1 - days);

			setTitle(L.get("TEST_VERSION_EXPIRED_TITLE", daysExpired));
			
			jLabelBottomLine.setText(L.get("TEST_VERSION_EXPIRED", daysExpired));

			// Set only on this expired path; the value is used outside this class.
			ObjectMasterFrame.EDIT_ACTION = 10;
		}

		if (fullExpire == true) {
			JOptionPane.showMessageDialog(ObjectMasterFrame.jFrameStart, 
					L.get("TEST_VERSION_EXPIRED_STOP"),
					L.get("TEST_VERSION_EXPIRED_CORRUPT_TITLE", getDaysExpired()),
					JOptionPane.ERROR_MESSAGE);		
			FULL_EXPIRE = true;
			// Returning here means the normal expiry dialog below is not shown in addition.
			return;
		}
		
		if (normalExpire) {
			JOptionPane.showMessageDialog(ObjectMasterFrame.jFrameStart,
					L.get("TEST_VERSION_EXPIRED_CORRUPT", getDaysExpired(), NUMBER_OF_DAYS_GRACE), 
					L.get("TEST_VERSION_EXPIRED_CORRUPT_TITLE", getDaysExpired()),
					JOptionPane.ERROR_MESSAGE);
		}
		
		
	}

	/**
	 * Initialize the texts to display.
	 */
	private void initTexts() {
		LicenseText text1 = new LicenseText(L.get("LICENSE_HEADING_1"), prepareText(L.get("LICENSE_SUBTITLE_1")));
		LicenseText text2 = new LicenseText(L.get("LICENSE_HEADING_2"), prepareText(L.get("LICENSE_SUBTITLE_2")));
		LicenseText text3 = new LicenseText(L.get("LICENSE_HEADING_3"), prepareText(L.get("LICENSE_SUBTITLE_3")));
		LicenseText text4 = new LicenseText(L.get("LICENSE_HEADING_4"), prepareText(L.get("LICENSE_SUBTITLE_4")));

		texts.add(text1);
		texts.add(text2);
		texts.add(text3);
		texts.add(text4);
	}

	/**
	 * Store translation texts in here. Possibly insert data changes (like prices).
	 */
	private String prepareText(String text) {
		// Replaces the literal %price% placeholder, not a regex, with the configured price's
		// string form.
		text = StringUtils.replaceAllNoRegex(text, "%price%", Config.price + "");
		return text;
	}

	/** Chooses and displays the next 'nag' type, if feasible by counting nag-clicks. */
	public void showNext() {

		// Check how much time has passed.
		GregorianCalendar now = new GregorianCalendar();
		long nowMilli = now.getTimeInMillis();
		long shownMilli = messageShown.getTimeInMillis();
		long diff = nowMilli - shownMilli;
		long diffBetweenMessages = 5000;
		// More than 30 days past expiry shortens the minimum gap between messages from 5000 to
		// 2000 ms.
		if (daysExpired > 30) {
			diffBetweenMessages = 2000;
		}

		// A throttled call leaves account untouched, so it stays at 100 or more and the next
		// incAccount call tries again.
		if (diff < diffBetweenMessages) {
			return;
		}
		
		account = 0;
		messageShown.setTime( new Date());

		// Advance.
		textShown++;
		// Wraps around, so with four texts the order cycles 0, 1, 2, 3, 0 starting after the
		// random index.
		if (textShown >= texts.size()) {
			textShown = 0;
		}

		// Get font style etc.
		int guiFontSize = Config.getGuiFontSize();
		if (guiFontSize <= 4) {
			// Sizes of 4 or below are treated as unset and replaced with 11. Example: size 12
			// gives a 17px title and 10px body text.
			guiFontSize = 11;
		}

		int fontSizeBigger = guiFontSize + 5;
		int fontSizeNormal = guiFontSize - 2;

		String vorteile = L.get("BUY_ADVANTAGES");
		String bezahlweisen = L.get("BUY_MODES");

		// Draw Text to screen.
		LicenseText currentText = texts.get(textShown);
		// Each label is wrapped in HTML with a pixel font size so Swing renders the markup and
		// wraps long text.
		jLabelTitle.setText(createHtml(currentText.title, fontSizeBigger));
		jLabelInfotext.setText(createHtml(currentText.infotext, fontSizeNormal));

		jLabelAdvantages.setText(createHtml(vorteile, fontSizeNormal));
		jLabelOrderModes.setText(createHtml(bezahlweisen, fontSizeNormal));

		ScreenUtils.centerWindowScreen(this);
		setVisible(true);	
	}

	private String createHtml(String text, int fontSize) {
		// The text is inserted without escaping, so markup inside translations is rendered as
		// HTML.
		return "<html><div style='font-size: " + fontSize + "px'>"+text+"</div></html>";
	}

	/** Increases nag counter which might then be used to show the next nag message. */
	public void incAccount(int count) {


		// Licensed users never build up the counter, so they never see the nag.
		if (App.validLicense) {
			return;
		}

		// The longer the trial has expired, the faster the account grows.
		int increaseBy = 0;
		// Example: 40 days past expiry and count 3 adds 30 per call, so the fourth such call
		// brings account to 120 and triggers showNext.
		if (daysExpired > 30) {
			increaseBy += (count*10);
		}
		else if (daysExpired > 15) {
			increaseBy += (count*2);
		}
		else if (daysExpired > 0) {
			// Increase 1 only.
			increaseBy += count;
		}

		// While the trial is still running, daysExpired is -1, so increaseBy stays 0 and no
		// message appears.
		account += increaseBy;
		if (account >= 100) {
			showNext();
		}
	}

	public int getDaysExpired() {
		return daysExpired;
	}

	// Note: This checks for a license code and stores the license data in the config.
	public static boolean readLicense() {
				
		// A non-null result means a license was found. The branches below either copy its data
		// into Config or reset every license field, so no values from an earlier check are left
		// behind.
		LicenseInfo info = LicenseHelper.checkLicense(Config.applicationDir, LicenseConstants.licenseCodeFileEditor, null, LicenseConstants.LICENSE_CHECK_STRING_EDITOR, null, L.get("UNLIMITED"));
		if (info != null) {
			App.validLicense = true;
			Config.licenseName1 = info.name1;
			Config.licenseName2 = info.name2;
			Config.licenseName3 = info.name3;
			
			Config.licenseDate = info.licenseDate;
			Config.licenseCount = info.licenseCount;
			
			Config.licensePath = info.path;
			Config.canDeleteLicense = info.canDeleteLicense;
			
			return true;
		}
		else {
			App.validLicense = false;
			Config.licenseName1 = null;
			Config.licenseName2 = null;
			Config.licenseName3 = null;
			
			Config.licenseDate = null;
			Config.licenseCount = null;
			Config.licensePath =  "";			
			Config.canDeleteLicense = false;			
			
			return false;
		}
	}

	@Override
	public void updateForGuiSettings() {
		// Recomputes button widths from the current font factor; it is called once at construction
		// and again on config changes through IConfigListener.
		GuiUtils.ensureButtonWidthDefault(Config.getFontFactor(), jButtonOk, jButtonOrder);
	}


	/** clean up. */
	public void onClose() {
		// Only reached through windowClosing; hiding through Escape, OK or Order does not fire it,
		// so bounds are stored only when the window's close control is used.
		Config.storeWindowBounds(this.getBounds(), WINDOW_KEY);
	}

	// --------------------- Members -------------------------------
	private class LicenseText {
		/**
		 * Heading shown in the large title label.
		 */
		private String title;
		/**
		 * Body text, already passed through prepareText when built.
		 */
		private String infotext;

		public LicenseText(String title, String infotext) {
			this.title = title;
			this.infotext = infotext;
		}
	}


	// --------------------- Gui Components -------------------------------
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		// The panel jPanel1 stacks the labels in one GridBag column; the empty jPanelPush row
		// takes all extra height so the bottom line stays at the bottom.
		jPanel1 = new javax.swing.JPanel();
		jLabelInfotext = new javax.swing.JLabel();
		jLabelBottomLine = new javax.swing.JLabel();
		jLabelTitle = new javax.swing.JLabel();
		jLabelAdvantages = new javax.swing.JLabel();
		jLabelOrderModes = new javax.swing.JLabel();
		jPanelPush = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		jButtonOk = new javax.swing.JButton();
		jButtonOrder = new javax.swing.JButton();

		// Routes the window close control to onClose so the dialog's bounds are saved.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 8, 3, 8));
		jPanel1.setLayout(new java.awt.GridBagLayout());

		jLabelInfotext.setText("Infotext");
		jLabelInfotext.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(13, 0, 0, 0);
		jPanel1.add(jLabelInfotext, gridBagConstraints);

		jLabelBottomLine.setText("BottomLine");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		jPanel1.add(jLabelBottomLine, gridBagConstraints);

		jLabelTitle.setFont(new java.awt.Font("Tahoma", 0, 14));
		jLabelTitle.setForeground(new java.awt.Color(203, 54, 54));
		jLabelTitle.setText("Title");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(9, 0, 0, 0);
		jPanel1.add(jLabelTitle, gridBagConstraints);

		jLabelAdvantages.setText("Advantage");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		jPanel1.add(jLabelAdvantages, gridBagConstraints);

		jLabelOrderModes.setText("OrderMode");
		jLabelOrderModes.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weightx = 1.0;
		jPanel1.add(jLabelOrderModes, gridBagConstraints);
				
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.weighty = 1.0;
		jPanel1.add(jPanelPush, gridBagConstraints);
		
		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

		jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		jButtonOk.setText("OK");
		// Fixed starting size; updateForGuiSettings adjusts button widths after construction.
		jButtonOk.setPreferredSize(new java.awt.Dimension(87, 23));
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		jPanel2.add(jButtonOk);

		jButtonOrder.setText("ORDER_LICENSE");
		jButtonOrder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOrderActionPerformed(evt);
			}
		});
		jPanel2.add(jButtonOrder);

		getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

		pack();
	}

	private void jButtonOrderActionPerformed(java.awt.event.ActionEvent evt) {
		// Opens the configured order page, then hides the dialog whether or not the page opened.
		Utils.openURL(Config.URL_ORDER);
		setVisible(false);
	}

	private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		onClose();        
	}

	private javax.swing.JButton jButtonOk;
	private javax.swing.JButton jButtonOrder;
	private javax.swing.JLabel jLabelAdvantages;
	private javax.swing.JLabel jLabelBottomLine;
	private javax.swing.JLabel jLabelInfotext;
	private javax.swing.JLabel jLabelOrderModes;
	private javax.swing.JLabel jLabelTitle;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanelPush;
}
