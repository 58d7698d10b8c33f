package bus;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import event.UpgradingEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Events posted on the app bus reach registered subscribers once, and no longer after they
 * unregister.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusDeliveryTest {

    public static class UpgradeSubscriber extends EventSubscriber {
        final List<Integer> cameras = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(UpgradingEvent event) {
            cameras.add(event.getCameraId());
        }
    }

    @Test
    public void registeredSubscriberReceivesPostedEvents() {
        UpgradeSubscriber subscriber = new UpgradeSubscriber();
        EventBus.getInstance().register(subscriber);
        // A second register of the same object is ignored.
        EventBus.getDefault().register(subscriber);

        UpgradingEvent event = new UpgradingEvent();
        event.setCameraId(7);
        event.setUpgrading(true);
        EventBus.getInstance().post(event);
        assertEquals(List.of(7), subscriber.cameras);

        EventBus.getInstance().unregister(subscriber);
        EventBus.getInstance().unregister(subscriber);
        EventBus.getInstance().post(event);
        assertEquals(List.of(7), subscriber.cameras);
    }
}
