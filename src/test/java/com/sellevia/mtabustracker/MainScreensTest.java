/*
 * Robolectric tests of MainActivity itself. One test checks that the search data is copied at
 * start, that HomeFragment fills the content frame and that each drawer item opens its screen. The
 * other walks the nearby routes button through the rationale dialog, the permission request and a
 * granted result that starts RoutesForLocation. Both start from startMain.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.brataZa.SettingActivity;
import com.galvevio.database.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity: the search data copy at the start, the drawer, and the results it passes on to its fragments. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Test
    public void startCopiesSearchDataAndDrawerOpensEachScreen() throws Exception {
        MainActivity main = startMain();
        // After start, the copied search data answers M15 with two entries, the regular and the
        // select bus route.
        assertEquals(2, new DataBaseHelper(main).readSearchData("M15").length);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);

        ListView drawer = main.findViewById(R.id.left_drawer);
        StringBuilder items = new StringBuilder();
        // Labels are read from the adapter's views, so this checks what the drawer would draw.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            items.append(textOf(drawer.getAdapter().getView(i, null, drawer))).append('|');
        }
        assertEquals("Home|Favourites|Reminders|Settings|", items.toString());
        // Items 1 and 2 swap fragments inside MainActivity, each given time to show; item 3 starts
        // SettingActivity.
        drawer.performItemClick(null, 1, 1);
        AppHarness.settle(100);
        assertTrue(shown(main).contains("Bring me back home"));
        drawer.performItemClick(null, 2, 2);
        AppHarness.settle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Alarms);
        drawer.performItemClick(null, 3, 3);
        assertEquals(SettingActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void nearbyRoutesOpenOnceThePermissionsAreGranted() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.img_nearbyrouts).performClick();
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        // Without permissions, the button first shows a rationale dialog, and its positive button
        // leads to the request.
        assertTrue(shadowOf(why).getMessage().toString().startsWith("You need to grant access to GPS"));
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Three permissions are asked for at once, and the request also shows up as a started
        // intent.
        assertEquals(3, asked.requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHarness.nextStarted().getAction());

        // The grant is recorded and a place made known before the result arrives, as when the user
        // allowed access.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        placeKnown();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The result is delivered by calling the callback directly with all three granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppHarness.settle(100);
        Intent near = AppHarness.nextStarted();
        assertEquals(RoutesForLocation.class.getName(), near.getComponent().getClassName());
        // The granted result opens RoutesForLocation with the known place's coordinates.
        assertTrue(near.getStringExtra("Uri").endsWith("&lat=40.776&lon=-73.951"));
    }
}
