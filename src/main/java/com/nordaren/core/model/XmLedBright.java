package com.nordaren.core.model;

/**
 * Lamp setting of a camera: the mode, the brightness, and the mode's parameters (values[0] brightness, values[1] PIR light time, values[2..3] timer begin and end).
 */
public class XmLedBright {
    /** Top of the brightness scale the seek bars show. */
    public static final int APP_MAX = 100;
    /** Top of the brightness scale the camera takes (the SDK sends 0..100). */
    public static final int IPC_MAX = 100;

    private int mode;
    private int value;
    private int[] values;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * Seek bar value (0..100) to the camera's scale (0..100), rounded.
     */
    public static int tranBrightnessApp2Ipc(int app) {
        int clamped = Math.max(0, Math.min(APP_MAX, app));
        return (clamped * IPC_MAX + APP_MAX / 2) / APP_MAX;
    }

    /**
     * Camera value (0..100) to the seek bar scale (0..100), rounded.
     */
    public static int tranBrightnessIpc2App(int ipc) {
        int clamped = Math.max(0, Math.min(IPC_MAX, ipc));
        return (clamped * APP_MAX + IPC_MAX / 2) / IPC_MAX;
    }
}
