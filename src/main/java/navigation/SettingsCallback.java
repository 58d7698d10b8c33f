/*
 * Reports whether GPS is on after the location settings screen returns.
 */
package navigation;

public interface SettingsCallback {

    void onGranted();

    void onClose();
}
