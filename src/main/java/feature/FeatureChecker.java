package feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * Which hardware features a camera has. A camera reports them in its dev para: the first
 * '-' separated segment is its model code, each further segment names one feature as in
 * XmFeatureAction (case does not matter), e.g. "01111ab3-FEATURE_4G_Camera-Feature_PIR".
 */
public class FeatureChecker {

    /** False for a null device or dev para. */
    public boolean check(XmDevice dev, XmFeatureAction action) {
        if (dev == null || action == null || dev.getmDevPara() == null) {
            return false;
        }
        String[] segments = dev.getmDevPara().split("-");
        for (int i = 1; i < segments.length; i++) {
            if (segments[i].trim().equalsIgnoreCase(action.name())) {
                return true;
            }
        }
        return false;
    }
}
