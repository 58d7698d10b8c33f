package com.pelrelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import com.pelrelio.stub.WebServers;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as its host does: the real application class, then the manifest's launcher activity;
 * follows each screen the app opens, prints its visible texts and writes target/screenshots/start.png.
 * Run by the README's start command (not part of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        // The app's own web servers (configuration, pages, voice assistant) are stood in on this machine.
        WebServers.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            fail("Cannot start: AndroidManifest.xml declares no launcher activity yet (its classes are not in the build)");
        }
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity shown = null;
        boolean tapped = false;
        for (int i = 0; i < MAX_SCREENS && launch != null; i++) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, launch).setup().get();
            launch = waitForNextScreen();
            StringBuilder texts = new StringBuilder();
            collectTexts(shown.getWindow().getDecorView(), texts);
            System.out.println("== " + type.getName() + (shown.isFinishing() ? " (finished)" : "") + "\n" + texts);
            if (launch == null && !tapped) {
                // A first run waits on the guide: tap it once, as the user would, to go on.
                View tap = firstTappable(shown.getWindow().getDecorView());
                if (tap != null) {
                    System.out.println("   (tap " + tap.getClass().getSimpleName() + ")");
                    tap.performClick();
                    tapped = true;
                    launch = waitForNextScreen();
                }
            }
        }
        screenshot(shown);
    }

    private static Intent waitForNextScreen() {
        Intent next = null;
        for (int s = 0; s < 10 && next == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static View firstTappable(View v) {
        if (v.isShown() && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstTappable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.append("  \"").append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/start.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot " + out.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no screenshot (native graphics unavailable here): " + e);
        }
    }
}
