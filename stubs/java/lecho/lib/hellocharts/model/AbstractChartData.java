// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

/** Replacement for hellocharts (not served): the axes a chart's data has (null: no such axis). */
public abstract class AbstractChartData {

	private Axis axisXBottom;
	private Axis axisXTop;
	private Axis axisYLeft;

	public void setAxisXBottom(Axis axis) {
		axisXBottom = axis;
	}

	public void setAxisXTop(Axis axis) {
		axisXTop = axis;
	}

	public void setAxisYLeft(Axis axis) {
		axisYLeft = axis;
	}

	public Axis getAxisXBottom() {
		return axisXBottom;
	}

	public Axis getAxisXTop() {
		return axisXTop;
	}

	public Axis getAxisYLeft() {
		return axisYLeft;
	}
}
