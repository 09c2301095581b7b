// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for hellocharts (not served): an axis with its labelled values (none given: the chart
 * picks round values), text colour, grid lines across the chart at each value (setHasLines) and the axis
 * line along the chart's edge (setHasLeftLines, on unless turned off).
 */
public class Axis {

	private List<AxisValue> values = new ArrayList<AxisValue>();
	private int textColor = Color.LTGRAY;
	private boolean hasLines;
	private boolean hasLeftLines = true;

	public Axis setValues(List<AxisValue> values) {
		this.values = values;
		return this;
	}

	public Axis setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public Axis setHasLines(boolean hasLines) {
		this.hasLines = hasLines;
		return this;
	}

	public Axis setHasLeftLines(boolean hasLeftLines) {
		this.hasLeftLines = hasLeftLines;
		return this;
	}

	public List<AxisValue> getValues() {
		return values;
	}

	public int getTextColor() {
		return textColor;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public boolean hasLeftLines() {
		return hasLeftLines;
	}
}
