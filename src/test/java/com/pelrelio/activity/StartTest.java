package com.pelrelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the program's start, first run and later runs, and the splash-ad path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** Starts the launcher and follows the screens it opens, tapping the guide; returns their simple names. */
    private static List<String> follow() {
        List<String> names = new ArrayList<>();
        Intent next = AppSession.launcher();
        while (next != null && names.size() < 6) {
            Activity shown = AppSession.open(next);
            names.add(shown.getClass().getSimpleName());
            if (shown.findViewById(R.id.img_guide) != null) {
                shown.findViewById(R.id.img_guide).performClick();
            }
            next = AppSession.nextStarted();
        }
        return names;
    }

    @Test
    public void firstRunShowsTheGuideLaterRunsGoToSignInOrTheMainWindow() {
        assertEquals(Arrays.asList("OpenSelectActivity", "V2SpalshActivity", "V2GuideActivity", "LoginActivity"), follow());
        assertFalse(AppSession.app().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE)
                .getBoolean("SP_KEY_FIRSTLOGIN", true));

        assertEquals(Arrays.asList("OpenSelectActivity", "V2SpalshActivity", "LoginActivity"), follow());

        LoginActivity login = AppSession.start();
        AppSession.signIn(login, AppSession.register(AppSession.PASSWORD), AppSession.PASSWORD);
        assertEquals(Arrays.asList("OpenSelectActivity", "V2SpalshActivity", "LoginActivity", "V2MainActivity"), follow());
    }

    @Test
    public void splashAdConfigGoesThroughTheAdScreenWithAdsOff() {
        AppSession.app().getSharedPreferences("app_ad_config", Context.MODE_PRIVATE).edit()
                .putString("ad_config_json", "{\"splashEnabled\":true,\"splashIntervalMs\":0}").commit();
        List<String> names = follow();
        assertEquals(Arrays.asList("OpenSelectActivity", "SplashAdActivity", "V2SpalshActivity"), names.subList(0, 3));
    }
}
