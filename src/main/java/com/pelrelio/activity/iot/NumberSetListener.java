/*
 * Receives the value chosen in the number picker dialog's OK handler.
 */
package com.pelrelio.activity.iot;

public interface NumberSetListener {
	
	void onNumberSet(int number);
	
}
