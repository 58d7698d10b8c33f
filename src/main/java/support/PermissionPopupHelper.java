/*
 * Tries to show a permission popup, at most one at a time, and dismisses it on request. show2
 * anchors the popup on the activity's decor view and defers to showAtView2. showAtView2 checks its
 * arguments, the activity lifecycle and the anchor's window token before creating and showing the
 * popup. The instance it shows is kept for dismiss and for the duplicate-show check.
 */
package support;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import logging.Logger;
import support.PermissionPopupWindow;

public class PermissionPopupHelper {
    private PermissionPopupWindow popupWindow;

    /**
     * Exceptions from dismissing are logged and swallowed; the reference is cleared only after a
     * dismissal that did not throw.
     */
    public void dismiss() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            Logger.info("[PermissionPopupHelper]dismiss - Exception: " + e);
        }
    }

    /**
     * Returns false when the activity or its window is null, otherwise whatever showAtView2
     * returns.
     */
    public boolean show2(Activity activity, String... permissions) {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            Logger.info("[PermissionPopupHelper]show() activity=[" + activity +
                    "], window is null.");
            return false;
        }
        return showAtView2(activity, window.getDecorView(), permissions);
    }

    public boolean showAtView2(Activity activity, View parent, String... permissions) {
        if (activity == null || parent == null || permissions == null
                || permissions.length == 0) {
            logging.Logger.log("[PermissionPopupHelper]showAtView() fail, param invalid.");
            return false;
        }
        String marketName = "othermarket";
        if (!TextUtils.equals(marketName, "googleplay")) {
            logging.Logger.log("[PermissionPopupHelper]showAtView() fail, " +
                    "market=[" + "googleplay" + "].");
            return false;
        }
        // Check activity lifecycle
        if (activity.isFinishing() || activity.isDestroyed()) {
            logging.Logger.log("[PermissionPopupHelper]showAtView() fail, "+
                    "activity lifecycle not valid.");
            return false;
        }
        // A view that is not attached has no window token, and showing a popup over it would
        // throw.
        if (parent.getWindowToken() == null) {
            logging.Logger.log("[PermissionPopupHelper]showAtView() fail, "+
                    "windowToken is null.");
            return false;
        }
        // Only once.
        if (popupWindow != null && popupWindow.isShowing()) {
            Logger.info("[PermissionPopupHelper]showAtView() isShowing "+
                    "mWindow=[" + popupWindow + "].");
            return false;
        }

        logging.Logger.log("[PermissionPopupHelper]showAtView() begin.");
        PermissionPopupWindow tempPopup = null;
        try {
            tempPopup = new PermissionPopupWindow(activity, permissions);
            tempPopup.showAtLocation(parent, Gravity.TOP, 0, 0);
        } catch (Exception e) {
            Logger.info("[PermissionPopupHelper]showAtView - Exception: " + e);
            tempPopup = null;
        }
        // On any creation or show failure the field becomes null, so a failed attempt never blocks
        // the next one.
        popupWindow = tempPopup;
        return tempPopup != null;
    }

}
