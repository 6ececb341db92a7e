/*
 * Robolectric tests of the Favourites place picker, Favourites_myplaces, opened from the
 * Favourites screen in MainActivity's drawer. A test opens the picker with openPicker, searches a
 * route or stop in it, waits for the preview, then save clicks Save and hands the picker's result
 * back to MainActivity. The outcome is checked on the Favourites screen and in the tbl_saveRoute
 * rows that saved reads. Some tests instead call the picker's parsing methods directly with JSON
 * to check how alerts and route stops are listed.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.DataBase;
import com.prinerex.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Favourites: choose a home, work or extra place by searching and previewing, save it, open it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class FavouritePlacesTest {

    /** Opens Favourites from the drawer and taps the view that opens the place picker. */
    private static Intent openPicker(MainActivity main, int view) throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Gives the drawer's switch to the Favourites screen time to show before the picker view
        // is looked up.
        AppHarness.settle(100);
        main.findViewById(view).performClick();
        Intent pick = AppHarness.nextStarted();
        // Every picker view must open Favourites_myplaces. The intent is returned so the caller
        // can launch it and later match the result to it.
        assertEquals(Favourites_myplaces.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    /** Saves the picked place and hands the picker's result back to Favourites, as the system does. */
    private static void save(MainActivity main, Intent pick, Activity picker) {
        // The picker must finish itself once the place is saved.
        picker.findViewById(R.id.btn_save).performClick();
        ShadowActivity result = shadowOf(picker);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are passed to main under the pick intent, so the
        // result reaches the request Favourites started.
        shadowOf(main).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        AppHarness.settle(100);
    }

    private static Cursor saved(String type) {
        // Reads the saved-route rows of one Type. Home uses 0 and extra places use 2 in these
        // tests, and the cursor is read at its current row.
        return new DataBase(app()).open().fetchAlert("tbl_saveRoute", 1, "Type='" + type + "'");
    }

    @Test
    public void homeRouteIsChosenSavedAndOpened() throws Exception {
        MainActivity main = startMain();
        Intent pick = openPicker(main, R.id.txtbringmebackhome);
        Activity picker = AppHarness.launch(pick);
        search(picker, "M15");
        // The preview shows the direction heading followed by its first stop.
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("M15 to SOUTH FERRY via 2 AV|2 AV/E 96 ST |")));
        save(main, pick, picker);

        // After the result, Favourites lists M15 under Home.
        assertTrue(shown(main).contains("Home|M15|"));
        Cursor row = saved("0");
        // A home place keeps the default name "Bring me back home". IsStop is stored as the string
        // "false" because a route was chosen.
        assertEquals("Bring me back home", row.getString(row.getColumnIndex("saveRouteName")));
        assertEquals("false", row.getString(row.getColumnIndex("IsStop")));
        main.findViewById(R.id.imghome).performClick();
        Intent route = AppHarness.nextStarted();
        assertEquals(StopListActivity.class.getName(), route.getComponent().getClassName());
        // Tapping the home image opens the saved route's stop list with the route's dataId.
        assertEquals("MTA NYCT_M15", route.getStringExtra("dataId"));
        showUntil(route, "M15 to SOUTH FERRY via 2 AV");
    }

    @Test
    public void workStopPreviewKeepsAlertsApartAndOpensByName() throws Exception {
        MainActivity main = startMain();
        Intent pick = openPicker(main, R.id.txt_tooffice);
        Activity picker = AppHarness.launch(pick);
        search(picker, "400102");
        // "< 1 stop away" marks the stop preview's bus rows as loaded.
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("< 1 stop away")));
        // Two bus rows in the preview list, while the alert goes to its own list with one entry.
        assertEquals(2, ((LinearLayout) picker.findViewById(R.id.ll_list)).getChildCount());
        assertEquals(1, ((ListView) picker.findViewById(R.id.listAlert)).getAdapter().getCount());
        save(main, pick, picker);

        // Work shows the stop code, and tapping it opens the arrivals screen with the saved code
        // and stop name.
        assertTrue(shown(main).contains("Work|400102|"));
        main.findViewById(R.id.img_office).performClick();
        Intent stop = AppHarness.nextStarted();
        assertEquals(StopMonitoringActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("400102", stop.getStringExtra("Code"));
        assertEquals("2 AV/E 86 ST", stop.getStringExtra("stopName"));
    }

    @Test
    public void extraStopTappedInARoutePreviewIsSavedOpenedAndDeleted() throws Exception {
        MainActivity main = startMain();
        Intent pick = openPicker(main, R.id.container_addmoreroute);
        Activity picker = AppHarness.launch(pick);
        search(picker, "M23");
        // Waits until the route's stops have loaded, here one with a bus at it.
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("E 23 ST/1 AV at stop")));
        LinearLayout preview = picker.findViewById(R.id.ll_list);
        // Child 2 of the preview is W 23 ST/8 AV. Tapping it makes that stop the saved place
        // instead of the whole route.
        assertEquals("W 23 ST/8 AV", textOf(preview.getChildAt(2).findViewById(R.id.tv_name)));
        preview.getChildAt(2).performClick();
        ((TextView) picker.findViewById(R.id.edt_changedname)).setText("Chelsea");
        save(main, pick, picker);

        Cursor row = saved("2");
        // The row holds the tapped stop's code and name, with IsStop "true".
        assertEquals("400212", row.getString(row.getColumnIndex("code")));
        assertEquals("W 23 ST/8 AV", row.getString(row.getColumnIndex("longName")));
        assertEquals("true", row.getString(row.getColumnIndex("IsStop")));
        LinearLayout places = main.findViewById(R.id.container_moreroutes);
        // The extra place is listed under the name typed into the rename field, and tapping it
        // opens the stop's arrivals.
        assertEquals("Chelsea", textOf(places.getChildAt(0).findViewById(R.id.txt_routename)));
        places.getChildAt(0).findViewById(R.id.txt_routename).performClick();
        Intent stop = AppHarness.nextStarted();
        assertEquals("400212", stop.getStringExtra("Code"));
        assertEquals("W 23 ST/8 AV", stop.getStringExtra("stopName"));

        // Delete removes both the listed view and the database row.
        places.getChildAt(0).findViewById(R.id.img_deleteroute).performClick();
        assertEquals(0, places.getChildCount());
        assertEquals(0, saved("2").getCount());
    }

    @Test
    public void unknownPlaceShowsNoMatch() throws Exception {
        MainActivity main = startMain();
        Activity picker = AppHarness.launch(openPicker(main, R.id.container_addmoreroute));
        search(picker, "XYZ");
        // An unknown name shows the no-match view and hides the preview list.
        assertTrue(AppHarness.settleUntil(() -> picker.findViewById(R.id.noMatch).isShown()));
        assertFalse(picker.findViewById(R.id.ll_list).isShown());
    }

    @Test
    public void everyRouteAlertIsListed() throws Exception {
        Favourites_myplaces picker = (Favourites_myplaces) AppHarness.launch(new Intent(app(), Favourites_myplaces.class));
        // Two PtSituationElement descriptions in one delivery must give two list entries and a
        // visible alert list.
        picker.readVehicleAlertData("{\"Siri\":{\"ServiceDelivery\":{\"SituationExchangeDelivery\":[{\"Situations\":"
                + "{\"PtSituationElement\":[{\"Description\":\"Detour A\"},{\"Description\":\"Detour B\"}]}}]}}}");
        ListView alerts = picker.findViewById(R.id.listAlert);
        assertTrue(alerts.isShown());
        assertEquals(2, alerts.getAdapter().getCount());
    }

    @Test
    public void favouritesScreenReadsTheTextSizeSetting() throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        AppHarness.settle(100);
        // The size is written through a new Preferences instance after Favourites opened, and read
        // through Favourites' static prefs, so both must see the same stored setting.
        new Preferences(main).setSize(R.style.FontStyle_Large);
        assertEquals(R.style.FontStyle_Large, Favourites.prefs.getSize());
    }

    @Test
    public void placeSavedWithoutANameTakesTheRouteName() throws Exception {
        MainActivity main = startMain();
        Intent pick = openPicker(main, R.id.container_addmoreroute);
        Activity picker = AppHarness.launch(pick);
        search(picker, "M15");
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("M15 to SOUTH FERRY via 2 AV")));
        save(main, pick, picker);
        Cursor row = saved("2");
        // With the rename field left empty, the saved name falls back to the route's short name.
        assertEquals("M15", row.getString(row.getColumnIndex("saveRouteName")));
    }

    @Test
    public void routeSearchedAfterAStopIsSavedAsTheRoute() throws Exception {
        MainActivity main = startMain();
        Intent pick = openPicker(main, R.id.container_addmoreroute);
        Activity picker = AppHarness.launch(pick);
        search(picker, "400102");
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("< 1 stop away")));
        // A stop is previewed first, then a route. The save must then describe the route and drop
        // the earlier stop.
        search(picker, "M23");
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("M23-SBS to SELECT BUS STUY COVE via 23 ST")));
        ((TextView) picker.findViewById(R.id.edt_changedname)).setText("Crosstown");
        save(main, pick, picker);
        Cursor row = saved("2");
        // The row holds the route's short name with IsStop "false", not the stop searched before.
        assertEquals("M23-SBS", row.getString(row.getColumnIndex("shortName")));
        assertEquals("false", row.getString(row.getColumnIndex("IsStop")));
    }

    @Test
    public void stopCodeTheServerDoesNotKnowShowsNoMatch() throws Exception {
        MainActivity main = startMain();
        Activity picker = AppHarness.launch(openPicker(main, R.id.container_addmoreroute));
        search(picker, stopTheServerDoesNotKnow());
        // A stop code found in the search data but unknown to the server ends in no match, as an
        // unknown name does.
        assertTrue(AppHarness.settleUntil(() -> picker.findViewById(R.id.noMatch).isShown()));
    }

    @Test
    public void oneWayRouteAfterATwoWayRouteShowsOnlyItsOwnStops() throws Exception {
        MainActivity main = startMain();
        Favourites_myplaces picker = (Favourites_myplaces) AppHarness.launch(openPicker(main, R.id.container_addmoreroute));
        search(picker, "M15");
        // M15 is two-way; this waits for a stop of its other direction to be shown.
        assertTrue(AppHarness.settleUntil(() -> shown(picker).contains("1 AV/E 72 ST")));
        // One stop group named LOOP with one stop. readStopRouteData must accept it, and setList
        // then redraws from it alone.
        assertTrue(picker.readStopRouteData("{\"code\":200,\"data\":{\"entry\":{\"stopGroupings\":[{\"stopGroups\":[{\"id\":\"0\","
                + "\"name\":{\"name\":\"LOOP\"},\"stopIds\":[\"MTA_900001\"]}]}]},"
                + "\"references\":{\"stops\":[{\"id\":\"MTA_900001\",\"code\":\"900001\",\"name\":\"LOOP STOP\"}]}}}"));
        picker.setList();
        // Only the one-way group's heading and stop remain, and none of the earlier two-way stops.
        assertTrue(shown(picker).contains("M15 to LOOP|LOOP STOP"));
        assertFalse(shown(picker).contains("1 AV/E 72 ST"));
    }
}
