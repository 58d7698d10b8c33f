/*
 * Shows JavaScript alert() calls from a WebView in the app's own PwInfoDialog and logs each page
 * title. The dialog's positive button confirms the JsResult and its negative button cancels it,
 * and either one lets the page's script go on.
 */
package app.webview;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

public class JsAlertChromeClient extends WebChromeClient {

    private Context context;

    public JsAlertChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        PwInfoDialog pwInfoDialog = new PwInfoDialog(context);
        pwInfoDialog.setMessage(message);
        pwInfoDialog.setPositiveButton(null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                result.confirm();
            }
        });
        pwInfoDialog.setNegativeButton(null, new DialogCancelListener() {

            @Override
            public void onCancel() {
                result.cancel();
            }

        });
        pwInfoDialog.show();
        // Returning true tells the WebView that the alert is handled here, so it shows no dialog
        // of its own; the JsResult then has to be answered through one of the two buttons.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        logging.Logger.debug("WebProgress", "===title " + title);
    }

}
