package progress;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RatioCalculatorTest {

    @Test
    public void ratioIsClampedAndZeroForNonPositive() {
        RatioCalculator calculator = new RatioCalculator();
        assertEquals(0.75f, calculator.ratio(3, 4), 0f);
        assertEquals(1f, calculator.ratio(5, 4), 0f);
        assertEquals(0f, calculator.ratio(3, 0), 0f);
        assertEquals(0f, calculator.ratio(-1, 4), 0f);
    }
}
