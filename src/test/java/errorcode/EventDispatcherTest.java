package errorcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import listener.ErrorCodeListener;

import org.junit.Test;

/**
 * The error-code chain of a screen: the listener added last is asked first, the first that
 * handles an error ends the walk, and the default listener only gets errors without a code.
 */
public class EventDispatcherTest {

    private final List<String> calls = new ArrayList<>();

    private ErrorCodeListener handlerOf(final String name, final int code) {
        return new ErrorCodeListener() {
            @Override
            public boolean onErrorCode(int errId, int errCode) {
                calls.add(name);
                return errCode == code;
            }
        };
    }

    private EventDispatcher chain() {
        EventDispatcher dispatcher = new EventDispatcher(handlerOf("default", EventDispatcher.NO_CODE));
        // The order a screen builds: shared handlers in its constructor, its own one in onCreate.
        dispatcher.addListener(handlerOf("first", 15000));
        dispatcher.addListener(handlerOf("second", 12005));
        dispatcher.addListener(handlerOf("screen", 102));
        return dispatcher;
    }

    @Test
    public void screenListenerIsAskedBeforeSharedHandlers() {
        assertTrue(chain().onErrorCode(1, 102));
        assertEquals(List.of("screen"), calls);
    }

    @Test
    public void sharedHandlersAreAskedNewestFirst() {
        assertTrue(chain().onErrorCode(1, 15000));
        assertEquals(List.of("screen", "second", "first"), calls);
    }

    @Test
    public void unhandledCodeIsLeftToTheCaller() {
        assertFalse(chain().onErrorCode(1, 600012));
        assertEquals(List.of("screen", "second", "first"), calls);
    }

    @Test
    public void errorWithoutCodeGoesToTheDefaultListener() {
        assertTrue(chain().onErrorCode(1, EventDispatcher.NO_CODE));
        assertEquals(List.of("screen", "second", "first", "default"), calls);
    }

    @Test
    public void listenerAddedTwiceIsAskedOnce() {
        EventDispatcher dispatcher = new EventDispatcher(null);
        ErrorCodeListener screen = handlerOf("screen", 102);
        dispatcher.addListener(screen);
        dispatcher.addListener(screen);
        assertFalse(dispatcher.onErrorCode(1, 104));
        assertEquals(List.of("screen"), calls);
    }
}
