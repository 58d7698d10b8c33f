package support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A banner shown at the top of the screen while a permission request is open, naming each
 * requested permission with the system's label and description for it.
 */
public class PermissionPopupWindow extends PopupWindow {

    public PermissionPopupWindow(Activity activity, String... permissions) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);
        PackageManager pm = activity.getPackageManager();
        for (String permission : permissions) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.BLACK);
            text.setText(describe(pm, permission));
            content.addView(text);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /** "Label: description" of the permission, or its name when the system has no info on it. */
    static CharSequence describe(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(pm);
            CharSequence description = info.loadDescription(pm);
            return description == null ? label : label + ": " + description;
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }
}
