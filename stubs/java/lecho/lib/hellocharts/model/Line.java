// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for hellocharts (not served): one line of a line chart, its points and how they are drawn
 * (see ValueShape for the point shapes). Widths and the point radius are in dp.
 */
public class Line {

	private final List<PointValue> values;
	private int color = 0xFF33B5E5;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private boolean cubic;
	private boolean filled;
	private int areaTransparency = 64;
	private int strokeWidth = 3;
	private int pointRadius = 6;
	private boolean hasLabels;
	private boolean hasLabelsOnlyForSelected;
	private ValueShape shape = ValueShape.JSTYLE;
	private ArrayList<Bitmap> bitmaps;
	private float[] heartRange;
	private Bitmap jstyleBitmap;
	private Bitmap labelBitmap;

	public Line(List<PointValue> values) {
		this.values = values;
	}

	public Line setColor(int color) {
		this.color = color;
		return this;
	}

	public Line setHasLines(boolean hasLines) {
		this.hasLines = hasLines;
		return this;
	}

	public Line setHasPoints(boolean hasPoints) {
		this.hasPoints = hasPoints;
		return this;
	}

	public Line setCubic(boolean cubic) {
		this.cubic = cubic;
		return this;
	}

	public Line setFilled(boolean filled) {
		this.filled = filled;
		return this;
	}

	/** Alpha (0-255) of the filled area. */
	public Line setAreaTransparency(int areaTransparency) {
		this.areaTransparency = areaTransparency;
		return this;
	}

	public Line setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public Line setPointRadius(int pointRadius) {
		this.pointRadius = pointRadius;
		return this;
	}

	public Line setHasLabels(boolean hasLabels) {
		this.hasLabels = hasLabels;
		return this;
	}

	public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
		this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
		return this;
	}

	public Line setShape(ValueShape shape) {
		this.shape = shape;
		return this;
	}

	/** The zone bitmaps, zone 0 first, for the BITMAP and JSTYLE_PLUS shapes. */
	public Line setShape(ValueShape shape, ArrayList<Bitmap> bitmaps) {
		this.shape = shape;
		this.bitmaps = bitmaps;
		return this;
	}

	/** Six zone limits for the BITMAP shape: y <= range[1] is zone 0, then one zone a limit, y > range[5] is zone 5. */
	public Line setHeartRange(float[] heartRange) {
		this.heartRange = heartRange;
		return this;
	}

	/** The point bitmap of the JSTYLE shape. */
	public Line setJstyleBitMap(Bitmap jstyleBitmap) {
		this.jstyleBitmap = jstyleBitmap;
		return this;
	}

	/** The background of the selected value's label. */
	public Line setLaberBitmap(Bitmap labelBitmap) {
		this.labelBitmap = labelBitmap;
		return this;
	}

	public List<PointValue> getValues() {
		return values;
	}

	public int getColor() {
		return color;
	}

	public boolean hasLines() {
		return hasLines;
	}

	public boolean hasPoints() {
		return hasPoints;
	}

	public boolean isCubic() {
		return cubic;
	}

	public boolean isFilled() {
		return filled;
	}

	public int getAreaTransparency() {
		return areaTransparency;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public int getPointRadius() {
		return pointRadius;
	}

	public boolean hasLabels() {
		return hasLabels;
	}

	public boolean hasLabelsOnlyForSelected() {
		return hasLabelsOnlyForSelected;
	}

	public ValueShape getShape() {
		return shape;
	}

	public Bitmap getJstyleBitmap() {
		return jstyleBitmap;
	}

	public Bitmap getLabelBitmap() {
		return labelBitmap;
	}

	/** The bitmap this line draws for a point, or null for a dot (JSTYLE without a bitmap). */
	public Bitmap getPointBitmap(PointValue value) {
		if (shape == ValueShape.JSTYLE) {
			return jstyleBitmap;
		}
		int zone = value.getRangeState();
		if (shape == ValueShape.BITMAP) {
			zone = 5;
			for (int i = 1; i < 6; i++) {
				if (value.getY() <= heartRange[i]) {
					zone = i - 1;
					break;
				}
			}
		}
		return bitmaps.get(zone);
	}
}
