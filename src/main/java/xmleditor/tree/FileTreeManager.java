package xmleditor.tree;

import com.rwu.xml.misc.XmlUtilsCommon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom2.Attribute;
import org.jdom2.CDATA;
import org.jdom2.Comment;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.EntityRef;
import org.jdom2.IllegalAddException;
import org.jdom2.IllegalDataException;
import org.jdom2.IllegalNameException;
import org.jdom2.JDOMException;
import org.jdom2.JDOMFactory;
import org.jdom2.Namespace;
import org.jdom2.Parent;
import org.jdom2.ProcessingInstruction;
import org.jdom2.Text;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.SAXHandler;
import org.xml.sax.SAXException;

import xmleditor.ObjectMaster;
import xmleditor.ObjectMasterFrame;
import xmleditor.XmlUtils;
import xmleditor.XmlWriter;
import xmleditor.gui.JFrameStart;
import xmleditor.gui.JPanelTree;
import xmleditor.lang.L;
import xmleditor.misc.Config;

/**
 * The document of a tab: the JDOM document, the tree nodes that show it, its file and encodings,
 * its change history and its tracked changes. Every edit records the document for undo
 * (beginChange), changes the JDOM nodes, and ends with updateGuiAfterTreeChange, which brings the
 * tree nodes in line and tells the views.
 */
public class FileTreeManager extends FileTreeManagerBackend {
	public static int INSERT_MODE_AT_END = 0;
	public static int INSERT_MODE_BEHIND = 1;
	public static int INSERT_MODE_BEFORE = 2;

	private final ObjectMaster om;
	private final TreeUndoManager undoManager = new TreeUndoManager(this);
	private Document document = null;
	private FileTreeNode rootTreeNode = null;
	private File fileOpened = null;
	private String inputEncoding = null;
	private String encoding = null;
	private boolean showModifications = false;
	private int duplicateMode;
	private boolean modified = false;
	private boolean changePending = false;
	private String lastChangeKey = null;
	private long lastChangeTime = 0;
	private boolean changeFromText = false;
	private ArrayList<String> nodeNames = new ArrayList<String>();

	/** A number for each node that stays with it through undo, redo and text edits. */
	private final Map<Content, Integer> ids = new WeakHashMap<Content, Integer>();
	private int nextId = 1;
	private HashMap<Integer, FileTreeNode> treeNodes = new HashMap<Integer, FileTreeNode>();
	/** The nodes as they were when the file was opened or its history was cleared. */
	private final HashMap<Integer, String> baseline = new HashMap<Integer, String>();

	public FileTreeManager(ObjectMaster om) {
		this.om = om;
		duplicateMode = Config.getIntProperty("DUPLICATION_MODE", INSERT_MODE_AT_END);
	}

	/** The parser of all XML the editor reads: boundary whitespace and external DTDs are left out, entities kept. */
	public static SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setIgnoringBoundaryWhitespace(true);
		builder.setExpandEntities(false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builder.setSAXHandlerFactory(EntityTailHandler::new);
		return builder;
	}

	/**
	 * The JDK's parser hands the last text of an entity over only after the entity's end, where
	 * JDOM no longer drops it: that text is dropped here, so an entity reference stays one node.
	 */
	private static class EntityTailHandler extends SAXHandler {
		private static final Pattern BOUNDARY = Pattern.compile("<[^>]*>|&([^\\s;&<>]+);");
		private final HashMap<String, String> values = new HashMap<String, String>();
		private int depth = 0;
		private String tail = "";

		EntityTailHandler(JDOMFactory factory) {
			super(factory);
		}

		@Override
		public void internalEntityDecl(String name, String value) {
			values.put(name, value);
			super.internalEntityDecl(name, value);
		}

		@Override
		public void startEntity(String name) throws SAXException {
			depth++;
			super.startEntity(name);
		}

		@Override
		public void endEntity(String name) throws SAXException {
			if (--depth == 0 && !name.startsWith("%")) tail = tail(name);
			super.endEntity(name);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			int skipped = new String(ch, start, length).startsWith(tail) ? tail.length() : 0;
			tail = "";
			super.characters(ch, start + skipped, length - skipped);
		}

