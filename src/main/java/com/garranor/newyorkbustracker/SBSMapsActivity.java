/*
 * Shows one route map image under a heading, both chosen by the "title" and "img" extras of the
 * launching intent, with a banner ad loaded in onCreate.
 */
package com.garranor.newyorkbustracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SBSMapsActivity extends Activity {
    static final int DRAG = 1;
    private static final float MAX_ZOOM = 1.0F;
    private static final float MIN_ZOOM = 1.0F;
    static final int NONE = 0;
    private static final String TAG = "Touch";
    static final int ZOOM = 2;

    String title;
    String img;
    ImageView imgMap;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * One of the mode constants above.
     */
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1.0F;

    private com.google.android.gms.ads.AdView adView;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbs_maps);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        img = intent.getStringExtra("img");
        imgMap = findViewById(R.id.map);
        // Runs after imgMap is bound, since checkMap writes to it.
        checkMap(img);

// Construct the AdView.
        adView = new AdView(this);
        // Size and unit id are set before loadAd, as the ad SDK requires.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AD_UNIT_ID);

// Find the Ad Container.
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adsLayout);

// Add the AdView to the ad container.
        adContainer.addView(adView);

        // Load the banner ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Set title
        final TextView map_txt = findViewById(R.id.tv_map_title);
        map_txt.setText(title);
    }

    /**
     * Only "B44" and "B46" map to a drawable; any other value, including null when the extra is
     * missing, leaves the image as the layout sets it, and the constant-first equals keeps null
     * from throwing.
     */
    private void checkMap(String img) {
        if ("B44".equals(img)) {
            imgMap.setImageResource(R.drawable.b44_map);
        } else if ("B46".equals(img)) {
            imgMap.setImageResource(R.drawable.b46_map);
        }
    }

}
