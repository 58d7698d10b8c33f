/*
 * Builds a settings screen with two CheckGroup option lists, each fed by an OptionWrapper holding
 * five option labels and a set of checked values. initViews must run after setContentView because
 * every view is found by id in that layout. Only the user group gets a tap toggle, on iv_user,
 * that flips it between VISIBLE and GONE; the phone group stays as the layout shows it.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.checkBox.CheckGroup;

import options.OptionWrapper;

public class LoggerSetActivity extends BaseActivity {


    CheckGroup userGroup, phoneGroup;
    RelativeLayout userLayout;
    ImageView userToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger_set);
        initViews();
    }


    private void initViews() {
        setTitleWithBack("日志记录配置");

        userGroup = (CheckGroup) findViewById(R.id.userGroup);
        OptionWrapper userOptionWrapper = new OptionWrapper();
        userOptionWrapper.setOptions("22", "33", "44", "55", "66");
        // Here the checked values go in as an Integer array, while the phone group below passes
        // them as separate arguments.
        Integer[] integers = {1, 2, 4};
        userOptionWrapper.setCheckedValues(integers);
        userGroup.setOptionWrapper(userOptionWrapper);


        userToggle = (ImageView) findViewById(R.id.iv_user);
        userLayout = (RelativeLayout) findViewById(R.id.lv_user);

        userToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE rather than INVISIBLE, so the hidden group also gives up its space in the
                // layout.
                if (userGroup.getVisibility() == View.VISIBLE) {
                    userGroup.setVisibility(View.GONE);
                } else {
                    userGroup.setVisibility(View.VISIBLE);
                }
            }
        });


        phoneGroup = (CheckGroup) findViewById(R.id.phoneGroup);
        OptionWrapper phoneOptionWarpper = new OptionWrapper();
        phoneOptionWarpper.setOptions("ee", "rr", "33", "tt", "yy");
        phoneOptionWarpper.setCheckedValues(2, 4);

        phoneGroup.setOptionWrapper(phoneOptionWarpper);


    }


}
