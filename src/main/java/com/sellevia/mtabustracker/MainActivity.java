/*
 * Starts GetSearchDataService on every creation, then builds the four drawer rows and swaps
 * fragments into content_frame. A tap closes the drawer first. Rows 0 to 2 replace the shown
 * fragment, while row 3 opens Settings as its own activity and leaves the current fragment in
 * place.
 */
package com.sellevia.mtabustracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.brataZa.SettingActivity;
import com.galvevio.model.DrawerItem;
import com.normelix.CustomDrawerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The start of these screens: copies the search database, then hosts Home, Favourites and Reminders,
 * and opens Settings, from the drawer. Permission and activity results reach the fragments through
 * the fragment manager.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs on each creation, including recreation after a rotation, so the service is
        // started again each time.
        startService(new Intent(this, GetSearchDataService.class));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        List<DrawerItem> items = Arrays.asList(new DrawerItem("Home"), new DrawerItem("Favourites"),
                new DrawerItem("Reminders"), new DrawerItem("Settings"));
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new CustomDrawerAdapter(this, this, R.layout.drawer_list_item, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Positions follow the order of items: 0 Home, 1 Favourites, 2 Reminders, 3
                // Settings. Reordering the list means changing these numbers too. For example, a
                // tap on row 2 is neither 0 nor 1 and so gets Alarms.
                if (position == 3) {
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                } else {
                    show(position == 0 ? new HomeFragment() : position == 1 ? new Favourites() : new Alarms());
                }
            }
        });
        // The check is needed only on a fresh start. After recreation the fragment manager
        // restores the shown fragment itself, and showing Home again would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    /**
     * The fragment is replaced without addToBackStack, so Back leaves the activity instead of
     * returning to the previous fragment.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
