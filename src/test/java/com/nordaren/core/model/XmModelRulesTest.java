package com.nordaren.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XmModelRulesTest {

    @Test
    public void validDaysComeFromTheSecondConfigField() {
        XmCloudeOrderInfo order = new XmCloudeOrderInfo();
        order.setConfig("1|30|x");
        assertEquals(30, order.getValidDays());
        order.setConfig("1");
        assertEquals(0, order.getValidDays());
        order.setConfig(null);
        assertEquals(0, order.getValidDays());
    }

    @Test
    public void brightnessScalesMapEndsAndRoundTrip() {
        assertEquals(0, XmLedBright.tranBrightnessApp2Ipc(0));
        assertEquals(100, XmLedBright.tranBrightnessApp2Ipc(100));
        assertEquals(100, XmLedBright.tranBrightnessIpc2App(255));
        assertEquals(100, XmLedBright.tranBrightnessApp2Ipc(150));
        for (int app = 0; app <= 100; app++) {
            assertEquals(app, XmLedBright.tranBrightnessIpc2App(XmLedBright.tranBrightnessApp2Ipc(app)));
        }
    }

    @Test
    public void netConfigWorksOnTheWiredInterfaceWhenItHasAnAddress() throws Exception {
        XmNetworkInfo wifi = new XmNetworkInfo();
        wifi.setIp(10);
        XmNetworkInfo eth = new XmNetworkInfo();
        XmDeviceNetworkConfig config = new XmDeviceNetworkConfig();
        config.setWifiInfo(wifi);
        config.setEthInfo(eth);
        assertSame(wifi, config.getNetInfo());

        eth.setIp(20);
        eth.setDhcp_enable(1);
        assertSame(eth, config.getNetInfo());
        assertTrue(config.getDhcpEnable());

        XmDeviceNetworkConfig copy = config.clone();
        copy.setDhcpEnable(0);
        copy.setIp(30);
        assertNotSame(eth, copy.getNetInfo());
        assertEquals(20, config.getIp());
        assertTrue(config.getDhcpEnable());
        assertFalse(copy.getDhcpEnable());
    }

    @Test
    public void specialFourGManagerIsOneOtherThanTheAccountsOwn() {
        XmAccount account = new XmAccount("u", "p", 0, 1, 100);
        assertFalse(account.hasSpecial4GMgrIp());
        account.setm4GMgrIp(100);
        assertFalse(account.hasSpecial4GMgrIp());
        account.setm4GMgrIp(200);
        assertTrue(account.hasSpecial4GMgrIp());
    }

    @Test
    public void newWakeupScheduleIsInvalidUntilInitialised() {
        XmIotWakeupSchedule schedule = new XmIotWakeupSchedule();
        assertFalse(schedule.isValid());
        schedule.init(5);
        assertTrue(schedule.isValid());
        assertEquals(5, schedule.cameraId);
        schedule.switchEnable();
        assertEquals(0, schedule.scheduleEnable);
    }
}
