/*
 * Adds an extraInfo string, empty by default, to the playback statistics.
 */
package logging;

public class ExtendedStats extends PlayStats {
    protected String extraInfo = "";

    public ExtendedStats() {
    }
}
