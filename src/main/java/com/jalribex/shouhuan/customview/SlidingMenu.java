/*
 * isOpen holds the state: scrollX 0 shows the menu and scrollX menuWidth shows the content.
 * onMeasure sizes the menu and content from this view's width only when that width changes.
 * onLayout jumps to the position for isOpen when the bounds change. After a drag or toggle,
 * slideTo animates scrollX to the chosen end. Touches are ignored while Tools.NeedMove is set, and
 * fling is disabled, so a release always ends at one of the two positions.
 */
package com.jalribex.shouhuan.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.jalribex.shouhuan.utils.Tools;

/**
 * Side menu: a HorizontalScrollView whose one child (a horizontal LinearLayout) holds the menu
 * (first child) and the content (second child). The content is as wide as this view, the menu
 * leaves MENU_RIGHT_DP of the content visible. Closed = scrolled to the content.
 */
public class SlidingMenu extends HorizontalScrollView {

	// 菜单打开时内容露出的宽度
	private static final int MENU_RIGHT_DP = 80;
	/** 菜单是否打开 */
	public boolean isOpen;
	private int menuWidth;
	private int lastWidth;
	private ObjectAnimator slide;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Resizing the children only when the width changes avoids rewriting layout params on
		// every measure pass.
		if (width != lastWidth) {
			lastWidth = width;
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			// Example: 1080 px wide at density 3 gives a menu of 1080-240 = 840 px and content of
			// 1080 px.
			menuWidth = width - (int) (MENU_RIGHT_DP * getResources().getDisplayMetrics().density);
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Without this the view would start at scroll 0 with the menu showing; it runs only
			// when the layout bounds change.
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 手指在开关上时不拖动菜单
		if (Tools.NeedMove) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (Tools.NeedMove) {
			return false;
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 松手后停在菜单或内容：拖过一半就打开
			isOpen = getScrollX() < menuWidth / 2;
			slideTo(isOpen ? 0 : menuWidth);
		}
		return handled;
	}

	@Override
	public void fling(int velocityX) {
		// 不惯性滑动，松手时由onTouchEvent决定停在哪里
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		isOpen = !isOpen;
		slideTo(isOpen ? 0 : menuWidth);
	}

	/** 滑到x：用属性动画改scrollX。smoothScrollTo的Scroller只在绘制时前进，不绘制的宿主（Robolectric）里菜单就停着不动 */
	private void slideTo(int x) {
		// Cancelling the running animation first keeps two animators from writing scrollX at once.
		if (slide != null) {
			slide.cancel();
		}
		slide = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(250);
		slide.start();
	}
}
