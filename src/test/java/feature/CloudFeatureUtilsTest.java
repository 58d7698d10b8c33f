package feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;

import org.junit.Test;

public class CloudFeatureUtilsTest {

    @Test
    public void versionsCompareAsCodes() {
        assertEquals(31270, CloudFeatureUtils.versionCode("3.12.70"));
        assertEquals(31270, CloudFeatureUtils.versionCode("V3.12.70.5"));
        assertEquals(-1, CloudFeatureUtils.versionCode("abc"));
        assertTrue(CloudFeatureUtils.isValidFeature(XmVersionFeature.Version_V31270.value, "3.13.1"));
        assertFalse(CloudFeatureUtils.isValidFeature(XmVersionFeature.Version_V31270.value, "3.12.9"));
        assertFalse(CloudFeatureUtils.isVersionAtLeast(0, null));
    }

    @Test
    public void firmwareLinesAndCloudVersions() {
        assertTrue(CloudFeatureUtils.isInGroup(CloudFeatureUtils.RTSP_VERSIONS, "6.0.12"));
        assertFalse(CloudFeatureUtils.isInGroup(CloudFeatureUtils.RTSP_VERSIONS, "6.2.0"));
        assertTrue(CloudFeatureUtils.isCloudVersion("6.3.0"));
        assertFalse(CloudFeatureUtils.isCloudVersion("7.0.0"));
        assertTrue(CloudFeatureUtils.isExcludedVersion("0.0.0.0"));
    }

    @Test
    public void devParaNamesFeatures() {
        XmDevice dev = new XmDevice();
        dev.setmDevPara("01111ab3-feature_pir-VFI_SUPPORT_ALARM_INDEX");
        FeatureChecker checker = new FeatureChecker();
        assertTrue(checker.check(dev, XmFeatureAction.Feature_PIR));
        assertFalse(checker.check(dev, XmFeatureAction.FEATURE_4G_Camera));
        assertFalse(checker.check(null, XmFeatureAction.Feature_PIR));
        assertTrue(CloudFeatureUtils.isValidIndependentFeature(
                XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, dev.getmDevPara()));
    }
}
