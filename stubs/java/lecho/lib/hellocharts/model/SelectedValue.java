// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

/** Replacement for hellocharts (not served): which value of which line is selected. */
public class SelectedValue {

	private final int lineIndex;
	private final int valueIndex;

	/** The third argument (the kind of value) is always 0, a point. */
	public SelectedValue(int lineIndex, int valueIndex, int type) {
		this.lineIndex = lineIndex;
		this.valueIndex = valueIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public int getValueIndex() {
		return valueIndex;
	}
}
