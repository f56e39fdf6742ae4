/*
 * Drives the phone-side settings screen for the watch face's second hand: an on/off switch, a
 * sweeping-or-ticking radio group, a battery-level spinner that only matters for sweeping
 * movement, and a tail switch. On every start it registers for data-layer changes and fetches the
 * config DataItem at a path built from the peer id. Once that item arrives, it copies the nested
 * SECOND_HAND_DATAMAP into mSecondHandDataMap, sets each control from it, and only then attaches
 * the change listeners. Each user change edits mSecondHandDataMap in place and sends the whole map
 * back through PhoneSideUtils, followed by a success or failure toast. Changes written by another
 * node arrive through onDataChanged and are reapplied to the controls, and onStop removes the data
 * listener again.
 */
package com.prilanix.watch.face.ksana.configActivities;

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

//Implements DataClient.OnDataChangedListener so that config changes made elsewhere are applied
// to this activity.
public class SecondHandConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener {


    /**
     * Extra key under which the peer id arrives in the launching intent. The same key stores the
     * id in the saved state bundle and passes it along when navigating up to the parent screen.
     */
    static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private static final String TAG = "SecondHActivity";

    private final boolean mDisableListeners = false;

    //String representing the peer id of the associated wearable device
    private String mPeerID;

    //The DataMap associated with this Activity. The following is initialized and set:
    // - The boolean associated with on/off
    // - The enum associated witch sweeping or ticking
    // - The tail arm on/off
    private DataMap mSecondHandDataMap;

    //The local node associated with this device
    private Node mLocalNode;

    /**
     * The view references below are all bound in onCreate, so every other method assumes onCreate
     * has already run.
     */
    private RadioGroup mSecondHandRadioGroup;
    private SwitchCompat mSecondHandTailSwitch;
    private SwitchCompat mSecondHandSwitch;
    /**
     * Labels for the on/off switch; its text is swapped by hand in setupSecondHandOnOffState and
     * in the on/off listener to match the checked state.
     */
    private CharSequence mSwitchOnText;
    private CharSequence mSwitchOffText;

    /**
     * Containers and labels that are enabled, disabled and dimmed to half opacity as a group,
     * depending on the on/off state and the movement type.
     */
    private RelativeLayout mTickWhenBelowRelativeLayout;
    private RelativeLayout mSecondHandTailRelativeLayout;
    private TextView mTickWhenBelowLabelTextView;
    private TextView mSecondHandMovementLabelTextView;
    private Spinner mTickWhenBelowSpinner;

    /**
     * Shows the success or failure toast after each write, and cancels any pending toast in
     * onStop.
     */
    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;


