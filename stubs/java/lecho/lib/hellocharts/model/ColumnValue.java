// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

/** Replacement for hellocharts (not served): one bar of a column, its height and colour. */
public class ColumnValue {

	private final float value;
	private final int color;

	public ColumnValue(float value, int color) {
		this.value = value;
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}
