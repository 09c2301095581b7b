/*
 * Shows the adapter's items as a vertical wheel whose middle row is the current item. updateItems
 * keeps child views only for items within visibleItems/2+1 of the current item and hands the
 * others back to the adapter for reuse; onLayout places them from currentItem, firstItem and
 * scrollingOffset. Touch moves feed doScroll, which shifts the offset and swaps the current item
 * whenever it passes half an item. On release, scrollStep drives the Scroller every 16 ms through
 * the fling and then a snap back to offset 0 before reporting the end of the scroll.
 */
package com.jalribex.shouhuan.wheel.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalribex.shouhuan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Vertical wheel: the adapter's item views stacked one item height apart, the current item in the
 * middle between two lines. Dragging moves the items; a fling runs on, and the wheel then settles
 * on the nearest item. Changing listeners hear every change of the current item, scrolling
 * listeners the start and the end of a scroll.
 */
public class WheelView extends ViewGroup {

	/**
	 * Default wheel height in rows; onMeasure asks for itemHeight * visibleItems.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Adapter index, clamped by setViewAdapter, setCurrentItem and doScroll; with an empty adapter
	 * it is 0.
	 */
	private int currentItem;
	// 第一个子View对应的条目序号
	private int firstItem;
	// 条目高度：量过的条目里最高的
	private int itemHeight;
	// 滚动偏移，正数表示条目往下移
	private int scrollingOffset;
	// 移出显示范围的条目View，留着给适配器复用
	private ArrayList<View> recycled = new ArrayList<View>();
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Produces fling and snap positions; scrollStep feeds each change since lastScrollerY into
	 * doScroll.
	 */
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int touchSlop;
	private float lastTouchY;
	/**
	 * Scroller y already applied; reset to 0 before each fling or snap, since both start at y 0.
	 */
	private int lastScrollerY;
	/**
	 * Set by the first move past touchSlop and cleared when the snap ends; later moves then scroll
	 * without the slop check, and ACTION_UP only starts scrollStep while it is set.
	 */
	private boolean isScrollingPerformed;
	private Paint linePaint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		removeAllViews();
		// Views of the old adapter are dropped, not offered to the new adapter as convertView.
		recycled.clear();
		scrollingOffset = 0;
		// Keeps the old index if the new adapter still has it, else the nearest valid one.
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		updateItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		updateItems();
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前条目，超出范围（如-1）的不理会 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Stopping the scroller lets a pending scrollStep find it finished at offset 0 and just
		// end the scroll.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// Same index: no view update and no listener call.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		// Stored before updateItems so the new window is centred on it.
		currentItem = index;
		updateItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** 子View只放当前条目上下各 visibleItems/2+1 个条目 */
	private void updateItems() {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// Example: visibleItems 5, currentItem 10, count 12 gives half 3, first 7, last 11, one
		// item beyond each visible edge where the list allows.
		int half = visibleItems / 2 + 1;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(count - 1, currentItem + half);
		// Same first item and child count means the window has not moved, so the views stay.
		if (first == firstItem && getChildCount() == last - first + 1) {
			return;
		}
		// 还在范围里的条目保留原来的View，其余的回收
		View[] shown = new View[Math.max(0, last - first + 1)];
		for (int i = 0; i < getChildCount(); i++) {
			int index = firstItem + i;
			if (index >= first && index <= last) {
				// Views are kept by item index, so a view keeps showing the same item after the
				// window moves.
				shown[index - first] = getChildAt(i);
			} else {
				recycled.add(getChildAt(i));
			}
		}
		removeAllViews();
		for (int i = 0; i < shown.length; i++) {
			View view = shown[i];
			if (view == null) {
				// Reuses the most recently recycled view, or passes null so the adapter makes a
				// new one.
				View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
				view = viewAdapter.getItem(first + i, convertView, this);
			}
			addView(view);
		}
		// Set last, because the loop above maps old children through the previous firstItem.
		firstItem = first;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// First pass measures children at natural size to find the widest; itemHeight only
			// takes the max with its old value, so it never shrinks.
			child.measure(unspecified, unspecified);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(maxWidth, widthMeasureSpec);
		// Second pass gives each child the wheel's full width so the rows line up.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, unspecified);
		}
		// Example: 5 rows of 40 px ask for 200 px, subject to the parent's spec.
		setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 当前条目居中，再加上滚动偏移
		int top = (getHeight() - itemHeight) / 2 + scrollingOffset + (firstItem - currentItem) * itemHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child shorter than itemHeight is centred in its row.
			int childTop = top + i * itemHeight + (itemHeight - child.getMeasuredHeight()) / 2;
			child.layout(0, childTop, getWidth(), childTop + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 当前条目上下的两条线
		int top = (getHeight() - itemHeight) / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing to drag before children exist and are measured; returning false lets the touch
		// go elsewhere.
		if (getChildCount() == 0 || itemHeight == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or snap and cancels the pending step, catching the wheel
			// where it is.
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			lastTouchY = event.getY();
			// Keeps a parent such as a scroll view from taking over the vertical moves.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (isScrollingPerformed || Math.abs(delta) >= touchSlop) {
				startScrolling();
				// Advances by the whole pixels applied, so fractions carry into the next move.
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the unit of minFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (isScrollingPerformed) {
				lastScrollerY = 0;
				if (Math.abs(velocity) > minFlingVelocity) {
					int range = itemHeight * viewAdapter.getItemsCount();
					// The fling may travel one list height either way; doScroll still stops the
					// items at the ends.
					scroller.fling(0, 0, 0, velocity, 0, 0, -range, range);
				}
				// Posted even without a fling, so a slow release still snaps to the nearest item.
				postDelayed(scrollStep, 16);
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 移动条目，过了半个条目就换当前条目；两端最多拉出半个条目 */
	private void doScroll(int delta) {
		// Example: itemHeight 40, offset 15, delta 10 gives 25, above half 20, so pos moves up one
		// and the offset becomes -15.
		scrollingOffset += delta;
		int half = itemHeight / 2;
		int count = viewAdapter.getItemsCount();
		int pos = currentItem;
		while (scrollingOffset > half && pos > 0) {
			pos--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -half && pos < count - 1) {
			pos++;
			scrollingOffset += itemHeight;
		}
		// Past the first or last item the leftover is capped at half an item and the fling stops,
		// so the snap pulls back at most half a row.
		if (scrollingOffset > half || scrollingOffset < -half) {
			scrollingOffset = scrollingOffset > 0 ? half : -half;
			scroller.forceFinished(true);
		}
		// A jump of several items in one call reaches listeners as one change from the old to the
		// final index.
		changeCurrentItem(pos);
		requestLayout();
	}

	/** 惯性滚动，停下后对齐到最近的条目，再通知滚动结束 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Only the change since the last step is applied, since doScroll takes deltas.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollerY);
				lastScrollerY = y;
			}
			if (!scroller.isFinished()) {
				postDelayed(this, 16);
				return;
			}
			if (scrollingOffset != 0) {
				lastScrollerY = 0;
				// Snap: scrolls by minus the offset over 200 ms; an offset of -15 moves 15 px down
				// to 0.
				scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
				postDelayed(this, 16);
				return;
			}
			// Cleared only once the offset is 0, so finish listeners see the wheel aligned.
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(WheelView.this);
			}
		}
	};
}
