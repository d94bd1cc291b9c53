package xmleditor.misc;

import xmleditor.lang.L;

/** A tip shown once where its action is used; its text is the language key HELP_ plus its id. */
public class HelpItem {
	private final String id;

	public HelpItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return L.get("HELP_" + id);
	}
}
