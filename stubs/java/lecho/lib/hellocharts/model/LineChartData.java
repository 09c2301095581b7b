// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

import java.util.List;

/** Replacement for hellocharts (not served): the lines of a line chart and the base value filled areas reach down to. */
public class LineChartData extends AbstractChartData {

	private final List<Line> lines;
	private float baseValue;

	public LineChartData(List<Line> lines) {
		this.lines = lines;
	}

	/** Filled areas reach down to this value; an infinite one means the bottom of the chart. */
	public void setBaseValue(float baseValue) {
		this.baseValue = baseValue;
	}

	public List<Line> getLines() {
		return lines;
	}

	public float getBaseValue() {
		return baseValue;
	}
}
