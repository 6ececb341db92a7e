package com.galvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;

import com.connection.HttpProcess;
import com.dalletia.DataBase;
import com.galvevio.database.DataBaseHelper;
import com.galvevio.database.DatabaseField;
import com.galvevio.model.SearchObject;
import com.galvevio.model.StopMonitoringModel;
import com.galvevio.util.Common;
import com.galvevio.util.MyApplication;
import com.galvevio.util.SettingStore;
import com.sellevia.mtabustracker.AppHarness;
import com.sellevia.mtabustracker.R;
import com.util.RssFeedStructure;
import com.util.XmlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules that the classes both versions share carry for the jobs that rest on them. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Every search asks Common first: it must follow the device's network, not answer a constant. */
    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Common.isNetworkAvailable(app));
        assertTrue(Common.isConnectedToInternet(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Common.isNetworkAvailable(app));
        assertFalse(Common.isConnectedToInternet(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Common.isNetworkAvailable(app));
    }

    /**
     * tbl_saveRoute holds the garranor save (6 values) and the sellevia save (9 values) side by side, each
     * readable at the positions DatabaseField numbers; a new home route replaces the old one in place.
     */
    @Test
    public void savedRoutesOfBothVersionsShareOneTable() {
        DataBase db = new DataBase(app).open();
        db.createAlert("tbl_saveRoute", 1, new String[]{"To work", "East Harlem - South Ferry", "via 1st Av / 2nd Av",
                "http://bustime.mta.info/api/siri/stop-monitoring.json?key=K&MonitoringRef=400102", "M15", "400102"});
        String[] home = {"Home", "East Harlem - South Ferry", "via 1st Av / 2nd Av", "uri", "M15", "MTA NYCT_M15", "0", "false", "M15"};
        db.createAlert("tbl_saveRoute", 1, home);

        // Favourites_myplaces: the row of the type is read at once, without moving the cursor.
        Cursor c = db.fetchAlert("tbl_saveRoute", 1, "Type='0'");
        long srNo = Long.parseLong(c.getString(c.getColumnIndex("sr_no")));
        c.close();
        home = new String[]{"Home", "Chelsea - Stuyvesant Cove", "Select Bus Service via 23rd St", "uri", "M23-SBS",
                "MTA NYCT_M23+", "0", "false", "M23-SBS"};
        assertTrue(db.updateAlert("tbl_saveRoute", 1, srNo, home));

        c = db.fetchAllAlerts("tbl_saveRoute", 1);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("To work", c.getString(DatabaseField.SaveRoute_SAVEROUTENAME));
        assertEquals("M15", c.getString(DatabaseField.SaveRoute_SHORTNAME));
        assertEquals("400102", c.getString(DatabaseField.SaveRoute_ID));
        assertNull(c.getString(DatabaseField.SaveRoute_TYPE));
        c.moveToNext();
        assertEquals("M23-SBS", c.getString(DatabaseField.SaveRoute_SHORTNAME));
        assertEquals("MTA NYCT_M23+", c.getString(DatabaseField.SaveRoute_ID));
        assertEquals("0", c.getString(DatabaseField.SaveRoute_TYPE));
        assertEquals("false", c.getString(DatabaseField.SaveRoute_ISSTOP));
        assertEquals("M23-SBS", c.getString(DatabaseField.SaveRoute_CODE));
        c.close();
        db.close();
    }

    /** SetAlarm's 16 values fill tbl_reminder in the order the alarm pipeline reads it back by position. */
    @Test
    public void reminderRowKeepsItsSeventeenColumns() {
        DataBase db = new DataBase(app).open();
        db.createAlert("tbl_reminder", 0, new String[]{"2 stops", "uri", "400102", "M15", "MTA NYCT_M15", "8:15 AM",
                "6:30 PM", "true", "true", "true", "true", "true", "false", "false", "false", "2 AV/E 86 ST"});
        Cursor c = db.fetchAlert("tbl_reminder", 0, "code='400102'");
        assertEquals("2 stops", c.getString(DatabaseField.Reminder_ITEMMILES));
        assertEquals("M15", c.getString(DatabaseField.Reminder_SHORTNAME));
        assertEquals("6:30 PM", c.getString(DatabaseField.Reminder_EVENINGTIME));
        assertEquals("true", c.getString(DatabaseField.Reminder_FRI));
        assertEquals("false", c.getString(DatabaseField.Reminder_SAT));
        assertEquals("false", c.getString(DatabaseField.Reminder_ISMILE));
        assertEquals("2 AV/E 86 ST", c.getString(DatabaseField.Reminder_STOPNAME));
        c.close();
        db.close();
    }

    /**
     * A start runs GetSearchDataService, which copies Search.db and records it in SettingStore, where a new
     * instance (as a later start makes) finds it; typing in the search box then offers the matches of the copied
     * asset (the box must not filter them away again), and the searches answer from it.
     */
    @Test
    public void searchDatabaseCopiedAtStartThenSearched() throws Exception {
        AppHarness.startServer();
        AppHarness.launch(new Intent().setComponent(new ComponentName(app, "com.garranor.newyorkbustracker.Splash")));
        assertEquals(1, AppHarness.runStartedServices());
        assertTrue(AppHarness.settleUntil(() -> new SettingStore(app).getPRE_IsGotSerachRouteData()));

        Activity home = AppHarness.launch(new Intent(app, com.garranor.newyorkbustracker.HomeFragment.class));
        AutoCompleteTextView box = home.findViewById(R.id.search);
        box.requestFocus();
        box.setText("86");
        AppHarness.settle(1500);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            names.add(((SearchObject) box.getAdapter().getItem(i)).getLongName());
        }
        assertEquals(List.of("1 AV/E 86 ST", "2 AV/E 86 ST"), names);

        DataBaseHelper h = new DataBaseHelper(app);
        assertEquals("1", h.getSearchType("MTA NYCT_M15+"));
        assertEquals("2", h.getSearchType("400104"));
        assertEquals("", h.getSearchType("M99"));
        assertEquals("MTABC_Q70+", h.getselecteditem("Q70-SBS"));
    }

    /**
     * The stop screen's arrivals: the stand-in's answer for 400104 (M15-SBS before M15) parsed and sorted
     * with ShortNameComparator groups each line; an absent passenger count reads as "" for the row text.
     */
    @Test
    public void arrivalsFromTheServerGroupedByLine() throws Exception {
        AppHarness.startServer();
        String result = HttpProcess.postDataOnServer(
                "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=400104");
        ArrayList<StopMonitoringModel> arrivals = com.connection.JsonParser.readStopMoniteringData(result);
        Collections.sort(arrivals, StopMonitoringModel.ShortNameComparator);

        assertEquals(2, arrivals.size());
        assertEquals("M15", arrivals.get(0).getPublishedLineName());
        assertEquals("12", arrivals.get(0).getEstimatedPassengerCount());
        assertEquals("M15-SBS", arrivals.get(1).getPublishedLineName());
        assertEquals("SELECT BUS SOUTH FERRY via 2 AV", arrivals.get(1).getDestinationName());
        assertEquals("2 AV/E 72 ST", arrivals.get(1).getStopPointName());
        assertEquals("", arrivals.get(1).getEstimatedPassengerCount());
        assertEquals("", arrivals.get(1).getProgressStatus());
    }

    /** XmlHandler reaches the settings through MyApplication with a null context and stores the feed's score. */
    @Test
    public void serviceStatusScoreStoredThroughMyApplication() {
        AppHarness.startServer();
        List<RssFeedStructure> lines = new XmlHandler().getLatestArticles("http://web.mta.info/status/serviceStatus.txt");

        assertEquals(5, lines.size());
        assertEquals("Q6", lines.get(3).getTitle());
        assertEquals("DELAYS", lines.get(3).getDescription());
        // 2 x SERVICE CHANGE (45) + GOOD SERVICE (100) + DELAYS (25) + PLANNED WORK (30), over 10.
        assertEquals(24.5f, MyApplication.getInstance(null).getPreferenceSettings().getPercentage(), 0.001f);
    }
}
