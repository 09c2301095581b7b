// Replacement for the Android-PullToRefresh library (com.handmark.pulltorefresh), which is not served: a small pull-to-refresh ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the Android-PullToRefresh library (not served): a vertical layout holding a hidden
 * header (the loading layout) over the refreshable view T. Children given in XML go into T. A pull down
 * while T is at its top shows the header; letting go past the header's height starts refreshing and calls
 * the listener; onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setHeaderOffset(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected T getRefreshableView() {
		return refreshableView;
	}

	/** True when T shows its top, so a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// the layout's children belong to the refreshable view
		((ViewGroup) refreshableView).addView(child, params);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.label.setText("下拉刷新");
		setHeaderOffset(0);
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && ev.getY() - downY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return !refreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (refreshing) {
				return false;
			}
			pulling = true;
			int shown = (int) Math.max(0, (ev.getY() - downY) / 2);
			header.label.setText(shown >= headerHeight ? "释放立即刷新" : "下拉刷新");
			setHeaderOffset(Math.min(shown, headerHeight * 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= headerHeight) {
				refreshing = true;
				header.label.setText("正在刷新...");
				setHeaderOffset(headerHeight);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else {
				setHeaderOffset(0);
			}
			return true;
		}
		return false;
	}

	/** Shows the bottom `shown` pixels of the header. */
	private void setHeaderOffset(int shown) {
		setPadding(getPaddingLeft(), shown - headerHeight, getPaddingRight(), getPaddingBottom());
	}

	/** The header: what the pull does, and the last-updated label under it. */
	public static class LoadingLayout extends LinearLayout {
		final TextView label;
		final TextView lastUpdated;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_VERTICAL);
			label = new TextView(context);
			label.setText("下拉刷新");
			label.setTextColor(Color.GRAY);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(label, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lastUpdated = new TextView(context);
			lastUpdated.setTextColor(Color.GRAY);
			lastUpdated.setGravity(Gravity.CENTER_HORIZONTAL);
			lastUpdated.setVisibility(GONE);
			addView(lastUpdated, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			lastUpdated.setText(text);
			lastUpdated.setVisibility(text == null ? GONE : VISIBLE);
		}
	}
}
