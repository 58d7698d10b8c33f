/*
 * Shows the raw text of a QR scan that could not be used, received as the Scan_Result extra. When
 * the appname extra is set, it also shows a localized download hint followed by that name in angle
 * brackets. An empty scan result closes the screen at once. The back button is the only click
 * handled here.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class ScanFailedActivity extends BaseActivity {

    String scanResult;
    TextView tvScanContent;
    TextView tvOtherApp;
    private String appName;

    private void initViews() {
        setTitleResWithBack(R.string.scan_result);
        findViewByIdWithClick(R.id.btn_bar_back);
        tvScanContent = (TextView) findViewById(R.id.tv_scan_content);
        tvScanContent.setText(scanResult);
        tvOtherApp = (TextView) findViewById(R.id.tv_other_app);
        // The hint is set only when appName is non-empty, so the text view otherwise keeps its
        // layout text.
        if (!appName.equals("")) {
            String content = String.format("%s <%s>",
                    getResources().getString(R.string.download_other_app), appName);
            tvOtherApp.setText(content);
        }
    }

    @Override
    public void onClick(View clickedView) {
        int id = clickedView.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_failed);
        Bundle bundle = getIntent().getExtras();
        // Both extras default to an empty string when missing, which keeps the later equals and
        // isEmpty checks from meeting null.
        scanResult = bundle.getString("Scan_Result", "");
        appName = bundle.getString("appname", "");
        if (TextUtils.isEmpty(scanResult)) {
            // finish() only schedules the close, so initViews below still runs for an empty
            // result.
            finish();
        }
        initViews();
    }
}
