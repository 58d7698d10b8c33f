/*
 * Converts between repeat bitmasks, positions in the repeat-type list, and display text.
 * describeRepeat reads bits 0x01 through 0x20 as Monday through Saturday and 0x40 as Sunday. Any
 * value of 0x80 or more is treated as a one-time trigger. The presets 127 (all seven days), 31
 * (Monday to Friday) and 96 (Saturday and Sunday) sit at positions 1 to 3, with 0x80 at 0. Over
 * those four, toRepeatTypeIndex and toRepeatMask invert each other.
 */
package com.pelrelio.activity.iot;

import android.content.Context;
import android.content.res.Resources;

import com.pelrelio.R;

import java.util.ArrayList;

public class RepeatUtil {

	/**
	 * Order matches list positions 0 to 4, with the custom entry last.
	 */
	private static ArrayList<Integer> repeatTypeResIds = new ArrayList<Integer>() {{
		add(R.string.iot_repeat_type_one_trigger);
		add(R.string.iot_repeat_type_every_day);
		add(R.string.iot_repeat_type_working_day);
		add(R.string.iot_repeat_type_weekend);
		add(R.string.iot_repeat_type_custom);
	}};
	
	/**
	 * Starts with Sunday, unlike the bit order, where Sunday is 0x40.
	 */
	private static ArrayList<Integer> weekdayResIds = new ArrayList<Integer>() {{
		add(R.string.sunday);
		add(R.string.monday);
		add(R.string.tuesday);
		add(R.string.wednesday);
		add(R.string.thursday);
		add(R.string.friday);
		add(R.string.saturday);
	}};
	
	/**
	 * Any other mask returns -1, including custom day sets, 0, or 0x80 combined with day bits.
	 */
	public static int toRepeatTypeIndex(int repeat) {
		int ret = -1;
		switch (repeat) {
			case 0x80:
				ret = 0;
				break;
			case 127:
				ret = 1;
				break;
			case 31:
				ret = 2;
				break;
			case 96:
				ret = 3;
				break;
			default:
				break;
		}
		return ret;
	}
	
	public static String describeRepeat(Context context, int repeat) {
		Resources res = context.getResources();
		// 0 means no repeat and yields an empty string.
		if (repeat == 0) {
			return "";
		}
		// Any day bits alongside 0x80 are ignored, so 0x81 still reads as one-time.
		if (repeat >= 0x80) {
			return res.getString(R.string.iot_repeat_type_one_trigger);
		} else {
			if (repeat == 127) {
				return res.getString(R.string.iot_repeat_type_every_day);
			} else if (repeat == 31) {
				return res.getString(R.string.iot_repeat_type_working_day);
			} else if (repeat == 96) {
				return res.getString(R.string.iot_repeat_type_weekend);
			} else {
				// Lists the set days with Sunday first. For example, 0x41 gives the Sunday then
				// Monday strings, and trim drops the trailing space.
				StringBuilder sb = new StringBuilder();
				if ((repeat & 0x40) > 0) {
					sb.append(res.getString(R.string.sunday));
					sb.append(" ");
				}
				if ((repeat & 0x01) > 0) {
					sb.append(res.getString(R.string.monday));
					sb.append(" ");
				}
				if ((repeat & 0x02) > 0) {
					sb.append(res.getString(R.string.tuesday));
					sb.append(" ");
				}
				if ((repeat & 0x04) > 0) {
					sb.append(res.getString(R.string.wednesday));
					sb.append(" ");
				}
				if ((repeat & 0x08) > 0) {
					sb.append(res.getString(R.string.thursday));
					sb.append(" ");
				}
				if ((repeat & 0x10) > 0) {
					sb.append(res.getString(R.string.friday));
					sb.append(" ");
				}
				if ((repeat & 0x20) > 0) {
					sb.append(res.getString(R.string.saturday));
					sb.append(" ");
				}
				return sb.toString().trim();
			}
		}
	}

	/**
	 * Returns the shared list itself, so changes made through it affect every caller.
	 */
	public static ArrayList<Integer> getRepeatTypeResIds() {
		return repeatTypeResIds;
	}
	
	public static ArrayList<Integer> getWeekdayResIds() {
		return weekdayResIds;
	}
	
	/**
	 * Positions outside 0 to 3, including the custom row 4, return 0.
	 */
	public static int toRepeatMask(int position) {
		int mask = 0;
		switch (position) {
			case 0: mask = 0x80; /*一次性*/ break;
			case 1: mask = 127; /*每天*/ break;
			case 2: mask = 31; /*工作日*/ break;
			case 3: mask = 96; /*周末*/ break;
			default: break;
		}
		return mask;
	}
}
