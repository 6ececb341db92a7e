/*
 * Robolectric tests of the home screen in MainActivity: typed and picked searches, the no-match
 * tip, the offline toast, the all-routes grid, nearby routes by location, and the two report
 * buttons. Each test starts from startMain, triggers a search or a button, then checks the intent
 * that opens next, its extras, and often the screen it leads to once loaded. Route names are
 * mapped to dataIds that the route Uri must contain. Some tests drive a separate MainActivity
 * controller to check what happens on recreate or destroy.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galvevio.model.SearchObject;
import com.garranor.newyorkbustracker.DisPlayWebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: the search box with its suggestions, the route grid, nearby routes and the report buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Test
    public void typedRouteOpensItsStopsWithBusesAndAlert() throws Exception {
        MainActivity main = startMain();
        ((TextView) main.findViewById(R.id.edautocompletetext)).setText("M15");
        main.findViewById(R.id.imgsearch).performClick();
        Intent route = AppHarness.opened();
        assertEquals(StopListActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("MTA NYCT_M15", route.getStringExtra("dataId"));
        assertEquals("M15", route.getStringExtra("ShortName"));
        // The stop list must show both directions, a stop with a bus under one stop, and the route
        // alert.
        Activity stops = showUntil(route, "M15 to SOUTH FERRY via 2 AV");
        String texts = shown(stops);
        assertTrue(texts, texts.contains("M15 to EAST HARLEM 126 ST via 1 AV"));
        assertTrue(texts, texts.contains("2 AV/E 86 ST < 1 stop away"));
        assertTrue(texts, texts.contains("Southbound M15 and M15-SBS buses are detoured"));
    }

    @Test
    public void pickedSuggestionCountsUntilTheTextChanges() throws Exception {
        MainActivity main = startMain();
        ArrayAdapter<SearchObject> suggestions = suggest(main, "M15");
        assertEquals(2, suggestions.getCount());
        // The suggestion order is not fixed, so the index holding M15-SBS is picked whichever it
        // is.
        pick(main, suggestions.getItem(0).getShortName().equals("M15-SBS") ? 0 : 1);
        // A picked suggestion fills the box with its short name and the route's end points.
        assertEquals("M15-SBS / East Harlem - South Ferry", ((TextView) main.findViewById(R.id.edautocompletetext)).getText().toString());
        pressSearch(main);
        // The pick still decides the search, so the select bus route opens with its + id.
        assertEquals("MTA NYCT_M15+", AppHarness.opened().getStringExtra("dataId"));

        // New text replaces the pick: the stop code opens the arrivals screen, not the earlier
        // route.
        search(main, "400102");
        Intent stop = AppHarness.opened();
        assertEquals(StopMonitoringActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("400102", stop.getStringExtra("Code"));
        assertEquals("2 AV/E 86 ST", stop.getStringExtra("stopName"));
    }

    @Test
    public void specialRouteNamesAfterAStopSearch() throws Exception {
        MainActivity main = startMain();
        search(main, "400102");
        assertEquals("400102", AppHarness.opened().getStringExtra("Code"));
        // Cases include lower-case input and select bus names after a stop search. Each must give
        // the route's dataId and its display short name.
        String[][] cases = {{"M23", "MTA NYCT_M23+", "M23-SBS"}, {"q70", "MTABC_Q70+", "Q70-SBS"},
            {"Q6", "MTABC_Q06", "Q6"}, {"m15-sbs", "MTA NYCT_M15+", "M15-SBS"}};
        for (String[] c : cases) {
            search(main, c[0]);
            Intent route = AppHarness.opened();
            assertEquals(c[0], c[1], route.getStringExtra("dataId"));
            assertEquals(c[0], c[2], route.getStringExtra("ShortName"));
            // The Uri carries the dataId URL-encoded, so the space becomes %20.
            assertTrue(c[0], route.getStringExtra("Uri").contains("stops-for-route/" + c[1].replace(" ", "%20") + ".json"));
        }
    }

    @Test
    public void noMatchShowsTheTipsLink() throws Exception {
        MainActivity main = startMain();
        search(main, "XYZ");
        View tip = main.findViewById(R.id.tv_searchTip);
        // The search tip only shows once the no-match answer arrives, so the test waits for it.
        assertTrue(AppHarness.settleUntil(tip::isShown));
        assertTrue(main.findViewById(R.id.noMatch).isShown());
        assertNull(AppHarness.nextStarted());
        tip.performClick();
        Intent page = AppHarness.nextStarted();
        assertEquals(DisPlayWebPageActivity.class.getName(), page.getComponent().getClassName());
        // The tip opens a local asset page in the web page activity.
        assertEquals("file:///android_asset/search_tips.html", page.getStringExtra("page_url"));
    }

    @Test
    public void offlineSearchOnlyTellsTheUser() throws Exception {
        MainActivity main = startMain();
        online(false);
        search(main, "M15");
        // Offline, the search only shows this toast. The half-second wait lets any late start show
        // up before checking that nothing opened.
        assertEquals("Unable to access server. Please check your Internet Connection.", ShadowToast.getTextOfLatestToast());
        AppHarness.settle(500);
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void allRoutesGridOpensATappedRoute() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.img_routlist).performClick();
        Activity routes = AppHarness.launch(AppHarness.nextStarted());
        GridView grid = routes.findViewById(R.id.RoutesName);
        // Waits until the grid adapter exists and holds all five routes before tapping one.
        assertTrue(AppHarness.settleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));
        tapCell(grid, "Q6");
        Intent route = AppHarness.nextStarted();
        assertEquals(StopListActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("MTABC_Q06", route.getStringExtra("dataId"));
        showUntil(route, "Q6 to JAMAICA SUTPHIN BL STA");
    }

    @Test
    public void nearbyRoutesComeFromTheLastKnownPlace() throws Exception {
        MainActivity main = startMain();
        // Location and storage are granted up front, so the button skips the permission dialog.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        placeKnown();
        main.findViewById(R.id.img_nearbyrouts).performClick();
        Intent near = AppHarness.nextStarted();
        // The nearby query ends with the last known place's coordinates as lat and lon.
        assertTrue(near.getStringExtra("Uri"), near.getStringExtra("Uri").endsWith("&lat=40.776&lon=-73.951"));
        Activity grid = showUntil(near, "M15-SBS");
        // The nearby screen shows only its heading and the two routes near that place.
        assertEquals("Routes near you|M15|M15-SBS", shown(grid));
        tapCell(grid.findViewById(R.id.RoutesName), "M15");
        assertEquals("MTA NYCT_M15", AppHarness.nextStarted().getStringExtra("dataId"));
    }

    @Test
    public void nearbyRoutesWaitForAPlaceAndGpsEndsWithTheScreen() throws Exception {
        // startMain runs first as in the other tests. A second MainActivity is built through a
        // controller so its lifecycle can be driven.
        startMain();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.img_nearbyrouts).performClick();
        // With no known place, a toast appears and nothing opens while the screen waits for a fix.
        assertEquals("Location can't be retrieved", ShadowToast.getTextOfLatestToast());
        assertNull(AppHarness.nextStarted());

        LocationManager places = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Waiting registers a location listener, and destroying the screen must remove it.
        assertFalse(shadowOf(places).getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(places).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void searchAnsweredAfterTheScreenTurnedOpensNothing() throws Exception {
        startMain();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        search(screen.get(), "M15");
        // The screen is recreated before the search answer arrives, and the late answer must not
        // open anything.
        screen.recreate();
        AppHarness.settle(1000);
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void reportButtonsWriteToSupport() throws Exception {
        MainActivity main = startMain();
        // The send button and the dialog's button both open a mail chooser, and the dialog closes
        // after its button is used.
        main.findViewById(R.id.sendnow).performClick();
        assertMailToSupport(AppHarness.nextStarted());
        main.findViewById(R.id.bugsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.subscribeButton).performClick();
        assertMailToSupport(AppHarness.nextStarted());
        assertFalse(dialog.isShowing());
    }

    /**
     * The chooser must wrap an ACTION_SEND intent addressed to exactly the support address.
     */
    private static void assertMailToSupport(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@busapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
