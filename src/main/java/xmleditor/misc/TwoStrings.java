package xmleditor.misc;

/** Two strings; for an encoding, first is its description and second its name. */
public class TwoStrings {
	public String first;
	public String second;

	public TwoStrings(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
