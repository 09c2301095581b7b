// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Replacement for hellocharts' line chart (not served): draws each line (straight or cubic, filled down to
 * the data's base value), its points by shape (dots, the point bitmap, or the zone bitmaps; a zone bitmap
 * is not drawn for y <= 0, a ten-minute block without readings), and the labels of its points (all, or only
 * the selected one's). A tap selects the nearest point and is passed to the value-touch listener.
 */
public class LineChartView extends AbstractChartView {

	public interface LineChartOnValueTouchListener {
		void onValueTouched(int lineIndex, int pointIndex, PointValue value);

		void onNothingTouched();
	}

	/**
	 * Unlike hellocharts, whose constructors install dummy data so a line chart always has data,
	 * this stub leaves the field null until setLineChartData is called.
	 */
	private LineChartData data;
	private LineChartOnValueTouchListener listener;
	private boolean hasLabelRect;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineChartData(LineChartData data) {
		// Null is stored as given in this stub, whereas hellocharts swaps a null argument for
		// generated dummy data before notifying the chart.
		this.data = data;
		dataChanged();
	}

	public LineChartData getLineChartData() {
		return data;
	}

	public void setOnValueTouchListener(LineChartOnValueTouchListener listener) {
		this.listener = listener;
	}

	/** HORIZONTAL, the one type there is: the chart zooms and scrolls horizontally. */
	public void setZoomType(ZoomType zoomType) {
	}

	/** The selected point's label box gets a black border. */
	public void setHasLableRect() {
		hasLabelRect = true;
		invalidate();
	}

	public void selectValue(SelectedValue value) {
		select(new int[] { value.getLineIndex(), value.getValueIndex() });
	}

	@Override
	protected AbstractChartData getChartData() {
		return data;
	}

	@Override
	protected void calculateDataViewport(Viewport out) {
		boolean first = true;
		for (Line line : data.getLines()) {
			for (PointValue p : line.getValues()) {
				if (first) {
					out.left = out.right = p.getX();
					out.bottom = out.top = p.getY();
					first = false;
				}
				out.left = Math.min(out.left, p.getX());
				out.right = Math.max(out.right, p.getX());
				out.bottom = Math.min(out.bottom, p.getY());
				out.top = Math.max(out.top, p.getY());
			}
		}
	}

	@Override
	protected void drawData(Canvas canvas) {
		for (Line line : data.getLines()) {
			List<PointValue> values = line.getValues();
			if (values.isEmpty()) {
				continue;
			}
			if (line.hasLines() || line.isFilled()) {
				Path path = new Path();
				for (int i = 0; i < values.size(); i++) {
					float x = toX(values.get(i).getX());
					float y = toY(values.get(i).getY());
					if (i == 0) {
						path.moveTo(x, y);
					} else if (line.isCubic()) {
						float px = toX(values.get(i - 1).getX());
						float py = toY(values.get(i - 1).getY());
						path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				if (line.isFilled()) {
					float base = Float.isInfinite(data.getBaseValue()) ? content.bottom
							: Math.max(content.top, Math.min(content.bottom, toY(data.getBaseValue())));
					Path area = new Path(path);
					area.lineTo(toX(values.get(values.size() - 1).getX()), base);
					area.lineTo(toX(values.get(0).getX()), base);
					area.close();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(line.getColor());
					paint.setAlpha(line.getAreaTransparency());
					canvas.drawPath(area, paint);
				}
				if (line.hasLines()) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(line.getColor());
					paint.setStrokeWidth(line.getStrokeWidth() * density);
					canvas.drawPath(path, paint);
				}
				paint.setStyle(Paint.Style.FILL);
			}
			if (line.hasPoints()) {
				float r = line.getPointRadius() * density;
				for (PointValue p : values) {
					float x = toX(p.getX());
					float y = toY(p.getY());
					Bitmap bitmap = line.getPointBitmap(p);
					if (bitmap != null) {
						if (line.getShape() == ValueShape.JSTYLE || p.getY() > 0) {
							canvas.drawBitmap(bitmap, null, new RectF(x - r, y - r, x + r, y + r), bitmapPaint);
						}
					} else {
						paint.setColor(line.getColor());
						canvas.drawCircle(x, y, r, paint);
					}
				}
			}
		}
	}

	@Override
	protected void drawLabels(Canvas canvas) {
		for (int l = 0; l < data.getLines().size(); l++) {
			Line line = data.getLines().get(l);
			List<PointValue> values = line.getValues();
			for (int i = 0; i < values.size(); i++) {
				boolean selected = l == selectedFirst && i == selectedSecond;
				boolean all = line.hasLabels() && !line.hasLabelsOnlyForSelected();
				if (!all && !(selected && (line.hasLabelsOnlyForSelected() || hasLabelRect))) {
					continue;
				}
				PointValue p = values.get(i);
				float x = toX(p.getX());
				if (x < content.left - 1 || x > content.right + 1) {
					continue;
				}
				drawLabelBox(canvas, label(p.getLabel(), p.getY()), x, toY(p.getY()),
						(line.getPointRadius() + 4) * density, line.getColor(), line.getLabelBitmap(), hasLabelRect);
			}
		}
	}

	@Override
	protected int[] findNearest(float x, float y) {
		int[] nearest = null;
		float best = Float.MAX_VALUE;
		for (int l = 0; data != null && l < data.getLines().size(); l++) {
			List<PointValue> values = data.getLines().get(l).getValues();
			for (int i = 0; i < values.size(); i++) {
				float dx = toX(values.get(i).getX()) - x;
				float dy = toY(values.get(i).getY()) - y;
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					nearest = new int[] { l, i };
				}
			}
		}
		return nearest;
	}

	@Override
	protected void onTouched(int lineIndex, int pointIndex) {
		if (listener != null) {
			listener.onValueTouched(lineIndex, pointIndex, data.getLines().get(lineIndex).getValues().get(pointIndex));
		}
	}

	@Override
	protected void onNothingTouched() {
		if (listener != null) {
			listener.onNothingTouched();
		}
	}
}
