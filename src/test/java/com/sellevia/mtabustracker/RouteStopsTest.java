/*
 * Opens the M15 stop list the way a Home search does and checks what its rows, direction title,
 * refresh button and header search start. m15Stops() launches the activity the search opened and
 * waits until the server-fed arrival text appears, so each test starts from a loaded list.
 * Launched screens are checked through the intents AppHarness records, not by running them.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A route's stops (StopListFragment in StopListActivity), as opened from a Home search. */
@RunWith(RobolectricTestRunner.class)
public class RouteStopsTest {

    private static Activity m15Stops() throws Exception {
        MainActivity main = startMain();
        search(main, "M15");
        // The arrival text only shows once the stops and their predictions have loaded, so this
        // wait also covers the network round trip.
        return showUntil(AppHarness.opened(), "2 AV/E 86 ST < 1 stop away");
    }

    @Test
    public void tappedStopOpensItsArrivalsAndItsAlarm() throws Exception {
        Activity stops = m15Stops();
        LinearLayout rows = stops.findViewById(R.id.ll_list);
        // The third row is stop 400112. Its arrivals and alarm intents carry the extras checked
        // below.
        assertEquals("1 AV/E 72 ST", textOf(rows.getChildAt(2).findViewById(R.id.tv_name)));
        rows.getChildAt(2).performClick();
        Intent arrivals = AppHarness.nextStarted();
        assertEquals(StopMonitoringActivity.class.getName(), arrivals.getComponent().getClassName());
        // The arrivals screen takes the stop code under "Code", while SetAlarm below takes it
        // under "code".
        assertEquals("400112", arrivals.getStringExtra("Code"));
        assertEquals("1 AV/E 72 ST", arrivals.getStringExtra("stopName"));
        assertEquals("MTA NYCT_M15", arrivals.getStringExtra("LineRef"));

        // The row's inner view opens SetAlarm, so a tap there is a separate action from a tap on
        // the row itself.
        rows.getChildAt(2).findViewById(R.id.view).performClick();
        Intent alarm = AppHarness.nextStarted();
        assertEquals(SetAlarm.class.getName(), alarm.getComponent().getClassName());
        assertEquals("400112", alarm.getStringExtra("code"));
        // From here "id" carries the route id, which SetAlarm stores as the row's route column.
        assertEquals("MTA NYCT_M15", alarm.getStringExtra("id"));
        assertEquals("1 AV/E 72 ST", alarm.getStringExtra("StopName"));
    }

    @Test
    public void directionTitleJumpsToItsStops() throws Exception {
        Activity stops = m15Stops();
        stops.findViewById(R.id.longnamescroll2).performClick();
        // The view tagged "Stop_left" is the second direction's title in the list.
        int title = Math.round(stops.findViewById(R.id.ll_list).findViewWithTag("Stop_left").getY());
        // A title below the top makes sure the jump actually scrolled and was not already at 0.
        assertTrue(title > 0);
        assertEquals(title, stops.findViewById(R.id.ScrollView).getScrollY());
    }

    @Test
    public void refreshLoadsTheStopsAgain() throws Exception {
        Activity stops = m15Stops();
        LinearLayout rows = stops.findViewById(R.id.ll_list);
        // Emptying the list first means the 12 rows counted afterwards can only come from the
        // refresh.
        rows.removeAllViews();
        stops.findViewById(R.id.img_refresh).performClick();
        assertTrue(AppHarness.settleUntil(() -> rows.getChildCount() == 12));
    }

    @Test
    public void headerSearchOpensTheRouteOrStopFound() throws Exception {
        Activity stops = m15Stops();
        stops.findViewById(R.id.img_search).performClick();
        // The search box stays hidden until the header's search icon is tapped.
        assertTrue(stops.findViewById(R.id.edautocompletetext).isShown());
        search(stops, "400201");
        Intent stop = AppHarness.opened();
        assertEquals(StopMonitoringActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("400201", stop.getStringExtra("Code"));

        search(stops, "Q70");
        Intent route = AppHarness.opened();
        // The Q70 search resolves to the route id with its trailing "+", as the search data gives
        // it.
        assertEquals("MTABC_Q70+", route.getStringExtra("dataId"));
        // Launches the route's stop list and waits for its direction heading to confirm that the
        // route loaded.
        showUntil(route, "Q70-SBS to LTD WOODSIDE 61 ST STA");
    }
}
