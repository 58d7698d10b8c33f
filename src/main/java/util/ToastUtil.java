package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows toasts from any thread (calls off the main thread are posted to it). Once
 * {@link #setLayout} has been given a layout, toasts use it, with the text in its first TextView.
 */
public final class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int layoutRes;

    private ToastUtil() {
    }

    /** Sets the layout every later toast is inflated from; 0 goes back to the system toast. */
    public static void setLayout(int layoutId) {
        layoutRes = layoutId;
    }

    public static void show(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showTip(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showInfo(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastInfo(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showRes(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showResultToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showFailToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    /** Like show, but a null context is ignored instead of failing. */
    public static void showSafe(Context context, int resId) {
        if (context == null) {
            return;
        }
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        showRes(context, resId, Toast.LENGTH_LONG);
    }

    private static void showRes(Context context, int resId, int duration) {
        showText(context, context.getString(resId), duration);
    }

    private static void showText(final Context context, final CharSequence text, final int duration) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(app, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeToast(app, text, duration).show();
                }
            });
        }
    }

    private static Toast makeToast(Context context, CharSequence text, int duration) {
        if (layoutRes != 0) {
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            TextView textView = findTextView(view);
            if (textView != null) {
                textView.setText(text);
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(duration);
                return toast;
            }
        }
        return Toast.makeText(context, text, duration);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
