/*
 * Checks the writer's output options, the encoding detection and the recent-file list. Each write
 * call clears all configuration, sets the given key and value pairs, and applies them. It then
 * parses one fixed document and writes it with XmlWriter in the given encoding, so each expected
 * string reflects only the settings passed.
 */
package xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

import xmleditor.misc.Config;
import xmleditor.misc.ConfigRecent;
import xmleditor.tree.FileTreeManager;
import xmleditor.tree.FileTreeNode;

/** The rules of reading and writing files: the writer's output options, the encodings, the recent list. */
public class WriterTest {
	static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** The document written with the settings given as key, value, ... */
	static String write(String encoding, String... settings) throws Exception {
		// Clearing every property keeps settings from earlier calls out. An odd number of settings
		// fails on settings[i + 1].
		Config.properties.clear();
		for (int i = 0; i < settings.length; i += 2) Config.properties.setProperty(settings[i], settings[i + 1]);
		Config.updateNewline();
		FileTreeNode.updatePairComparator();
		// a's value holds a double quote, so it is single-quoted. The text holds ">", é and €,
		// which exercise escaping and encoding.
		String xml = "<r b=\"2\" a='\"1&gt;'><c>x&gt;\u00e9\u20ac</c><e/></r>";
		return XmlWriter.write(FileTreeManager.createBuilder().build(new StringReader(xml)), encoding);
	}

	@Test
	public void outputOptions() throws Exception {
		// Defaults: an indent of two spaces, "\n" line ends, <e/>, ">" left plain, and a kept in
		// single quotes.
		assertEquals(DECLARATION + "\n<r b=\"2\" a='\"1>'>\n  <c>x>\u00e9\u20ac</c>\n  <e/>\n</r>\n", write("UTF-8"));
		assertEquals(DECLARATION + "\r\n<r b=\"2\" a='\"1>'>\r\n\t<c>x>\u00e9\u20ac</c>\r\n\t<e></e>\r\n</r>\r\n",
				write("UTF-8", "OUTPUT_INDENT_COUNT", "1", "OUTPUT_INDENT_CHARACTER", "1", "OUTPUT_NEWLINE_MODE", "0", "OUTPUT_CLOSE_ANY_ELEMENT", "true"));
		// With sorting by name, a comes before b. Both quote and ">" are escaped, and é and €
		// become the character references 233 and 8364.
		assertEquals(DECLARATION + "\n<r a=\"&quot;1&gt;\" b=\"2\"><c>x&gt;&#233;&#8364;</c><e/></r>\n",
				write("UTF-8", "OUTPUT_WRAP_LINES", "false", "ATTR_SORT_CRITERIA", "NAME", "OUTPUT_REPLACE_ATTR_QUOT", "true", "OUTPUT_REPLACE_ATTR_GT", "true",
						"OUTPUT_REPLACE_ELEMENTS_GT", "true", "OUTPUT_REPLACE_ELEMENTS_OTHER", "true"));
		// In descending order of value, "2" (0x32) comes before "\"1>" (starting 0x22), so b
		// leads. a goes on its own indented line, and QUOT2 writes the quote as &#34;.
		assertTrue(write("UTF-8", "ATTR_SORT_CRITERIA", "VALUE", "ATTR_SORT_ASC", "false", "OUTPUT_INDENT_ATTRIBUTES", "true", "OUTPUT_REPLACE_ATTR_QUOT2", "true")
				.startsWith(DECLARATION + "\n<r b=\"2\"\n    a=\"&#34;1>\">"));
		assertEquals("<c>x>\u00e9&#8364;</c>", write("ISO-8859-1").split("\n")[2].trim());
	}

	@Test
	public void encodingOfTheBytesRead() throws Exception {
		assertEquals("UTF-8", FileTreeManager.detectEncoding(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, '<' }));
		assertEquals("UTF-16", FileTreeManager.detectEncoding("\ufeff<r/>".getBytes(StandardCharsets.UTF_16BE)));
		// This input has no BOM, so the little-endian UTF-16 must come from the byte pattern
		// itself.
		assertEquals("UTF-16LE", FileTreeManager.detectEncoding("<r/>".getBytes(StandardCharsets.UTF_16LE)));
		assertEquals("windows-1252", FileTreeManager.detectEncoding("<?xml version='1.0' encoding='windows-1252'?><r/>".getBytes()));
		// With no BOM and no declared encoding, the result falls back to UTF-8.
		assertEquals("UTF-8", FileTreeManager.detectEncoding("<r/>".getBytes()));
	}

	@Test
	public void recentListNewestFirstAndAtMostTwenty() throws Exception {
		TestSupport.install(true);
		for (int i = 0; i < 25; i++) ConfigRecent.addRecent(new File(TestSupport.home, i + ".xml"));
		// Adding 10.xml again moves it to the front instead of adding a duplicate.
		ConfigRecent.addRecent(new File(TestSupport.home, "10.xml"));
		ConfigRecent.readOpenedRecent();
		ArrayList<String> names = new ArrayList<String>();
		for (ArrayList<String> entry : ConfigRecent.openedRecent) names.add(new File(ConfigRecent.getXmlFileRecent(entry).substring(4)).getName());
		assertEquals(20, names.size());
		assertEquals("[10.xml, 24.xml, 23.xml]", names.subList(0, 3).toString());
		// Newest first, the list runs 10, then 24 down to 11 (14 files), then 9 down to 5, which
		// makes 20. That puts 5.xml last.
		assertEquals("5.xml", names.get(19));
	}
}
