/*
 * Hub screen that lists the NYC maps, shows an adaptive banner ad and links to the app's other
 * top-level screens. onCreate inflates the layout, adds the ad view and loads the banner, installs
 * the toolbar as the action bar, then wires the map tiles and the bottom navigation buttons. The
 * bottom buttons start another top-level activity and finish this one, while the tiles keep it on
 * the back stack. The options menu adds a privacy item that opens an external page.
 */
package com.garranor.newyorkbustracker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Each map tile opens SBSMapsActivity with a different "title" extra. The bottom buttons switch to
 * the other top-level screens.
 */
public class OverallMapActivity extends AppCompatActivity {
    /*
     Overall collection of maps. Will navigate the user to the individual map activities.
    */

    private AdView adView;
    /**
     * Layout frame that the banner AdView is added to at runtime.
     */
    private FrameLayout adContainerView;

    private Toolbar toolbar;
    Menu menu;

    /**
     * Banner ad unit identifier, assigned to adView before loadBanner runs.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //banner

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_overall);

        adContainerView = findViewById(R.id.adView_container);
        adView = new AdView(this);
        adContainerView.addView(adView);
        adView = new AdView(this);
        adContainerView.addView(adView);
        // The unit id must be set on the ad view before loadBanner calls loadAd.
        adView.setAdUnitId(AD_UNIT_ID);
        loadBanner();


        // setSupportActionBar must run before toolBar(), since getSupportActionBar returns this
        // toolbar only after it is installed.
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        TextView tVTollbar = (TextView) toolbar.findViewById(R.id.txt_toolBar);
        toolBar();
        // The custom title text view inside the toolbar shows the screen name.
        tVTollbar.setText("NYC Maps");


        // All tiles build the same kind of intent; the "title" string is the only value that
        // differs, and this screen is not finished, so Back returns here.
        RelativeLayout Brkln_map_bton = (RelativeLayout) this.findViewById(R.id.Brkln);
        Brkln_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                // NO_ANIMATION opens the map screen without a transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Brooklyn Bus Map");
                startActivity(intent);

            }
        });

        RelativeLayout Bx_map_bton = (RelativeLayout) this.findViewById(R.id.Bx);
        Bx_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Bronx Bus Map");
                startActivity(intent);

            }
        });

        RelativeLayout Qns_map_bton = (RelativeLayout) this.findViewById(R.id.Qns);
        Qns_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Queens Bus Map");
                startActivity(intent);

            }
        });

        RelativeLayout Man_map_bton = (RelativeLayout) this.findViewById(R.id.Man);
        Man_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Manhattan Bus Map");
                startActivity(intent);

            }
        });

        RelativeLayout SI_map_bton = (RelativeLayout) this.findViewById(R.id.Si);
        SI_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Staten Island Bus Map");
                startActivity(intent);

            }
        });

        RelativeLayout SI_Exp_map_bton = (RelativeLayout) this.findViewById(R.id.Si_Exp);
        SI_Exp_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Staten Island Express Bus Map");
                startActivity(intent);

            }
        });


        RelativeLayout subway_map_bton = (RelativeLayout) this.findViewById(R.id.subway);
        subway_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","NYC Subway Map");
                startActivity(intent);

            }
        });

        RelativeLayout night_subway_map_bton = (RelativeLayout) this.findViewById(R.id.night_subway);
        night_subway_map_bton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverallMapActivity.this, SBSMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title","Night Subway Map");
                startActivity(intent);

            }
        });
        Button bus = findViewById(R.id.bus);
        bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the tiles, the bottom buttons replace this screen: CLEAR_TOP removes any
                // activities above an existing instance of the target, and finish() drops this one
                // so Back does not return here.
                Intent intent = new Intent(OverallMapActivity.this, HomeFragment.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();


            }
        });
        Button sbs = findViewById(R.id.sbs);
        sbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same replace-and-finish navigation as the bus button, targeting SBSActivity.
                Intent intent = new Intent(OverallMapActivity.this, SBSActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();


            }
        });
        //code for alert button
        Button alert = findViewById(R.id.alert);
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same replace-and-finish navigation, targeting BusStatusActivity.
                Intent intent = new Intent(OverallMapActivity.this, BusStatusActivity.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();


            }
        });
        Button fav = findViewById(R.id.fav);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same replace-and-finish navigation, targeting FavoriteActivity.
                Intent intent = new Intent(OverallMapActivity.this, FavoriteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();

            }
        });


    }

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner,
     * so 1080 px at density 3.0 gives 360 dp. The height of the returned size depends on that
     * width and the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates toward zero, so 1081 px at density 3.0 still gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the adaptive banner size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds an empty ad request, sets the adaptive size and then loads; the size has to be set on
     * the view before loadAd is called.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive banner height.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Hides the home icon and the Up arrow, leaving only the custom title in the toolbar.
     */
    public void toolBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

    }

    /**
     * Inflates the privacy menu and keeps a reference to it in the menu field; returning true
     * makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu_privacy_policy) {
        MenuInflater inflater = getMenuInflater();
        this.menu = menu_privacy_policy;
        inflater.inflate(R.menu.privacy, menu_privacy_policy);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The home item closes this screen.
                finish();
                return true;
            case R.id.privacy:
                // The privacy item hands a web address to whichever app handles ACTION_VIEW.
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("https://legal-notice.example/"));
                startActivity(in);
                return true;
        }
        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Suppresses the exit transition whenever this screen pauses, in line with the no-animation
     * navigation used elsewhere.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
