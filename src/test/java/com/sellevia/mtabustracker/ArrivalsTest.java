/*
 * Robolectric tests of the stop arrivals screen, reached either by searching a stop code from home
 * through arrivalsFromHome or by launching StopMonitoringActivity directly with a Code extra. Each
 * test reads the screen's texts, the line rows and the alert list, or clicks header buttons and
 * checks the next started intent. Visible texts come from shown as one pipe-joined string, so
 * expected values follow the on-screen order. Tests that skip the home screen start the harness
 * server themselves before launching.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvevio.model.SearchObject;
import com.galvevio.util.SettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stop's arrivals (StopMonitoringFragment in StopMonitoringActivity). */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsTest {

    /**
     * Searches the stop code on a fresh home screen and waits for the heading "Buses en-route:",
     * so every caller gets a screen whose rows have already loaded.
     */
    private static Activity arrivalsFromHome(String code) throws Exception {
        MainActivity main = startMain();
        search(main, code);
        return showUntil(AppHarness.opened(), "Buses en-route:");
    }

    @Test
    public void stopShowsEachLineWithMinutesAndTheAlertApart() throws Exception {
        Activity arrivals = arrivalsFromHome("400104");
        String texts = shown(arrivals);
        // The pattern accepts any minute count and pins only the route names, the distances and
        // their order, regular line before select bus line. The $ anchors them as the last two
        // texts.
        assertTrue(texts, texts.matches(".*\\|M15 SOUTH FERRY via 2 AV\\|\\d+ minutes, 0.9 miles away\\|"
                + "M15-SBS SELECT BUS SOUTH FERRY via 2 AV\\|\\d+ minutes, 0.5 miles away$"));
        // The header buttons, stop name, code and alert heading come first, ahead of the line rows
        // matched above.
        assertTrue(texts.startsWith("Back|Alarm|Refresh|Search|2 AV/E 72 ST|Stop Code:400104|Service alerts|Southbound M15"));
        // The alert lives in its own list with one entry, so it is not mixed into the four
        // children of the line layout.
        assertEquals(4, ((LinearLayout) arrivals.findViewById(R.id.ll_listMilesAway)).getChildCount());
        assertEquals(1, ((ListView) arrivals.findViewById(R.id.listAlert)).getAdapter().getCount());
    }

    @Test
    public void lineAlarmAndBackButtonsOpenTheirScreens() throws Exception {
        Activity arrivals = arrivalsFromHome("400104");
        LinearLayout lines = arrivals.findViewById(R.id.ll_listMilesAway);
        // Child 2 of the line layout is the select bus row, as the expected dataId ending in + and
        // ShortName M15-SBS show. Tapping its title opens that route's stop list.
        lines.getChildAt(2).findViewById(R.id.tv_stop_title).performClick();
        Intent route = AppHarness.nextStarted();
        assertEquals(StopListActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("MTA NYCT_M15+", route.getStringExtra("dataId"));
        assertEquals("M15-SBS", route.getStringExtra("ShortName"));

        // The alarm button passes the stop's code and name to SetAlarm, the same pair the header
        // shows.
        arrivals.findViewById(R.id.img_setalarm).performClick();
        Intent alarm = AppHarness.nextStarted();
        assertEquals(SetAlarm.class.getName(), alarm.getComponent().getClassName());
        assertEquals("400104", alarm.getStringExtra("code"));
        assertEquals("2 AV/E 72 ST", alarm.getStringExtra("StopName"));

        arrivals.findViewById(R.id.img_search).performClick();
        // With the search box open, the first Back only closes it and the screen stays.
        arrivals.findViewById(R.id.btn_imgback).performClick();
        assertFalse(arrivals.isFinishing());
        assertFalse(arrivals.findViewById(R.id.edautocompletetext).isShown());
        // A second Back returns to MainActivity and finishes the arrivals screen.
        arrivals.findViewById(R.id.btn_imgback).performClick();
        assertEquals(MainActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        assertTrue(arrivals.isFinishing());
    }

    @Test
    public void headerSearchOpensTheFoundRouteItself() throws Exception {
        Activity arrivals = arrivalsFromHome("400104");
        arrivals.findViewById(R.id.img_search).performClick();
        // A stop code that the search data knows and the server does not: nothing opens.
        search(arrivals, stopTheServerDoesNotKnow());
        // Waits a second so a late answer would have had time to start something before the check
        // that nothing opened.
        AppHarness.settle(1000);
        assertNull(AppHarness.nextStarted());
        // Each case pairs a typed route with its dataId: Q6 becomes the zero-padded Q06, and a
        // select bus name gets a trailing +. The Uri must name that id's stops-for-route file.
        String[][] cases = {{"Q6", "MTABC_Q06"}, {"Q70-SBS", "MTABC_Q70+"}};
        for (String[] c : cases) {
            search(arrivals, c[0]);
            Intent route = AppHarness.opened();
            assertEquals(c[0], c[1], route.getStringExtra("dataId"));
            assertTrue(c[0], route.getStringExtra("Uri").contains("/stops-for-route/" + c[1] + ".json"));
        }
    }

    @Test
    public void refreshWithTheBusesGoneShowsNoRows() throws Exception {
        Activity arrivals = arrivalsFromHome("400104");
        // The first fragment's uri is rewritten to stop 400101, so the refresh asks for a stop
        // that the assertion below expects to have no buses.
        StopMonitoringFragment stop = (StopMonitoringFragment) ((StopMonitoringActivity) arrivals).getSupportFragmentManager().getFragments().get(0);
        stop.uri = stop.uri.replace("400104", "400101");
        arrivals.findViewById(R.id.img_refresh).performClick();
        assertTrue(AppHarness.settleUntil(() -> shown(arrivals).contains("No buses en-route to this stop for:")));
        // After the empty answer the old rows are removed, not kept from the previous load.
        assertEquals(0, ((LinearLayout) arrivals.findViewById(R.id.ll_listMilesAway)).getChildCount());
    }

    @Test
    public void offlineMessageLoadsTheArrivalsWhenTapped() throws Exception {
        AppHarness.startServer();
        online(false);
        // Launched without the home screen while offline, so the screen must show its network
        // message in place of the rows.
        Activity arrivals = AppHarness.launch(new Intent(app(), StopMonitoringActivity.class)
                .putExtra("Code", "400102").putExtra("stopName", "2 AV/E 86 ST"));
        // Offline, only the header and the message are shown, with no alert or line rows.
        assertEquals("Back|Alarm|Refresh|Search|2 AV/E 86 ST|Stop Code:400102|Unable to connect to the internet.Please check your connection and try "
                + "to tap here for refreshing the page.", shown(arrivals));
        online(true);
        // Once back online, tapping the message itself reloads the arrivals.
        arrivals.findViewById(R.id.txt_network_notavailable).performClick();
        assertTrue(AppHarness.settleUntil(() -> shown(arrivals).contains("M15 SOUTH FERRY via 2 AV")));
    }

    @Test
    public void reminderNotificationShowsTheLayoverAtTheTerminal() throws Exception {
        AppHarness.startServer();
        // Extras as a reminder notification sends them: Fromnotification is the string "true", and
        // the activity runs in a new task.
        Intent fromReminder = new Intent(app(), StopMonitoringActivity.class).putExtra("Code", "400111")
                .putExtra("ShortName", "M15").putExtra("Fromnotification", "true").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity arrivals = showUntil(fromReminder, "Buses en-route:");
        // At stop 400111 the bus row carries the terminal layover text with a departure time in
        // h:mm AM/PM form. Minutes and clock time are left open.
        assertTrue(shown(arrivals), shown(arrivals).matches(".*\\|M15 EAST HARLEM 126 ST via 1 AV\\|"
                + "\\d+ minutes, at stop \\(at the terminal, expected to depart at \\d\\d:\\d\\d [AP]M\\)$"));
    }

    @Test
    public void suggestionsComeUpBeforeHomeWasShown() throws Exception {
        AppHarness.startServer();
        // Clearing HomeFragment's static adapter stands for a start where home was never shown, so
        // the suggestions must come from the data GetSearchDataService loads.
        HomeFragment.myAdapter = null;
        app().startService(new Intent(app(), GetSearchDataService.class));
        AppHarness.runStartedServices();
        // Waits until the service has recorded that the route search data was fetched.
        AppHarness.settleUntil(() -> SettingStore.getInstance(app()).getPRE_IsGotSerachRouteData());
        Activity arrivals = AppHarness.launch(new Intent(app(), StopMonitoringActivity.class).putExtra("Code", "400102"));
        arrivals.findViewById(R.id.img_search).performClick();
        // M15 matches the regular and the select bus route, hence two suggestions.
        assertEquals(2, SelleviaSteps.<SearchObject>suggest(arrivals, "M15").getCount());
    }
}
