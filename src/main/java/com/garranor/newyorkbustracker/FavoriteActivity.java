/*
 * Rebuilds the saved list each time the screen comes to the front, and wires three tab buttons to
 * other screens. onCreate sets up the tabs once. onResume rereads every tbl_saveRoute row into a
 * new list and sets a fresh adapter, so a row added or deleted elsewhere shows on return.
 */
package com.garranor.newyorkbustracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalletia.DataBase;
import com.galvevio.model.SavedRouteModel;
import com.normelix.SaveRouteAdapter;

import java.util.ArrayList;

/**
 * The favourites tab: the routes and stops saved in tbl_saveRoute, listed as showMyRoutes lists them.
 * A tap on a row opens the route or stop, its cancel button deletes it.
 */
public class FavoriteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        tab(R.id.bus, HomeFragment.class);
        tab(R.id.sbs, SBSActivity.class);
        tab(R.id.alert, BusStatusActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<SavedRouteModel> saved = new ArrayList<SavedRouteModel>();
        DataBase db = new DataBase(this);
        db.open();
        Cursor c = db.fetchAllAlerts("tbl_saveRoute", 1);
        // A null cursor gives an empty list instead of throwing. moveToNext starts before the
        // first row, so no row is skipped.
        while (c != null && c.moveToNext()) {
            SavedRouteModel route = new SavedRouteModel();
            // Columns are read by position, so the table's first seven columns must keep this
            // order; any columns after them are ignored here.
            route.setSr_no(c.getString(0));
            route.setSaveRouteName(c.getString(1));
            route.setLongName(c.getString(2));
            route.setDescription(c.getString(3));
            route.setUri(c.getString(4));
            route.setShortName(c.getString(5));
            route.setId(c.getString(6));
            saved.add(route);
        }
        if (c != null) {
            c.close();
        }
        // The rows are copied into models first, so the cursor and the database can both be closed
        // before the adapter is set.
        db.close();
        ((ListView) findViewById(R.id.list_routeName)).setAdapter(new SaveRouteAdapter(this, saved));
    }

    /**
     * Each tab finishes this screen after starting its target, so tabs do not pile up on the back
     * stack. CLEAR_TOP drops any screens above an existing instance of the target.
     */
    private void tab(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FavoriteActivity.this, screen);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }
}
