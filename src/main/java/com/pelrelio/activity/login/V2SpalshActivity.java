/*
 * Splash screen that decides where the app goes next. After a 1-second delay it reads the
 * first-login flag (default true) and opens the guide if the flag is set and ChannelChecker allows
 * it, otherwise the login screen. When started with the autorun action while an account is
 * current, it closes at once without scheduling anything. The delayed check is posted on the
 * inherited handler, and onDestroy clears that handler.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.puwell.util.log.LogUtil;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.ChannelChecker;

import logging.Logger;
import splash.SplashParams;

public class V2SpalshActivity extends BaseActivity {
    private SharedPreferences prefs;
    SplashParams splashParams;
    SplashViews splashViews;
    /**
     * Posts checkFirstLogin on the handler after 1000 ms.
     */
    private void scheduleSplash(){
            LogUtil.i("[V2SpalshActivity]" +
                    "PwSplashAD checkFirstLogin");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkFirstLogin();
                }
            },1000);

    }
    private void checkFirstLogin(){

       // A missing key counts as first launch. The guide sets the key to false once it is left.
       if (prefs.getBoolean("SP_KEY_FIRSTLOGIN", true)&& ChannelChecker.isFeatureOneEnabled()){
           Logger.log("PwSplash gotoGuidePage");
            gotoGuidePage();
        }else {
           Logger.log("PwSplash GotoLoginPage");
            gotoLoginPage();
        }

    }
    private void gotoGuidePage(){

        startActivity(new Intent(V2SpalshActivity.this, V2GuideActivity.class));
        finish();
        applyExitTransition();
    }
    private void gotoLoginPage(){

        startActivity(new Intent(V2SpalshActivity.this, LoginActivity.class));
        finish();
        applyExitTransition();
    }

    /**
     * Closes without moving to another screen; onDestroy then removes the pending delayed check.
     */
    @Override
    public void onBackPressed() {
        finish();
        applyEnterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logging.Logger.log("V2SpalshActivity", "===V2SpalshActivity===");
        splashParams=new SplashParams(getIntent().getExtras());
        setContentView(SplashViews.LAYOUT_ID);
        splashViews=new SplashViews(getWindow().getDecorView());


        if(getIntent()!=null){
            // An autorun start with an account already current ends here, before prefs is read or
            // anything is scheduled.
            if(getIntent()!=null&&getIntent().getAction()!=null&&getIntent().getAction().equals("com.app360eyespro.autorun")){
                if(xmSystem.xmGetCurAccount()!=null){
                    finish();
                    return;
                }

            }
        }

        prefs= getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);

        scheduleSplash();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so checkFirstLogin cannot run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static class SplashViews{
        public static final int LAYOUT_ID= R.layout.activity_v2_spalsh;
        private ImageView splashView;
        private FrameLayout splashContainer;
        private LinearLayout skipView;
        private TextView skipCountView;



        /**
         * Looks up the container, skip row, skip count text and image from the given root;
         * onCreate passes the decor view, so the whole window is searched.
         */
        public SplashViews(View layout){
            splashContainer=(FrameLayout)layout.findViewById(R.id.vSplashContainer);
            skipView=(LinearLayout)layout.findViewById(R.id.vSkipView);
            skipCountView=(TextView) layout.findViewById(R.id.vSkipCount);
            splashView=(ImageView)layout.findViewById(R.id.vSplashView);


        }

    }
}
