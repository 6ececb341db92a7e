package com.sellevia.mtabustracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts StopMonitoringFragment, which reads the extras this activity was started with.
 */
public class StopMonitoringActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StopMonitoringFragment()).commit();
        }
    }
}
