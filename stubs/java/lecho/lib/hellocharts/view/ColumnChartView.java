// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Replacement for hellocharts' column chart (not served): column i stands at x = i, three quarters of a
 * unit wide, its bars side by side from 0 to their values. A touched column shows its values when it has
 * labels for the selected one.
 */
public class ColumnChartView extends AbstractChartView {

	private ColumnChartData data;

	public ColumnChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnChartData(ColumnChartData data) {
		this.data = data;
		dataChanged();
	}

	@Override
	protected AbstractChartData getChartData() {
		return data;
	}

	@Override
	protected void calculateDataViewport(Viewport out) {
		out.left = -0.5f;
		out.right = data.getColumns().size() - 0.5f;
		out.bottom = 0;
		out.top = 0;
		for (Column column : data.getColumns()) {
			for (ColumnValue v : column.getValues()) {
				out.bottom = Math.min(out.bottom, v.getValue());
				out.top = Math.max(out.top, v.getValue());
			}
		}
	}

	@Override
	protected void drawData(Canvas canvas) {
		float base = Math.max(content.top, Math.min(content.bottom, toY(0)));
		paint.setStyle(Paint.Style.FILL);
		for (int c = 0; c < data.getColumns().size(); c++) {
			List<ColumnValue> values = data.getColumns().get(c).getValues();
			float width = (toX(0.75f) - toX(0)) / Math.max(1, values.size());
			float left = toX(c - 0.375f);
			for (int i = 0; i < values.size(); i++) {
				paint.setColor(values.get(i).getColor());
				float y = toY(values.get(i).getValue());
				canvas.drawRect(left + i * width, Math.min(y, base), left + (i + 1) * width, Math.max(y, base), paint);
			}
		}
	}

	@Override
	protected void drawLabels(Canvas canvas) {
		if (selectedFirst < 0 || selectedFirst >= data.getColumns().size()) {
			return;
		}
		Column column = data.getColumns().get(selectedFirst);
		if (!column.hasLabelsOnlyForSelected()) {
			return;
		}
		List<ColumnValue> values = column.getValues();
		float width = (toX(0.75f) - toX(0)) / Math.max(1, values.size());
		float left = toX(selectedFirst - 0.375f);
		for (int i = 0; i < values.size(); i++) {
			ColumnValue v = values.get(i);
			drawLabelBox(canvas, label(null, v.getValue()), left + (i + 0.5f) * width, toY(v.getValue()),
					4 * density, v.getColor(), null, false);
		}
	}

	@Override
	protected int[] findNearest(float x, float y) {
		if (data == null || data.getColumns().isEmpty()) {
			return null;
		}
		Viewport v = getCurrentViewport();
		int column = Math.round(v.left + (x - content.left) * v.width() / content.width());
		return new int[] { Math.max(0, Math.min(data.getColumns().size() - 1, column)), 0 };
	}

	@Override
	protected void onTouched(int column, int value) {
	}

	@Override
	protected void onNothingTouched() {
	}
}
