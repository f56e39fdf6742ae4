/*
 * Runs the phone-side settings screen for the watch face's interactivity options. On each start,
 * the activity registers for data changes and fetches the watch face config data item for the
 * current peer. It then extracts the nested "INTERACTIVITY_DATAMAP", falling back to defaults, and
 * pushes its values into the switches, radio groups and spinners. Only after that does it install
 * the widget listeners. Every user edit writes one key into the shared mInteractivityDataMap,
 * sends the whole map back through PhoneSideUtils and shows a success or failure toast. Updates
 * made by another node are applied with mDisableListeners raised, so the resulting widget changes
 * are not sent out again.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * Implements DataClient.OnDataChangedListener so that onDataChanged receives config item changes
 * between the addListener call in startUp and the removeListener call in onStop.
 */
public class InteractivityConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener {
    private static final String TAG = "SecondHActivity";
    /**
     * Identifies the watch whose config is edited. It serves as both the authority and the path
     * suffix of the config data item URI. It is null when the launching intent has no extras or
     * the extras lack the key.
     */
    private String mPeerID;
    /**
     * Holds the interactivity settings that every state-setup method reads and every listener
     * writes before sending. It is null until applySettingsFromConfigDataMap has run once, which
     * is why listeners are installed only after that call.
     */
    private DataMap mInteractivityDataMap;

    /**
     * Raised while a fetched config or a remote update is applied. Every widget listener returns early
     * while it is true, so programmatic changes are not echoed back as new config writes.
     */
    private boolean mDisableListeners = false;
    private SwitchCompat mLeftRightArrowsSwitch;
    private RadioGroup mContentAreaInteractivityTypesRadioGroup;
    private SwitchCompat mInteractivitySwitch;
    private SwitchCompat mContentAreaActivitySwitch;
    private Spinner mVisualFeedbackSpinner;
    private RadioGroup mActionButtonEventTypesRadioGroup;
    private TextView mMinimizeMaximizedContentAreasSpinnerLabel;
    private Spinner mMinimizeMaximizedContentAreasSpinner;
    private SwitchCompat mActionButtonActivitySwitch;
    private Spinner mActionButtonLocationSpinner;
    /**
     * Switch captions loaded once in onCreate and swapped in whenever the overall interactivity
     * switch changes.
     */
    private CharSequence mSwitchOnText;
    private CharSequence mSwitchOffText;
    private RelativeLayout mMinimizeRelativeLayout;
    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;
    private SwitchCompat mMakeActionButtonInvisible;
    private TextView mContentAreasNotesAndTips;
    private ScrollView mInteractivityScrollView;
    private TextView mContentAreaInteractivityTypesRadioGroupLabel;

