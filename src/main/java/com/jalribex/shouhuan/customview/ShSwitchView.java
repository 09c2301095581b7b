package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track (orange when on, grey when off) with a white knob on the right
 * (on) or left (off). A tap flips it and tells the listener; setOn only sets the state.
 */
public class ShSwitchView extends View {

	private static final int ON_COLOR = Color.parseColor("#fa5528");
	private static final int OFF_COLOR = Color.parseColor("#d8d8d8");
	private boolean isOn;
	private OnSwitchStateChangeListener listener;
	private Paint paint;
	private RectF rect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认大小 52dp x 32dp
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2;
		rect.set(0, 0, getWidth(), height);
		paint.setColor(isOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆钮：开在右边，关在左边
		float knobX = isOn ? getWidth() - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, radius, radius - height / 16, paint);
	}

	@Override
	public boolean performClick() {
		isOn = !isOn;
		invalidate();
		if (listener != null) {
			listener.onSwitchStateChange(isOn);
		}
		return super.performClick();
	}

	/** 设置开关状态，不通知监听 */
	public void setOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public interface OnSwitchStateChangeListener {
		public void onSwitchStateChange(boolean isOn);
	}
}
