package listener;

/**
 * The host of a picker dialog: told the value the user picked and which of the host's
 * parameters it is for.
 */
public interface ParamChangeListener {
    /**
     * @param type  which parameter the picker was opened for (the host's own code)
     * @param value the picked value
     */
    void onParamChanged(int type, int value);
}
