package xmleditor;

/** Tells the parts of a document about events. */
public class Shoutcast {

	public static void reportTreeNodeSelectedChanged(ObjectMaster om) {
		om.fireTreeNodeSelectedChanged();
	}
}
