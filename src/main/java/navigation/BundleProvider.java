/*
 * Supplies the extras Bundle that the navigator's launch helpers attach.
 */
package navigation;

import android.os.Bundle;

public interface BundleProvider {
    Bundle toBundle();
}
