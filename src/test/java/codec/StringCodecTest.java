package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;

public class StringCodecTest {

    @After
    public void resetPrefix() {
        AppConfig.appTypePrefix = null;
    }

    @Test
    public void accountNamesRoundTripThroughTheCloudForm() {
        AppConfig.appTypePrefix = "pel";
        String cloud = StringCodec.encode("bob@example.com");
        assertEquals("pel_bob@example.com", cloud);
        assertEquals(cloud, StringCodec.encode(cloud));
        assertEquals("bob@example.com", StringCodec.decode(cloud));
        assertEquals("other_bob", StringCodec.decode("other_bob"));
    }

    @Test
    public void withoutPrefixNamesStayAsTheyAre() {
        assertEquals("bob", StringCodec.encode("bob"));
        assertEquals("bob", StringCodec.decode("bob"));
    }

    @Test
    public void softDecoderListMatchesModelWithoutCase() {
        String list = "[\"SM-G960F\",\"Pixel 3\"]";
        assertTrue(CodecInit.isModelListed(list, "pixel 3"));
        assertFalse(CodecInit.isModelListed(list, "Pixel 4"));
        assertFalse(CodecInit.isModelListed("", "Pixel 3"));
        assertFalse(CodecInit.isModelListed("not json", "Pixel 3"));
    }
}
