package handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Messages reach the owner while it lives and are dropped once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeakHandlerTest {

    static class RecordingHandler extends WeakHandler<Object> {
        final List<Integer> seen = new ArrayList<>();
        Object lastOwner;

        RecordingHandler(Object owner) {
            super(owner, Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Object owner, Message msg) {
            lastOwner = owner;
            seen.add(msg.what);
        }
    }

    @Test
    public void messagesReachOwnerUntilItIsGone() {
        Object owner = new Object();
        RecordingHandler handler = new RecordingHandler(owner);
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handler.seen.size());
        assertSame(owner, handler.lastOwner);

        // What the garbage collector does once the owner is unreachable.
        handler.ownerRef.clear();
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handler.seen.size());
    }
}
