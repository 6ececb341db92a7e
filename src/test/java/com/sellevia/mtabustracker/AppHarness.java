package com.sellevia.mtabustracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.BusTimeServer;

/** Test support: runs the app's screens as a user would, against the stand-in server from stubs/. */
public final class AppHarness {
    private static BusTimeServer server;

    private AppHarness() {
    }

    /** Starts the stand-in bus-time server once for this JVM (the hosts file in stubs/ points the app at it). */
    public static void startServer() {
        if (server == null) {
            try {
                server = BusTimeServer.start();
            } catch (java.io.UncheckedIOException portTaken) {
                System.out.println("Port 80 is taken: using the stand-in that already runs there");
            }
        }
    }

    /** Runs the main looper, its delayed messages and the background tasks until the condition holds, 10 s at most. */
    public static boolean settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lets the screen's delays and requests run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        settleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The next screen the app opens, waiting for the requests before it; null if none opens. */
    public static Intent opened() {
        Intent[] next = new Intent[1];
        settleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs each service that the app started, as the system would, and returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() throws ClassNotFoundException {
        int count = 0;
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, ++count);
        }
        return count;
    }

    /** Shows the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Every text that is shown on the screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        boolean noRoom = view.isLaidOut() && (view.getWidth() == 0 || view.getHeight() == 0);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !noRoom) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
