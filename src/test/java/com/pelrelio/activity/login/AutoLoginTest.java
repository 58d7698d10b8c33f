package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.AppSession;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the stored password signs in again on the next start. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void theNextStartSignsInWithTheStoredPassword() {
        LoginActivity login = AppSession.start();
        String account = AppSession.register(AppSession.PASSWORD);
        AppSession.signIn(login, account, AppSession.PASSWORD);
        AppSession.endRun();

        AppSession.onInternet();
        AppSession.start();
        AppSession.nextStarted(V2MainActivity.class);
        assertEquals(account, SdkRegistry.getInstance().xmGetCurAccount().getmUsername());
    }
}
