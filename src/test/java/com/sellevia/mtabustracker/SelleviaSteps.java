package com.sellevia.mtabustracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvevio.database.DataBaseHelper;
import com.galvevio.util.SettingStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test support for the sellevia screens: the steps a user takes, on top of AppHarness. */
final class SelleviaSteps {

    private SelleviaSteps() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the sellevia launcher as the system would and lets the search database copy it starts finish. */
    static MainActivity startMain() throws Exception {
        AppHarness.startServer();
        MainActivity main = (MainActivity) AppHarness.launch(new Intent(app(), MainActivity.class));
        AppHarness.runStartedServices();
        AppHarness.settleUntil(() -> SettingStore.getInstance(app()).getPRE_IsGotSerachRouteData());
        return main;
    }

    /** Types the text into the screen's search box and presses the keyboard's search key. */
    static void search(Activity screen, String text) {
        TextView box = screen.findViewById(R.id.edautocompletetext);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Types into the screen's search box, which fills its suggestions, and returns them. */
    static <T> ArrayAdapter<T> suggest(Activity screen, String text) {
        AutoCompleteTextView box = screen.findViewById(R.id.edautocompletetext);
        box.setText(text);
        @SuppressWarnings("unchecked")
        ArrayAdapter<T> suggestions = (ArrayAdapter<T>) box.getAdapter();
        return suggestions;
    }

    /** Picks suggestion i of the screen's search box as a tap on its row does. */
    static void pick(Activity screen, int i) {
        AutoCompleteTextView box = screen.findViewById(R.id.edautocompletetext);
        View row = box.getAdapter().getView(i, null, new FrameLayout(screen));
        box.getOnItemClickListener().onItemClick(null, row, i, i);
    }

    /** Presses the keyboard's search key in the screen's search box. */
    static void pressSearch(Activity screen) {
        ((TextView) screen.findViewById(R.id.edautocompletetext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the cell of the grid that shows the text. */
    static void tapCell(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (textOf(cell).equals(text)) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Shows the screen that the app opened and waits until it shows the text. */
    static Activity showUntil(Intent intent, String text) throws Exception {
        Activity screen = AppHarness.launch(intent);
        AppHarness.settleUntil(() -> shown(screen).contains(text));
        return screen;
    }

    /** All texts shown on the screen, joined by "|", each space run as one space. */
    static String shown(Activity screen) {
        return String.join("|", AppHarness.visibleTexts(screen)).replaceAll("[\\s\u00a0]+", " ");
    }

    /** The network's last known place is on 2nd Avenue at E 79 St. */
    static void placeKnown() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.776);
        here.setLongitude(-73.951);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Stop code 499999 is in the search data, and the server does not know it. */
    static String stopTheServerDoesNotKnow() {
        new DataBaseHelper(app()).getWritableDatabase().execSQL("INSERT INTO Search (dataid, datatype) VALUES (?, ?)", new Object[] {"499999", "2"});
        return "499999";
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
