/*
 * Lists a fixed set of SBS routes and turns a tap on one into a stops lookup that opens
 * StopListFragment. Each route row calls performNewSBS_Search with a hard-coded route code, which
 * picks an agency prefix, builds a stops-for-route URL and starts GetStopForuriMTANYCT. When that
 * task gets the "-1" sentinel or a blank body, it starts GetStopForuriMTABC with the MTABC_ prefix
 * instead. Whichever task gets a non-empty parsed list copies the first model's fields into shared
 * activity fields and passes them, with the URL that worked, as extras. Navigation buttons and the
 * back key replace this screen, while map thumbnails open SBSMapsActivity on top of it.
 */
package com.garranor.newyorkbustracker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.connection.HttpProcess;
import com.connection.JsonParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalrafen.Logger;
import com.galvevio.model.StopsForRoutesModel;
import com.galvevio.util.Common;

import java.io.IOException;
import java.util.ArrayList;

public class SBSActivity extends AppCompatActivity {
    ProgressDialog PDialog;
    /**
     * Parsed result of whichever stops task finished last; both task classes overwrite it in
     * onPostExecute.
     */
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    private Toolbar toolbar;
    Menu menu;
    /**
     * Route code of the most recent tap, such as "M15"; performNewSBS_Search sets it and each
     * GetStopForuriMTANYCT reads it once when it is built.
     */
    String searchString;
    /**
     * Filled from element 0 of the parsed list just before StopListFragment is started, then sent
     * as extras under the same names.
     */
    private String Description, LongName, Id, ShortName;

