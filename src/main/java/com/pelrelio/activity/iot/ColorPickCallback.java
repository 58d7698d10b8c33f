/*
 * Declares callbacks for HSV matrix, grid coordinate and colour value updates, a reset, and three
 * boolean-returning change handlers.
 */
package com.pelrelio.activity.iot;

public interface ColorPickCallback {
	
	void onMatrixUpdated(float[][] hsvMatrix);
	
	void onCoordinateChanged(int x, int y);
	
	void onValueUpdated(float[] hsvValues);
	
	void onReset();
	
	boolean onGridTouched(int hsvX, int hsvY);
	
	boolean onGridChanged(float[][] newHsvMatrix);
	
	boolean onColorChanged(float[] newHsvValues);
	
}
