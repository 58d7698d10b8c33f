package registry;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pelrelio.service.XmPersistentMsgDealService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own background services of the main process. prepare() lists them (the service that
 * cleans up after deleted devices); register(app) has each of them started whenever the app comes
 * to the foreground, so their SDK listeners are in place while the app is in use. A service that
 * already runs only gets the start command again. Starting only in the foreground keeps a process
 * started in the background from starting services it may not.
 */
public final class ServiceRegistry {

    private static final List<Class<? extends Service>> services = new ArrayList<>();

    private ServiceRegistry() {
    }

    /** Lists the services register starts; must come before register. */
    public static synchronized void prepare() {
        services.clear();
        services.add(XmPersistentMsgDealService.class);
    }

    /** Must run on the main thread (it observes the process lifecycle). */
    public static void register(final Application app) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                synchronized (ServiceRegistry.class) {
                    for (Class<? extends Service> service : services) {
                        app.startService(new Intent(app, service));
                    }
                }
            }
        });
    }
}