    private FrameLayout adContainerView;
    private AdView adView;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbs);

        // Banner ad
        adContainerView = findViewById(R.id.adView_container);

        adView = new AdView(SBSActivity.this);
        adContainerView.addView(adView);

        adView = new AdView(this);
        adContainerView.addView(adView);
        // The unit id is set before loadBanner because the ad SDK needs both unit id and size on
        // the view before loadAd is called.
        adView.setAdUnitId(AD_UNIT_ID);
        loadBanner();

        //Get Tool Bar ID
        toolbar = findViewById(R.id.app_bar);
        // Must run before toolBar(), which reads getSupportActionBar() and would get null if no
        // toolbar had been installed here.
        setSupportActionBar(toolbar);
        TextView title = toolbar.findViewById(R.id.txt_toolBar);
        toolBar();
        title.setText("Selected Bus Service");

        // Fav Button Click
        final Button fav_bt_click = findViewById(R.id.fav);
        // Navigation buttons start the target screen with CLEAR_TOP, so an instance already on the
        // stack is reused and the screens above it are closed, and then they finish this screen;
        // overridePendingTransition(0, 0) and NO_ANIMATION keep the switch free of animation.
        fav_bt_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SBSActivity.this, FavoriteActivity.class);
                SBSActivity.this.overridePendingTransition(0, 0);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SBSActivity.this.overridePendingTransition(0, 0);
                SBSActivity.this.startActivity(myIntent);
                SBSActivity.this.finish();
            }
        });

        // Bus Button Click
        final Button bus_bt_click = findViewById(R.id.bus);
        bus_bt_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the favorites button, aimed at HomeFragment.
                Intent myIntent = new Intent(SBSActivity.this, HomeFragment.class);
                SBSActivity.this.overridePendingTransition(0, 0);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SBSActivity.this.overridePendingTransition(0, 0);
                SBSActivity.this.startActivity(myIntent);
                SBSActivity.this.finish();
            }
        });

        // SBS Button Click
        final Button sbs_bt_click = findViewById(R.id.sbs);
        // This is the current screen, so the handler leaves everything as it is.
        sbs_bt_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Alert Bus Button Click
        final Button alert_bt_click = findViewById(R.id.alert);
        alert_bt_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern again, opening BusStatusActivity.
                Intent myIntent = new Intent(SBSActivity.this, BusStatusActivity.class);
                SBSActivity.this.overridePendingTransition(0, 0);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SBSActivity.this.overridePendingTransition(0, 0);
                SBSActivity.this.startActivity(myIntent);
                SBSActivity.this.finish();
            }
        });

        // ****************** SBS ROUTE CLICK STARTED *********************

        // B44-SBS Bus
        final RelativeLayout B44_click = findViewById(R.id.B44);
        // Each route row sends a fixed code that goes into the URL verbatim; rows with Bx view ids
        // send upper-case codes such as "BX6".
        B44_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("B44");
            }
        });

        // B46-SBS Bus
        final RelativeLayout B46_click = findViewById(R.id.B46);
        B46_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("B46");
            }
        });

        // B82-SBS Bus
        final RelativeLayout B82_click = findViewById(R.id.B82);
        B82_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("B82");
            }
        });

        // Bx6-SBS Bus
        final RelativeLayout Bx6_click = findViewById(R.id.Bx6);
        Bx6_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("BX6");
            }
        });

        // Bx12-SBS Bus
        final RelativeLayout Bx12_click = findViewById(R.id.Bx12);
        Bx12_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("BX12");
            }
        });

        // Bx41-SBS Bus
        final RelativeLayout Bx41_click = findViewById(R.id.Bx41);
        Bx41_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("BX41");
            }
        });

        // M14A-SBS Bus
        final RelativeLayout M14A_click = findViewById(R.id.M14A);
        M14A_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M14A");
            }
        });

        // M14D-SBS Bus
        final RelativeLayout M14D_click = findViewById(R.id.M14D);
        M14D_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M14D");
            }
        });

        // M15-SBS Bus
        final RelativeLayout M15_click = findViewById(R.id.M15);
        M15_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M15");
            }
        });

        // M23-SBS Bus
        final RelativeLayout M23_click = findViewById(R.id.M23);
        M23_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M23");
            }
        });

        // M34-SBS Bus
        final RelativeLayout M34_click = findViewById(R.id.M34);
        M34_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M34");
            }
        });

        // M34A-SBS Bus
        final RelativeLayout M34A_click = findViewById(R.id.M34A);
        M34A_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M34A");
            }
        });

        // M60-SBS Bus
        final RelativeLayout M60_click = findViewById(R.id.M60);
        M60_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M60");
            }
        });

        // M79-SBS Bus
        final RelativeLayout M79_click = findViewById(R.id.M79);
        M79_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M79");
            }
        });

        // M86-SBS Bus
        final RelativeLayout M86_click = findViewById(R.id.M86);
        M86_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("M86");
            }
        });

        // Q44-SBS Bus
        final RelativeLayout Q44_click = findViewById(R.id.Q44);
        // Q44 uses the default prefix; only Q70, Q52 and Q53 are sent to the MTABC_ agency id
        // first in performNewSBS_Search.
        Q44_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("Q44");
            }
        });

        // Q52-SBS Bus
        final RelativeLayout Q52_click = findViewById(R.id.Q52);
        Q52_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("Q52");
            }
        });

        // Q53-SBS Bus
        final RelativeLayout Q53_click = findViewById(R.id.Q53);
        Q53_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("Q53");
            }
        });

        // Q70-SBS Bus
        final RelativeLayout Q70_click = findViewById(R.id.Q70);
        Q70_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("Q70");
            }
        });

        // S79-SBS Bus
        final RelativeLayout S79_click = findViewById(R.id.S79);
        S79_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNewSBS_Search("S79");
            }
        });

        // ****************** SBS ROUTE CLICK ENDED *********************

        // ********************* SBS IMAGE MAP CLICK STARTED *******************************

        // SBS B44 Image Click
        final ImageView mapB44 = findViewById(R.id.imgB44);
        // Map thumbnails open SBSMapsActivity without finishing this screen, so back returns here;
        // "title" sets the heading and "img" picks the drawable in checkMap.
        mapB44.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(SBSActivity.this, SBSMapsActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.putExtra("title", "B44-SBS Map");
                myIntent.putExtra("img", "B44");
                SBSActivity.this.startActivity(myIntent);
            }
        });

        // SBS B46 Image Click
        final ImageView mapB46 = findViewById(R.id.imgB46);
        mapB46.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(SBSActivity.this, SBSMapsActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.putExtra("title", "B46-SBS Map");
                myIntent.putExtra("img", "B46");
                SBSActivity.this.startActivity(myIntent);
            }
        });

        // SBS Bx6 Image Click
        final ImageView mapBX6 = findViewById(R.id.imgBx6);
        mapBX6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No "img" extra is sent here, so checkMap receives null, matches neither branch,
                // and the map view keeps whatever the layout gives it.
                Intent myIntent = new Intent(SBSActivity.this, SBSMapsActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.putExtra("title", "Bx6-SBS Map");
                SBSActivity.this.startActivity(myIntent);
            }
        });

        // SBS Bx12 Image Click
        final ImageView mapBX12 = findViewById(R.id.imgBx12);
        mapBX12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as Bx6: only the title is passed.
                Intent myIntent = new Intent(SBSActivity.this, SBSMapsActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                myIntent.putExtra("title", "Bx12-SBS Map");
                SBSActivity.this.startActivity(myIntent);
            }
        });

        // ********************* SBS IMAGE MAP CLICK ENDED *******************************
    }

    // banner ad
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to a density-independent width and truncates it: 1080 px at density
        // 2.625 gives 411.43, stored as 411, which the adaptive banner call then uses as its width
        // in dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /**
     * Called only after the unit id is set; the size is applied to the view before loadAd because
     * the request is built for the size already on the view.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Stores the route in a field. Each MTANYCT task copies it when made, so its fallback asks for
     * the route that was tapped for it, even after a second tap.
     */
    public void performNewSBS_Search(String searchString) {
        this.searchString = searchString;
        // Without a connection no URL is built and no task is started; the user only sees a toast.
        if (Common.isNetworkAvailable(SBSActivity.this)) {

            String uri_mta_nyct = "";
            // Q70, Q52 and Q53 go straight to the MTABC_ agency id, and every other code uses "MTA
            // NYCT_" with a space. For example, "M15" yields .../stops-for-route/MTA NYCT_M15...,
            // and the space is encoded later in doInBackground.
            if (this.searchString.equals("Q70") || this.searchString.equals("Q52") || this.searchString.equals("Q53")) {
                uri_mta_nyct = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + this.searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2";
            } else {
                uri_mta_nyct = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + this.searchString + "+.json?key=YOUR_API_KEY&includePolylines=false&version=2";
            }
            // Built after searchString is assigned above, so the task's snapshot holds this tap's
            // route.
            GetStopForuriMTANYCT get_MTANYCT = new GetStopForuriMTANYCT(uri_mta_nyct);
            // The "" argument is ignored; doInBackground reads only the URL given to the
            // constructor.
            get_MTANYCT.execute("");

        } else {
            Toast.makeText(getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the home and up affordances; setSupportActionBar must already have run, since
     * getSupportActionBar() is dereferenced directly.
     */
    public void toolBar() {
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        this.menu = menu;
        // setOptionalIconsVisible lives on the restricted MenuBuilder class, hence the instanceof
        // guard and the RestrictedApi suppression; it lets menu item icons show alongside their
        // titles.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        inflater.inflate(R.menu.privacy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // Closes this screen and returns to whatever is under it on the back stack.
            case android.R.id.home:
                finish();
                return true;

            case R.id.privacy:
                // Opens the privacy policy URL in whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://privacy-policy.example/"));
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * First stage of the lookup: it fetches the URL given to it and, on a failed or blank
     * response, chains to GetStopForuriMTABC for the same route.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;
        String searchString = SBSActivity.this.searchString;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // "-1" is the failure sentinel that onPostExecute checks; it is also returned when the
            // request throws IOException.
            String response = "-1";
            try {
                // Encodes the space in "MTA NYCT_" so the URL is valid; the field keeps the
                // encoded form, which is what goes out as the "Uri" extra.
                this.uriMTNYCT = this.uriMTNYCT.replace(" ", "%20");
                response = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
                response = "-1";
            }

            // Logs the whole response body at error level on every request.
            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On an empty or failed response, retry the route with the MTABC agency prefix
            if (result.equals("-1") || result == "" || result.trim().length() <= 0 || result == null) {
                // Builds the route id from the searchString held when this task was made, the route
                // that was tapped for it.
                String uri_mta_bc = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                GetStopForuriMTABC get_MTABC = new GetStopForuriMTABC(uri_mta_bc);
                get_MTABC.execute("");
            } else {
                // A null or empty parse ends the tap with no screen change and no message.
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                    // Every pass reads element 0, so the fields end up with the first model's
                    // values whatever the list size.
                    for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                        Description = stopsForRoutesModels.get(0).getDescription();
                        Id = stopsForRoutesModels.get(0).getId();
                        LongName = stopsForRoutesModels.get(0).getLongName();
                        ShortName = stopsForRoutesModels.get(0).getShortName();
                    }
                    // Connectivity is read again here, after the request has returned, not only
                    // when the tap started.
                    if (Common.isNetworkAvailable(SBSActivity.this)) {
                        Intent myIntent = new Intent(SBSActivity.this, StopListFragment.class);
                        SBSActivity.this.overridePendingTransition(0, 0);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("Uri", uriMTNYCT);
                        myIntent.putExtra("Description", Description);
                        myIntent.putExtra("Id", Id);
                        myIntent.putExtra("LongName", LongName);
                        myIntent.putExtra("ShortName", ShortName);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SBSActivity.this.overridePendingTransition(0, 0);
                        SBSActivity.this.startActivity(myIntent);
                    } else {
                        Toast.makeText(getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Fallback stage using the MTABC_ agency id; it is the last attempt, since its onPostExecute
     * starts no further task.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
        String uriMTABC;

        public GetStopForuriMTABC(String uriMTABC) {
            this.uriMTABC = uriMTABC;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "-1";
            try {
                // MTABC_ URLs built in this class contain no spaces, so this replace leaves them
                // unchanged.
                this.uriMTABC = this.uriMTABC.replace(" ", "%20");
                response = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
                response = "-1";
            }

            Logger.errorLog("@Response download :: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The result goes straight to the parser, including the "-1" sentinel; only a
            // non-empty list leads to StopListFragment, and anything else ends silently.
            stopsForRoutesModels = JsonParser.readStopRouteData(result);
            if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                    Description = stopsForRoutesModels.get(0).getDescription();
                    Id = stopsForRoutesModels.get(0).getId();
                    LongName = stopsForRoutesModels.get(0).getLongName();
                    ShortName = stopsForRoutesModels.get(0).getShortName();
                }

                // Same connectivity recheck as in the first task.
                if (Common.isNetworkAvailable(SBSActivity.this)) {
                    Intent myIntent = new Intent(SBSActivity.this, StopListFragment.class);
                    SBSActivity.this.overridePendingTransition(0, 0);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Here the extra carries the MTABC_ URL that returned data.
                    myIntent.putExtra("Uri", uriMTABC);
                    myIntent.putExtra("Description", Description);
                    myIntent.putExtra("Id", Id);
                    myIntent.putExtra("LongName", LongName);
                    myIntent.putExtra("ShortName", ShortName);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SBSActivity.this.overridePendingTransition(0, 0);
                    SBSActivity.this.startActivity(myIntent);
                } else {
                    Toast.makeText(getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Suppresses the transition animation when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not pop the stack: it opens FavoriteActivity with CLEAR_TOP and finishes this
        // screen, and returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myIntent = new Intent(SBSActivity.this, FavoriteActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SBSActivity.this.overridePendingTransition(0, 0);
            SBSActivity.this.startActivity(myIntent);
            SBSActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
