/*
 * Holds application-wide static state: the loaded layouts and insert-text buttons, shared images,
 * XSL and XSD keyword lists, platform flags, and the paths of the user files. Paths resolve under
 * a .easyxmleditor folder in the user's home directory, while the matching ...Old getters point
 * into Config.applicationDir. initDirs creates the new folders and moves files from the old places
 * to the new ones. loadLayouts and loadInsertTextButtons refill the shared lists from those paths,
 * and saveInsertTextButtons writes the button list back.
 */
package xmleditor.misc;

import com.rwu.misc.CopyUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import xmleditor.config.InsertTextButtonPersistence;
import xmleditor.config.LayoutPersistence;
import xmleditor.gui.JFrameDebug;
import xmleditor.gui.vizEdit.Layout;
import xmleditor.textedit.InsertTextButton;

public class App {
	public static boolean validLicense = false;
	
	/**
	 * Refilled and sorted by loadLayouts; getLayout searches it by name.
	 */
	public static ArrayList<Layout> layouts = new ArrayList<Layout>();
	/**
	 * Filled by loadInsertTextButtons and written back by saveInsertTextButtons, and both work on
	 * this same list instance.
	 */
	public static ArrayList<InsertTextButton> insertTextButtons = new ArrayList<InsertTextButton>();

	/**
	 * Shared images that initImages creates on demand; they stay null until it has run.
	 */
	public static Image closeImage = null;
	public static Image deleteImage = null;
	public static Image addImage = null;
	public static Image addAttrImage = null;
	public static Image insertImage = null;
	
	public static ArrayList<ImageIcon> icons = new ArrayList<ImageIcon>();
	
	public static String[] xslElemente = null;
	public static String[] xslAttribute = null;
	public static String[] xsdElemente = null;
	public static String[] xsdAttribute = null;
	
	/**
	 * The prefixes are declared above the static block, so they are already set when it runs. The
	 * arrays copy the prefix at class load, so changing xsdPrefix or xslPrefix later does not
	 * change xslElemente or xsdElemente.
	 */
	public static String xsdPrefix = "xsd:";
	public static String xslPrefix = "xsl:";
	
	public static boolean isWindows7 = false;
	public static boolean isWindows7Style = false;
	public static boolean isMac = false;
	public static boolean isNotMac = false;
	public static boolean isWindows = true;
	
