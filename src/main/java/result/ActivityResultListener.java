package result;

import android.content.Intent;

/**
 * Receives the result of one activity started for a result, keyed by its request code.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
