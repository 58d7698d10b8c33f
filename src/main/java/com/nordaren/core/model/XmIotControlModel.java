package com.nordaren.core.model;

/**
 * State of an iot lamp: its mode (0 white light, 1 one color, 2 running colors), whether it is on
 * (openState 1), and the values of each mode. Colors are {hue, saturation, value}. The device
 * reports mode and open state; the mode values are also kept on the phone.
 */
public class XmIotControlModel {
    /** Colour temperature a lamp starts with, in kelvin. */
    static final int DEFAULT_COLOR_TEMP = 6500;
    /** Brightness a lamp starts with, 0..100. */
    static final int DEFAULT_BRIGHTNESS = 50;

    public int mVersion;
    private int cameraId;
    private int mode;
    private int openState;
    private float[] singleHsvColor;
    private float[][] muiltColors;
    private int colorTempKelvin;
    private int tempBrightness;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isValidMode() {
        return mode >= 0 && mode <= 2;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public boolean isOpen() {
        return openState == 1;
    }

    public void switchOpenState() {
        openState = openState == 1 ? 0 : 1;
    }

    public float[] getSingleHsvColor() {
        return singleHsvColor;
    }

    public void setSingleHsvColor(float[] singleHsvColor) {
        this.singleHsvColor = singleHsvColor;
    }

    public float[][] getMuiltColors() {
        return muiltColors;
    }

    public void setMuiltColors(float[][] muiltColors) {
        this.muiltColors = muiltColors;
    }

    public int getColorTempKelvin() {
        return colorTempKelvin;
    }

    public void setColorTempKelvin(int colorTempKelvin) {
        this.colorTempKelvin = colorTempKelvin;
    }

    public int getTempBrightness() {
        return tempBrightness;
    }

    public void setTempBrightness(int tempBrightness) {
        this.tempBrightness = tempBrightness;
    }

    /**
     * Gives every mode value the device did not report its starting value.
     */
    public void setDefault() {
        if (singleHsvColor == null) {
            singleHsvColor = new float[]{0f, 1f, 1f};
        }
        if (muiltColors == null) {
            muiltColors = new float[][]{
                    {288f, 1f, 1f},
                    {180f, 1f, 1f},
                    {90f, 1f, 1f},
                    {10f, 1f, 1f}
            };
        }
        if (colorTempKelvin == 0) {
            colorTempKelvin = DEFAULT_COLOR_TEMP;
        }
        if (tempBrightness == 0) {
            tempBrightness = DEFAULT_BRIGHTNESS;
        }
    }

    /**
     * Takes from the stored model every mode value the device did not report, then gives the
     * rest their starting values. Mode and open state stay as the device reported them.
     */
    public void mergeData(XmIotControlModel stored) {
        if (singleHsvColor == null) {
            singleHsvColor = stored.singleHsvColor;
        }
        if (muiltColors == null) {
            muiltColors = stored.muiltColors;
        }
        if (colorTempKelvin == 0) {
            colorTempKelvin = stored.colorTempKelvin;
        }
        if (tempBrightness == 0) {
            tempBrightness = stored.tempBrightness;
        }
        setDefault();
    }
}
