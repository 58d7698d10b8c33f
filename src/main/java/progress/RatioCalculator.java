/*
 * Returns min divided by max, capped at 1, or 0 when either is non-positive.
 */
package progress;

public class RatioCalculator {

  public float ratio(final int min, final int max) {
    if (max <= 0 || min <= 0) {
      return 0;
    }
    final float ratio = ((float) min) / max;
    return ratio > 1 ? 1 : ratio;
  }
}
