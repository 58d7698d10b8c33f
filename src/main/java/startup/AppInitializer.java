/*
 * Offers a static initialization entry point whose body performs no work.
 */
package startup;

import android.app.Application;

public class AppInitializer {
  public static void initialize(final Application application) {
    // Nothing to initialize.
  }
}
