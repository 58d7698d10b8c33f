package com.pelrelio.activity.device;

import static com.pelrelio.AppSession.first;
import static com.pelrelio.AppSession.shown;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.activity.main.V2MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The way to the device settings for the issue-18 job tests: signed in with an owned camera
 * online on the SDK stand-in, the device list, its settings button, and the screens the settings
 * rows open.
 */
final class SettingsScreens {

    V2MainActivity main;
    SdkHost.Camera camera;
    /** The intent the device list opened the settings screen with. */
    Intent settingsIntent;
    /** The intent {@link #tapAndOpen} opened its screen with. */
    Intent opened;

    /**
     * Starts signed in with an owned camera online (parameter string, firmware, TF card of tfMb,
     * 0: none); the device list shows it with its settings button.
     */
    SettingsScreens(String uuid, String devPara, String firmware, int tfMb) {
        this(camera(uuid, devPara, firmware, tfMb));
    }

    /** Starts signed in with these cameras owned and online; the first is {@link #camera}. */
    SettingsScreens(SdkHost.Camera... cameras) {
        camera = cameras[0];
        String[] uuids = new String[cameras.length];
        for (int i = 0; i < cameras.length; i++) {
            uuids[i] = cameras[i].uuid;
        }
        main = AppSession.startSignedIn(uuids);
        for (SdkHost.Camera c : cameras) {
            AppSession.await("device list", () -> AppSession.visibleTexts(main).contains(c.uuid));
            // The camera restarts once the list is there, so its online report reaches the list.
            SdkHost.get().setOnline(c.id, false);
            SdkHost.get().setOnline(c.id, true);
            AppSession.await("camera online", () -> settingsButton(c.uuid) != null);
        }
    }

    /** A camera switched on with this parameter string, firmware and TF card (MB, 0: none). */
    static SdkHost.Camera camera(String uuid, String devPara, String firmware, int tfMb) {
        SdkHost.Camera c = SdkHost.get().powerOnCamera(uuid, devPara, tfMb);
        c.setFirmware(firmware);
        return c;
    }

    /** The settings button of the device list's row that shows this name, while it is online. */
    View settingsButton(String name) {
        View v = AppSession.findText(main.getWindow().getDecorView(), name);
        for (; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            View button = shown(v, R.id.vLayoutSetting);
            if (button != null) {
                return button;
            }
            if (v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView) {
                return null;
            }
        }
        return null;
    }

    /** Taps the camera's settings button in the device list (its row shows its name) and opens the settings screen. */
    DeviceSettingActivity openSettings() {
        return openSettings(camera.getName());
    }

    /** Taps the settings button of the camera with this name and opens the settings screen. */
    DeviceSettingActivity openSettings(String name) {
        View button = settingsButton(name);
        assertTrue("settings button", button != null);
        button.performClick();
        settingsIntent = AppSession.nextStarted(DeviceSettingActivity.class);
        DeviceSettingActivity hub = (DeviceSettingActivity) AppSession.open(settingsIntent);
        try {
            AppSession.await("settings loaded", () -> !AppSession.visibleTexts(hub).contains(hub.getString(R.string.obtaining)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", showing:\n" + AppSession.visibleTexts(hub), e);
        }
        return hub;
    }

    /** Taps a view of the screen once the SDK's tasks have ended, and opens the screen it starts. */
    <T extends Activity> T tapAndOpen(Activity from, int viewId, Class<T> type) {
        AppSession.awaitSdkTasks();
        from.findViewById(viewId).performClick();
        return openNext(type);
    }

    /** Opens the screen the app started last, which must be of this type. */
    <T extends Activity> T openNext(Class<T> type) {
        opened = AppSession.nextStarted(type);
        return type.cast(AppSession.open(opened));
    }

    /** Hands the result of a finished screen that tapAndOpen opened back to the screen that started it. */
    void returnTo(Activity from, Activity finished) {
        AppSession.await(finished.getClass().getSimpleName() + " done", finished::isFinishing);
        shadowOf(from).receiveResult(opened, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** True while the screen's loading dialog is up. */
    static boolean loading(Activity a) {
        try {
            Field f = BaseActivity.class.getDeclaredField("loadingDialog");
            f.setAccessible(true);
            Dialog d = (Dialog) f.get(a);
            return d != null && d.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen's loads (one after another) are done: no loading dialog for a while, the SDK's tasks ended. */
    static void awaitLoaded(Activity a) {
        for (int i = 0; i < 3; i++) {
            AppSession.await(a.getClass().getSimpleName() + " loaded", () -> !loading(a));
            AppSession.passSeconds(1);
        }
        AppSession.awaitSdkTasks();
    }

    static void leave(Activity a) {
        a.finish();
        AppSession.await("left " + a.getClass().getSimpleName(), a::isFinishing);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Types into the latest dialog's input line (when given) and taps its last button. */
    static void confirmDialog(String input) {
        AppSession.await("a dialog", SettingsScreens::dialogShowing);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (input != null) {
            first(root, EditText.class).setText(input);
        }
        Button confirm = null;
        for (View b = first(root, Button.class); b != null; ) {
            confirm = (Button) b;
            ViewGroup parent = (ViewGroup) b.getParent();
            int next = parent.indexOfChild(b) + 1;
            b = next < parent.getChildCount() ? parent.getChildAt(next) : null;
        }
        confirm.performClick();
    }
}
