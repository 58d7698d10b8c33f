/*
 * Shows a screen with a back-titled bar and a text view filled from ManualTexts.getCloudManual.
 * onCreate sets the layout before initViews, since the view lookups there need it, and onClick
 * reacts only to the btn_bar_back id by calling onBackPressed.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import manual.ManualTexts;

public class CloudManulActivity extends BaseActivity {


    private TextView manualText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_manul);
        initViews();
    }
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }
    private void initViews(){

        findViewByIdWithClick(R.id.btn_bar_back);

        setTitleWithBack(getResources().getString(R.string.cloud_introduction));
        manualText= (TextView) findViewById(R.id.cloud_manul_text);
        manualText.setText(ManualTexts.getCloudManual(this));
    }


}
