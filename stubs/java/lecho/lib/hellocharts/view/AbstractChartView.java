// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Replacement for hellocharts (not served): what the line and column charts share. The current viewport
 * (the data window shown) lies within the maximum viewport; with viewport calculation on, new data sets
 * both to the data's extent. Axes are drawn with their labels and lines. A drag scrolls and a pinch zooms
 * horizontally within the maximum viewport (zoom up to maxZoom times); a tap selects the nearest value and
 * is reported to the subclass; the selected value gets its label.
 */
public abstract class AbstractChartView extends View {

	protected final float density;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** Where the current viewport is drawn, in pixels. */
	protected final Rect content = new Rect();
	private final Viewport maxViewport = new Viewport();
	private final Viewport currentViewport = new Viewport();
	private boolean viewportCalculationEnabled = true;
	private boolean zoomEnabled = true;
	private float maxZoom = 20;
	private boolean valueSelectionEnabled;
	/** The selected value as (line or column, value), first -1 for none. */
	protected int selectedFirst = -1;
	protected int selectedSecond = -1;
	private ValueAnimator animator;
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragged;

	public AbstractChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getFocusX(), detector.getScaleFactor());
				return true;
			}
		});
	}

	protected abstract AbstractChartData getChartData();

	/** The extent of the data, for viewport calculation. */
	protected abstract void calculateDataViewport(Viewport out);

	protected abstract void drawData(Canvas canvas);

	protected abstract void drawLabels(Canvas canvas);

	/** The value nearest to the pixel (x, y) as {first, second}, or null without data. */
	protected abstract int[] findNearest(float x, float y);

	protected abstract void onTouched(int first, int second);

	protected abstract void onNothingTouched();

	protected void dataChanged() {
		selectedFirst = -1;
		if (viewportCalculationEnabled) {
			calculateDataViewport(maxViewport);
			if (maxViewport.width() <= 0) {
				maxViewport.right = maxViewport.left + 1;
			}
			if (maxViewport.height() <= 0) {
				maxViewport.top = maxViewport.bottom + 1;
			}
			currentViewport.set(maxViewport);
		}
		invalidate();
	}

	public Viewport getMaximumViewport() {
		return maxViewport;
	}

	public Viewport getCurrentViewport() {
		return currentViewport;
	}

	public void setMaximumViewport(Viewport viewport) {
		maxViewport.set(viewport);
		invalidate();
	}

	/** Shows the viewport (kept within the maximum one; one narrower than the zoom allows keeps the width shown), sliding to it when animate. */
	public void setCurrentViewport(Viewport viewport, boolean animate) {
		if (animator != null) {
			animator.cancel();
		}
		final Viewport target = constrain(viewport.left, viewport.right, viewport.bottom, viewport.top);
		if (!animate) {
			currentViewport.set(target);
			invalidate();
			return;
		}
		final Viewport start = new Viewport(currentViewport);
		animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				currentViewport.left = start.left + (target.left - start.left) * f;
				currentViewport.right = start.right + (target.right - start.right) * f;
				currentViewport.bottom = start.bottom + (target.bottom - start.bottom) * f;
				currentViewport.top = start.top + (target.top - start.top) * f;
				invalidate();
			}
		});
		animator.start();
	}

	public void setViewportCalculationEnabled(boolean enabled) {
		viewportCalculationEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/** On: a tapped value stays selected. Off: it is selected only while touched. */
	public void setValueSelectionEnabled(boolean enabled) {
		valueSelectionEnabled = enabled;
	}

	private Viewport constrain(float left, float right, float bottom, float top) {
		Viewport v = new Viewport();
		float width = right - left;
		// A requested width below what maxZoom allows falls back to the current width here, while
		// hellocharts widens such a viewport to its smallest allowed width instead.
		if (width < maxViewport.width() / maxZoom) {
			width = currentViewport.width() > 0 ? currentViewport.width() : maxViewport.width();
		}
		float height = top - bottom;
		if (height <= 0) {
			height = currentViewport.height() > 0 ? currentViewport.height() : maxViewport.height();
		}
		v.left = left;
		v.bottom = bottom;
		if (maxViewport.width() > 0) {
			width = Math.min(width, maxViewport.width());
			v.left = Math.max(maxViewport.left, Math.min(left, maxViewport.right - width));
		}
		if (maxViewport.height() > 0) {
			height = Math.min(height, maxViewport.height());
			v.bottom = Math.max(maxViewport.bottom, Math.min(bottom, maxViewport.top - height));
		}
		v.right = v.left + width;
		v.top = v.bottom + height;
		return v;
	}

	protected float toX(float x) {
		return content.left + (x - currentViewport.left) * content.width() / currentViewport.width();
	}

	protected float toY(float y) {
		return content.bottom - (y - currentViewport.bottom) * content.height() / currentViewport.height();
	}

	/** Places the content rect from the axes' label sizes; false when there is nothing to draw. */
	private boolean layoutContent() {
		AbstractChartData data = getChartData();
		if (data == null || currentViewport.width() <= 0 || currentViewport.height() <= 0) {
			return false;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		float margin = 4 * density;
		float pad = 8 * density;
		float left = pad;
		if (data.getAxisYLeft() != null) {
			float widest = 0;
			for (AxisValue v : axisValues(data.getAxisYLeft(), currentViewport.bottom, currentViewport.top)) {
				widest = Math.max(widest, textPaint.measureText(label(v.getLabel(), v.getValue())));
			}
			left = widest + 2 * margin + pad;
		}
		float top = data.getAxisXTop() != null ? textHeight + 2 * margin + pad : pad;
		float bottom = data.getAxisXBottom() != null ? textHeight + 2 * margin + pad : pad;
		content.set((int) left, (int) top, (int) (getWidth() - pad), (int) (getHeight() - bottom));
		return content.width() > 0 && content.height() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!layoutContent()) {
			return;
		}
		AbstractChartData data = getChartData();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float margin = 4 * density;
		float pad = 8 * density;
		drawXAxis(canvas, data.getAxisXBottom(), content.bottom + pad, content.bottom + pad + margin - fm.ascent);
		drawXAxis(canvas, data.getAxisXTop(), content.top - pad, content.top - pad - margin - fm.descent);
		Axis axis = data.getAxisYLeft();
		if (axis != null) {
			textPaint.setColor(axis.getTextColor());
			textPaint.setTextAlign(Paint.Align.RIGHT);
			paint.setStrokeWidth(density);
			for (AxisValue v : axisValues(axis, currentViewport.bottom, currentViewport.top)) {
				float y = toY(v.getValue());
				if (axis.hasLines()) {
					paint.setColor(gridColor(axis));
					canvas.drawLine(content.left - pad, y, content.right + pad, y, paint);
				}
				canvas.drawText(label(v.getLabel(), v.getValue()), content.left - pad - margin, y - (fm.ascent + fm.descent) / 2, textPaint);
			}
			if (axis.hasLeftLines()) {
				paint.setColor(axis.getTextColor());
				canvas.drawLine(content.left - pad, content.top - pad, content.left - pad, content.bottom + pad, paint);
			}
		}
		canvas.save();
		canvas.clipRect(content.left - pad, content.top - pad, content.right + pad, content.bottom + pad);
		drawData(canvas);
		canvas.restore();
		drawLabels(canvas);
	}

	private void drawXAxis(Canvas canvas, Axis axis, float lineY, float textY) {
		if (axis == null) {
			return;
		}
		float pad = 8 * density;
		textPaint.setColor(axis.getTextColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(density);
		for (AxisValue v : axisValues(axis, currentViewport.left, currentViewport.right)) {
			float x = toX(v.getValue());
			if (axis.hasLines()) {
				paint.setColor(gridColor(axis));
				canvas.drawLine(x, content.top - pad, x, content.bottom + pad, paint);
			}
			canvas.drawText(label(v.getLabel(), v.getValue()), x, textY, textPaint);
		}
		if (axis.hasLeftLines()) {
			paint.setColor(axis.getTextColor());
			canvas.drawLine(content.left - pad, lineY, content.right + pad, lineY, paint);
		}
	}

	private int gridColor(Axis axis) {
		return (axis.getTextColor() & 0x00FFFFFF) | 0x40000000;
	}

	/** The axis' values within [min, max]; an axis given none gets round values. */
	private List<AxisValue> axisValues(Axis axis, float min, float max) {
		List<AxisValue> result = new ArrayList<AxisValue>();
		if (axis.getValues().isEmpty()) {
			double raw = (max - min) / 4;
			double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
			double step = Math.ceil(raw / magnitude) * magnitude;
			for (double v = Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
				result.add(new AxisValue((float) v));
			}
			return result;
		}
		float slack = (max - min) / 1000;
		for (AxisValue v : axis.getValues()) {
			if (v.getValue() >= min - slack && v.getValue() <= max + slack) {
				result.add(v);
			}
		}
		return result;
	}

	/** The given label, or the value with one decimal when it is not whole. */
	protected static String label(char[] label, float value) {
		if (label != null) {
			return new String(label);
		}
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
	}

	/** A label box above (x, y), or below it when there is no room, on the bitmap or on the colour. */
	protected void drawLabelBox(Canvas canvas, String text, float x, float y, float gap, int color, Bitmap background, boolean border) {
		float margin = 4 * density;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float w = textPaint.measureText(text) + 2 * margin;
		float h = fm.descent - fm.ascent + 2 * margin;
		float boxLeft = Math.max(0, Math.min(x - w / 2, getWidth() - w));
		float boxTop = y - gap - h >= 0 ? y - gap - h : y + gap;
		RectF box = new RectF(boxLeft, boxTop, boxLeft + w, boxTop + h);
		if (background != null) {
			canvas.drawBitmap(background, null, box, bitmapPaint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawRect(box, paint);
		}
		if (border) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(Color.BLACK);
			canvas.drawRect(box, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, box.centerX(), box.top + margin - fm.ascent, textPaint);
	}

	/**
	 * Zooms along x only and leaves the y range as it is. Hellocharts picks the zoom direction
	 * with setZoomType and can also zoom vertically; this stub has no zoom type setting.
	 */
	private void zoom(float focusX, float factor) {
		float width = Math.max(maxViewport.width() / maxZoom, Math.min(maxViewport.width(), currentViewport.width() / factor));
		float focus = currentViewport.left + (focusX - content.left) * currentViewport.width() / content.width();
		float left = focus - (focus - currentViewport.left) * width / currentViewport.width();
		currentViewport.set(constrain(left, left + width, currentViewport.bottom, currentViewport.top));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!layoutContent()) {
			return false;
		}
		if (zoomEnabled) {
			scaleDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			dragged = false;
			if (!valueSelectionEnabled) {
				select(findNearest(event.getX(), event.getY()));
			}
			return true;
		// A drag scrolls along x only and stops when the finger lifts. Hellocharts also scrolls
		// vertically and keeps flinging after release, which this stub does not do.
		case MotionEvent.ACTION_MOVE:
			if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
				dragged = true;
			} else if (dragged || Math.abs(event.getX() - downX) > touchSlop) {
				dragged = true;
				float shift = (lastX - event.getX()) * currentViewport.width() / content.width();
				currentViewport.set(constrain(currentViewport.left + shift, currentViewport.right + shift,
						currentViewport.bottom, currentViewport.top));
				if (currentViewport.width() < maxViewport.width()) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				invalidate();
			}
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				int[] nearest = findNearest(event.getX(), event.getY());
				if (valueSelectionEnabled && nearest != null) {
					select(nearest);
				}
				if (nearest != null) {
					onTouched(nearest[0], nearest[1]);
				} else {
					onNothingTouched();
				}
			}
			if (!valueSelectionEnabled) {
				select(null);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!valueSelectionEnabled) {
				select(null);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	protected void select(int[] value) {
		selectedFirst = value == null ? -1 : value[0];
		selectedSecond = value == null ? -1 : value[1];
		invalidate();
	}
}
