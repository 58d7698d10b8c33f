/*
 * Shows a two-step agreement before account deletion and launches DeleteAccountActivity only after
 * the second "agree". The agreeStep counter drives both the button label and the tip text. When
 * the deletion screen returns result 1001 or 1002, this screen forwards that result to its own
 * caller and closes.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class DeleteAccountExplainActivity extends BaseActivity {

    private Button btnGiveUp, btnAgree;
    private TextView tvTips;
    /**
     * Starts at 1; a click on step 1 moves it to 2, and a click on step 2 opens the deletion
     * screen.
     */
    int agreeStep = 1;

    private void goToDeleteAccount() {
        Intent intent = new Intent(this, DeleteAccountActivity.class);
        // Request code 101; onActivityResult acts on the result code only.
        startActivityForResult(intent, 101);
        applyEnterTransition();
    }

    private void updateAgreeStep(int step) {
        // The label carries the step, for example "Agree(2)" on the second step.
        btnAgree.setText(getResources().getText(R.string.agree) + "(" + step + ")");
        if (step == 1) {
            tvTips.setText(R.string.delete_account_tips1);
        } else if (step == 2) {
            tvTips.setText(R.string.delete_account_tips2);
        }
    }

    private void initViews() {
        setTitleResWithBack(R.string.account_delete);
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnGiveUp = (Button) findViewById(R.id.btn_giveup);
        btnAgree = (Button) findViewById(R.id.btn_agree);
        tvTips = (TextView) findViewById(R.id.delete_account_tips);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeStep == 1) {
                    agreeStep++;
                    updateAgreeStep(agreeStep);
                } else if (agreeStep == 2) {
                    goToDeleteAccount();
                }
            }
        });

        btnGiveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        updateAgreeStep(agreeStep);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes, such as a plain back press from the deletion screen, leave this
        // screen open so the user can try again.
        if (resultCode == 1001 || resultCode == 1002) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account_explain);
        initViews();
    }
}