    /**
     * Key shared by the launching intent's extras, the saved instance state and Up navigation, so
     * the peer ID survives recreation and is passed back to the parent screen.
     */
    static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interactivity_config);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        // A fresh launch takes the peer ID from the intent; a recreation takes it from the bundle
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mPeerID = null;
            } else {
                mPeerID = extras.getString(STRING_PEER_ID);
            }
        } else {
            // The value was stored with putString, so the cast back to String holds.
            mPeerID = (String) savedInstanceState.getSerializable(STRING_PEER_ID);
        }

        mActionButtonEventTypesRadioGroup = findViewById(R.id.interactivity_action_button_radio_group);
        mContentAreaInteractivityTypesRadioGroup = findViewById(R.id.interactivity_content_areas_radio_group);
        mLeftRightArrowsSwitch = findViewById(R.id.display_left_right_arrows_switch);
        mInteractivitySwitch = findViewById(R.id.interactivity_on_off_switch);
        mContentAreaActivitySwitch = findViewById(R.id.interactivity_content_areas_interactive_switch);
        mActionButtonActivitySwitch = findViewById(R.id.use_an_action_button_switch);
        mMakeActionButtonInvisible = findViewById(R.id.make_action_button_invisible_switch);
        mSwitchOnText = getResources().getString(R.string.word_on);
        mSwitchOffText = getResources().getString(R.string.word_off);
        mVisualFeedbackSpinner = findViewById(R.id.interactivity_content_areas_visual_feedback_spinner);
        mMinimizeMaximizedContentAreasSpinner = findViewById(R.id.minimize_mazimized_content_areas_spinner);
        mActionButtonLocationSpinner = findViewById(R.id.action_button_location_spinner);
        mMinimizeRelativeLayout = findViewById(R.id.interactivity_content_areas_when_maximized_section);
        mInteractivityScrollView = findViewById(R.id.interactivity_scrollview);
        mMinimizeMaximizedContentAreasSpinnerLabel = findViewById(R.id.minimize_label_textview);
        mContentAreasNotesAndTips = findViewById(R.id.interactivity_content_areas_tips_and_notes);
        mContentAreaInteractivityTypesRadioGroupLabel = findViewById(R.id.interactivity_radiobroup_type_label_textview);

        // Starts the content-area section dimmed to alpha 0.4 until loaded settings decide;
        // setupContentAreaInteractivityOnOffSwitchState later enables or disables it from the
        // stored flag.
        enableContentAreaInteractivitySection(false, "bottom onCreate");
    }

    /**
     * Fills the auto-minimize spinner from AutoMinimizeContentArea in enum order, so spinner
     * position i always holds values()[i]. It then selects the entry whose ordinal equals the
     * stored value. Example: a stored 1 matches at i = 1, so position 1 is selected. If no ordinal
     * matches, the default ordinal is kept as the position. The work is posted through
     * runOnUiThread because callers include data-layer callbacks.
     */
    private void setupWhenToAutoMinimizeSpinnerState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int selection = mInteractivityDataMap.getInt("CONTENT_AREA_INTERACTIVITY_WHEN_TO_AUTOMINIMIZE", ConfigValuesAndDefaults.AutoMinimizeContentArea.getDefaultOrdinal());
                String optionsNames[] = new String[ConfigValuesAndDefaults.AutoMinimizeContentArea.values().length];
                int currentPosition = ConfigValuesAndDefaults.AutoMinimizeContentArea.getDefaultOrdinal();
                for (int i = 0; i < ConfigValuesAndDefaults.AutoMinimizeContentArea.values().length; i++) {
                    ConfigValuesAndDefaults.AutoMinimizeContentArea value = ConfigValuesAndDefaults.AutoMinimizeContentArea.values()[i];
                    // Labels are the localized names from getNameInUse. The listeners later match
                    // the selected label against these same names, so the two must stay in step.
                    optionsNames[i] = value.getNameInUse(getApplicationContext());
                    if (value.ordinal() == selection) currentPosition = i;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(InteractivityConfigActivity.this, android.R.layout.simple_spinner_dropdown_item, optionsNames);
                // Apply the adapter to the spinner
                mMinimizeMaximizedContentAreasSpinner.setAdapter(adapter);
                mMinimizeMaximizedContentAreasSpinner.setSelection(currentPosition);
            }
        });
    }

    private void setupVisualFeedbackSpinnerState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int selection = mInteractivityDataMap.getInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL_DEFAULT);
                String optionsNames[] = new String[ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.values().length];
                // The default ordinal is used directly as a position. This works because the
                // adapter lists values in ordinal order.
                int currentPosition = ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL_DEFAULT;
                for (int i = 0; i < ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.values().length; i++) {
                    ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK value = ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.values()[i];
                    optionsNames[i] = value.getNameInUse(getApplicationContext());
                    if (value.ordinal() == selection) currentPosition = i;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(InteractivityConfigActivity.this, android.R.layout.simple_spinner_dropdown_item, optionsNames);
                // Apply the adapter to the spinner
                mVisualFeedbackSpinner.setAdapter(adapter);
                mVisualFeedbackSpinner.setSelection(currentPosition);
            }
        });
    }

    private void setupActionButtonLocationSpinnerState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing key falls back to ACTION_BUTTON_LOCATION_ORDINAL_DEFAULT; a stored
                // ordinal that matches no value leaves that default selected.
                int selection = mInteractivityDataMap.getInt("ACTION_BUTTON_INTERACTIVITY_LOCATION_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION_ORDINAL_DEFAULT);
                String optionsNames[] = new String[ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.values().length];
                int currentPosition = ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION_ORDINAL_DEFAULT;
                for (int i = 0; i < ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.values().length; i++) {
                    ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION value = ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.values()[i];
                    optionsNames[i] = value.getNameInUse(getApplicationContext());
                    if (value.ordinal() == selection) currentPosition = i;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(InteractivityConfigActivity.this, android.R.layout.simple_spinner_dropdown_item, optionsNames);
                // Apply the adapter to the spinner
                mActionButtonLocationSpinner.setAdapter(adapter);
                mActionButtonLocationSpinner.setSelection(currentPosition);
            }
        });
    }

    private void setupVisualFeedbackSpinnerListener() {
        // Maps the selected label back to an enum ordinal by comparing it with each value's
        // localized name. If no name matches, the map is left unchanged but is still sent.
        mVisualFeedbackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (mDisableListeners) {
                    return;
                }
                if (position == mInteractivityDataMap.getInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL_DEFAULT)) return;
                String selectedItem = (String) mVisualFeedbackSpinner.getItemAtPosition(position);
                // Each branch stores the ordinal, not the label, so the stored value does not
                // depend on the phone's language.
                if (selectedItem.equals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ON_MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ON_MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION.ordinal());
                } else if (selectedItem.equals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ON_TRIGGER_COMPLICATION_ACTION_DIRECTLY.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ON_TRIGGER_COMPLICATION_ACTION_DIRECTLY.ordinal());
                } else if (selectedItem.equals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ALWAYS.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ALWAYS.ordinal());
                } else if (selectedItem.equals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.NEVER.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.NEVER.ordinal());
                }
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupActionButtonLocationSpinnerListener() {
        // Only SOUTH_EAST and SOUTH_WEST are recognised; any other label sends the map with the
        // previous location unchanged.
        mActionButtonLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (mDisableListeners) {
                    return;
                }
                if (position == mInteractivityDataMap.getInt("ACTION_BUTTON_INTERACTIVITY_LOCATION_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION_ORDINAL_DEFAULT)) return;
                String selectedItem = (String) mActionButtonLocationSpinner.getItemAtPosition(position);
                if (selectedItem.equals(ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.SOUTH_EAST.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_LOCATION_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.SOUTH_EAST.ordinal());
                } else if (selectedItem.equals(ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.SOUTH_WEST.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_LOCATION_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_LOCATION.SOUTH_WEST.ordinal());
                }
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupWhenToAutoMinimizeSpinnerListener() {
        // The auto-minimize setting is treated as two-valued: the on-screen-off-or-ambient label
        // stores that ordinal, and every other label stores AUTO_MINIMIZE_NEVER.
        mMinimizeMaximizedContentAreasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (mDisableListeners) {
                    return;
                }
                if (position == mInteractivityDataMap.getInt("CONTENT_AREA_INTERACTIVITY_WHEN_TO_AUTOMINIMIZE", ConfigValuesAndDefaults.AutoMinimizeContentArea.getDefaultOrdinal())) return;
                String selectedItem = (String) mMinimizeMaximizedContentAreasSpinner.getItemAtPosition(position);
                if (selectedItem.equals(ConfigValuesAndDefaults.AutoMinimizeContentArea.AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT.getNameInUse(getApplicationContext()))) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_WHEN_TO_AUTOMINIMIZE", ConfigValuesAndDefaults.AutoMinimizeContentArea.AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT.ordinal());
                } else {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_WHEN_TO_AUTOMINIMIZE", ConfigValuesAndDefaults.AutoMinimizeContentArea.AUTO_MINIMIZE_NEVER.ordinal());
                }
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Checks the radio button matching the stored single-tap type and sets the minimize section's
     * enabled state. The maximize/minimize type enables that section only when content-area
     * interactivity is also on; the trigger-directly type always disables it. An unknown ordinal
     * changes nothing.
     */
    private void setupContentAreaInteractivityRadiogroupState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isContentAreaInteractivityOn = mInteractivityDataMap.getBoolean("CONTENT_AREA_INTERACTIVITY_ON_OFF");
                // Read without a default argument, so a missing key yields DataMap's zero value
                // rather than CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL_DEFAULT.
                int contentAreaInteractivityType = mInteractivityDataMap.getInt("CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL");
                if (contentAreaInteractivityType == ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION.ordinal()) {
                    mContentAreaInteractivityTypesRadioGroup.check(R.id.interactivity_maximize_minimize_radio_button);
                    if (isContentAreaInteractivityOn) {
                        enableMinimizzeMaximizeSection(true);
                    }
                } else if (contentAreaInteractivityType == ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.TRIGGER_COMPLICATION_ACTION_DIRECTLY.ordinal()) {
                    mContentAreaInteractivityTypesRadioGroup.check(R.id.interactivity_trigger_complication_action_directly_radio_button);
                    enableMinimizzeMaximizeSection(false);
                }
            }
        });
    }

    /**
     * Checks the radio button whose ordinal equals the stored action-button tap type. An ordinal
     * outside the four handled values leaves the group's current check as it is.
     */
    private void setupActionButtonEventTypesRadiogroupState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int actionButtonEventType = mInteractivityDataMap.getInt("ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL");
                if (actionButtonEventType == ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.TURN_CONTENT_AREA_INTERACTIVITY_ON_OFF.ordinal()) {
                    mActionButtonEventTypesRadioGroup.check(R.id.action_toogle_conent_area_interactivity_radio_button);
                } else if (actionButtonEventType == ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.CHANGE_CONTENT_AREA_INTERACTIVITY_TYPE.ordinal()) {
                    mActionButtonEventTypesRadioGroup.check(R.id.action_toggle_content_area_interactivity_type_radio_button);
                } else if (actionButtonEventType == ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.CHANGE_SECOND_HAND_MOVEMENT.ordinal()) {
                    mActionButtonEventTypesRadioGroup.check(R.id.action_toggle_second_hand_movement_radio_button);
                } else if (actionButtonEventType == ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.TURN_ON_OFF_SNOWFALL.ordinal()) {
                    mActionButtonEventTypesRadioGroup.check(R.id.action_toggle_snowfall_radio_button);
                }
            }
        });
    }

    private void setupContentAreaInteractivityTypeRadioGroupListener() {
        // Stores the chosen type and enables or disables the minimize section to match. It then
        // refreshes the tip text, because that text depends on the type just stored, and sends the
        // map.
        mContentAreaInteractivityTypesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (mDisableListeners) {
                    return;
                }
                if (checkedId == R.id.interactivity_maximize_minimize_radio_button) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION.ordinal());
                    enableMinimizzeMaximizeSection(true);
                } else if (checkedId == R.id.interactivity_trigger_complication_action_directly_radio_button) {
                    mInteractivityDataMap.putInt("CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.TRIGGER_COMPLICATION_ACTION_DIRECTLY.ordinal());
                    enableMinimizzeMaximizeSection(false);
                }
                setupNotesAndTipsState();
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    private void setupActionButtonTapEventTypesRadioGroupListener() {
        // Translates the checked button ID into the matching
        // ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP ordinal. An unrecognised ID still sends the map
        // unchanged.
        mActionButtonEventTypesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (mDisableListeners) {
                    return;
                }
                if (checkedId == R.id.action_toogle_conent_area_interactivity_radio_button) {
                    mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.TURN_CONTENT_AREA_INTERACTIVITY_ON_OFF.ordinal());
                } else if (checkedId == R.id.action_toggle_content_area_interactivity_type_radio_button) {
                    mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.CHANGE_CONTENT_AREA_INTERACTIVITY_TYPE.ordinal());
                } else if (checkedId == R.id.action_toggle_second_hand_movement_radio_button) {
                    mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.CHANGE_SECOND_HAND_MOVEMENT.ordinal());
                } else if (checkedId == R.id.action_toggle_snowfall_radio_button) {
                    mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.TURN_ON_OFF_SNOWFALL.ordinal());
                }
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    /**
     * Fades the whole settings scroll view in or out. Enabling makes it visible at alpha 0 and
     * animates to 1 over 400 ms. Disabling starts from full opacity, fades to 0 over 100 ms and
     * only then sets INVISIBLE. That leaves the view in place during the fade, then stops it from
     * drawing while keeping its layout space. withLayer renders the fade through a hardware layer.
     */
    private void enableOverallInteractivitySection(boolean enable) {
        if (enable) {
            mInteractivityScrollView.setAlpha(0f);
            mInteractivityScrollView.setVisibility(View.VISIBLE);

            mInteractivityScrollView.animate()
                    .withLayer()
                    .alpha(1f)
                    .setDuration(400);
        } else {
            // Alpha and visibility are reset first so the fade-out always starts from fully shown,
            // even if a previous fade-in was cut short.
            mInteractivityScrollView.setAlpha(1f);
            mInteractivityScrollView.setVisibility(View.VISIBLE);

            mInteractivityScrollView.animate()
                    .withLayer()
                    .alpha(0f)
                    .setDuration(100)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mInteractivityScrollView.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    /**
     * Dims or enables the content-area block as a whole through Utils.enableDisableView, with 0.4
     * as the alpha argument.
     */
    private void enableContentAreaInteractivitySection(boolean enable, String lineInfo) {
        Utils.enableDisableView(findViewById(R.id.interactivity_content_areas_relative_layout), enable, 0.4f);
    }

    private void enableActionButtonInteractivitySection(boolean enable, String s) {
        Utils.enableDisableView(findViewById(R.id.interactive_action_button_relative_layout), enable, 0.4f);
    }

    /**
     * The section layout, the spinner and its label are each passed separately to
     * Utils.enableDisableView.
     */
    private void enableMinimizzeMaximizeSection(boolean enable) {
        Utils.enableDisableView(mMinimizeRelativeLayout, enable, 0.4f);
        Utils.enableDisableView(mMinimizeMaximizedContentAreasSpinner, enable, 0.4f);
        Utils.enableDisableView(mMinimizeMaximizedContentAreasSpinnerLabel, enable, 0.4f);
    }

    private void enableLeftRightArrowsSwitchSection(boolean enable) {
        Utils.enableDisableView(mLeftRightArrowsSwitch, enable, 0.4f);
    }

    private void setupDisplayLeftRightArrowsOnOffSwitchState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing key defaults to showing the arrows.
                boolean isLeftRightArrowsSwitchOn = mInteractivityDataMap.getBoolean("CONTENT_AREA_INTERACTIVITY_DISPLAY_LEFT_RIGHT_ARROWS", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_DISPLAY_LEFT_RIGHT_ARROWS_DEFAULT);
                mLeftRightArrowsSwitch.setChecked(isLeftRightArrowsSwitchOn);
            }
        });
    }

    private void setupDisplayLeftRightArrowsOnOffListener() {
        mLeftRightArrowsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mDisableListeners) return;
                mInteractivityDataMap.putBoolean("CONTENT_AREA_INTERACTIVITY_DISPLAY_LEFT_RIGHT_ARROWS", checked);
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    /**
     * Sets the action-button switch from the stored flag, which defaults to off, and dims or
     * enables the action-button block to match.
     */
    private void setupActionButtonInteractivityOnOffSwitchState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isActionButtonInteractivityOn = mInteractivityDataMap.getBoolean("ACTION_BUTTON_INTERACTIVITY_ON_OFF", ConfigValuesAndDefaults.ACTION_BUTTON_INTERACTIVITY_DEFAULT);
                mActionButtonActivitySwitch.setChecked(isActionButtonInteractivityOn);
                enableActionButtonInteractivitySection(isActionButtonInteractivityOn, "setupContentAreaInteractivityOnOffSwitchState");
            }
        });
    }

    /**
     * The stored value is a View visibility constant written by
     * setupActionButtonMakeInvisibleOnOffListener. Any non-zero value checks the "invisible"
     * switch. Example: View.INVISIBLE, which is 4, turns the switch on; View.VISIBLE, which is 0,
     * turns it off.
     */
    private void setupActionButtonMakeInvisibleOnOffSwitchState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int invisibility = mInteractivityDataMap.getInt("ACTION_BUTTON_INTERACTIVITY_VISIBLE", ConfigValuesAndDefaults.ACTION_BUTTON_VISIBILITY_DEFAULT);
                boolean invisible;
                if (invisibility != 0) invisible = true;
                else invisible = false;
                mMakeActionButtonInvisible.setChecked(invisible);
            }
        });
    }

    private void setupContentAreaInteractivityOnOffSwitchState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing key defaults to on, which enables the content-area block dimmed in
                // onCreate.
                boolean isContentAreaInteractivityOn = mInteractivityDataMap.getBoolean("CONTENT_AREA_INTERACTIVITY_ON_OFF", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_DEFAULT);
                mContentAreaActivitySwitch.setChecked(isContentAreaInteractivityOn);
                enableContentAreaInteractivitySection(isContentAreaInteractivityOn, "setupContentAreaInteractivityOnOffSwitchState");
            }
        });
    }

    /**
     * Sets the master switch and its caption, fades the settings area in or out, and enables the
     * minimize section to match. applySettingsFromConfigDataMap calls this before
     * setupContentAreaInteractivityRadiogroupState, so the radio-group step can still disable the
     * minimize section for the trigger-directly type.
     */
    private void setupInteractivityOnOffSwitchState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isInteractivityOn = mInteractivityDataMap.getBoolean("INTERACTIVITY_ON_OFF", ConfigValuesAndDefaults.INTERACTIVITY_DEFAULT);
                mInteractivitySwitch.setChecked(isInteractivityOn);
                if (isInteractivityOn) {
                    mInteractivitySwitch.setText(mSwitchOnText);
                } else {
                    mInteractivitySwitch.setText(mSwitchOffText);
                }

                enableOverallInteractivitySection(isInteractivityOn);
                if (!isInteractivityOn) {
                    enableMinimizzeMaximizeSection(false);
                } else {
                    enableMinimizzeMaximizeSection(true);
                }
            }
        });
    }

    private void setupInteractivityOnOffListener() {
        // Fades the settings area and updates the caption before storing the flag and sending. The
        // visual change does not depend on the send succeeding.
        mInteractivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mDisableListeners) return;
                enableOverallInteractivitySection(isChecked);
                if (isChecked) {
                    mInteractivitySwitch.setText(mSwitchOnText);
                } else {
                    mInteractivitySwitch.setText(mSwitchOffText);
                }

                mInteractivityDataMap.putBoolean("INTERACTIVITY_ON_OFF", isChecked);
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    private void setupContentAreaInteractivityOnOffListener() {
        // Dims or enables the content-area block, then stores the flag and sends the map.
        mContentAreaActivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mDisableListeners) return;
                enableContentAreaInteractivitySection(isChecked, "setupContentAreaInteractivityOnOffListener");
                mInteractivityDataMap.putBoolean("CONTENT_AREA_INTERACTIVITY_ON_OFF", isChecked);
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    private void setupActionButtonInteractivityOnOffListener() {
        // Dims or enables the action-button block, then stores the flag and sends the map.
        mActionButtonActivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mDisableListeners) return;
                enableActionButtonInteractivitySection(isChecked, "setupContentAreaInteractivityOnOffListener");
                mInteractivityDataMap.putBoolean("ACTION_BUTTON_INTERACTIVITY_ON_OFF", isChecked);
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    private void setupActionButtonMakeInvisibleOnOffListener() {
        mMakeActionButtonInvisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mDisableListeners) return;
                // Stores a View visibility constant rather than a boolean: checked writes
                // View.INVISIBLE, unchecked writes View.VISIBLE.
                mInteractivityDataMap.putInt("ACTION_BUTTON_INTERACTIVITY_VISIBLE", isChecked ? View.INVISIBLE : View.VISIBLE);
                putInteractivityConfigUpdateMessage(mInteractivityDataMap);
            }
        });
    }

    /**
     * Sends the full map under the "INTERACTIVITY_DATAMAP" key to the current peer through
     * PhoneSideUtils.updateConfigDataMap, then toasts the outcome. The lifecycle check is
     * repeated at three points: before sending, when the task completes and inside the posted
     * runnable. The activity can finish between any two of them, and a toast on a dead activity is
     * avoided.
     */
    private void putInteractivityConfigUpdateMessage(DataMap map) {
        if (isDestroyed() || isFinishing()) return;
        final Task<DataItem> dataItemTask = PhoneSideUtils.updateConfigDataMap(getApplicationContext(), "INTERACTIVITY_DATAMAP", map, mPeerID, true);
        dataItemTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(final Task<DataItem> task) {
                if (isDestroyed() || isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed() || isFinishing()) return;
                        // Toasts are shown on the UI thread, from the task's success state.
                        if (task.isSuccessful()) {
                            mSettingsUpdateToastMessages.doSettingsUpdatedToast();
                        } else {
                            mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();
        mSettingsUpdateToastMessages.cancelToastMessage();
        Wearable.getDataClient(getApplicationContext()).removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation hands the peer ID to the parent screen so it keeps addressing the same
            // watch.
            PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set asynchronously from the node client in startUp. Until it arrives, onDataChanged ignores
     * every update, because its check requires a non-null local node.
     */
    private Node mLocalNode;

    private void startUp() {
        Wearable.getDataClient(getApplicationContext()).addListener(InteractivityConfigActivity.this);
        if (mPeerID == null) {
            // Falls back to the first connected node; with none connected nothing is loaded.
            Wearable.getNodeClient(getApplicationContext()).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                @Override
                public void onSuccess(List<Node> nodes) {
                    if (nodes != null && !nodes.isEmpty()) {
                        mPeerID = nodes.get(0).getId();
                        Uri uri = new Uri.Builder().scheme("wear").path("/watch_face_config/" + "Analog" + mPeerID).authority(mPeerID).build();
                        Wearable.getDataClient(getApplicationContext()).getDataItem(uri).addOnCompleteListener(mDataItemOnCompleteListener);
                    }
                }
            });
        } else {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme("wear").path("/watch_face_config/" + "Analog" + mPeerID).authority(mPeerID).build();
            Wearable.getDataClient(getApplicationContext()).getDataItem(uri).addOnCompleteListener(mDataItemOnCompleteListener);
        }
        Wearable.getNodeClient(getApplicationContext()).getLocalNode().addOnSuccessListener(new OnSuccessListener<Node>() {
            @Override
            public void onSuccess(Node node) {
                mLocalNode = node;
            }
        });
    }

    /**
     * Handles the config fetch result. A failed task, a null or invalid item, or a failed freeze
     * all apply defaults by passing null. Only a valid item gets the listeners, attached after its
     * state is set, so the initial fill does not trigger sends.
     */
    private final OnCompleteListener<DataItem> mDataItemOnCompleteListener =
            new OnCompleteListener<DataItem>() {
                @Override
                public void onComplete(Task<DataItem> task) {
                    if (task.isSuccessful()) {
                        DataItem dataItem = task.getResult();
                        if (dataItem != null && dataItem.isDataValid()) {

                            // freeze yields an immutable snapshot of the item that stays readable
                            // after the task's result is released.
                            dataItem = dataItem.freeze();
                            if (dataItem != null && dataItem.isDataValid()) {
                                DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                                mDisableListeners = true;
                                applySettingsFromConfigDataMap(dataMap);
                                mDisableListeners = false;
                                setupListeners();
                            } else {
                                applySettingsFromConfigDataMap(null);

                            }

                        } else {
                            applySettingsFromConfigDataMap(null);
                        }
                    } else {
                        applySettingsFromConfigDataMap(null);
                    }
                }
            };

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        if (dataEvents.getStatus().isSuccess()) {
            for (final DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = event.getDataItem();
                    if (dataItem == null || !dataItem.isDataValid())
                        continue;
                    Uri uri = dataItem.getUri();
                    String authority = uri.getAuthority();
                    String path = uri.getPath();
                    if (path == null || !path.equals("/watch_face_config/" + "Analog" + mPeerID))
                        continue;
                    DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                    // Writers record their node ID in the map. A match with the local node means
                    // this phone made the change, so re-applying it would only reset the widgets
                    // the user just set.
                    String requesterNodeID = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                    // only apply updates that were requested by another node
                    if (requesterNodeID != null && mLocalNode != null && !requesterNodeID.equals(mLocalNode.getId())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag brackets the apply call. Each setup method posts
                                // through runOnUiThread, which runs at once when already on the UI
                                // thread, so all widget changes happen while listeners are muted.
                                mDisableListeners = true;
                                applySettingsFromConfigDataMap(dataMap);
                                mDisableListeners = false;

                            }
                        });
                    }
                    break;
                }

            }
        }
        dataEvents.release();
    }

    /**
     * Loads the interactivity settings and refreshes every widget. Defaults apply in two cases:
     * when the outer config map is null or empty, and when it lacks a non-empty
     * "INTERACTIVITY_DATAMAP". The refresh order matters: the master switch enables the minimize
     * section before the radio-group step may disable it again.
     */
    private void applySettingsFromConfigDataMap(DataMap dataMap) {
        if (dataMap != null && !dataMap.isEmpty()) {
            mInteractivityDataMap = dataMap.getDataMap("INTERACTIVITY_DATAMAP");
        } else {
            // fall back to the default values when there is no config DataMap
            mInteractivityDataMap = new DataMap();
            mInteractivityDataMap.putAll(ConfigValuesAndDefaults.INTERACTIVITY_DATAMAP_DEFAULT);
        }
        if (mInteractivityDataMap == null || mInteractivityDataMap.isEmpty()) {
            mInteractivityDataMap = new DataMap();
            mInteractivityDataMap.putAll(ConfigValuesAndDefaults.INTERACTIVITY_DATAMAP_DEFAULT);
        }

        setupInteractivityOnOffSwitchState();
        setupContentAreaInteractivityOnOffSwitchState();
        setupContentAreaInteractivityRadiogroupState();
        setupVisualFeedbackSpinnerState();
        setupWhenToAutoMinimizeSpinnerState();
        setupDisplayLeftRightArrowsOnOffSwitchState();
        setupActionButtonInteractivityOnOffSwitchState();
        setupActionButtonMakeInvisibleOnOffSwitchState();
        setupActionButtonLocationSpinnerState();
        setupActionButtonEventTypesRadiogroupState();
        setupNotesAndTipsState();
    }

    /**
     * Shows a green tip for the maximize/minimize type and a red note for the trigger-directly
     * type. A missing key uses the default type ordinal; any other ordinal leaves the text
     * unchanged.
     */
    private void setupNotesAndTipsState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int contentAreaInteractivityType = mInteractivityDataMap.getInt("CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL", ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL_DEFAULT);
                if (contentAreaInteractivityType == ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION.ordinal()) {
                    mContentAreasNotesAndTips.setText(R.string.setting_make_content_areas_interactivity_maximize_tip);
                    mContentAreasNotesAndTips.setTextColor(getResources().getColor(R.color.green));
                } else if (contentAreaInteractivityType == ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.TRIGGER_COMPLICATION_ACTION_DIRECTLY.ordinal()) {
                    mContentAreasNotesAndTips.setText(R.string.setting_make_content_areas_interactivity_trigger_note);
                    mContentAreasNotesAndTips.setTextColor(Color.RED);
                }
            }
        });
    }

    /**
     * Installs every widget listener. Each setOn... call replaces the listener a previous start
     * installed, so calling this on each fetch completion never stacks duplicates.
     */
    private void setupListeners() {
        setupInteractivityOnOffListener();
        setupContentAreaInteractivityOnOffListener();
        setupContentAreaInteractivityTypeRadioGroupListener();
        setupWhenToAutoMinimizeSpinnerListener();
        setupVisualFeedbackSpinnerListener();
        setupDisplayLeftRightArrowsOnOffListener();
        setupActionButtonInteractivityOnOffListener();
        setupActionButtonMakeInvisibleOnOffListener();
        setupActionButtonLocationSpinnerListener();
        setupActionButtonTapEventTypesRadioGroupListener();
    }
}
