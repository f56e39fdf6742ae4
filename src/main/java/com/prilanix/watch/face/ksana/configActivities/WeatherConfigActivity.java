/*
 * Phone-side screen of the weather content area. The area is disabled (TYPE_DISABLED) and has no
 * config keys, so the screen only explains that; its caller passes the tapped view as "settingsID".
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

public class WeatherConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_config);
        setTitle(R.string.title_activity_weather_config);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            PhoneSideUtils.navigateToParent(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
