/*
 * Drives each screen of the bus app as a user would: it launches an activity from an Intent, types
 * or clicks, waits with AppHarness for the server's replies, then checks the next started Intent,
 * the visible texts or the saved-routes table. The static helpers here are also used by
 * GarranorRulesTest through static imports, and all of them read the static app field that setUp
 * assigns. opened takes the next started Intent off the queue, so each navigation check must
 * follow the click that caused it, in the same order. The helpers build on each other: m15Stops
 * goes through busTab, and arrivals goes through the stop tab.
 */
package com.garranor.newyorkbustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.DataBase;
import com.sellevia.mtabustracker.AppHarness;
import com.sellevia.mtabustracker.CustomAutoCompleteView;
import com.sellevia.mtabustracker.GetSearchDataService;
import com.util.RssFeedStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The garranor jobs, each driven from the screen a user is on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class GarranorScreensTest {

    /**
     * Shared with GarranorRulesTest and read by every helper below, so it stays null until a setUp
     * in either class has run.
     */
    static Application app;

    @Before
    public void setUp() {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits for the next started activity and asserts its class. The Intent is removed from the
     * queue, so a second call looks for a later start.
     */
    static Intent opened(Class<?> screen) {
        Intent next = AppHarness.opened();
        assertNotNull("no screen opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds, creates, resumes and shows a fresh activity on every call, with an Intent that
     * carries no extras.
     */
    static Activity launch(Class<?> screen) throws Exception {
        return AppHarness.launch(new Intent(app, screen));
    }

    /** Copies the search database as the launch does, through GetSearchDataService. */
    static void copySearchDb() throws Exception {
        // Starting the service only queues it under Robolectric; runStartedServices then creates
        // it and delivers its start command.
        app.startService(new Intent(app, GetSearchDataService.class));
        AppHarness.runStartedServices();
        // The copy counts as done once Search.db grows past 8192 bytes; a missing file has length
        // 0, so the wait keeps going.
        assertTrue(AppHarness.settleUntil(() -> new File(app.getApplicationInfo().dataDir, "databases/Search.db").length() > 8192));
    }

    /**
     * Sets the text and then fires the search IME action on the same view, the path the keyboard's
     * search key takes.
     */
    static void search(Activity screen, int box, String text) {
        ((TextView) screen.findViewById(box)).setText(text);
        ((TextView) screen.findViewById(box)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Reads every tbl_saveRoute row of type 1 as column 1, 5 and 6 joined by |. A row created with
     * Home stop, M15 and 400102 reads back as Home stop|M15|400102, and a null column prints as
     * null.
     */
    static List<String> savedNames() {
        DataBase db = new DataBase(app).open();
        Cursor c = db.fetchAllAlerts("tbl_saveRoute", 1);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(1) + "|" + c.getString(5) + "|" + c.getString(6));
        }
        c.close();
        db.close();
        return names;
    }

    static boolean shows(Activity screen, String regex) {
        // Newlines become spaces first, and matches needs the whole text to match, so patterns use
        // .* wherever other text may come before or after.
        return AppHarness.visibleTexts(screen).stream().anyMatch(t -> t.replace('\n', ' ').matches(regex));
    }

    /** The bus tab's grid, loaded from the server. */
    static HomeFragment busTab() throws Exception {
        HomeFragment home = (HomeFragment) launch(HomeFragment.class);
        GridView grid = home.findViewById(R.id.RoutesName);
        // The grid is ready once its adapter holds the five routes the server lists.
        assertTrue(AppHarness.settleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));
        return home;
    }

    /** The stops of M15, opened from the bus tab's grid. */
    static StopListFragment m15Stops() throws Exception {
        GridView grid = busTab().findViewById(R.id.RoutesName);
        // Position 0 is the M15 route. The click opens the stop list, which is then launched with
        // the Intent it produced.
        grid.performItemClick(null, 0, 0);
        StopListFragment stops = (StopListFragment) AppHarness.launch(opened(StopListFragment.class));
        LinearLayout list = stops.findViewById(R.id.ll_list);
        // The screen is ready once all 12 stop rows are drawn.
        assertTrue(AppHarness.settleUntil(() -> list.getChildCount() == 12));
        return stops;
    }

    /** The arrivals of a stop, opened from the stop tab. */
    static StopMonitoringFragment arrivals(String code) throws Exception {
        Activity stopTab = launch(SearchFragment.class);
        ((TextView) stopTab.findViewById(R.id.edautocompletetext)).setText(code);
        stopTab.findViewById(R.id.btnSearch).performClick();
        // The Code extra set by the stop tab's search is carried in the Intent that gets launched.
        return (StopMonitoringFragment) AppHarness.launch(opened(StopMonitoringFragment.class));
    }

    @Test
    public void launchClearsDataCopiesSearchDatabaseAndOpensFavourites() throws Exception {
        // A file made in the files dir before launch must be gone once the splash has run.
        File stale = new File(app.getFilesDir(), "stale.txt");
        assertTrue(stale.createNewFile());
        AppHarness.launch(new Intent(app, Splash.class));
        // The splash queues the service that copies Search.db; running it here lets the copy
        // finish.
        AppHarness.runStartedServices();
        opened(FavoriteActivity.class);
        assertFalse(stale.exists());
        assertTrue(AppHarness.settleUntil(() -> new File(app.getApplicationInfo().dataDir, "databases/Search.db").length() > 8192));
    }

    @Test
    public void favouritesListSavedRoutesAndStopsOpensAndDeletesThem() throws Exception {
        DataBase db = new DataBase(app).open();
        db.createAlert("tbl_saveRoute", 1, new String[] {"Home stop", null, null, null, "M15", "400102"});
        // Two saved rows: in the first the last column is a stop code, and in the second it is a
        // route id next to a stops URL.
        db.createAlert("tbl_saveRoute", 1, new String[] {"My M15", "East Harlem - South Ferry", "via 1st Av / 2nd Av",
                "http://bustime.mta.info/api/where/stops-for-route/MTA%20NYCT_M15.json?key=K", "M15", "MTA NYCT_M15"});
        db.close();
        Activity fav = launch(FavoriteActivity.class);
        AppHarness.settle(300);
        // The tab labels Bus, SBS and Alert must show beside both saved names.
        assertTrue(AppHarness.visibleTexts(fav).containsAll(List.of("Home stop", "My M15", "Bus", "SBS", "Alert")));
        ListView list = fav.findViewById(R.id.list_routeName);
        // Row 0, the stop, opens arrivals by Code, while row 1, the route, opens its stop list by
        // Id.
        list.getChildAt(0).findViewById(R.id.tv_saveRouteName).performClick();
        assertEquals("400102", opened(StopMonitoringFragment.class).getStringExtra("Code"));
        list.getChildAt(1).findViewById(R.id.tv_saveRouteName).performClick();
        assertEquals("MTA NYCT_M15", opened(StopListFragment.class).getStringExtra("Id"));
        // Cancel on row 1 deletes only that row, so only the stop remains.
        list.getChildAt(1).findViewById(R.id.btnCancle).performClick();
        assertEquals(List.of("Home stop|M15|400102"), savedNames());
        fav.findViewById(R.id.bus).performClick();
        opened(HomeFragment.class);
    }

    @Test
    public void busTabShowsEveryRouteSuggestsAndSearches() throws Exception {
        copySearchDb();
        HomeFragment home = busTab();
        assertTrue(AppHarness.settleUntil(() -> AppHarness.visibleTexts(home).containsAll(List.of("M15", "M15-SBS", "M23-SBS", "Q6", "Q70-SBS"))));
        ((GridView) home.findViewById(R.id.RoutesName)).performItemClick(null, 3, 3);
        Intent stops = opened(StopListFragment.class);
        assertEquals("Q6", stops.getStringExtra("ShortName"));
        assertTrue(stops.getStringExtra("Uri").contains("/stops-for-route/MTABC_Q06.json?key="));

        CustomAutoCompleteView box = home.findViewById(R.id.search);
        box.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(home.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        box.setText("Harlem");
        // The 300 ms settle lets filtering run; Harlem then matches two suggestions in the static
        // adapter.
        AppHarness.settle(300);
        assertEquals(2, HomeFragment.myAdapter.getCount());
        assertTrue(box.isPopupShowing());
        View row = HomeFragment.myAdapter.getView(1, null, (ViewGroup) box.getParent());
        // Picking row 1 fills the box with the short name and long name joined by " / ".
        box.getOnItemClickListener().onItemClick(null, row, 1, 1);
        assertEquals("M15 / East Harlem - South Ferry", box.getText().toString());
        // Searching that joined text opens the route by its Id.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("MTA NYCT_M15", opened(StopListFragment.class).getStringExtra("Id"));

        // A bare stop code in the same box opens arrivals instead of a stop list.
        search(home, R.id.search, "400102");
        assertEquals("400102", opened(StopMonitoringFragment.class).getStringExtra("Code"));
    }

    @Test
    public void stopTabOpensArrivalsAndItsAlertTabTheStatus() throws Exception {
        Activity stopTab = launch(SearchFragment.class);
        ((TextView) stopTab.findViewById(R.id.edautocompletetext)).setText("550303");
        stopTab.findViewById(R.id.btnSearch).performClick();
        assertEquals("550303", opened(StopMonitoringFragment.class).getStringExtra("Code"));
        // The alert tab on the stop screen opens the status screen.
        stopTab.findViewById(R.id.alert).performClick();
        opened(BusStatusActivity.class);
    }

    @Test
    public void routeStopsShowDistancesAlertDirectionsFavouriteAndOpenArrivals() throws Exception {
        StopListFragment stops = m15Stops();
        // These check the route title, both direction headers, and that each of the two stop lines
        // holds its distance text.
        assertTrue(shows(stops, "M15 East Harlem - South Ferry"));
        assertTrue(shows(stops, "M15 to SOUTH FERRY via 2 AV"));
        assertTrue(shows(stops, "M15 to EAST HARLEM 126 ST via 1 AV"));
        assertTrue(shows(stops, "2 AV/E 86 ST.*< 1 stop away"));
        assertTrue(shows(stops, "1 AV/E 86 ST.*approaching"));

        // The alert button shows a dialog whose message holds the route's detour text.
        stops.findViewById(R.id.alertButton).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("are detoured"));
        alert.dismiss();

        stops.findViewById(R.id.changeDirection).performClick();
        assertTrue(stops.findViewById(R.id.ScrollView).getScrollY() > 0);

        // The first press asks for a name and saves My M15|M15|MTA NYCT_M15; the second press
        // deletes that row straight away.
        stops.findViewById(R.id.favorite).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.RouteName)).setText("My M15");
        name.findViewById(R.id.btnsave).performClick();
        assertEquals(List.of("My M15|M15|MTA NYCT_M15"), savedNames());
        stops.findViewById(R.id.favorite).performClick();
        assertEquals(List.of(), savedNames());

        LinearLayout list = stops.findViewById(R.id.ll_list);
        list.removeAllViews();
        // The rows come back without any action from the test, which is what the "refresh" message
        // names.
        assertTrue("refresh", AppHarness.settleUntil(() -> list.getChildCount() == 12));

        // Each stop row is tagged with its stop code; tapping it opens arrivals with that Code and
        // the route's ShortName.
        list.findViewWithTag("400104").performClick();
        Intent arrivals = opened(StopMonitoringFragment.class);
        assertEquals("400104", arrivals.getStringExtra("Code"));
        assertEquals("M15", arrivals.getStringExtra("ShortName"));
    }

    @Test
    public void arrivalsShowBusesAlertsRefreshAndFavourite() throws Exception {
        StopMonitoringFragment stop = arrivals("400102");
        LinearLayout buses = stop.findViewById(R.id.ll_listMilesAway);
        // Two bus rows for stop 400102.
        assertTrue(AppHarness.settleUntil(() -> buses.getChildCount() == 2));
        assertTrue(shows(stop, "Bus Stop: 400102"));
        assertTrue(shows(stop, "2 AV/E 86 ST"));
        assertTrue(shows(stop, "M15 SOUTH FERRY via 2 AV"));
        // Minutes and clock time vary between runs, so the pattern accepts any number and any h:mm
        // AM or PM, while the stop distance, passenger count and vehicle must match exactly.
        assertTrue(shows(stop, "\\d+ MINUTES, < 1 stop away +\\(Arrival: \\d{1,2}:\\d\\d [AP]M\\) 12 passengers on vehicle +Vehicle 7501"));
        ListView alerts = stop.findViewById(R.id.listAlert);
        assertEquals(1, alerts.getAdapter().getCount());
        assertTrue(((TextView) alerts.getAdapter().getView(0, null, alerts).findViewById(R.id.tv_alert)).getText().toString().contains("are detoured"));

        buses.removeAllViews();
        // The bus rows refill on their own after being removed.
        assertTrue("refresh", AppHarness.settleUntil(() -> buses.getChildCount() == 2));

        stop.findViewById(R.id.favorite2).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("Set Stop Name", ((TextView) name.findViewById(R.id.text1)).getText().toString());
        // The name dialog fills in the stop code as the default name.
        assertEquals("400102", ((EditText) name.findViewById(R.id.RouteName)).getText().toString());
        name.findViewById(R.id.btnsave).performClick();
        // A stop favourite stores null in column 5, so the row reads 400102|null|400102.
        assertEquals(List.of("400102|null|400102"), savedNames());
        stop.findViewById(R.id.favorite2).performClick();
        assertEquals(List.of(), savedNames());
    }

    @Test
    public void sbsTabOpensRouteStopsAndMaps() throws Exception {
        Activity sbs = launch(SBSActivity.class);
        sbs.findViewById(R.id.M15).performClick();
        Intent stops = opened(StopListFragment.class);
        // Each route button opens the stop list with an -SBS ShortName and an Id ending in +.
        assertEquals("M15-SBS", stops.getStringExtra("ShortName"));
        assertEquals("MTA NYCT_M15+", stops.getStringExtra("Id"));
        sbs.findViewById(R.id.Q70).performClick();
        assertEquals("MTABC_Q70+", opened(StopListFragment.class).getStringExtra("Id"));
        sbs.findViewById(R.id.imgB44).performClick();
        // The B44 image opens the map screen, whose title is taken from the route.
        Activity map = AppHarness.launch(opened(SBSMapsActivity.class));
        assertEquals("B44-SBS Map", ((TextView) map.findViewById(R.id.tv_map_title)).getText().toString());
    }

    @Test
    public void statusTabListsColoursGradesSortsAndRefreshes() throws Exception {
        Activity status = launch(BusStatusActivity.class);
        ListView list = status.findViewById(R.id.rssfeed_listview);
        assertTrue(AppHarness.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
        TextView grade = status.findViewById(R.id.txt_reminderstng2);
        // Grade D is drawn in #c81e0d.
        assertEquals("D", grade.getText().toString());
        assertEquals(Color.parseColor("#c81e0d"), grade.getCurrentTextColor());
        TextView feed = list.getAdapter().getView(3, null, list).findViewById(R.id.feed_text);
        // Row 3 shows DELAYS in #FF7F0200.
        assertEquals("DELAYS", feed.getText().toString());
        assertEquals(Color.parseColor("#FF7F0200"), feed.getCurrentTextColor());

        status.findViewById(R.id.sort).performClick();
        // The first sort press puts M15 first, and the second puts Q70-SBS first, the other end of
        // the five names.
        assertTrue(AppHarness.settleUntil(() -> first(list).equals("M15") && list.getAdapter().getCount() == 5));
        status.findViewById(R.id.sort).performClick();
        assertTrue(AppHarness.settleUntil(() -> first(list).equals("Q70-SBS")));
        status.findViewById(R.id.refreshStatus).performClick();
        // The Updated @ stamp must show as soon as the button is pressed, and the wait dialog must
        // close once the reload ends.
        assertTrue(shows(status, "Updated @ .+"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.settleUntil(() -> !wait.isShowing()));
    }

    static String first(ListView list) {
        // The adapter's items are RssFeedStructure, so the first item's title names the route at
        // the top.
        return ((RssFeedStructure) list.getAdapter().getItem(0)).getTitle();
    }

    @Test
    public void mapsTilesOpenTheMapScreen() throws Exception {
        Activity maps = launch(OverallMapActivity.class);
        List<String> titles = new ArrayList<>();
        for (int tile : new int[] {R.id.Brkln, R.id.Bx, R.id.Qns, R.id.Man, R.id.Si, R.id.Si_Exp, R.id.subway, R.id.night_subway}) {
            maps.findViewById(tile).performClick();
            // Each of the eight tiles opens SBSMapsActivity with its own title extra, collected in
            // click order.
            titles.add(opened(SBSMapsActivity.class).getStringExtra("title"));
        }
        assertEquals(List.of("Brooklyn Bus Map", "Bronx Bus Map", "Queens Bus Map", "Manhattan Bus Map", "Staten Island Bus Map",
                "Staten Island Express Bus Map", "NYC Subway Map", "Night Subway Map"), titles);
    }

    @Test
    public void searchTipsOpenTheShippedPageWhichShares() throws Exception {
        Activity stopTab = launch(SearchFragment.class);
        stopTab.findViewById(R.id.tv_searchTip).performClick();
        Activity page = AppHarness.launch(opened(DisPlayWebPageActivity.class));
        android.webkit.WebView web = page.findViewById(R.id.webviewBrowser);
        // The tip page loads the search_tips.html asset shipped with the app, and that file's text
        // mentions stop code.
        assertEquals("file:///android_asset/search_tips.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(app.getAssets().open("search_tips.html").readAllBytes()).contains("stop code"));
        page.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the send Intent is read back from EXTRA_INTENT; its text is
        // the page's asset URL.
        Intent share = AppHarness.opened().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file:///android_asset/search_tips.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsRecentAndPrivacyShow() throws Exception {
        // Here newsType carries a second line, and the title, date and description must still
        // show.
        Activity news = AppHarness.launch(new Intent(app, OpenNewsActivity.class).putExtra("newsType", "M15\n2 hours ago")
                .putExtra("newsTitle", "Detour on 2 Av").putExtra("newsDescription", "Buses use 3 Av.").putExtra("newsDate", "Dec 17"));
        assertTrue(AppHarness.visibleTexts(news).containsAll(List.of("Detour on 2 Av", "Dec 17", "Buses use 3 Av.")));
        assertTrue(AppHarness.visibleTexts(launch(RecentSearchActivity.class)).contains("Recent searches"));
        HomeFragment home = (HomeFragment) launch(HomeFragment.class);
        shadowOf(home).clickMenuItem(R.id.privacy);
        Intent privacy = AppHarness.opened();
        // The privacy menu item opens a view Intent for the policy page.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy-policy.example/", privacy.getDataString());
    }
}
