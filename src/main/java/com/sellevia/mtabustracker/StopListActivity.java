package com.sellevia.mtabustracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts StopListFragment, which reads the extras this activity was started with.
 */
public class StopListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StopListFragment()).commit();
        }
    }
}
