package result;

/**
 * Result codes the app's screens return to the screen that started them; the code is the
 * constant's ordinal. RESULT_DEFAULT comes first so that it equals Activity.RESULT_CANCELED (0),
 * the code a screen left with the back key returns.
 */
public enum ResultCode {
    RESULT_DEFAULT,
    RESULT_LAMP_DELETE,
    RESULT_WAKEUP_SUCCESS,
    RESULT_BIND_MANUAL_NEXT,
    RESULT_SETTING_COMBINE_ALARM
}