    //The onComplete listener that is notified when the DataItem associated with this activity is
    // retrieved from the data store. The info on the the data item is then applied to all
    // of the relevant UI elements associated with this activity.
    private final OnCompleteListener<DataItem> mDataItemOnCompleteListener =
            new OnCompleteListener<DataItem>() {
                //The callback method which is called when the DataItem associated with this activity,
                //if it exists on the wearable data store, is retrieved.
                //The UI elements are updated on the UI thread.
                @Override
                public void onComplete(final Task<DataItem> task) {
                    // A failed lookup is ignored, which leaves the movement section disabled as
                    // onCreate set it and attaches no change listeners, so edits on this screen
                    // would not be saved.
                    if (task.isSuccessful()) {
                        // Posting through runOnUiThread ensures the view updates happen on the
                        // main thread, whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Get the DataItem from the task.
                                DataItem dataItem = task.getResult();
                                //If the DataItem is not null and is valid then proceed
                                if (dataItem != null && dataItem.isDataValid()) {
                                    //Freeze the DataItem and needed to access the DataMap associated
                                    // with it.
                                    DataItem frozenDataItem = dataItem.freeze();
                                    //If the DataItem is not null and is valid then proceed
                                    if (frozenDataItem != null && frozenDataItem.isDataValid()) {
                                        //Retrieve the DataMap stored within the DataItem.
                                        DataMap dataMap = DataMapItem.fromDataItem(frozenDataItem).getDataMap();
                                        //Apply the settings from the DataMap to all of the UI elements
                                        // that are associated with the DataMap.
                                        if (applySettingsFromConfigDataMap(dataMap)) {
                                            //If successfully applied then setup the listeners
                                            setupListeners();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };


    //The onSaveInstanceState state callback method. The peer id is saved to the saved instance
    //bundle so when the activity is restored then any DataItems associated with the peer id can
    //be retrieved.
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The peer id is the only state added here; control values are not saved because they are
        // reloaded from the data store on every start.
        super.onSaveInstanceState(savedInstanceState);
        //Store the peer id in the saved instance bundle so it can be recovered in onCreate.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    //The onCreate activity callback method. This method is called when the activity is
    //created.
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_second_hand_config);

        // Show the Up button in the action bar.
        final ActionBar actionBar = getSupportActionBar();
        // The action bar can be absent depending on the theme, in which case no Up button is
        // shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Created once per activity instance and reused for the toast of every write.
        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        //Retrieve the peer id from either the saved instance state, if it exists, or by
        // extracting it from the intent. The peer id associated with the paired wearable device
        // is needed to determine on which node the DataItems are stored.
        if (savedInstanceState == null) {
            //There is no saved instance state so get the peer id from the intent which was used
            // to launch this activity.
            Bundle extras = getIntent().getExtras();
            // Without extras, or if the extras lack the key, the peer id is null and startUp
            // fetches from the first connected node.
            if (extras == null) {
                mPeerID = null;
            } else {
                //Get the peer id from the extras of the intent.
                mPeerID = extras.getString(STRING_PEER_ID);
            }
        } else {
            //There is a saved instance state so recover the peer id from it.
            mPeerID = (String) savedInstanceState.getSerializable(STRING_PEER_ID);
        }

        // These ids must exist in activity_second_hand_config; the casts and all later calls
        // assume each lookup finds its view.
        mSecondHandRadioGroup = findViewById(R.id.second_hand_radio_group);
        mSecondHandTailSwitch = findViewById(R.id.display_left_right_arrows_switch);
        mSecondHandSwitch = findViewById(R.id.second_hand_on_off_switch);
        // Resolved once here so the on/off handling can swap the switch text without further
        // resource lookups.
        mSwitchOnText = getResources().getString(R.string.word_on);
        mSwitchOffText = getResources().getString(R.string.word_off);

        //Retrieve the spinner from the view, this needs to be initialized prior to accessing it
        // for it to do anything.
        mTickWhenBelowSpinner = findViewById(R.id.minimize_spinner);

        mTickWhenBelowRelativeLayout = findViewById(R.id.second_hand_tick_when_battery_below_relative_layout);
        mSecondHandTailRelativeLayout = findViewById(R.id.second_hand_use_tail_relative_layout);

        mTickWhenBelowLabelTextView = findViewById(R.id.second_hand_tick_when_battery_below_label_textview);
        mSecondHandMovementLabelTextView = findViewById(R.id.second_hand_radiobroup_type_label_textview);


        //Disable the second hand movement section until the settings have been loaded.
        enableSecondHandMovementSection(false);
    }

    //Initializes the ArrayAdapter tick when battery below spinner. The adapter is given the string
    // representation of the SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY. There is one spinner
    // entry for each item in the SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY. The selected item
    // in the spinner is set at whichever array item equals the value of SECOND_HAND_TICK_WHEN_BATTERY_BELOW
    // in the DataMap. Note that this does not setup the OnItemSelectedListener - that is done in
    // setupTickWhenBelowSpinnerListener. This must be called before the OnItemSelectedListener is set.
    private void setupTickWhenBelowSpinner() {
        //Create a string array that will hold the string representations of the values of a
        // second hand tick when battery below.
        String[] secondHandTickWhenBelowStringArray = new String[ConfigValuesAndDefaults.SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY.length];
        //The second hand tick when battery charge is below value integer
        int selection;
        //The position of the value pertaining to the second hand tick when battery charge is below item
        // in SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY. If there is no match found it is set to -1.
        int position=-1;
        //The array adapter to which a choices can be added.
        ArrayAdapter<String> arrayAdapter;

        // DataMap.getInt returns 0 for a missing key, so a map without this key only selects an
        // entry if the array contains 0.
        selection = mSecondHandDataMap.getInt("SECOND_HAND_TICK_WHEN_BATTERY_BELOW");
        //Iterate through the sweeping second hand tick when battery below value integer.
        //Add the string representation of the second hand tick when battery below value integer to the
        // string array.
        //If the current second hand tick when battery below value integer is equal to the second hand tick when battery
        // below value in the data store then store the index to be set as default selection in the
        // spinner.
        for (int index=0; index < ConfigValuesAndDefaults.SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY.length; index++) {
            //Put the string representation of the current second hand tick when battery below value
            // integer in the string array.
            secondHandTickWhenBelowStringArray[index] = Integer.toString(ConfigValuesAndDefaults.SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY[index]);
            //If the current second hand tick when battery below value integer is equal to the second
            // hand tick when battery below value in the data store then store the index to be set a
            // default selection in the spinner.
            if (ConfigValuesAndDefaults.SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY[index] == selection) {
                // There is no break, so if the array held the same value twice the later index
                // would win. For example, with an array of 10, 20 and 30 and a stored 20, position
                // becomes 1 and the spinner opens on 20. With no match, position stays -1 and the
                // spinner keeps its own default selection.
                position = index;
            }
        }
        //Create the array adapter from which choices for the second hand tick when battery below value
        // exist in the spinner.
        arrayAdapter = new ArrayAdapter<String>(SecondHandConfigActivity.this, android.R.layout.simple_list_item_1, secondHandTickWhenBelowStringArray);
        //Set the adapter for the second hand tick when battery below spinner
        mTickWhenBelowSpinner.setAdapter(arrayAdapter);
        //If the position of the second hand tick when battery below value is not -1 then set the
        // selection in the spinner.
        if (position != -1) {
            //Make the selection in the spinner be the value associated with the second hand tick
            // value when battery below in the data store.
            mTickWhenBelowSpinner.setSelection(position);
        }
    }

    //Creates the OnItemSelectedListener and sets it on the tick when battery below spinner.
    //For every selection, the SECOND_HAND_TICK_WHEN_BATTERY_BELOW in the mSecondHandDataMap is
    // updated and the putSecondHandConfigUpdateMessage method is called to place the
    // change in the DataMap on the data store. The DataMap on the data store is the
    // DataMap that the watch face is listening for changes on.
    private void setupTickWhenBelowSpinnerListener() {
        // setOnItemSelectedListener replaces any earlier listener, so calling this again after a
        // later load does not stack listeners.
        mTickWhenBelowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Get the string representation of the selection in the spinner.
                String selectedString = (String) mTickWhenBelowSpinner.getItemAtPosition(position);
                //Make sure the spinner text is not null.
                if (selectedString != null) {
                    // -1 marks a failed parse, which means a genuine value of -1 could never be
                    // stored through this path.
                    int selectedSecondHandTickAmount = -1;
                    //Convert the string representation of the selection in the spinner to an integer value.
                    //If there is an error then the value of the selected amount stays -1
                    try {
                        // Every entry was produced by Integer.toString over the array, so parsing
                        // normally succeeds. On failure the empty catch leaves the -1 marker and
                        // the write is skipped.
                        selectedSecondHandTickAmount = Integer.parseInt(selectedString);
                    } catch (NumberFormatException nfe) {
                    }
                    //If the string selected in the spinner can be converted to a valid integer then
                    // store it as the tick when battery below value.
                    if (selectedSecondHandTickAmount != -1 &&
                            (!mSecondHandDataMap.containsKey("SECOND_HAND_TICK_WHEN_BATTERY_BELOW") ||
                            selectedSecondHandTickAmount != mSecondHandDataMap.getInt("SECOND_HAND_TICK_WHEN_BATTERY_BELOW"))) {
                        //Store the second hand tick when battery below amount in the data map
                        mSecondHandDataMap.putInt("SECOND_HAND_TICK_WHEN_BATTERY_BELOW", selectedSecondHandTickAmount);
                        //Create the put data item and place the DataItem in the data store.
                        putSecondHandConfigUpdateMessage(mSecondHandDataMap);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing.
            }
        });
    }

    /**
     * Checks the radio button that matches the stored movement ordinal, and enables the battery
     * section only for a sweeping hand that is switched on. It relies on setupSecondHandOnOffState
     * having run first: when the hand is off, that call has already disabled the section, so the
     * sweeping branch does nothing more. An ordinal matching neither value leaves the group's
     * checked state untouched.
     */
    private void setupSecondHandMovementRadiogroupState() {
        boolean secondHandIsOn;
        int secondHandOrdinal;
        secondHandIsOn = mSecondHandDataMap.getBoolean("SECOND_HAND_ON_OR_OFF");
        secondHandOrdinal = mSecondHandDataMap.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL");
        //Determine which radio button to be set as the default.
        //If the second hand ordinal associated is sweeping second hand
        if (secondHandOrdinal == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal()) {
            //Check the sweeping second hand button
            mSecondHandRadioGroup.check(R.id.second_hand_sweeping_radio_button);
            //Only enable the tick when below section if the second hand is on.
            if (secondHandIsOn) {
                enableTickingWhenBatteryBelowSection(true);
            }
            //Else if the second hand ordinal is tick seconds hand
        } else if (secondHandOrdinal == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal()) {
            //Check the ticking second hand button and disable the tick when below section.
            mSecondHandRadioGroup.check(R.id.second_hand_ticking_radio_button);
            enableTickingWhenBatteryBelowSection(false);
        }
    }

    /**
     * Attached only after setupSecondHandMovementRadiogroupState has checked the stored button, so
     * that initial check does not echo a write back to the data store. The buttons are disabled
     * while the hand is off, so a user change here only happens with the hand on.
     */
    private void setupSecondHandRadioGroupListener() {
        //Set the checked change listener on the sweeping/ticking second hand radio group
        mSecondHandRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Any checkedId other than the two buttons, such as -1 after the group is cleared,
            // skips both branches but still sends the unchanged map.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //If the sweeping radio button was checked.
                if (checkedId == R.id.second_hand_sweeping_radio_button) {
                    //Store the second hand orindal pertaining to a sweeping second hand in the
                    // data map. This is updated so the putSecondHandConfigUpdateMessage
                    //method will store the data item with this updated information
                    mSecondHandDataMap.putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL", ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal());
                    //Enable the tick when battery below seconds hand section because this layout
                    // is only relevant to a sweep seconds hand.
                    enableTickingWhenBatteryBelowSection(true);
                    //Else if the ticking radio button is to be checked.
                } else if (checkedId == R.id.second_hand_ticking_radio_button) {
                    //Store the second hand orindal pertaining to a ticking second hand in the
                    // data map. This is updated so the putSecondHandConfigUpdateMessage
                    //method will store the data item with this updated information
                    mSecondHandDataMap.putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL", ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal());
                    //Disable the tick when battery below seconds hand section as this layout is only
                    // relatable to a sweeping seconds hand.
                    enableTickingWhenBatteryBelowSection(false);
                }
                //Place the data item in the data store.
                putSecondHandConfigUpdateMessage(mSecondHandDataMap);
            }
        });
    }

    /**
     * Disables the movement label and each radio button individually, and dims the label to half
     * opacity. The buttons are handled one by one because disabling a parent ViewGroup does not
     * disable its children.
     */
    private void enableSecondHandMovementSection(boolean enabled) {

        Utils.enableDisableView(mSecondHandMovementLabelTextView, enabled);
        mSecondHandMovementLabelTextView.setAlpha(enabled ? 1f : 0.5f);

        for (int i = 0; i < mSecondHandRadioGroup.getChildCount(); i++) {
            mSecondHandRadioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    //Helper method that, if false, disables the tick second hand when battery has reached
    // layout. This is used in conjunction with enableSecondHandMovementSection in
    // setupSecondHandOnOffState and setupSecondHandOnOffListener.
    private void enableTickingWhenBatteryBelowSection(boolean enabled) {
        // The container, the spinner and the label are each disabled and dimmed, with alpha 1 for
        // fully shown and 0.5 for greyed out.
        Utils.enableDisableView(mTickWhenBelowRelativeLayout, enabled);
        mTickWhenBelowRelativeLayout.setAlpha(enabled ? 1f : 0.5f);

        Utils.enableDisableView(mTickWhenBelowSpinner, enabled);
        mTickWhenBelowSpinner.setAlpha(enabled ? 1f : 0.5f);
        Utils.enableDisableView(mTickWhenBelowLabelTextView, enabled);
        mTickWhenBelowLabelTextView.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Only the tail container is passed to Utils.enableDisableView and dimmed; the tail switch is
     * not passed separately.
     */
    private void enableUseSecondHandTailSection(boolean enabled) {
        Utils.enableDisableView(mSecondHandTailRelativeLayout, enabled);
        mSecondHandTailRelativeLayout.setAlpha(enabled ? 1f : 0.5f);
    }


    //Helper method that set the second hand show tail state based on the value of
    // SECOND_HAND_USE_TAIL in the data map. The tail second hand switch is set
    // accordingly. This is used in conjunction with setupSecondHandTailOnOffListener.
    private void setupSecondHandTailOnOffState() {
        //By default the second hand tail is off.
        //Set the second hand tail selection to that which is stored in the data store.
        mSecondHandTailSwitch.setChecked(mSecondHandDataMap.getBoolean("SECOND_HAND_USE_TAIL", ConfigValuesAndDefaults.SECOND_HAND_USE_TAIL_DEFAULT));
    }

    //Helper method that creates an OnCheckedChangeListener that is called whenever the tail
    // second hand is set on or off. The listener listens to the second hand tail to see when
    // it's status changses. When a change happens then the mSecondHandDataMap is updated
    // and the putSecondHandConfigUpdateMessage method is called to place the
    // change in the DataMap on the data store. The DataMap on the data store is the
    // DataMap that the watch face is listening for changes on.
    private void setupSecondHandTailOnOffListener() {
        //Create the listener that listens to the second hand tail switch for changes.
        mSecondHandTailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Store the second hand tail state in the data map. This is updated so the
                // putSecondHandConfigUpdateMessage method will store the data item with this
                //updated information.
                mSecondHandDataMap.putBoolean("SECOND_HAND_USE_TAIL", isChecked);
                //Create the put data item and place the DataItem in the data store.
                putSecondHandConfigUpdateMessage(mSecondHandDataMap);
            }
        });
    }


    //Helper method that set the second hand enabled state based on the value of
    // SECOND_HAND_ON_OR_OFF in the data map. Both  second hand switch and the second hand
    // section are set accordingly. This is used in conjunction with
    // setupSecondHandOnOffListener. In addition if the second hand is off, the
    // tick when battery below section is disabled.
    private void setupSecondHandOnOffState() {
        // Defaults to on when the key is missing. The value then drives the switch, its text, and
        // the enabled state of the movement, tail and battery sections.
        boolean secondHandIsOn;

        //By default set the second hand on
        secondHandIsOn = mSecondHandDataMap.getBoolean("SECOND_HAND_ON_OR_OFF", ConfigValuesAndDefaults.SECOND_HAND_ON_OR_OFF_DEFAULT);
        //Set the second hand on/off switch to that which is stored in the data store.
        mSecondHandSwitch.setChecked(secondHandIsOn);
        //Set the on or off text of the second hand switch indicating the current selection of the
        // on off toggle.
        if (secondHandIsOn) {
            mSecondHandSwitch.setText(mSwitchOnText);
        } else {
            mSecondHandSwitch.setText(mSwitchOffText);
        }
        //Enable or disable the second hand section of the configuraiton page
        enableSecondHandMovementSection(secondHandIsOn);
        enableUseSecondHandTailSection(secondHandIsOn);
        //If the second hand on switch is set to off
        if (!secondHandIsOn) {
            //Disable the tick when battery below section
            enableTickingWhenBatteryBelowSection(false);
        } else {
            // The battery section is enabled only for a sweeping hand. For ticking it is left as
            // is here, and setupSecondHandMovementRadiogroupState disables it right after.
            if (mSecondHandDataMap.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL") == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal()) {
                enableTickingWhenBatteryBelowSection(true);
            }
        }
    }

    //Helper method that creates an OnCheckedChangeListener that is called whenever the second
    // hand is set on or off. The listener listens to the second hand on off toggle switch
    // to see when it's status changses. When a change happens then the mSecondHandDataMap is updated
    // and the putSecondHandConfigUpdateMessage method is called to place the
    // change in the DataMap on the data store. The DataMap on the data store is the
    // DataMap that the watch face is listening for changes on.
    private void setupSecondHandOnOffListener() {
        //Create the listener that listens to the second hand on off toggle switch for changes.
        mSecondHandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Mirrors setupSecondHandOnOffState: sections first, switch text next, then the map
            // update and the write. The screen therefore shows the new state even if the write
            // later fails.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Enable or disable the second hand section of the configuraiton page
                enableSecondHandMovementSection(isChecked);
                enableUseSecondHandTailSection(isChecked);
                //If the second hand on switch is set to off
                if (!isChecked) {
                    //Disable the tick when battery below section
                    enableTickingWhenBatteryBelowSection(false);
                } else {
                    // The movement choice is read from the map rather than the radio group, and
                    // the radio listener keeps the map in step with the last selection.
                    if (mSecondHandDataMap.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL") == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal()) {
                        enableTickingWhenBatteryBelowSection(true);
                    }
                }
                //If the second hand is being set to on then the switch text is set to ON.
                if (isChecked) {
                    mSecondHandSwitch.setText(mSwitchOnText);
                } else {
                    //Else the second hand is being set to off then the switch text is set to OFF.
                    mSecondHandSwitch.setText(mSwitchOffText);
                }
                //Store the second hand on/off state in the data map. This is updated so the
                // putSecondHandConfigUpdateMessage method will store the data item with this
                //updated information.
                mSecondHandDataMap.putBoolean("SECOND_HAND_ON_OR_OFF", isChecked);
                //Create the put data item and place the DataItem in the data store.
                putSecondHandConfigUpdateMessage(mSecondHandDataMap);
            }
        });
    }


    /**
     * Sends the given second hand map to the data layer under the SECOND_HAND_DATAMAP key for this
     * peer, then reports the outcome with a toast. The destroyed-or-finishing test runs at three
     * points: before sending, when the task completes, and again once on the UI thread. The
     * repetition is needed because the activity can finish while the write is in flight, and no
     * toast should appear for a screen that is closing.
     */
    private void putSecondHandConfigUpdateMessage(final Object dataObject) {
        //If the watch activity is in the process of being destroyed or finished then do nothing.
        if (isDestroyed() || isFinishing()) {
            //Do Nothing
        } else {
            // Every listener passes the whole mSecondHandDataMap, so each write carries all four
            // second hand settings, not just the one that changed.
            PhoneSideUtils.updateConfigDataMap(getApplicationContext(),
                    "SECOND_HAND_DATAMAP",
                    dataObject,
                    mPeerID, true).addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(final Task<DataItem> task) {
                            //If the watch activity is in the process of being destroyed or finished then do nothing.
                            if (isDestroyed() || isFinishing()) {
                                //Do Nothing
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //If the watch activity is in the process of being destroyed or finished then do nothing.
                                        if (isDestroyed() || isFinishing()) {
                                            //Do Nothing
                                        } else {
                                            //If the task was successful then do the successful toast
                                            if (task.isSuccessful()) {
                                                mSettingsUpdateToastMessages.doSettingsUpdatedToast();
                                                //Else the task was unsuccessful so do the unsuccessful toast
                                            } else {
                                                // On failure only the toast changes; the control
                                                // keeps the user's choice, and mSecondHandDataMap
                                                // keeps the edited value for the next write.
                                                mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    //The onStart activity callback method. This method is called when the activity is
    //started.
    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate means that returning to the screen reloads the
        // settings and re-registers the data listener that onStop removed.
        startUp();
    }


    //The onStop activity callback method. This method is called when the activity is
    //stopped. Any pending toast is cancelled and the data client listener is removed.
    @Override
    public void onStop() {
        super.onStop();
        mSettingsUpdateToastMessages.cancelToastMessage();
        // Paired with addListener in startUp; without this removal the activity would keep
        // receiving data changes while stopped.
        Wearable.getDataClient(getApplicationContext()).removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the action bar offers only the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button in the top left corner of the screen.
            case android.R.id.home:
                // The peer id is passed back so the parent screen keeps addressing the same watch.
                PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Helper method to fire the Activity.onStart chain of events which are various actions
    //that require access to the DataItem associated with this activity.
    private void startUp() {
        Task<DataItem> dataItemTask;//data item retrieved from the wearable data store.

        //Register this activity as a data client listener; it is removed again in onStop.
        Wearable.getDataClient(getApplicationContext()).addListener(this);

        // With a null peer id the first connected node is used; with none connected nothing is
        // fetched.
        if (mPeerID == null) {
            Wearable.getNodeClient(getApplicationContext()).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                @Override
                public void onSuccess(List<Node> nodes) {
                    if (nodes != null && !nodes.isEmpty()) {
                        mPeerID = nodes.get(0).getId();
                        Uri dataItemUri = new Uri.Builder().scheme("wear").path("/watch_face_config/Analog" + mPeerID).authority(mPeerID).build();
                        Wearable.getDataClient(getApplicationContext()).getDataItem(dataItemUri).addOnCompleteListener(mDataItemOnCompleteListener);
                    }
                }
            });
        } else {
            //Create the URI which is used to retrieve the DataItem which is associated with
            //this activity.
            Uri.Builder builder = new Uri.Builder();
            Uri dataItemUri = builder.scheme("wear")
                    .path("/watch_face_config/Analog" + mPeerID)
                    .authority(mPeerID)
                    .build();

            //Retrieve the DataItem from the wearable data store at the URI specified by dataItemUri.
            dataItemTask = Wearable.getDataClient(getApplicationContext()).getDataItem(dataItemUri);
            //Add the listener that is notified when the data item retrieval task completes.
            dataItemTask.addOnCompleteListener(mDataItemOnCompleteListener);
        }

        //This listener is notified when the getLocalNode returns the local node.
        OnSuccessListener<Node> onLocalNodeSuccessListener = new OnSuccessListener<Node>() {
            @Override
            public void onSuccess(Node node) {
                // mLocalNode is filled asynchronously. Until it arrives, onDataChanged applies no
                // incoming updates at all.
                mLocalNode = node;//Set the member field local node.
            }
        };
        //Get the local node which is set in the listener.
        Wearable.getNodeClient(getApplicationContext()).getLocalNode().addOnSuccessListener(onLocalNodeSuccessListener);

    }


    //The onDataChanged method. This method is required by the implemented
    //DataClient.OnDataChangedListener class. This method is called whenever data
    // changes in the data store.
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        //Only look at the data events if the buffer status is successful.
        if (dataEventBuffer.getStatus().isSuccess()) {
            //Freeze the data events, check to see if there is a valid data item and if there is
            // check to see its update status
            for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {//Freeze the events
                //Only changed events are handled
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    //Get the data item associated with the changed data event
                    DataItem dataItem = event.getDataItem();
                    //If the data item is valid the check it's data and store it and act on it
                    if (dataItem != null && dataItem.isDataValid()) {
                        String path = dataItem.getUri().getPath();
                        //If the path associated with the data item is the path that this watch face
                        // expects then the data item has info on this activity.
                        if (path != null && path.equals("/watch_face_config/Analog" + mPeerID)) {
                            //Get the data map associated with the data item because that is
                            // where the updates are stored.
                            DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                            //If the update was requested by the local node then this activity
                            // caused the change in the data store and it does not need to be applied.
                            String updateRequestedByNodeIDString;
                            // The writer's node id, stored inside the map itself, tells this
                            // activity whether the change is the echo of its own write.
                            updateRequestedByNodeIDString = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                            // All three checks must pass. A missing requester id, or a local node
                            // not yet known, means the change is ignored, and a requester equal to
                            // the local node means it came from this device. Remote changes are
                            // reapplied with the switch and radio listeners detached, and the
                            // listeners are attached again afterwards.
                            if (updateRequestedByNodeIDString != null &&
                                    mLocalNode != null &&
                                    !updateRequestedByNodeIDString.equals(mLocalNode.getId())) {
                                //The update came from another node so apply it
                                if (applySettingsFromConfigDataMap(dataMap)) {
                                    setupListeners();
                                }
                            }
                            //The data item for this activity has been handled.
                            break;
                        }
                    }
                }
            }
        }
        // Released on every path, including an unsuccessful status. The events iterated above were
        // frozen copies, so they did not depend on the buffer staying open.
        dataEventBuffer.release();
    }

    /**
     * Returns false for a null or empty map, so the initial load then skips listener setup.
     * Otherwise it takes the nested second hand map, falling back to
     * ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT, and pushes it into the controls.
     */
    private boolean applySettingsFromConfigDataMap(DataMap dataMap) {
        if (dataMap == null || dataMap.isEmpty()) {
            return false;
        }
        //Get the second hand datamap from the data map. The second hand datamap contains
        // the second hand on/off state value, the second hand sweep or tick state, the
        // second hand tick when battery below state and the tail state. If there is no second
        // hand data map contained with the primary data map then use the default values
        mSecondHandDataMap = dataMap.getDataMap("SECOND_HAND_DATAMAP");
        //If the second hand data map could not be found then make the second hand data map the
        // default second hand data map.
        if (mSecondHandDataMap == null || mSecondHandDataMap.isEmpty()) {
            mSecondHandDataMap = new DataMap();
            mSecondHandDataMap.putAll(ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT);
        }

        // Order matters: the on/off state must come before the movement state, because the
        // movement step only ever enables the battery section and relies on this step to have
        // disabled it when the hand is off. The spinner must be filled before its listener exists.
        mSecondHandSwitch.setOnCheckedChangeListener(null);
        mSecondHandRadioGroup.setOnCheckedChangeListener(null);
        mSecondHandTailSwitch.setOnCheckedChangeListener(null);
        setupSecondHandOnOffState();
        setupSecondHandMovementRadiogroupState();
        setupTickWhenBelowSpinner();
        setupSecondHandTailOnOffState();
        return true;
    }

    /**
     * Must run after applySettingsFromConfigDataMap, so the setChecked, check and setSelection
     * calls made while applying do not fire listeners and send writes back to the data store. Each
     * setter replaces any earlier listener, so reloading on every start does not stack them.
     */
    private void setupListeners() {
        setupSecondHandOnOffListener();
        setupSecondHandRadioGroupListener();
        setupTickWhenBelowSpinnerListener();
        setupSecondHandTailOnOffListener();
    }



}
