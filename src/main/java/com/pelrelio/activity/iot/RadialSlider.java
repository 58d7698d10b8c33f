/*
 * Keeps a thumb view inside a circular colour wheel and converts its position to HSV through
 * ColorWheelUtil. Touches on the bound view and setColorValues both go through
 * moveThumbWithinCircle. That method pulls out-of-circle points back onto the rim, centres the
 * thumb on the point, and notifies the listener only for touches. setColorValues runs the reverse
 * mapping from HSV to a point and needs bind to have stored the views first.
 */
package com.pelrelio.activity.iot;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.myutil.ColorWheelUtil;

/**
 * 色轮随意滑动控制
 */
public class RadialSlider {

	private View touchView;
	private View pickerView;
	private View thumbView;
	PositionListener listener;

	/**
	 * Points are in the parent's coordinates, matching the container's getLeft and getTop.
	 */
	private void moveThumbWithinCircle(View containerView, View thumbView, float px, float py, boolean notifyListener, boolean fromUser) {
		float[] hsv = new float[3];
		int containerLeft = containerView.getLeft();
		int containerTop = containerView.getTop();
		int containerWidth = containerView.getWidth();
		int containerHeight = containerView.getHeight();
		// The circle's radius is half the container width, and its centre is the container's
		// horizontal and vertical midpoint.
		int radius = containerWidth / 2;
		int containerCenterY = containerTop + containerHeight / 2;
		float containerCenterX = containerLeft + radius;
		float dx = px - containerCenterX;
		float dy = py - containerCenterY;
		float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
		if (distance > radius) {
			// 处理超出滑动范围的情况
			float scale = distance / radius;
			// Scales the offset back to the radius along the same direction. With radius 100,
			// centre (100, 100) and a touch at (300, 100), dx is 200, scale is 2 and px becomes
			// 200, on the rim.
			px = containerCenterX + dx / scale;
			py = containerCenterY + dy / scale;
		}
		
		int thumbWidth = thumbView.getWidth();
		int thumbHeight = thumbView.getHeight();
		// Centres the thumb on the clamped point.
		int left = (int)(px - thumbWidth / 2);
		int top = (int)(py - thumbHeight / 2);
		thumbView.layout(left, top, left + thumbWidth, top + thumbHeight);
		
		if (notifyListener && listener != null) {
			Rect colorWheelRect = new Rect();
			containerView.getLocalVisibleRect(colorWheelRect);
			// ColorWheelUtil receives the point relative to the container's own left and top,
			// together with the container's local visible rect.
			ColorWheelUtil.pointToHsv(colorWheelRect, (int) px - containerLeft, (int) py - containerTop, hsv);
			listener.onPositionChanged(hsv, fromUser);
		}
	}
	
	public void bind(View touchView, View pickerView, View thumbView, PositionListener listener) {
		this.touchView = touchView;
		this.pickerView = pickerView;
		this.thumbView = thumbView;
		this.listener = listener;
		touchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float px = event.getX();
				float py = event.getY();
				switch (action) {
					case MotionEvent.ACTION_DOWN: {
						moveThumbWithinCircle(RadialSlider.this.pickerView, RadialSlider.this.thumbView, px, py, true, false);
					}
					break;
					case MotionEvent.ACTION_MOVE: {
						moveThumbWithinCircle(RadialSlider.this.pickerView, RadialSlider.this.thumbView, px, py, true, false);
					}
					break;
					case MotionEvent.ACTION_UP: {
						// fromUser is true only when the finger lifts.
						moveThumbWithinCircle(RadialSlider.this.pickerView, RadialSlider.this.thumbView, px, py, true, true);
					}
					break;
				}
				
				return true;
			}
		});
	}
	
	public void setColorValues(float[] hsvValues) {
		int[] location = new int[2];
		Rect colorRect = new Rect();
		pickerView.getLocalVisibleRect(colorRect);
		ColorWheelUtil.hsvToPoint(colorRect, hsvValues, location);
		// hsvToPoint yields container-local coordinates, so the container's left and top are added
		// back. Notification is off so the listener is not called for a value that was set in
		// code.
		moveThumbWithinCircle(pickerView, thumbView, location[0] + pickerView.getLeft(), location[1] + pickerView.getTop(), false, false);
	}
	
	public interface PositionListener {
		
		void onPositionChanged(float[] colorValues, boolean fromUser);
		
	}
	
}
