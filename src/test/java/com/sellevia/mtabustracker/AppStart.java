package com.sellevia.mtabustracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs one launcher (-Dstart=Splash or -Dstart=MainActivity, or a screen's full class
 * name) in Robolectric against
 * the stand-in server, lets its delays pass, follows the screens it opens, then prints the screen that is shown
 * with its visible texts and writes it as target/start-NAME.png. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "Splash");
        String type = name.contains(".") ? name : name.equals("Splash") ? "com.garranor.newyorkbustracker.Splash" : "com.sellevia.mtabustracker." + name;
        AppHarness.startServer();
        Activity shown = AppHarness.launch(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), type)));
        AppHarness.runStartedServices();
        AppHarness.settle(4000);
        for (Intent next = AppHarness.nextStarted(); next != null; next = AppHarness.nextStarted()) {
            shown = AppHarness.launch(next);
            AppHarness.runStartedServices();
            AppHarness.settle(4000);
        }
        System.out.println("Screen shown: " + shown.getClass().getName());
        for (String text : AppHarness.visibleTexts(shown)) {
            System.out.println("  | " + text.replace('\n', ' '));
        }
        System.out.println("Picture: " + AppHarness.screenshot(shown, "start-" + name).getAbsolutePath());
    }
}
