/*
 * Checks the edge rules of the bus app's screens: searches that match nothing, route names turned
 * into ids, alert lists, stops with no buses, twelve-hour departure times, the version check at
 * launch, dialogs closing after a stop code is found, and failed loads. Each test starts the local
 * server and assigns the shared app field in setUp. It then reuses the static helpers of
 * GarranorScreensTest, which read that same field. Screens are launched through AppHarness, so
 * each check follows the same order: set text or click, settle the looper and background work,
 * then assert.
 */
package com.garranor.newyorkbustracker;

import static com.garranor.newyorkbustracker.GarranorScreensTest.app;
import static com.garranor.newyorkbustracker.GarranorScreensTest.arrivals;
import static com.garranor.newyorkbustracker.GarranorScreensTest.copySearchDb;
import static com.garranor.newyorkbustracker.GarranorScreensTest.launch;
import static com.garranor.newyorkbustracker.GarranorScreensTest.opened;
import static com.garranor.newyorkbustracker.GarranorScreensTest.savedNames;
import static com.garranor.newyorkbustracker.GarranorScreensTest.search;
import static com.garranor.newyorkbustracker.GarranorScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.DataBase;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.util.SettingStore;
import com.sellevia.mtabustracker.AppHarness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The rules and error paths that the garranor jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class GarranorRulesTest {

    @Before
    public void setUp() {
        // startServer keeps one server for the whole JVM, so calling it before every test only
        // starts it the first time.
        AppHarness.startServer();
        // app is the static field imported from GarranorScreensTest, and its helpers such as
        // launch and savedNames read it, so it must be set before any of them runs.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits up to ten seconds for the noMatch view and then checks the search tip. nextStarted
     * does not wait, so it only sees a screen start that was already queued by then, and null
     * means no screen was started.
     */
    static void noMatchShown(Activity screen) {
        assertTrue(AppHarness.settleUntil(() -> screen.findViewById(R.id.noMatch).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_searchTip).getVisibility());
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void busTabWithNoRouteOrStopShowsNoMatchAndTips() throws Exception {
        // The search database is copied before launch, so the bus tab's lookup runs against route
        // data; ZZ9 then matches neither a route in it nor a stop on the server.
        copySearchDb();
        Activity home = launch(HomeFragment.class);
        search(home, R.id.search, "ZZ9");
        noMatchShown(home);
    }

    @Test
    public void stopTabWithUnknownCodeShowsNoMatchAndTips() throws Exception {
        Activity stopTab = launch(SearchFragment.class);
        ((TextView) stopTab.findViewById(R.id.edautocompletetext)).setText("999999");
        // The unknown code 999999 must give the same no-match view and tip on the stop tab as the
        // bus tab gives.
        stopTab.findViewById(R.id.btnSearch).performClick();
        noMatchShown(stopTab);
    }

    @Test
    public void routeNamesMapToTheirIdsAndFallBackToMtabc() throws Exception {
        copySearchDb();
        Activity home = launch(HomeFragment.class);
        // Each search opens a StopListFragment whose Id extra is the resolved route id: Q70-SBS
        // gives MTABC_Q70+, q6 is upper-cased and padded to MTABC_Q06, and m23 gives MTA
        // NYCT_M23+.
        search(home, R.id.search, "Q70-SBS");
        assertEquals("MTABC_Q70+", opened(StopListFragment.class).getStringExtra("Id"));
        ((TextView) home.findViewById(R.id.search)).setText("q6");
        // The later searches press the search image instead of the keyboard's search action, and
        // each must open a new screen with its own id.
        home.findViewById(R.id.searchImage).performClick();
        assertEquals("MTABC_Q06", opened(StopListFragment.class).getStringExtra("Id"));
        ((TextView) home.findViewById(R.id.search)).setText("m23");
        home.findViewById(R.id.searchImage).performClick();
        assertEquals("MTA NYCT_M23+", opened(StopListFragment.class).getStringExtra("Id"));
    }

    @Test
    public void everyRouteAlertIsListed() throws Exception {
        StopListFragment stops = GarranorScreensTest.m15Stops();
        // A reply with two PtSituationElement entries under one delivery, fed to
        // readVehicleAlertData directly instead of coming from the server.
        String two = "{\"Siri\":{\"ServiceDelivery\":{\"SituationExchangeDelivery\":[{\"Situations\":{\"PtSituationElement\":"
                + "[{\"Description\":\"Detour on 2 Av\"},{\"Description\":\"Stop closed at E 72 St\"}]}}]}}}";
        stops.readVehicleAlertData(two);
        ListView alerts = stops.findViewById(R.id.listAlert);
        // One row per situation, with the first row keeping the first Description of the array.
        assertEquals(2, alerts.getAdapter().getCount());
        assertEquals("Detour on 2 Av", ((TextView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.tv_alert)).getText().toString());
    }

    @Test
    public void stopWithoutBusesShowsNoScheduleButItsAlert() throws Exception {
        // The server's reply for 400101 holds no vehicles but one alert, so the no-schedule view
        // shows, no bus rows are added, the stop name is hidden, and the alert list still has one
        // row.
        StopMonitoringFragment stop = arrivals("400101");
        assertTrue(AppHarness.settleUntil(() -> stop.findViewById(R.id.ll_no_schedule).getVisibility() == View.VISIBLE));
        assertEquals(0, ((LinearLayout) stop.findViewById(R.id.ll_listMilesAway)).getChildCount());
        assertEquals(View.GONE, stop.findViewById(R.id.ll_stopName).getVisibility());
        assertEquals(1, ((ListView) stop.findViewById(R.id.listAlert)).getAdapter().getCount());
    }

    @Test
    public void terminalDepartureTimesUseTheTwelveHourClock() throws Exception {
        StopMonitoringFragment stop = arrivals("550301");
        // The result of this wait is not asserted; it only lets the first load run before rows are
        // added by hand.
        AppHarness.settleUntil(() -> stop.findViewById(R.id.ll_no_schedule).getVisibility() == View.VISIBLE);
        LinearLayout rows = stop.findViewById(R.id.ll_listMilesAway);
        List<String> shown = new ArrayList<>();
        TimeZone zone = TimeZone.getDefault();
        // Setting New York as the default zone makes the -05:00 times print as written; the
        // finally block restores the old zone so later tests in the JVM keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 14:05 becomes 02:05 PM, 12:30 stays 12:30 PM, 00:10 becomes 12:10 AM and 09:45
            // becomes 09:45 AM, which covers noon, midnight and both halves of the day.
            for (String time : new String[] {"14:05", "12:30", "00:10", "09:45"}) {
                stop.addViewInList(new StopMonitoringModel(new JSONObject("{\"ProgressRate\":\"normalProgress\",\"ProgressStatus\":\"prevTrip\","
                        + "\"OriginAimedDepartureTime\":\"2026-12-17T" + time + ":00.000-05:00\",\"VehicleRef\":\"MTABC_601\","
                        + "\"MonitoredCall\":{\"Extensions\":{\"Distances\":{\"PresentableDistance\":\"at stop\"}}}}")), false);
                String text = ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_milesAway)).getText().toString();
                // Keeps only the text between "depart terminal at " and the next closing
                // parenthesis; if a row lacks that phrase, replaceAll leaves its whole text and
                // the list check fails.
                shown.add(text.replaceAll(".*depart terminal at (.*?)\\).*", "$1"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(List.of("02:05 PM", "12:30 PM", "12:10 AM", "09:45 AM"), shown);
    }

    @Test
    public void newVersionClearsSavedRoutes() throws Exception {
        DataBase db = new DataBase(app).open();
        db.createAlert("tbl_saveRoute", 1, new String[] {"Home stop", null, null, null, "M15", "400102"});
        db.close();
        // An older stored version, 0.9, together with one saved route, makes the launch see a
        // version change.
        new SettingStore(app).setApp_Version("0.9");
        launch(HomeFragment.class);
        // The launch empties tbl_saveRoute and then stores the installed package's versionName in
        // place of 0.9.
        assertEquals(List.of(), savedNames());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, new SettingStore(app).getApp_Version());
    }

    @Test
    public void stopCodeFoundAfterTheRouteLookupsClosesTheSearchDialog() throws Exception {
        copySearchDb();
        // The trailing space and the bus-tab search make the code go through the route lookups
        // first. It must still open arrivals with the trimmed code 400102 and leave the latest
        // dialog closed.
        search(GarranorScreensTest.busTab(), R.id.search, "400102 ");
        assertEquals("400102", opened(StopMonitoringFragment.class).getStringExtra("Code"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The stop tab's fallback is called directly. Every dialog shown in this test, from either
        // tab, must be closed afterwards.
        SearchFragment stopTab = (SearchFragment) launch(SearchFragment.class);
        ((TextView) stopTab.findViewById(R.id.edautocompletetext)).setText("400102");
        stopTab.performNotRecogniseSearch();
        assertEquals("400102", opened(StopMonitoringFragment.class).getStringExtra("Code"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void changeDirectionBeforeAnyStopIsListedDoesNothing() throws Exception {
        Activity stops = AppHarness.launch(new Intent(app, StopListFragment.class).putExtra("ShortName", "M99").putExtra("Id", "MTA NYCT_M99")
                .putExtra("Uri", "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_M99.json?key=K&includePolylines=false&version=2"));
        // The wait ends once the latest dialog is no longer a ProgressDialog, meaning the stop
        // request for M99 has finished and has listed no stops.
        assertTrue(AppHarness.settleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        stops.findViewById(R.id.changeDirection).performClick();
        // With no stops the scroll stays at 0; with the M15 stops the same button scrolls past 0.
        assertEquals(0, stops.findViewById(R.id.ScrollView).getScrollY());
    }

    @Test
    public void newsOfAnyTypeOpensAndAFailedImageLeavesItsPlaceholder() throws Exception {
        // Here newsType is a bare route name, while the other news test adds a second line; both
        // forms must open.
        OpenNewsActivity news = (OpenNewsActivity) AppHarness.launch(new Intent(app, OpenNewsActivity.class).putExtra("newsType", "M15")
                .putExtra("newsTitle", "Detour on 2 Av").putExtra("newsDescription", "Buses use 3 Av.").putExtra("newsDate", "Dec 17"));
        assertTrue(AppHarness.visibleTexts(news).containsAll(List.of("M15", "Detour on 2 Av", "Buses use 3 Av.")));
        // URLImageParser is an inner class, so it is built on the news instance. A .invalid host
        // can never resolve, so the image load fails.
        Drawable image = news.new URLImageParser(news.findViewById(R.id.tvDescription), news).getDrawable("http://images.invalid/detour.png");
        AppHarness.settle(1000);
        // After a second of settling, the returned drawable still has zero-width bounds, so the
        // placeholder stays.
        assertEquals(0, image.getBounds().width());
    }
}
