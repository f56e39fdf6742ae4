/*
 * Phone-side settings of the additional clock of one content area (the phone twin of
 * AdditionalClockWearableConfigActivity and TimezoneWearableConfigActivity). The tapped settings
 * button (CLICKED_VIEW_ID), or the watch's area position (KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL,
 * when the watch asks WorkerService to open this screen), names the area; its <POS>_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP holds
 * the time zone id, the custom name and whether the GMT offset is used as the name (an empty
 * custom name). Every change sends the whole nested DataMap, as the watch does.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentAreaPositions;
import com.prilanix.watch.face.ksana.shared.helpers.TimeZones;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The area's clock map is read from the peer's config item first. Only then are the listeners
 * attached, so putting the read values into the views sends nothing back. Each later edit writes
 * the whole map through putClockDataMap.
 */
public class AdditionalClockConfigActivity extends AppCompatActivity {

    /**
     * This is the same extra key the main screen uses. The value is passed back on up navigation,
     * so the parent screen keeps the same watch.
     */
    static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private String mPeerID;
    /**
     * Holds "TOP", "LEFT", "RIGHT" or "BOTTOM"; it prefixes both the nested map's key and every
     * key inside that map.
     */
    private String mPositionPrefix;
    /**
     * Starts empty, so if the config has no map for this area, the first edit creates one; a
     * fetched map replaces it.
     */
    private DataMap mClockDataMap = new DataMap();
    private Spinner mTimeZoneSpinner;
    private EditText mNameEditText;
    /**
     * Spinner positions index this list, in the order of TimeZones.AVAILABLE_CONTINENT_TIME_ZONES.
     */
    private final ArrayList<String> mTimeZoneIds = new ArrayList<>();
    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_clock_config);
        setTitle(R.string.title_activity_additional_clock_config);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPeerID = extras.getString(STRING_PEER_ID);
            // A missing CLICKED_VIEW_ID reads as 0, which matches no button, so the prefix stays
            // null unless the ordinal below sets it.
            mPositionPrefix = contentAreaPositionPrefix(extras.getInt("CLICKED_VIEW_ID"));
            if (extras.containsKey("KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL")) {
                // The ordinal wins when present: TOP_SOUTH gives "TOP", while TOP_NORTH gives
                // null, which closes the screen below. An ordinal outside the enum throws.
                mPositionPrefix = contentAreaPositionPrefix(ContentAreaPositions.values()[extras.getInt("KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL")]);
            }
        }
        // Without both a peer and an area nothing can be read or written, so the screen closes at
        // once.
        if (mPositionPrefix == null || mPeerID == null) {
            finish();
            return;
        }

        for (TimeZone timeZone : TimeZones.AVAILABLE_CONTINENT_TIME_ZONES) {
            mTimeZoneIds.add(timeZone.getID());
        }
        mTimeZoneSpinner = findViewById(R.id.additional_clock_timezone_spinner);
        mTimeZoneSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mTimeZoneIds));

        // The watch allows a longer name in the lower top area than in the round areas.
        int maxNameLength = getResources().getInteger("TOP".equals(mPositionPrefix)
                ? R.integer.max_custom_timezone_name_length_top_content_area : R.integer.max_custom_timezone_name_length);
        mNameEditText = findViewById(R.id.additional_clock_name_edit_text);
        // Filters run in array order: text is upper-cased, then cut to maxNameLength. They also
        // act on the name put in from the config.
        mNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxNameLength)});

        // The callback comes after a round trip to the watch, by which time the screen may be
        // gone; hence the check below.
        PhoneSideUtils.getDataItemFromNode(getApplicationContext(), "/watch_face_config/Analog", mPeerID, new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(@NonNull Task<DataItem> task) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // On failure, or with no map for the area, mClockDataMap stays empty. Then
                // getString gives null, so indexOf gives -1 and the spinner keeps position 0.
                // getBoolean gives false, so the name field is set to null and shows empty.
                if (task.isSuccessful() && task.getResult() != null && task.getResult().isDataValid()) {
                    DataMap clockDataMap = DataMapItem.fromDataItem(task.getResult()).getDataMap()
                            .getDataMap(mPositionPrefix + "_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP");
                    if (clockDataMap != null) {
                        mClockDataMap = clockDataMap;
                    }
                }
                int position = mTimeZoneIds.indexOf(mClockDataMap.getString(key("TIME_ZONE_ID")));
                if (position != -1) {
                    // Passing false selects without animation.
                    mTimeZoneSpinner.setSelection(position, false);
                }
                // When the offset is used as the name, the field stays empty, matching what the
                // watcher below stores for an empty name.
                if (!mClockDataMap.getBoolean(key("USE_OFFSET_AS_NAME"))) {
                    mNameEditText.setText(mClockDataMap.getString(key("TIME_ZONE_NAME")));
                }
                // The spinner still reports its current selection at its next layout;
                // onItemSelected filters that report out.
                setupListeners();
            }
        });
    }

    /** The config key prefix of the area whose settings button was tapped, or null. */
    static String contentAreaPositionPrefix(int clickedViewId) {
        // Compared against the layout ids of the main screen's settings buttons; any other id
        // gives null.
        if (clickedViewId == R.id.activity_top_content_area_lower_settings_image_button) {
            return "TOP";
        } else if (clickedViewId == R.id.left_content_settings_image_button) {
            return "LEFT";
        } else if (clickedViewId == R.id.right_content_settings_image_button) {
            return "RIGHT";
        } else if (clickedViewId == R.id.bottom_content_settings_image_button) {
            return "BOTTOM";
        }
        return null;
    }

    /** The config key prefix of an area with an additional clock, or null (the upper top area has none). */
    static String contentAreaPositionPrefix(ContentAreaPositions position) {
        if (position == ContentAreaPositions.TOP_SOUTH) {
            return "TOP";
        }
        // Any other constant's name is used as it stands, so LEFT gives "LEFT".
        return position == ContentAreaPositions.TOP_NORTH ? null : position.name();
    }

    private String key(String name) {
        // For example, prefix "LEFT" and name "TIME_ZONE_ID" give
        // "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID".
        return mPositionPrefix + "_CONTENT_AREA_ADDITIONAL_CLOCK_" + name;
    }

    private void setupListeners() {
        // Read after the config was applied, so it is the position the first layout will report.
        final int initialPosition = mTimeZoneSpinner.getSelectedItemPosition();
        mTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Kept per listener, because only its first callback can be the layout's own report.
            private boolean mFirstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Suppose the config holds the zone at position 5. The first report of 5 is
                // skipped, and a later pick of 7 is written. Picking the stored zone again is
                // skipped by the id comparison.
                boolean firstSelection = mFirstSelection;
                mFirstSelection = false;
                // The first layout reports the selection read from the config (or the spinner's default); that is no change.
                if ((firstSelection && position == initialPosition)
                        || mTimeZoneIds.get(position).equals(mClockDataMap.getString(key("TIME_ZONE_ID")))) {
                    return;
                }
                // Only the id changes; the name and the offset flag keep their values.
                mClockDataMap.putString(key("TIME_ZONE_ID"), mTimeZoneIds.get(position));
                putClockDataMap();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty name shows the GMT offset as the clock's name.
                String name = editable.toString().trim();
                // Every keystroke writes. For example, "  " trims to "", which stores an empty
                // name.
                mClockDataMap.putString(key("TIME_ZONE_NAME"), name);
                // An empty name therefore sets USE_OFFSET_AS_NAME to true, and any other name sets
                // it to false.
                mClockDataMap.putBoolean(key("USE_OFFSET_AS_NAME"), name.isEmpty());
                putClockDataMap();
            }
        });
    }

    private void putClockDataMap() {
        // The whole nested map is sent under the area's key, never single inner keys; the returned
        // task drives the done toast.
        mSettingsUpdateToastMessages.doToastWhenDone(this, PhoneSideUtils.updateConfigDataMap(getApplicationContext(),
                mPositionPrefix + "_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP", mClockDataMap, mPeerID, true));
    }

    @Override
    public void onStop() {
        super.onStop();
        // A pending toast is cancelled once the screen is hidden.
        mSettingsUpdateToastMessages.cancelToastMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation carries the peer id, so the parent screen keeps this watch.
            PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
