// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

/** Replacement for hellocharts (not served): one point of a line, with its label and heart-rate zone (0-5). */
public class PointValue {

	private final float x;
	private final float y;
	private char[] label;
	private int rangeState;

	public PointValue(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PointValue setLabel(char[] label) {
		this.label = label;
		return this;
	}

	/** The zone whose bitmap a JSTYLE_PLUS line draws for this point. */
	public PointValue setRangeState(int rangeState) {
		this.rangeState = rangeState;
		return this;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public char[] getLabel() {
		return label;
	}

	public int getRangeState() {
		return rangeState;
	}
}
