/*
 * Draws a vertical bar of 27 index letters and maps touch y positions to a letter. The bar splits
 * its height into equal slots, one per letter. While the bar is touched, it shows the selected
 * letter in an optional TextView and highlights it. Lifting or cancelling the touch clears the
 * selection and hides that TextView.
 */
package com.pelrelio.myview.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;

public class SideBar extends View {
	// 26个字母
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z","#" };
	//当前选择的索引
	private int selectedIndex=-1;
	private Paint paint = new Paint();

	private TextView textView;

	/**
	 * 为SideBar设置显示字母的TextView
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		//今次点击的字母
		float y = event.getY();// 点击y坐标
		//上次点击字母的下标
		int oldSelectedIndex =selectedIndex;// 上次点击字母的下标
		//这次点击字母的下标
		int curSelectedIndex = (int) (y / getHeight() * letters.length);// 这次点击的字母

		switch (action) {
		// Only ACTION_UP and ACTION_CANCEL clear the selection. Every other action is treated as still touching.
		case MotionEvent.ACTION_UP:// 抬起
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			selectedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			// 设置背景颜色
			setBackgroundResource(R.drawable.sidebar_background);
			// The view updates only when the finger moves into a different slot, so dragging
			// within one letter does not redraw.
			if (oldSelectedIndex != curSelectedIndex) {
				if (curSelectedIndex >= 0 && curSelectedIndex < letters.length) {
					if (textView != null) {
						textView.setText(letters[curSelectedIndex]);
						textView.setVisibility(View.VISIBLE);
					}

					selectedIndex = curSelectedIndex;
					invalidate();
				}
			}

			break;

		}
		// Every event is consumed, so views underneath never receive touches on the bar.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division sets the slot size: 540 / 27 = 20. Each letter's baseline sits at the
		// bottom of its slot, for example y = 20 for "A".
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(20);
			// 选中的状态
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// The reset clears the selected color and fake bold, which is why the style is set
			// again at the top of every iteration.
			paint.reset();// 重置画笔
		}

	}

	/**
	 * 向外公开的方法
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {
	}

}