	static {
		xslElemente = new String[] { xslPrefix+"apply-imports", xslPrefix+"apply-imports", xslPrefix+"apply-templates", xslPrefix+"attribute", 
				xslPrefix+"attribute-set", xslPrefix+"call-template", xslPrefix+"choose", xslPrefix+"comment", xslPrefix+"copy", xslPrefix+"copy-of", xslPrefix+"decimal-format", 
				xslPrefix+"element", xslPrefix+"fallback", xslPrefix+"for-each", xslPrefix+"if", xslPrefix+"include", xslPrefix+"import", xslPrefix+"key", xslPrefix+"message", xslPrefix+"namespace-alias", xslPrefix+"number",
				xslPrefix+"otherwise", xslPrefix+"output", xslPrefix+"param", xslPrefix+"preserve-space", xslPrefix+"processing-instruction", xslPrefix+"sort", xslPrefix+"strip-space", 
				xslPrefix+"stylesheet", xslPrefix+"template", xslPrefix+"text", xslPrefix+"transform",  xslPrefix+"value-of", xslPrefix+"variable", xslPrefix+"when", xslPrefix+"with-param" };
		
		xslAttribute = new String[] { 
			"as",
			"byte-order-mark",
			"case-order",
			"cdata-section-elements",
			"character",
			"collation",
			"copy-namespaces",
			"count",
			"data-type",
			"decimal-separator",
			"default-collation",
			"default-validation",
			"digit",
			"disable-output-escaping",
			"doctype-public",
			"doctype-system",
			"elements",
			"encoding",
			"escape-uri-attributes",
			"exclude-result-prefixes",
			"extension-element-prefixes",
			"flags",
			"format",
			"from",
			"group-adjacent",
			"group-by",
			"group-ending-with",
			"group-starting-with",
			"grouping-separator",
			"grouping-size",
			"href",
			"id",
			"include-content-type",
			"indent",
			"infinity",
			"inherit-namespaces",
			"input-type-annotations",
			"lang",
			"letter-value",
			"level",
			"match",
			"media-type",
			"method",
			"minus-sign",
			"mode",
			"name",
			"namespace",
			"NaN",
			"normalization-form",
			"omit-xml-declaration",
			"order",
			"ordinal",
			"output-version",
			"override",
			"pattern-separator",
			"per-mille",
			"percent",
			"priority",
			"regex",
			"required",
			"result-prefix",
			"schema-location",
			"select",
			"separator",
			"stable",
			"standalone",
			"string",
			"stylesheet-prefix",
			"terminate",
			"test",
			"tunnel",
			"type",
			"undeclare-prefixes",
			"use",
			"use-attribute-sets",
			"use-character-maps",
			"use-when",
			"validation",
			"value",
			"version",
			"xpath-default-namespace",
			"zero-digit" };

    xsdElemente = new String[] { 
    		xsdPrefix+"all",
    		xsdPrefix+"annotation",
    		xsdPrefix+"any",
    		xsdPrefix+"anyAttribute",
    		xsdPrefix+"appinfo",
    		xsdPrefix+"attribute",
    		xsdPrefix+"attributeGroup",
    		xsdPrefix+"choice",
    		xsdPrefix+"complexContent",
    		xsdPrefix+"complexType",
    		xsdPrefix+"documentation",
    		xsdPrefix+"element",
    		xsdPrefix+"enumeration",
    		xsdPrefix+"extension",
    		xsdPrefix+"field",
    		xsdPrefix+"group",
    		xsdPrefix+"import",
    		xsdPrefix+"include",
    		xsdPrefix+"key",
    		xsdPrefix+"keyref",
    		xsdPrefix+"length",
    		xsdPrefix+"list",
    		xsdPrefix+"maxInclusive",
    		xsdPrefix+"maxLength",
    		xsdPrefix+"minInclusive",
    		xsdPrefix+"minLength",
    		xsdPrefix+"pattern",
    		xsdPrefix+"redefine",
    		xsdPrefix+"restriction",
    		xsdPrefix+"schema",
    		xsdPrefix+"selector",
    		xsdPrefix+"sequence",
    		xsdPrefix+"simpleContent",
    		xsdPrefix+"simpleType",
    		xsdPrefix+"union",
    		xsdPrefix+"unique" };

    // Only the xsi: entries carry a prefix, and it is written literally rather than taken from
    // xsdPrefix.
    xsdAttribute = new String[] { 
			"abstract",
			"attributeFormDefault",
			"base",
			"block",
			"blockDefault",
			"default",
			"elementFormDefault",
			"final",
			"finalDefault",
			"fixed",
			"form",
			"itemType",
			"maxOccurs",
			"memberTypes",
			"minOccurs",
			"mixed",
			"name",
			"namespace",
			"nillable",
			"processContents",
			"ref",
			"schemaLocation",
			"substitutionGroup",
			"targetNamespace",
			"type",
			"use",
			"xpath",
			"xsi:nil",
			"xsi:noNamespaceSchemaLocation",
			"xsi:schemaLocation",
			"xsi:type"
    };
}

