package com.prilanix.watch.face.ksana.otherActivities;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

/**
 * Lets the user decide if the app icon should be visible on their home screen.
 */
public class AppIconActivity extends AppCompatActivity {

    private static final String TAG = "AppIconAct";

    // This switch is used to show and let the user change whether the app icon is visible.
    // A switch gives feedback about the current state and gives a nice UI in general.
    private SwitchCompat mDisplayAppIconSwitch;

    // Localized texts shown on the switch for its on and off states.
    private CharSequence mSwitchOnText;
    private CharSequence mSwitchOffText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, or the text view and switch are null.
        setContentView(R.layout.activity_app_icon); // Open the layout

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Gets the main text view and update the explanation text
        TextView textBody = findViewById(R.id.app_icon_text_body);
        // The explanation string holds HTML markup, so it is parsed rather than shown as plain
        // text.
        textBody.setText(Html.fromHtml(getResources().getString(R.string.setting_app_icon_visibility_explanation), Html.FROM_HTML_MODE_LEGACY));

        // Gets the switch and texts
        mDisplayAppIconSwitch = findViewById(R.id.display_app_icon_on_off_switch);
        mSwitchOnText = getResources().getString(R.string.word_on);
        mSwitchOffText = getResources().getString(R.string.word_off);

        // Sets the state for the app icon i.e. if it is visible or invisible.
        setupAppIconOnOffState();

        // Updates the state for the app icon when the state changes.
        setupAppIconOnOffListener();
    }

    /**
     * Sets the initial state for the app icon, i.e. if it is visible or invisible.
     */
    private void setupAppIconOnOffState() {
        // The switch is set before the listener is attached, so this initial setChecked does not
        // call enableAppIcon or disableAppIcon again.
        if (PhoneSideUtils.isAppIconEnabled(this)) {
            mDisplayAppIconSwitch.setText(mSwitchOnText);
            mDisplayAppIconSwitch.setChecked(true);
        } else {
            mDisplayAppIconSwitch.setText(mSwitchOffText);
            mDisplayAppIconSwitch.setChecked(false);
        }
    }

    /**
     * It is a simple on off switch but when that change it needs some actions and lets gives this
     * method. If it is turned on the app icon will be enabled, if turned off it will be disabled.
     */
    private void setupAppIconOnOffListener() {
        // Every check change, including one made from code after this point, updates the label and
        // writes the icon state through PhoneSideUtils.
        mDisplayAppIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The text is set here as well as in setupAppIconOnOffState because setChecked
                // alone does not change the label.
                if (isChecked) {
                    mDisplayAppIconSwitch.setText(mSwitchOnText);
                    PhoneSideUtils.enableAppIcon(AppIconActivity.this);
                } else {
                    mDisplayAppIconSwitch.setText(mSwitchOffText);
                    PhoneSideUtils.disableAppIcon(AppIconActivity.this);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu even though no items are added to it.
        return true;
    }

    // This is used to handle the back press in the Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up in the Action Bar goes to the parent activity instead of the default handling; other
        // items fall through to the superclass.
        if (id == android.R.id.home) {
            PhoneSideUtils.navigateToParent(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
