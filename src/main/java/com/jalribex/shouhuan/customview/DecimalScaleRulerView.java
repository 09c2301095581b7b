/*
 * Holds the position as offset, in pixels from minValue and kept within 0 to getMaxOffset(); value
 * is derived from it by rounding to the nearest step. Every move goes through moveTo, which clamps
 * the offset, recomputes value and calls the listener only when the value differs. A drag moves
 * offset directly. On release, settle either snaps to the nearest tick, or a Scroller fling is
 * stepped every 16 ms by flingStep, which settles when the fling ends. initViewParam converts its
 * value with the itemSpacing in force at that moment, and setParam does not rescale offset, so
 * call setParam first.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Horizontal ruler over [min, max]: one tick per step, a long tick with its value every 10 steps,
 * a middle tick every 5. Dragging or flinging moves the ticks under the fixed centre mark, which
 * settles on a tick; the value under the mark is drawn above it and reported to the listener.
 */
public class DecimalScaleRulerView extends View {

	private static final int MARK_COLOR = Color.parseColor("#fa5528");
	private static final int LINE_COLOR = Color.parseColor("#999999");
	// 刻度间距、长中短刻度高度、刻度值与刻度的距离、刻度值字号（像素）
	private int itemSpacing = 20;
	private int maxLineHeight = 64;
	private int middleLineHeight = 48;
	private int minLineHeight = 28;
	private int textMarginTop = 18;
	private int textSize = 24;
	private float minValue;
	private float maxValue = 100;
	private float perValue = 1;
	// 当前值
	private float value;
	// 标线对应的位置：从最小值起的像素
	private float offset;
	private float lastX;
	private Paint paint;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private OnValueChangeListener listener;

	public DecimalScaleRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/** 设置刻度间距、长中短刻度高度、刻度值上边距和字号 */
	public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
			int textMarginTop, int textSize) {
		this.itemSpacing = itemSpacing;
		this.maxLineHeight = maxLineHeight;
		this.middleLineHeight = middleLineHeight;
		this.minLineHeight = minLineHeight;
		this.textMarginTop = textMarginTop;
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	/** 设置当前值、最小值、最大值和每格的值 */
	public void initViewParam(float defaultValue, float minValue, float maxValue, float perValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.perValue = perValue;
		// Example: default 65.5, min 30, max 100, step 0.5, spacing 20 gives (65.5-30)/0.5*20 =
		// 1420 px, inside the 0 to 2800 range.
		offset = Math.max(0, Math.min(getMaxOffset(), (defaultValue - minValue) / perValue * itemSpacing));
		// The value is set directly, so the listener is not called for the initial value.
		value = getValueAt(offset);
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	private float getMaxOffset() {
		// Width of the whole scale: the rounded number of steps times the spacing, e.g. 30 to 100
		// by 0.5 is 140 steps, 2800 px.
		return Math.round((maxValue - minValue) / perValue) * itemSpacing;
	}

	private float getValueAt(float offset) {
		// Rounds to the nearest tick, so a position between ticks already reads as a step value:
		// offset 1430 at spacing 20 is 71.5 steps, rounded to 72, and 30+72*0.5 = 66.
		return minValue + Math.round(offset / itemSpacing) * perValue;
	}

	/** 移到新位置，标线下的值变了就通知 */
	private void moveTo(float newOffset) {
		offset = Math.max(0, Math.min(getMaxOffset(), newOffset));
		float newValue = getValueAt(offset);
		// Comparing values, not offsets, means pixel-sized drag steps reach the listener only when
		// a new tick is reached.
		if (newValue != value) {
			value = newValue;
			if (listener != null) {
				listener.onValueChange(value);
			}
		}
		invalidate();
	}

	/** 停在最近的刻度上 */
	private void settle() {
		// The value already equals the nearest tick, so this mostly moves the drawing so the mark
		// sits exactly on a tick.
		moveTo(Math.round(offset / itemSpacing) * itemSpacing);
	}

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			// Posted every 16 ms, about one frame; each step applies the Scroller position through
			// moveTo, so clamping and notification behave as in a drag.
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrX());
			}
			if (scroller.isFinished()) {
				settle();
			} else {
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops both the Scroller and any pending flingStep, so a running fling
			// cannot keep moving offset under the finger.
			scroller.forceFinished(true);
			removeCallbacks(flingStep);
			lastX = event.getX();
			// Stops parents such as a ScrollView or ViewPager from taking over the horizontal
			// drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指向左拖，值变大
			moveTo(offset + lastX - event.getX());
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			// The tracker is recycled at each up or cancel and obtained again by the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				// Velocity is negated because offset grows as the finger moves left; the fling is
				// bounded to 0 through the maximum offset.
				scroller.fling((int) offset, 0, -velocity, 0, 0, (int) getMaxOffset(), 0, 0);
				postDelayed(flingStep, 16);
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	private int getValueTextSize() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stacks the value text, three text margins, the long tick and the label row; with the
		// defaults that is 48+54+64+24 = 190 px before resolveSize applies the parent's limit.
		int height = getValueTextSize() + textMarginTop * 3 + maxLineHeight + textSize;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private String format(float v) {
		// A step of 1 or more shows whole numbers and a smaller step shows one decimal, so 66
		// shows as "66" or "66.0".
		return perValue >= 1 ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float center = width / 2f;
		// 上方显示当前值
		paint.setColor(MARK_COLOR);
		paint.setTextSize(getValueTextSize());
		canvas.drawText(format(value), center, getValueTextSize(), paint);
		float top = getValueTextSize() + textMarginTop;
		paint.setColor(LINE_COLOR);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, top, width, top, paint);
		paint.setTextSize(textSize);
		// 刻度按绝对序号画：序号是10的倍数为长刻度，5的倍数为中刻度
		int firstIndex = Math.round(minValue / perValue);
		int count = Math.round((maxValue - minValue) / perValue);
		// Only ticks within half a view width of the mark are drawn; tick i sits at center +
		// i*spacing - offset.
		int from = Math.max(0, (int) ((offset - center) / itemSpacing));
		int to = Math.min(count, (int) ((offset + center) / itemSpacing) + 1);
		for (int i = from; i <= to; i++) {
			float x = center + i * itemSpacing - offset;
			int index = firstIndex + i;
			int lineHeight = index % 10 == 0 ? maxLineHeight : index % 5 == 0 ? middleLineHeight : minLineHeight;
			canvas.drawLine(x, top, x, top + lineHeight, paint);
			if (index % 10 == 0) {
				canvas.drawText(format(index * perValue), x, top + maxLineHeight + textMarginTop + textSize, paint);
			}
		}
		// 中间的标线
		paint.setColor(MARK_COLOR);
		paint.setStrokeWidth(4);
		canvas.drawLine(center, top, center, top + maxLineHeight + textMarginTop / 2f, paint);
	}

	public interface OnValueChangeListener {
		public void onValueChange(float value);
	}
}
