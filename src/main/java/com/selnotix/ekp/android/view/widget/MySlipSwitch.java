/*
 * Draws a two-state switch from three bitmaps. The on or off background fills the view, and the
 * slider bitmap sits at the right edge when on and at the left edge when off. setImageResource
 * must run first; until then the view measures by default and draws nothing. A finger lift or
 * performClick flips the state and reports it with the id given to setOnSwitchListener, while
 * setSwitchState changes the state without reporting it.
 */
package com.selnotix.ekp.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：背景图上画滑块，开时滑块在右，关时在左；点击切换并通知监听器
 */
public class MySlipSwitch extends View {

	/** 开关状态变化的监听 */
	public interface OnSwitchListener {
		void onSwitched(int id, boolean isSwitchOn);
	}

	private Bitmap mSwitchOnBkg;
	private Bitmap mSwitchOffBkg;
	private Bitmap mSlipBtn;

	private boolean mSwitchOn = false;

	private int mSwitchId;
	private OnSwitchListener mOnSwitchListener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置开、关时的背景图和滑块图
	 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		mSwitchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		mSwitchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		mSlipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		requestLayout();
		invalidate();
	}

	/** 设置开关状态（不通知监听器） */
	public void setSwitchState(boolean switchState) {
		mSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(int id, OnSwitchListener listener) {
		mSwitchId = id;
		mOnSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSwitchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Both backgrounds are drawn from the origin, and the view takes the on-background's
			// pixel size.
			setMeasuredDimension(mSwitchOnBkg.getWidth(), mSwitchOnBkg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSwitchOnBkg == null) {
			return;
		}
		Bitmap bkg = mSwitchOn ? mSwitchOnBkg : mSwitchOffBkg;
		canvas.drawBitmap(bkg, 0, 0, null);
		// For example, a 100-pixel background and a 40-pixel slider put the slider at x 60 when
		// on.
		float left = mSwitchOn ? bkg.getWidth() - mSlipBtn.getWidth() : 0;
		canvas.drawBitmap(mSlipBtn, left, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every event while enabled keeps ACTION_DOWN claimed, which ACTION_UP
		// needs in order to arrive here. The switch then toggles on lift, wherever the finger
		// ends.
		return true;
	}

	/** 切换开关，通知监听器 */
	@Override
	public boolean performClick() {
		if (!isEnabled()) {
			return false;
		}
		// The state flips before the listener and the super click listeners run, so they all see
		// the new value.
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (mOnSwitchListener != null) {
			mOnSwitchListener.onSwitched(mSwitchId, mSwitchOn);
		}
		return super.performClick();
	}
}
