/*
 * Drives a horizontal slider in which a touch listener on one view moves a thumb view across a
 * gradient image and reports the thumb position as a fraction of the gradient's width. Touches and
 * setFraction both end in layoutThumb. It clamps x to the gradient's left and right edges, lays
 * the thumb out centred on x, and notifies the listener only when a touch caused the move. bind
 * must run before setGradientColors or setFraction, because both use the views it stores.
 */
package com.pelrelio.activity.iot;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 渐变色滑动条
 */
public class GradientSlider {
	
	private View touchView;
	private ImageView gradientView;
	private View thumbView;
	ProgressListener listener;
	
	/**
	 * Turns a fraction into an x in the parent's coordinates; for example, width 200, left 20 and
	 * fraction 0.5 give x = 120.
	 */
	private void slideToFraction(View containerView, View sliderImage, float fraction, boolean notifyListener, boolean fromUser) {
		int width = containerView.getWidth();
		int left = containerView.getLeft();
		float x = width * fraction + left;
		layoutThumb(containerView, sliderImage, x, notifyListener, fromUser);
	}
	
	/**
	 * Clamping to [left, right] keeps the reported progress within 0 to 1.
	 */
	private void layoutThumb(View containerView, View sliderImage, float x, boolean notifyListener, boolean fromUser) {
		int left = containerView.getLeft();
		int right = containerView.getRight();
		if (x < left) {
			x = left;
		} else if (x > right) {
			x = right;
		}
		
		int imageWidth = sliderImage.getWidth();
		// x stays the thumb centre; the thumb is laid out half its width to the left
		int thumbLeft = (int) (x - imageWidth / 2);
		sliderImage.layout(thumbLeft, sliderImage.getTop(), thumbLeft + imageWidth, sliderImage.getBottom());
		
		if (notifyListener && listener != null) {
			// Progress is the offset from the left edge over the width, so x = 120 with left 20
			// and width 200 reports 0.5.
			listener.onProgressChanged((x - left) / containerView.getWidth(), fromUser);
		}
	}
	
	/**
	 * Stores the views and listener that the other methods rely on, then routes touches on
	 * touchView to the thumb.
	 */
	public void bind(View touchView, ImageView gradientView, View thumbView, ProgressListener listener) {
		this.touchView = touchView;
		this.gradientView = gradientView;
		this.thumbView = thumbView;
		this.listener = listener;
		touchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float x = event.getX();
				float y = event.getY();
				switch (action) {
					case MotionEvent.ACTION_DOWN: {
						layoutThumb(GradientSlider.this.gradientView, GradientSlider.this.thumbView, x, true, false);
					}
					break;
					case MotionEvent.ACTION_MOVE: {
						layoutThumb(GradientSlider.this.gradientView, GradientSlider.this.thumbView, x, true, false);
					}
					break;
					// Only the final lift reports fromUser as true, while down and move report it
					// as false.
					case MotionEvent.ACTION_UP: {
						layoutThumb(GradientSlider.this.gradientView, GradientSlider.this.thumbView, x, true, true);
					}
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what lets the view receive the
				// later move and up events of the same gesture.
				return true;
			}
		});
	}
	
	/**
	 * Replaces the gradient image with a left-to-right linear gradient running through the given
	 * colours in order.
	 */
	public void setGradientColors(int[] colors) {
		GradientDrawable gd = new GradientDrawable();
		gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gd.setColors(colors);
		gradientView.setImageDrawable(gd);
	}
	
	/**
	 * Moves the thumb without notifying the listener, so a programmatic set does not echo back as
	 * a progress change.
	 */
	public void setFraction(float fraction) {
		slideToFraction(gradientView, thumbView, fraction, false, false);
	}
	
	public interface ProgressListener {
		void onProgressChanged(float progress, boolean fromUser);
	}
}
