/*
 * Routes the app at launch. onCreate reads the stored splash ad config text, parses it with
 * AdDisplayHelper's default as the fallback, and installs it. It then uses the saved login user id
 * and the ad show record to open either the splash ad screen or the login splash screen. The
 * chosen screen starts as the root of a cleared new task, and this activity finishes at once. If
 * this activity is restarted instead, it backs out immediately.
 */
package com.pelrelio.activity;

import android.content.Intent;
import android.os.Bundle;

import prefs.AdConfigHelper;
import prefs.AutoLoginStore;

import ads.AdDisplayHelper;

import com.pelrelio.activity.ad.SplashAdActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.AppAdConfig;
import com.pelrelio.model.XmLoginExtraInfo;

import logging.Logger;

public class OpenSelectActivity
    extends BaseActivity
{

    private String TAG = "OpenSelectActivity";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The config is installed before selectScreen so that shouldShowAd works on the freshly
        // parsed values.
        loadAdConfig2();
        selectScreen();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        onBackPressed();
    }

    //加载闪屏广告配置数据并记录
    private void loadAdConfig2()
    {
        String configText = AdConfigHelper.readAdConfig( getApplicationContext() );
        logDebug( "[" + TAG + "]loadAdConfig() str=[" + configText + "]." );

        AppAdConfig adConfig = AdConfigHelper.parseAdConfig( configText, AdDisplayHelper
                .getDefaultConfig() );
        AdDisplayHelper.setConfig( adConfig );
        logDebug( "[" + TAG + "]loadAdConfig() config=[" + adConfig + "]." );
    }

    //屏幕选择
    //需要显示广告时进入闪屏广告页，否则进入登录页
    private void selectScreen()
    {
        XmLoginExtraInfo info = AutoLoginStore.getLoginExtraInfo( getContext() );
        // Stays 0 when no login info is stored, so a signed-out user is still checked for ads with
        // id 0.
        int userId = 0;
        if ( info != null )
        {
            userId = info.getUserId();
        }


        // Ad position 1 is used both for the show check and for reading its show record.
        boolean showAd = AdDisplayHelper
                .shouldShowAd(
                        userId, 1,
                        AdConfigHelper
                                .getShowRecord( getContext(), 1 ) );
        logDebug( "[" + TAG + "]selectScreen: " + "APP_OS:" +
                "_360eyesPro" + ",market:" + "googleplay" + "," +
                "userId" + ":" + userId + ", showAd:" + showAd );
        if ( showAd )
        {
            startActivityAndFinish( SplashAdActivity.class );
        } else
        {
            startActivityAndFinish( V2SpalshActivity.class );
        }
    }

    /**
     * @param tClass
     * @desc 页面跳转
     */
    private void startActivityAndFinish( Class tClass )
    {
        Intent intent = new Intent( this, tClass );
        // CLEAR_TASK with NEW_TASK makes the target the only activity in a fresh task, so Back
        // from it cannot return here or to anything earlier.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
                .FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
        finish();
        applyExitTransition();
    }

    private void logDebug( String message )
    {
        Logger.log( "[OpenSelect]" + message );
    }
}
