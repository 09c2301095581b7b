/*
 * Shows the clear icon as the right compound drawable through setClearIconVisible; focus changes
 * and text changes both recompute whether it appears. A touch-up inside the icon's width at the
 * right edge empties the text, which in turn hides the icon through onTextChanged. The field is
 * its own focus listener, so outside code should listen through setFocusChangeListener.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right while it has focus and holds text; tapping the icon
 * empties it. Focus changes are passed on as onMyFocusChangeListener(hasFocus, this field).
 */
public class EditTextWithDelete extends EditText implements View.OnFocusChangeListener {

	private Drawable deleteDrawable;
	private onMyFocusChangeListener focusChangeListener;

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里给了右边图标就用它，否则用系统的删除图标
		deleteDrawable = getCompoundDrawables()[2];
		if (deleteDrawable == null) {
			deleteDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// setCompoundDrawables draws a drawable at its own bounds, so without this the icon would
		// have empty bounds.
		deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// A later setOnFocusChangeListener call from outside would replace this and stop the icon
		// following focus.
		super.setOnFocusChangeListener(this);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only slot 2, the right one, changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? deleteDrawable : null, drawables[3]);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && length() > 0);
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(hasFocus, this);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Only while focused, so text set from code on an unfocused field does not show the icon.
		if (isFocused()) {
			setClearIconVisible(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在删除图标上时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit zone is the icon width measured leftward from the right padding edge; the
			// event still goes to super so normal cursor handling runs.
			if (event.getX() >= right - deleteDrawable.getBounds().width() && event.getX() <= right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/** 设置焦点变化的监听 */
	public void setFocusChangeListener(onMyFocusChangeListener listener) {
		this.focusChangeListener = listener;
	}

	public interface onMyFocusChangeListener {
		public void onFocusChange(boolean hasFocus, View view);
	}
}