		/** The text at the end of the entity's replacement, after its last markup or reference. */
		private String tail(String name) {
			String value = values.getOrDefault(name, "");
			Matcher matcher = BOUNDARY.matcher(value);
			int end = 0;
			String last = null;
			while (matcher.find()) {
				end = matcher.end();
				last = matcher.group(1);
			}
			return end == value.length() && last != null ? tail(last) : value.substring(end);
		}
	}

	/** Parses a piece of XML (any nodes) in the namespaces of the element it goes into. */
	public static List<Content> parseContents(String xml, Element context) throws JDOMException, IOException {
		StringBuilder declarations = new StringBuilder();
		if (context != null) {
			for (Namespace namespace : context.getNamespacesInScope()) {
				if (namespace.getURI().isEmpty() || namespace.getPrefix().equals("xml")) continue;
				String prefix = namespace.getPrefix().isEmpty() ? "" : ":" + namespace.getPrefix();
				declarations.append(" xmlns" + prefix + "=\"" + namespace.getURI().replace("\"", "&quot;") + "\"");
			}
		}
		Document document = createBuilder().build(new StringReader("<wrapper" + declarations + ">" + xml + "</wrapper>"));
		return document.getRootElement().removeContent();
	}

	/** Reads the file; its encoding becomes the input encoding. */
	public void openFile(File file) throws JDOMException, IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		Document document = createBuilder().build(new ByteArrayInputStream(bytes), file.toURI().toString());
		inputEncoding = detectEncoding(bytes);
		encoding = null;
		fileOpened = file;
		showModifications = Config.getBooleanProperty("showModificationsOpened", false);
		setDocument(document);
		ObjectMasterFrame.incLicenseAccount(ObjectMasterFrame.FILE_OPERATION);
	}

	/** Starts a new document that has no file yet. */
	public void newDocument(Document document) {
		showModifications = Config.getBooleanProperty("showModificationsNew", false);
		setDocument(document);
	}

	private void setDocument(Document document) {
		this.document = document;
		rootTreeNode = new FileTreeNode(document.getRootElement());
		treeNodes.clear();
		syncTree();
		resetBaseline();
		undoManager.clear();
		modified = false;
		updateNodeNameList();
		om.fireDocumentChanged();
	}

	/** The encoding of XML bytes: from a byte order mark or the XML declaration; UTF-8 without either. */
	public static String detectEncoding(byte[] bytes) {
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) return "UTF-8";
		if (bytes.length >= 2 && ((bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff || (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)) return "UTF-16";
		if (bytes.length >= 2 && bytes[0] == 0 && bytes[1] == '<') return "UTF-16BE";
		if (bytes.length >= 2 && bytes[0] == '<' && bytes[1] == 0) return "UTF-16LE";
		String head = new String(bytes, 0, Math.min(bytes.length, 200), StandardCharsets.ISO_8859_1);
		Matcher matcher = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']").matcher(head);
		return matcher.find() ? matcher.group(1) : "UTF-8";
	}

	/** Writes the document in the used encoding, with a byte order mark when the settings ask for one (UTF-16 always has one). */
	public void save(File file) throws IOException {
		String usedEncoding = getUsedEncoding();
		String text = XmlWriter.write(document, usedEncoding);
		boolean bom = Config.getBooleanProperty("WRITE_BOM", false);
		String upper = usedEncoding.toUpperCase();
		byte[] bytes = text.getBytes(usedEncoding);
		try (OutputStream os = new FileOutputStream(file)) {
			if (bom && upper.equals("UTF-8")) os.write(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf });
			if (bom && upper.equals("UTF-16BE")) os.write(new byte[] { (byte) 0xfe, (byte) 0xff });
			if (bom && upper.equals("UTF-16LE")) os.write(new byte[] { (byte) 0xff, (byte) 0xfe });
			os.write(bytes);
		}
		fileOpened = file;
		modified = false;
		ObjectMasterFrame.incLicenseAccount(ObjectMasterFrame.FILE_OPERATION);
	}

	// ------------------------------------------------------------------ node identity and tree nodes

	private int id(Content content) {
		Integer id = ids.get(content);
		if (id == null) {
			id = nextId++;
			ids.put(content, id);
		}
		return id;
	}

	/** Gives the nodes of to the numbers of the nodes of from that stand at the same place and are alike. */
	private void adoptIds(Parent from, Parent to) {
		List<Content> fromContent = from.getContent();
		List<Content> toContent = to.getContent();
		for (int i = 0; i < Math.min(fromContent.size(), toContent.size()); i++) {
			Content a = fromContent.get(i);
			Content b = toContent.get(i);
			if (a.getClass() != b.getClass()) continue;
			if (a instanceof Element && !((Element) a).getQualifiedName().equals(((Element) b).getQualifiedName())) continue;
			ids.put(b, id(a));
			if (a instanceof Element) adoptIds((Element) a, (Element) b);
		}
	}

	/** Brings the tree nodes in line with the document; a node keeps its tree node as long as it stays. */
	private void syncTree() {
		HashMap<Integer, FileTreeNode> used = new HashMap<Integer, FileTreeNode>();
		rootTreeNode.setUserObject(document.getRootElement());
		used.put(id(document.getRootElement()), rootTreeNode);
		syncChildren(rootTreeNode, used);
		treeNodes = used;
	}

	private void syncChildren(FileTreeNode treeNode, HashMap<Integer, FileTreeNode> used) {
		ArrayList<FileTreeNode> children = new ArrayList<FileTreeNode>();
		if (treeNode.getNode() instanceof Element) {
			for (Content child : ((Element) treeNode.getNode()).getContent()) {
				int id = id(child);
				FileTreeNode childNode = treeNodes.get(id);
				if (childNode == null || childNode == rootTreeNode || used.containsKey(id)) childNode = new FileTreeNode(child);
				childNode.setUserObject(child);
				used.put(id, childNode);
				children.add(childNode);
			}
		}
		boolean same = children.size() == treeNode.getChildCount();
		for (int i = 0; same && i < children.size(); i++) {
			same = treeNode.getChildAt(i) == children.get(i);
		}
		if (!same) {
			treeNode.removeAllChildren();
			for (FileTreeNode child : children) {
				treeNode.add(child);
			}
		}
		for (FileTreeNode child : children) {
			syncChildren(child, used);
		}
	}

	/** The tree node that shows a node of the document, or null. */
	public FileTreeNode getTreeNode(Content content) {
		return content == null ? null : treeNodes.get(id(content));
	}

	// ------------------------------------------------------------------ history

	/** The document as it is now, for the history. */
	Document snapshot() {
		Document copy = document.clone();
		adoptIds(document, copy);
		return copy;
	}

	/** Goes back to a document of the history. */
	void restore(Document snapshot) {
		Document copy = snapshot.clone();
		adoptIds(snapshot, copy);
		document = copy;
		lastChangeKey = null;
		changePending = false;
		modified = true;
		syncTree();
		refreshGui();
	}

	/** Records the document for undo before a change; several calls before the next GUI update make one step. */
	public void beginChange() {
		beginChange(null);
	}

	/** Like beginChange(); changes with the same key within three seconds (typing) make one step. */
	public void beginChange(String coalesceKey) {
		long now = System.currentTimeMillis();
		boolean coalesce = coalesceKey != null && coalesceKey.equals(lastChangeKey) && now - lastChangeTime < 3000 && undoManager.canUndo();
		lastChangeKey = coalesceKey;
		lastChangeTime = now;
		if (!changePending && !coalesce) undoManager.addSnapshot(snapshot());
		changePending = true;
	}

	public TreeUndoManager getUndoManager() {
		return undoManager;
	}

	public void clearHistory() {
		undoManager.clear();
		resetBaseline();
		om.fireHistoryCleared();
		if (JFrameStart.inst != null) JFrameStart.inst.updateMenus();
	}

	// ------------------------------------------------------------------ tracked changes

	private void resetBaseline() {
		baseline.clear();
		addToBaseline(document.getRootElement());
	}

	private void addToBaseline(Content content) {
		baseline.put(id(content), signature(content));
		if (content instanceof Element) {
			for (Content child : ((Element) content).getContent()) {
				addToBaseline(child);
			}
		}
	}

	/** What makes up a node itself: name, namespaces, attributes and which children it has, or its text. */
	private String signature(Content content) {
		StringBuilder sb = new StringBuilder(content.getClass().getSimpleName() + ":");
		if (content instanceof Element) {
			Element element = (Element) content;
			sb.append(element.getQualifiedName() + "|" + element.getNamespaceURI() + "|" + element.getAdditionalNamespaces());
			for (Attribute attribute : element.getAttributes()) {
				sb.append("|" + attribute.getQualifiedName() + "=" + attribute.getValue());
			}
			sb.append("|");
			for (Content child : element.getContent()) {
				sb.append(id(child) + ",");
			}
		}
		else {
			sb.append(XmlUtils.getNameWithNamespace(content) + "|" + XmlUtils.getText(content));
		}
		return sb.toString();
	}

	/** Whether the node came into the document since it was opened or its history was cleared. */
	public boolean isNodeAdded(Content content) {
		return !baseline.containsKey(id(content));
	}

	/** Whether the node itself changed since the document was opened or its history was cleared. */
	public boolean isNodeChanged(Content content) {
		String before = baseline.get(id(content));
		return before != null && !before.equals(signature(content));
	}

	public boolean getShowModifications() {
		return showModifications;
	}

	public void setShowModifications(boolean show) {
		showModifications = show;
	}

	// ------------------------------------------------------------------ views

	/** Ends a change: the tree nodes follow the document, and the tree, the text and the menus are refreshed. */
	public void updateGuiAfterTreeChange() {
		if (changePending) {
			modified = true;
			ObjectMasterFrame.incLicenseAccount(ObjectMasterFrame.EDIT_ACTION);
		}
		changePending = false;
		syncTree();
		refreshGui();
	}

	private void refreshGui() {
		JPanelTree jPanelTree = om.getJPanelTree();
		if (jPanelTree != null) {
			jPanelTree.updateTree();
			keepSelectionValid(jPanelTree.getJTree());
		}
		if (!changeFromText && om.getJPanelTextedit() != null) om.getJPanelTextedit().updateTextedit(true);
		om.fireTreeDataChanged();
		om.fireTreeNodeSelectedChanged();
		if (om.jPanelFile != null) om.jPanelFile.updateGui();
	}

	/** Drops selected nodes that left the document and renews the paths of nodes that moved. */
	private void keepSelectionValid(JTree tree) {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) return;
		FileTreeNode modelRoot = (FileTreeNode) tree.getModel().getRoot();
		ArrayList<TreePath> valid = new ArrayList<TreePath>();
		for (TreePath path : paths) {
			FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
			TreePath renewed = node.getRoot() == rootTreeNode ? XmlUtils.getRootToTreeNodePath(modelRoot, node) : null;
			if (renewed != null) valid.add(renewed);
		}
		boolean same = valid.size() == paths.length;
		for (int i = 0; same && i < paths.length; i++) {
			same = paths[i].equals(valid.get(i));
		}
		if (!same) tree.setSelectionPaths(valid.toArray(new TreePath[0]));
	}

	/** Has the row of the node measured and drawn again. */
	public void makeDirty(FileTreeNode node) {
		if (om.getJPanelTree() == null || node == null) return;
		DefaultTreeModel model = (DefaultTreeModel) om.getJPanelTree().getJTree().getModel();
		if (node.isNodeAncestor((TreeNode) model.getRoot())) model.nodeChanged(node);
	}

	private void selectAfterUpdate(Content content) {
		if (om.getJPanelTree() != null) om.getJPanelTree().selectContentAfterUpdateTree(content);
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(om.jFrameStart, message, L.get("ENTRY_NOT_POSSIBLE"), JOptionPane.WARNING_MESSAGE);
	}

	// ------------------------------------------------------------------ edits

	/** A new node of the type; missing names and values get defaults. */
	private Content createContent(XmlUtilsCommon.NODE_TYPE type, String name, String value, Element parent) {
		boolean noName = name == null || name.isEmpty();
		String text = value == null ? "" : value;
		if (type == XmlUtilsCommon.NODE_TYPE.ELEMENT) {
			Element element = XmlUtils.createElement(noName ? "element" : name, parent);
			if (!text.isEmpty()) element.setText(text);
			return element;
		}
		if (type == XmlUtilsCommon.NODE_TYPE.TEXT) return new Text(text);
		if (type == XmlUtilsCommon.NODE_TYPE.COMMENT) return new Comment(XmlUtils.toCommentText(text));
		if (type == XmlUtilsCommon.NODE_TYPE.CDATA) return new CDATA(text.replace("]]>", "__>"));
		if (type == XmlUtilsCommon.NODE_TYPE.PI) return new ProcessingInstruction(noName ? "target" : name, text);
		return new EntityRef(noName ? "amp" : name);
	}

	/**
	 * Adds a node (or, for ATTRIBUTE, sets an attribute) at each node: at the end of an element's
	 * content (after any other node), right behind it or before it. With updateGui the new nodes are
	 * selected and the views refreshed. Returns the tree nodes added.
	 */
	public ArrayList<FileTreeNode> addObjects(ArrayList<FileTreeNode> nodes, XmlUtilsCommon.NODE_TYPE type, String name, String value,
			int insertMode, boolean updateGui) {
		ArrayList<Content> added = new ArrayList<Content>();
		if (nodes.isEmpty()) return new ArrayList<FileTreeNode>();
		beginChange();
		String error = null;
		for (FileTreeNode node : nodes) {
			Content content = node.getNode();
			try {
				if (type == XmlUtilsCommon.NODE_TYPE.ATTRIBUTE) {
					if (content instanceof Element) XmlUtils.setAttribute((Element) content, name, value == null ? "" : value);
					continue;
				}
				Parent parent = content.getParent();
				int index = parent.indexOf(content) + (insertMode == INSERT_MODE_BEFORE ? 0 : 1);
				if (insertMode == INSERT_MODE_AT_END && content instanceof Element) {
					parent = (Element) content;
					index = parent.getContentSize();
				}
				if (!(parent instanceof Element)) continue;
				Content newContent = createContent(type, name, value, (Element) parent);
				parent.addContent(index, newContent);
				added.add(newContent);
			} catch (IllegalNameException | IllegalDataException | IllegalAddException e) {
				error = e.getMessage();
			}
		}
		syncTree();
		ArrayList<FileTreeNode> addedNodes = new ArrayList<FileTreeNode>();
		for (Content content : added) {
			addedNodes.add(getTreeNode(content));
			if (updateGui) selectAfterUpdate(content);
		}
		if (updateGui) updateGuiAfterTreeChange();
		if (error != null) showError(error);
		return addedNodes;
	}

	/** Replaces the node by a node of another type that keeps its name and text where the type has them. */
	public void changeNodeType(JFrameStart frame, FileTreeNode node, XmlUtilsCommon.NODE_TYPE type, boolean select, boolean updateGui) {
		Content content = node.getNode();
		Parent parent = content.getParent();
		if (XmlUtils.getNodeType(content) == type || !(parent instanceof Element)) return;
		String name = XmlUtils.getNameWithNamespace(content);
		String text = content instanceof Element ? ((Element) content).getValue() : XmlUtils.getText(content);
		try {
			Content newContent;
			try {
				newContent = createContent(type, type == XmlUtilsCommon.NODE_TYPE.ENTITY_REF ? text.trim() : name, text, (Element) parent);
			} catch (IllegalNameException e) {
				newContent = createContent(type, null, text, (Element) parent);
			}
			beginChange();
			((Element) parent).setContent(parent.indexOf(content), newContent);
			if (select) selectAfterUpdate(newContent);
		} catch (IllegalDataException e) {
			showError(e.getMessage());
		}
		if (updateGui) updateGuiAfterTreeChange();
	}

	/** Sets the text of a node (see XmlUtils.setText). */
	public void changeNodeText(FileTreeNode node, String text, boolean updateGui) {
		try {
			// Tried on a copy first, so a refused text leaves no empty undo step.
			XmlUtils.setText(node.getNode() instanceof Element ? new Element("test") : node.getNode().clone(), text);
			beginChange();
			XmlUtils.setText(node.getNode(), text);
		} catch (IllegalDataException | IllegalNameException e) {
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		if (updateGui) updateGuiAfterTreeChange();
	}

	/** Renames elements, processing instructions and entity references; false when the name is not allowed. */
	public boolean changeNodeName(List<FileTreeNode> nodes, String name) {
		try {
			for (FileTreeNode node : nodes) {
				Content content = node.getNode();
				if (XmlUtils.getNameWithNamespace(content) == null) continue;
				// Tried on a new node first, so a refused name leaves no empty undo step.
				if (content instanceof Element) XmlUtils.createElement(name, (Element) content);
				else if (content instanceof ProcessingInstruction) new ProcessingInstruction(name);
				else new EntityRef(name);
				beginChange("name" + id(content));
				XmlUtils.setName(node.getNode(), name);
			}
			return true;
		} catch (IllegalNameException | IllegalDataException e) {
			return false;
		} finally {
			updateGuiAfterTreeChange();
		}
	}

	/** Removes what the nodes hold: the children and text of elements, the text of the others. */
	public void clearContents(ArrayList<FileTreeNode> nodes) {
		if (nodes.isEmpty()) return;
		beginChange();
		for (FileTreeNode node : nodes) {
			if (node.getNode() instanceof Element) ((Element) node.getNode()).removeContent();
			else if (!(node.getNode() instanceof EntityRef)) XmlUtils.setText(node.getNode(), "");
		}
		updateGuiAfterTreeChange();
	}

	/** Puts a copy of the node before the sibling, or at the end of its parent when the sibling is null. */
	public void duplicateNode(FileTreeNode node, FileTreeNode nextSibling, boolean updateGui) {
		Content content = node.getNode();
		Parent parent = content.getParent();
		if (!(parent instanceof Element)) return;
		beginChange();
		Content copy = content.clone();
		if (nextSibling != null && nextSibling.getNode().getParent() == parent) parent.addContent(parent.indexOf(nextSibling.getNode()), copy);
		else parent.addContent(copy);
		selectAfterUpdate(copy);
		if (updateGui) updateGuiAfterTreeChange();
	}

	/** Removes the nodes; the root element stays. */
	public void deleteNodes(List<FileTreeNode> nodes) {
		beginChange();
		for (FileTreeNode node : nodes) {
			if (node.getNode().getParent() instanceof Element) node.getNode().detach();
		}
		updateGuiAfterTreeChange();
	}

	/** Moves the node one place down or up among its siblings. */
	public void moveNode(FileTreeNode node, boolean down, boolean updateGui) {
		Content content = node.getNode();
		Parent parent = content.getParent();
		if (!(parent instanceof Element)) return;
		int index = parent.indexOf(content);
		int target = down ? index + 1 : index - 1;
		if (target < 0 || target >= parent.getContentSize()) return;
		beginChange();
		parent.removeContent(index);
		parent.addContent(target, content);
		selectAfterUpdate(content);
		if (updateGui) updateGuiAfterTreeChange();
	}

	/** Moves the nodes to the end of the element, e.g. when they are dropped on it. */
	public void moveNodesInto(List<FileTreeNode> nodes, FileTreeNode target) {
		Element element = (Element) target.getNode();
		beginChange();
		for (Content content : XmlUtils.getContents(nodes)) {
			if (!(content.getParent() instanceof Element) || content == element
					|| content instanceof Element && ((Element) content).isAncestor(element)) continue;
			element.addContent(content.detach());
			selectAfterUpdate(content);
		}
		updateGuiAfterTreeChange();
	}

	/** Turns comments back into the nodes they hold; the parser's message when one holds no well-formed XML. */
	public String handleUncomment(ArrayList<FileTreeNode> nodes) {
		ArrayList<List<Content>> parsed = new ArrayList<List<Content>>();
		for (FileTreeNode node : nodes) {
			try {
				parsed.add(parseContents(XmlUtils.getText(node.getNode()), XmlUtils.getParentElement(node.getNode())));
			} catch (JDOMException | IOException e) {
				return e.getMessage();
			}
		}
		beginChange();
		for (int i = 0; i < nodes.size(); i++) {
			replaceByContents(nodes.get(i).getNode(), parsed.get(i));
		}
		updateGuiAfterTreeChange();
		return null;
	}

	/** Puts the nodes, which share a parent, into a new element at the place of the first one. */
	public void handleEncloseInNewNode(ArrayList<FileTreeNode> nodes, String name) {
		List<Content> contents = XmlUtils.getContents(nodes);
		Parent parent = contents.get(0).getParent();
		Element element;
		try {
			element = XmlUtils.createElement(name, XmlUtils.getParentElement(contents.get(0)));
		} catch (IllegalNameException e) {
			showError(e.getMessage());
			return;
		}
		beginChange();
		int index = parent.indexOf(contents.get(0));
		for (Content content : contents) {
			content.detach();
		}
		if (parent instanceof Document) ((Document) parent).setRootElement(element);
		else parent.addContent(index, element);
		element.addContent(contents);
		selectAfterUpdate(element);
		updateGuiAfterTreeChange();
	}

	/** Replaces the node by its children (see XmlUtils.getValidChildren). */
	public void handleTerminateNode(FileTreeNode node) {
		Content content = node.getNode();
		ArrayList<FileTreeNode> children = XmlUtils.getValidChildren(node, om);
		if (children.isEmpty()) return;
		beginChange();
		if (content.getParent() instanceof Document) {
			Element child = (Element) children.get(0).getNode();
			document.setRootElement(child.detach());
			selectAfterUpdate(child);
			return;
		}
		replaceByContents(content, ((Element) content).removeContent());
	}

	/** Puts the contents in the place of the node and selects them after the update. */
	public void replaceByContents(Content content, List<Content> contents) {
		Parent parent = content.getParent();
		int index = parent.indexOf(content);
		parent.removeContent(index);
		parent.addContent(index, contents);
		for (Content added : contents) {
			selectAfterUpdate(added);
		}
	}

	/** Turns the nodes, which share a parent, into comments: one each, or one for all as a block. */
	public void handleComment(ArrayList<FileTreeNode> nodes, boolean asBlocks) throws IOException {
		List<Content> contents = XmlUtils.getContents(nodes);
		Parent parent = contents.get(0).getParent();
		if (!(parent instanceof Element)) return;
		beginChange();
		if (asBlocks) {
			StringBuilder sb = new StringBuilder();
			for (Content content : contents) {
				sb.append(sb.length() == 0 ? "" : Config.newline).append(XmlWriter.write(content, getUsedEncoding()));
			}
			Comment comment = new Comment(XmlUtils.toCommentText(sb.toString()));
			parent.addContent(parent.indexOf(contents.get(0)), comment);
			for (Content content : contents) {
				content.detach();
			}
			selectAfterUpdate(comment);
		}
		else {
			for (Content content : contents) {
				Comment comment = new Comment(XmlUtils.toCommentText(XmlWriter.write(content, getUsedEncoding())));
				((Element) parent).setContent(parent.indexOf(content), comment);
				selectAfterUpdate(comment);
			}
		}
		updateGuiAfterTreeChange();
	}

	/** Takes the document parsed from the text view as one change; nodes that stay alike keep their rows. */
	public void replaceDocument(Document newDocument) {
		beginChange();
		adoptIds(document, newDocument);
		document = newDocument;
		changeFromText = true;
		try {
			updateGuiAfterTreeChange();
		} finally {
			changeFromText = false;
		}
	}

	// ------------------------------------------------------------------ completion names

	/** Collects the element and attribute names of the document for the completion list. */
	public void updateNodeNameList() {
		TreeSet<String> names = new TreeSet<String>();
		collectNames(document.getRootElement(), names);
		nodeNames = new ArrayList<String>(names);
	}

	private void collectNames(Element element, TreeSet<String> names) {
		names.add(element.getQualifiedName());
		for (Attribute attribute : element.getAttributes()) {
			names.add(attribute.getQualifiedName());
		}
		for (Element child : element.getChildren()) {
			collectNames(child, names);
		}
	}

	public ArrayList<String> getNodeNames() {
		return nodeNames;
	}

	// ------------------------------------------------------------------ plain properties

	public Document getDocument() {
		return document;
	}

	public FileTreeNode getRootTreeNode() {
		return rootTreeNode;
	}

	public File getFileOpened() {
		return fileOpened;
	}

	public boolean isModified() {
		return modified;
	}

	public String getInputEncoding() {
		return inputEncoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	/** The encoding for writing: the chosen one, else the one the file was read with, else the default. */
	public String getUsedEncoding() {
		if (encoding != null) return encoding;
		if (inputEncoding != null) return inputEncoding;
		return Config.getAppDefaultEncoding();
	}

	public void setDuplicateMode(int mode) {
		duplicateMode = mode;
	}

	public int getDuplicateMode() {
		return duplicateMode;
	}
}
