// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

/** Replacement for hellocharts (not served): a labelled position on an axis. */
public class AxisValue {

	private final float value;
	private char[] label;

	public AxisValue(float value) {
		this.value = value;
	}

	public AxisValue setLabel(char[] label) {
		this.label = label;
		return this;
	}

	public float getValue() {
		return value;
	}

	public char[] getLabel() {
		return label;
	}
}
