package com.nordaren.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XmAlarmInfoRulesTest {

    @Test
    public void combineStateSurvivesTheRoundTripThroughAPlainAlarmInfo() {
        XmCombineAlarmInfo sent = new XmCombineAlarmInfo();
        sent.initCombine(7, 42, (byte) 3, true, false);

        XmCombineAlarmInfo read = new XmCombineAlarmInfo(sent);
        assertTrue(read.checkDataMode());
        assertTrue(read.isPush());
        assertFalse(read.isSound());
        assertEquals(3, read.getCombineAlarmLevel());
        assertEquals(7, read.getDeviceId());
        assertEquals(42, read.getUserId());
        // Slots of other alarm kinds are left unchanged.
        assertEquals(100, read.getMode()[0]);
        assertEquals(-1, read.getReserve()[0]);
    }

    @Test
    public void combineInfoWithoutArraysHasNoLevelAndNoPush() {
        XmCombineAlarmInfo info = new XmCombineAlarmInfo(new XmAlarmInfo(1));
        assertFalse(info.checkDataMode());
        assertFalse(info.isPush());
        assertEquals(0, info.getCombineAlarmLevel());
    }

    @Test
    public void lowpowerPushAndLevelAreReadBack() {
        XmLowpowerAlarmInfo sent = new XmLowpowerAlarmInfo();
        sent.initLowpower(true, (byte) 2);
        XmLowpowerAlarmInfo read = new XmLowpowerAlarmInfo(sent);
        assertTrue(read.isPush());
        assertEquals(2, read.getPirSensitivityLevel());

        sent.initLowpower(false, (byte) 1);
        assertFalse(new XmLowpowerAlarmInfo(sent).isPush());
    }
}