	/**
	 * Rebuilds the layout list from the layouts folder and creates that folder first if it is
	 * absent.
	 */
	public static void loadLayouts() {
		File dir = getLayoutsDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Clearing before listing means that an unreadable folder, where listFiles returns null,
		// leaves the list empty rather than stale.
		layouts.clear();
		
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		
		for (File file : files) {
			// Only plain files whose names end in .xml count, compared in lower case, so both
			// a.xml and A.XML load. Any layout that readLayout returns as null is skipped.
			if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".xml")) {
				Layout layout = LayoutPersistence.readLayout(file);
				if (layout != null) {
					layouts.add(layout);
				}
			}
		}
		
		// Sorting relies on Layout's own natural ordering.
		Collections.sort(layouts);
	}

	/**
	 * Does a linear search and returns the first layout whose name matches, or null if none does.
	 * name must be non-null, because equals is called on it.
	 */
	public static Layout getLayout(String name) {
		for (Layout layout : layouts) {
			if (name.equals(layout.name)) {
				return layout;
			}
		}
		
		return null;
	}
	
	/**
	 * Clears first so a missing shorttext file yields an empty list; otherwise
	 * InsertTextButtonPersistence.read fills the shared list in place.
	 */
	public static void loadInsertTextButtons() {
		insertTextButtons.clear();
		
		File shorttextFile = getShorttextFile();
		
		if (!shorttextFile.exists()) {
			return;
		}
		InsertTextButtonPersistence.read(shorttextFile, insertTextButtons);
	}

	public static void saveInsertTextButtons() {
		InsertTextButtonPersistence.save(getShorttextFile(), insertTextButtons);
	}
	
	/**
	 * Each image is created only while its field is still null, so repeated calls from any
	 * instance reuse the shared images. The leading slash resolves each resource path from the
	 * classpath root.
	 */
	public void initImages() {
		if (closeImage == null) {
			closeImage = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/xmleditor/gui/img/close.png"));
		}
		
		if (deleteImage == null) {
			deleteImage = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/xmleditor/gui/trash2.gif"));
		}
		
		if (addImage == null) {
			addImage = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/xmleditor/gui/img/add.png"));
		}
		
		if (addAttrImage == null) {
			addAttrImage = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/xmleditor/gui/img/addAttr.png"));
		}
		
		if (insertImage == null) {
			insertImage = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/xmleditor/gui/img/insert.png"));
		}
	}

	/**
	 * Sends messages to the debug window once JFrameDebug.INST exists, and otherwise prints them
	 * to standard output with a DEBUG: prefix.
	 */
	public static void debug(String info) {
		if (JFrameDebug.INST == null) {
			System.out.println("DEBUG: " + info);
		} else {
			JFrameDebug.INST.add(info);
		}
	}
	
	/**
	 * Unlike debug, this has no console fallback and needs JFrameDebug.INST to be set.
	 */
	public static void debugNew(String info) {
		JFrameDebug.INST.addNew(info);
	}

	/**
	 * The new folders are created before migrating so that the targets exist.
	 */
	public static void initDirs() {
		getLayoutsDir().mkdirs();
		getPatternsDir().mkdirs();
		getConfigDir().mkdirs();
		getViewsDir().mkdirs();
		
		//move files to new location
		try {
			// The steps run in order inside one try, so an IOException from any step skips the
			// remaining migrations and only shows an error dialog with no parent window.
			CopyUtils.migrateToNewDirectory(getLayoutsDirOld(), getLayoutsDir());
			CopyUtils.migrateToNewDirectory(getPatternsDirOld(), getPatternsDir());
			CopyUtils.migrateFile(getShorttextFileOld(), getShorttextFile());
			CopyUtils.migrateFile(getConfigFileOld(), getConfigFile());
			CopyUtils.migrateFile(getRecentFileOld(), getRecentFile());
			// The Launch4j settings also change name on the move, from easyxmleditor.l4j.ini to
			// startup.ini.
			CopyUtils.migrateFile(getLaunch4jFileOld(), getLaunch4jFile());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "An error occured: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

    /**
     * Returns two candidate paths, the user config folder first and the application folder second,
     * without checking that either file exists.
     */
    public static List<File> getLanguageConfigurationFiles() {
    	String FILENAME = "languageconfiguration.txt";
        List<File> languageConfigurations = new ArrayList<File>();
        languageConfigurations.add(new File(getConfigDir(), FILENAME));
        languageConfigurations.add(new File(Config.applicationDir, FILENAME));
        return languageConfigurations;
    }
	
	/**
	 * Recomputed from the user.home system property on every call, as are all the paths built on
	 * it below.
	 */
	public static File getConfigDir() {
		return new File(System.getProperty("user.home"), ".easyxmleditor");
	}

    public static File getApplicationDir() {
        return Config.applicationDir;
    }
	
	public static File getConfigDirOld() {
		return new File(Config.applicationDir, ".easyxmleditor");
	}
	
	public static File getConfigFile() {
	    return new File(getConfigDir(), "easyxmleditor.cfg");
	}
	
	public static File getConfigFileOld() {
	    return new File(Config.applicationDir, "easyxmleditor.cfg");
	}
	
	public static File getLayoutsDir() {
	    return new File(getConfigDir(), "layouts");
	}
	
	public static File getLayoutsDirOld() {
	    return new File(Config.applicationDir, "layouts");
	}
	
	public static File getPatternsDir() {
	    return new File(getConfigDir(), "patterns");
	}
	
	public static File getPatternsDirOld() {
	    return new File(Config.applicationDir, "patterns");
	}
	
	public static File getShorttextFile() {
	    return new File(getConfigDir(), "shorttext.xml");
	}
	
	public static File getShorttextFileOld() {
	    return new File(Config.applicationDir, "shorttext.xml");
	}

	public static File getRecentFile() {
	    return new File(getConfigDir(), "recent.txt");
	}
	
	/**
	 * Favorites have no old location, so initDirs does not migrate them.
	 */
	public static File getFavoritesFile() {
	    return new File(getConfigDir(), "favorites.txt");
	}
	
	public static File getRecentFileOld() {
	    return new File(Config.applicationDir, "recent.txt");
	}
	
	public static File getLaunch4jFile() {
	    return new File(getConfigDir(), "startup.ini");
	}
	
	public static File getLaunch4jFileOld() {
	    return new File(Config.applicationDir, "easyxmleditor.l4j.ini");
	}
	
	public static File getLogFile() {
	    return new File(getConfigDir(), ".debug.log");
	}
	
	/**
	 * The license data file stays in the application folder and is not part of the migration.
	 */
	public static File getLicenseDatFile() {
	    return new File(Config.applicationDir, "editor.dat");
	}
	
	public static File getViewsDir() {
	    return new File(getConfigDir(), "views");
	}
}
