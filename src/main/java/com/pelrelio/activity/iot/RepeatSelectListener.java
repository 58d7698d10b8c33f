/*
 * Receives the repeat mask picked in the repeat-type list dialog.
 */
package com.pelrelio.activity.iot;

public interface RepeatSelectListener {
	
	void onRepeatSelected(int mask);
	
}
