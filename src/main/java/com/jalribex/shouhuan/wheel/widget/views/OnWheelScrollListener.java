package com.jalribex.shouhuan.wheel.widget.views;

/**
 *  Wheel scrolled listener interface. * <p>The onScrollingStarted() method is called when the wheel starts to scroll,
 *  onScrollingFinished() when the wheel stops to scroll
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started. * @param wheel the wheel view whose state has changed.
	 */
	public void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 *
	 * @param wheel the wheel view whose state has changed.
	 */
	public void onScrollingFinished(WheelView wheel);
}
