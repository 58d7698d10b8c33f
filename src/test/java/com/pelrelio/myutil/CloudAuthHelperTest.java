package com.pelrelio.myutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The DNS server the cloud file retries pass on: chosen by the login country, kept per country,
 * and chosen anew after a refresh, whichever of the callers' names is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAuthHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dnsFollowsTheLoginCountry() {
        assertEquals("114.114.114.114", CloudAuthHelper.getDns(context, "cn"));
        assertEquals("114.114.114.114", CloudAuthHelper.getValue(context, "CN"));
        assertEquals("8.8.8.8", CloudAuthHelper.getServer(context, "us"));
        assertEquals("8.8.8.8", CloudAuthHelper.getAuthToken(context, ""));
        assertEquals("8.8.8.8", CloudAuthHelper.getDns(context, null));
    }

    @Test
    public void entriesAreKeptPerCountryAndRefreshedOneByOne() {
        context.getSharedPreferences(CloudAuthHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("de", "1.1.1.1").commit();
        assertEquals("1.1.1.1", CloudAuthHelper.getDns(context, "de"));
        assertEquals("114.114.114.114", CloudAuthHelper.getDns(context, "cn"));

        CloudAuthHelper.invalidate(context, "de");
        assertEquals("8.8.8.8", CloudAuthHelper.getDns(context, "de"));
        assertEquals("114.114.114.114", CloudAuthHelper.getDns(context, "cn"));

        CloudAuthHelper.resetServer(context, "cn");
        CloudAuthHelper.clearAuthToken(context, "cn");
        CloudAuthHelper.refreshDns(context, "cn");
        assertEquals("114.114.114.114", CloudAuthHelper.getDns(context, "cn"));
    }
}
