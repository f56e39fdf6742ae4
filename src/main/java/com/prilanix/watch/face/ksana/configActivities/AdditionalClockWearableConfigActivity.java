/*
 * Edits, on the watch, how one content area's additional clock is labelled: either by its GMT
 * offset or by a custom name the user types, along with the time zone it is set to. onCreate turns
 * the content area position passed in the intent into a set of config keys and binds the widgets.
 * onStart connects a GoogleApiClient, and onConnected looks up the local node and fetches that
 * node's config DataMap. The fetch callback fills the widgets while mDisableListeners is set, then
 * attaches the listeners and registers this activity as a DataListener. Each user edit changes the
 * shared nested map mAdditionalClockDataMapForContentArea and writes it back through
 * updateConfigDataItem, and onDataChanged reapplies config changes that other nodes requested.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.shared.helpers.TimeZones;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Only after the first config fetch is this activity registered as a DataApi.DataListener, so
 * onDataChanged never runs before mLocalNode is known.
 */
public class AdditionalClockWearableConfigActivity extends Activity implements
        DataApi.DataListener {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set either in onConnected or lazily in updateConfigDataItem. It addresses the node-specific
     * config and tells this node's own updates apart from others' in onDataChanged.
     */
    private Node mLocalNode;

    /**
     * Key of the nested DataMap that holds this content area's clock settings inside the node
     * config. It is chosen per position in onCreate and stays null for an unsupported position,
     * which makes onCreate finish.
     */
    private String mAdditionalClockDataMapConfigKeyForContentArea;

    /**
     * Edits change this map in place, and the whole map is then written back under
     * mAdditionalClockDataMapConfigKeyForContentArea rather than as single fields.
     */
    private DataMap mAdditionalClockDataMapForContentArea;

    /**
     * Keys looked up inside the nested map. They are set together with the nested map key, so one
     * null check on that key covers all of them.
     */
    private String mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea;
    private String mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea;
    private String mAdditionalClockStringTimeZoneIDConfigKeyForContentArea;
    /**
     * Upper bound on the custom name length. It is read from a general resource and replaced by a
     * dedicated resource for the TOP_SOUTH position only.
     */
    private int mMaxCustomTimeZoneLength;

    private ConfigValuesAndDefaults.ContentAreaPositions mContentAreaPosition;

    private TextView mHeader;
    private RelativeLayout mTopRelativeLayout;
    private RadioGroup mTimeZoneNameGMTORCustomRadioGroup;
    private RadioButton mTimeZoneUseOffsetAsNameRadioButton;
    private RadioButton mTimeZoneUseCustomNameRadioButton;
    private EditText mAdditionalClockTimeZoneCustomNameEditText;
    private LinearLayout mCustomizeNameOnPhone;
    private TextView mTimeZoneIdTextView;
    private TextView mTimeZoneGMTOffsetTextView;
    private LinearLayout mCurrentTimeZoneAndOffsetLinearLayout;

    /**
     * Sentinel -1 means no position arrived, and onCreate finishes on it.
     */
    private int mContentAreaPositionEnumOrdinal = -1;

    private boolean mResumed = false;

    /**
     * Raised while applySettingsFromConfigDataMap writes into the widgets. setChecked and setText
     * fire the listeners, and without this flag they would write the values just read straight
     * back into the config.
     */
    private boolean mDisableListeners = false;

    private boolean mIsUpdatingConfig = false;

    /**
     * fetchConfigDataMap runs on every connect and on each resume while connected. Click and
     * checked-change listeners are replaced on each run, but TextWatchers accumulate, so this flag
     * keeps to one watcher.
     */
    private boolean mCustomNameTextWatcherAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_additional_clock_wearable_config);

        // On first launch the position comes from the intent extras, and after recreation it comes
        // from the saved state. If extras exist but lack the key, getInt yields 0, the first enum
        // value, rather than -1.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mContentAreaPositionEnumOrdinal = extras.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
            }
        } else {
            // The restored value is read under the same key that onSaveInstanceState writes.
            mContentAreaPositionEnumOrdinal = savedInstanceState.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
        }

        // Without a position there are no keys to edit, so the screen closes.
        if (mContentAreaPositionEnumOrdinal == -1) {
            finish();
            return;
        }

        // The ordinal indexes the enum's values array directly. An ordinal outside its range
        // throws here instead of finishing.
        mContentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];
        if (mContentAreaPosition == null) {
            finish();
            return;
        }

        mMaxCustomTimeZoneLength = getResources().getInteger(R.integer.max_custom_timezone_name_length);

        // Exactly four positions are mapped, each to a key set with its own prefix. Any other
        // position leaves every key null and is rejected just below.
        if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH)) {
            mAdditionalClockDataMapConfigKeyForContentArea = "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea = "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME";
            mAdditionalClockStringTimeZoneIDConfigKeyForContentArea = "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
            mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea = "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME";

            // The top area gets its own length limit, which replaces the general one read above
            // before the hint text is built from it.
            mMaxCustomTimeZoneLength = getResources().getInteger(R.integer.max_custom_timezone_name_length_top_content_area);
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.LEFT)) {
            mAdditionalClockDataMapConfigKeyForContentArea = "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea = "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME";
            mAdditionalClockStringTimeZoneIDConfigKeyForContentArea = "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
            mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea = "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT)) {
            mAdditionalClockDataMapConfigKeyForContentArea = "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea = "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME";
            mAdditionalClockStringTimeZoneIDConfigKeyForContentArea = "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
            mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea = "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM)) {
            mAdditionalClockDataMapConfigKeyForContentArea = "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea = "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME";
            mAdditionalClockStringTimeZoneIDConfigKeyForContentArea = "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
            mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea = "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME";
        }

        if (mAdditionalClockDataMapConfigKeyForContentArea == null) {
            finish();
            return;
        }

        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);

        mTimeZoneNameGMTORCustomRadioGroup = findViewById(R.id.time_zone_name_radiogroup);

        mTimeZoneIdTextView = findViewById(R.id.time_zone_id_as_title);
        mTimeZoneGMTOffsetTextView = findViewById(R.id.time_zone_gmt_offset);

        mTimeZoneUseOffsetAsNameRadioButton = findViewById(R.id.time_zone_use_gmt_as_name_radiobutton);
        mTimeZoneUseCustomNameRadioButton = findViewById(R.id.time_zone_use_custom_name_radiobutton);

        mCurrentTimeZoneAndOffsetLinearLayout = findViewById(R.id.current_timezone_and_offset_linear_layout);

        mAdditionalClockTimeZoneCustomNameEditText = findViewById(R.id.additional_clock_custom_time_zone_name_edittext);

        TextView headerSubtitle = findViewById(R.id.header_subtitle);
        headerSubtitle.setText(mContentAreaPosition.getName(this));

        String charactersText = getResources().getString(R.string.word_characters);
        // The hint shows the allowed range, for example "0 - 8 " followed by the characters word
        // when the limit is 8.
        String editBoxHintText = "0 - " + mMaxCustomTimeZoneLength + " " + charactersText;
        mAdditionalClockTimeZoneCustomNameEditText.setHint(editBoxHintText);

        // AllCaps uppercases typed input, and afterTextChanged also uppercases pasted or set text.
        mAdditionalClockTimeZoneCustomNameEditText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        mCustomizeNameOnPhone = findViewById(R.id.additional_clock_custom_time_zone_name_customize_on_phone);

        // A device with keyboard input hides the "customize on phone" link and lets the user type.
        // Without one the field stays disabled and the link is the only way to change the name.
        if (Utils.hasKeyboardInput(getApplicationContext())) {
            mCustomizeNameOnPhone.setVisibility(View.GONE);
            mAdditionalClockTimeZoneCustomNameEditText.setEnabled(true);
        } else {
            mAdditionalClockTimeZoneCustomNameEditText.setEnabled(false);
        }

        // The client is connected in onStart and disconnected in onStop. Each successful connect
        // resolves the local node first, because fetchConfigDataMap needs it to address the
        // node-specific config.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult result) {
                                // If the lookup fails, nothing is fetched and the widgets keep
                                // their layout defaults with no listeners attached.
                                if (result.getStatus().isSuccess()) {
                                    mLocalNode = result.getNode();
                                    fetchConfigDataMap();
                                }
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(Wearable.API)
                .build();

        // The shortcuts screen receives both the content area type ID and the same position
        // ordinal, so it edits the same area.
        Button addShortcutsButton = findViewById(R.id.additional_clock_add_app_shortucts_button);

        addShortcutsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdditionalClockWearableConfigActivity.this, AppShortcutsWearableConfigActivity.class);
                intent.putExtra("INT_CONTENT_AREA_TYPE_ID", ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getID());
                intent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs after each connect and on resume while connected, so returning from the time zone
     * picker refreshes the zone and offset shown here.
     */
    private void fetchConfigDataMap() {
        WearableSideUtil.fetchNodeSpecificConfigDataMap(
                mGoogleApiClient,
                mLocalNode,
                new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(final DataMap config) {
                        // State is applied before the listeners are attached, so filling the
                        // widgets cannot trigger config writes.
                        applySettingsFromConfigDataMap(config);

                        setupCurrentTimeZoneClickListener();
                        setupTimezoneNameRadioGroupListener();
                        setupTimezoneCustomNameEditTextListener();
                        setupCustomizeOnPhoneListener();

                        ScrollView scrollView = findViewById(R.id.top_scroll_view);
                        View singleChildOfScrollView = findViewById(R.id.top_scroll_view_single_child);

                        int count = ((RelativeLayout)singleChildOfScrollView).getChildCount();

                        // Registration is repeated on each fetch, and it happens only after
                        // mLocalNode has been set by the connect path.
                        Wearable.DataApi.addListener(mGoogleApiClient, AdditionalClockWearableConfigActivity.this);
                    }
                }
        );
    }

    /**
     * The click asks for reachable nodes that advertise the handheld capability. If any exist, it
     * sends a message to open this position's clock config on the phone and shows an open-on-phone
     * confirmation. An empty node set shows a disconnected toast, and a failed query shows a
     * generic error toast.
     */
    private void setupCustomizeOnPhoneListener() {
        mCustomizeNameOnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wearable.CapabilityApi.getCapability(
                        mGoogleApiClient, getResources().getString(
                                R.string.handheld_capability_to_change_config),
                        CapabilityApi.FILTER_REACHABLE).setResultCallback(
                        new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                            @Override
                            public void onResult(@NonNull CapabilityApi.GetCapabilityResult capabilityResult) {
                                if (capabilityResult.getStatus().isSuccess()) {
                                    // The set is copied into a list only to test whether any
                                    // reachable node exists.
                                    List<Node> rebuiltCapabilitiesNodeList = new ArrayList<Node>();

                                    CapabilityInfo capabilityInfo = capabilityResult.getCapability();
                                    Set<Node> connectedNodes = capabilityInfo.getNodes();

                                    for (Node node : connectedNodes) {
                                        rebuiltCapabilitiesNodeList.add(node);
                                    }

                                    if (!rebuiltCapabilitiesNodeList.isEmpty()) {
                                        // The send result is not examined, and the confirmation is
                                        // shown as soon as the send is started.
                                        WearableSideUtil.sendOpenConfigForAdditionalClock(
                                                mGoogleApiClient,
                                                mContentAreaPosition,
                                                new ResultCallback<MessageApi.SendMessageResult>() {
                                                    @Override
                                                    public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {

                                                    }
                                                }
                                        );

                                        Intent styledConfirmationActivityIntent = new Intent(AdditionalClockWearableConfigActivity.this, android.support.wearable.activity.ConfirmationActivity.class);
                                        styledConfirmationActivityIntent.putExtra(android.support.wearable.activity.ConfirmationActivity.EXTRA_ANIMATION_TYPE, android.support.wearable.activity.ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                                        styledConfirmationActivityIntent.putExtra(android.support.wearable.activity.ConfirmationActivity.EXTRA_MESSAGE, getResources().getString(R.string.wearable_setting_open_on_phone_label));
                                        startActivity(styledConfirmationActivityIntent);
                                    } else {
                                        Toast.makeText(AdditionalClockWearableConfigActivity.this, getResources().getString(R.string.node_disconnected_status_text), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(AdditionalClockWearableConfigActivity.this, "Unknown problem opening handheld configuration app.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * A null or empty config changes nothing. Otherwise the nested map is taken from it and the
     * three widget groups are filled while mDisableListeners is true, so their listeners return
     * early.
     */
    private void applySettingsFromConfigDataMap(final DataMap config) {
        if (config != null && !config.isEmpty()) {
            mDisableListeners = true;

            mAdditionalClockDataMapForContentArea = config.getDataMap(mAdditionalClockDataMapConfigKeyForContentArea);

            setupCurrentTimeZoneState();

            setupTimezoneNameRadioGroupState();

            setupCustomTimeZoneNameEditTextState();

            mDisableListeners = false;
        }
    }

    /**
     * Searches the list of available zones linearly for the stored ID. On a match it shows the ID
     * with underscores as spaces, so "America/New_York" shows as "America/New York", together with
     * the offset formatted at the current instant. The offset therefore reflects whichever
     * daylight saving state applies now. With no match, both texts keep their earlier values.
     */
    private void setupCurrentTimeZoneState() {
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ");
        String timeZoneID = mAdditionalClockDataMapForContentArea.getString(mAdditionalClockStringTimeZoneIDConfigKeyForContentArea);
        TimeZone tz;

        for (int itr = 0; itr < TimeZones.AVAILABLE_CONTINENT_TIME_ZONES.size(); itr++) {
            tz = TimeZones.AVAILABLE_CONTINENT_TIME_ZONES.get(itr);
            String tzString = tz.getID();
            if (tzString.equals(timeZoneID)) {
                String tzName = tz.getID().replaceAll("_", " ");
                mTimeZoneIdTextView.setText(tzName);

                // The calendar is set to the current time in that zone, and the formatter uses the
                // same zone to print the offset.
                GregorianCalendar cal = new GregorianCalendar(tz);
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.setTimeZone(tz);
                sdf.setTimeZone(cal.getTimeZone());
                String timezonesCurrentOffset = sdf.format(cal.getTime());

                mTimeZoneGMTOffsetTextView.setText(timezonesCurrentOffset);
                break;
            }
        }
    }

    /**
     * The stored flag selects one of the two buttons and clears the other, so exactly one is
     * checked.
     */
    private void setupTimezoneNameRadioGroupState() {
        boolean isUsingGMTAsName = mAdditionalClockDataMapForContentArea.getBoolean(mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea);

        mTimeZoneUseOffsetAsNameRadioButton.setChecked(isUsingGMTAsName);
        mTimeZoneUseCustomNameRadioButton.setChecked(!isUsingGMTAsName);
    }

    /**
     * Opens the time zone picker for the same position. The new zone shows up here through the
     * refetch in onResume, not through an activity result.
     */
    private void setupCurrentTimeZoneClickListener() {
        mCurrentTimeZoneAndOffsetLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdditionalClockWearableConfigActivity.this, TimezoneWearableConfigActivity.class);
                intent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
                startActivity(intent);
            }
        });
    }

    /**
     * Utils.enableDisableView toggles the wrapper's enabled state, and the wrapper is set to GONE
     * when hidden so it takes no space in the scroll view.
     */
    private void setCustomNameVisibility(boolean isVisible) {
        RelativeLayout additionalClockCustomTimeZoneNameVisibilityWrap = findViewById(R.id.additional_clock_custom_time_zone_name_relative_layout_wrap);

        Utils.enableDisableView(additionalClockCustomTimeZoneNameVisibilityWrap, isVisible);

        if (isVisible) {
            additionalClockCustomTimeZoneNameVisibilityWrap.setVisibility(View.VISIBLE);
        } else {
            additionalClockCustomTimeZoneNameVisibilityWrap.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the text fires the TextWatcher, which normalizes it but does not save it while
     * mDisableListeners is true. The name area is shown only when the offset flag is false.
     */
    private void setupCustomTimeZoneNameEditTextState() {
        String customName = mAdditionalClockDataMapForContentArea.getString(mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea);
        mAdditionalClockTimeZoneCustomNameEditText.setText(customName);

        boolean useTimeZoneName = !mAdditionalClockDataMapForContentArea.getBoolean(mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea);
        setCustomNameVisibility(useTimeZoneName);
    }

    private void setupTimezoneCustomNameEditTextListener() {
        if (mCustomNameTextWatcherAdded) {
            return;
        }
        mCustomNameTextWatcherAdded = true;
        mAdditionalClockTimeZoneCustomNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is normalized to uppercase, stripped of leading whitespace, and cut to
                // the limit. For example, " utc plus " with a limit of 5 becomes "UTC P".
                String fixedText = StringUtils.stripStart(editable.toString().toUpperCase(), null);
                // Cutting the text happens after the leading whitespace is stripped, so leading
                // blanks never count against the limit.
                if (fixedText.length() > mMaxCustomTimeZoneLength) {
                    fixedText = TextUtils.substring(fixedText, 0, mMaxCustomTimeZoneLength);
                }

                // setText runs only when normalization changed something. It re-enters this method
                // with the fixed text, which equals itself, so the nesting stops after one level.
                // When the nested call returns, this outer call continues and writes the same text
                // again.
                if (!fixedText.equals(editable.toString())) {
                    mAdditionalClockTimeZoneCustomNameEditText.requestFocusFromTouch();
                    mAdditionalClockTimeZoneCustomNameEditText.setText(fixedText);
                }

                // While state is being applied, the text is normalized but not saved.
                if (mDisableListeners) {
                    return;
                }

                // The stored name is also trimmed at the end, so a typed "UTC " is saved as "UTC"
                // while the field still shows the space.
                mAdditionalClockDataMapForContentArea.putString(
                        mAdditionalClockStringTimeZoneCustomNameConfigKeyForContentArea,
                        mAdditionalClockTimeZoneCustomNameEditText.getText().toString().trim());

                // The whole nested map is written under its content area key. A null or
                // unsuccessful result shows a failure toast, posted to the UI thread.
                updateConfigDataItem(mAdditionalClockDataMapForContentArea, mAdditionalClockDataMapConfigKeyForContentArea, new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(final DataApi.DataItemResult dataItemResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String word_on_capitalized = getResources().getString(R.string.word_on);
                                word_on_capitalized = StringUtils.upperCase(word_on_capitalized);

                                if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                    // SUCCESS!
                                } else {
                                    // FAILURE
                                    Toast.makeText(AdditionalClockWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mIsUpdatingConfig = false;
                    }
                });
            }
        });
    }

    /**
     * Posted to a Handler so it runs after the pending layout pass, when the heights are known. It
     * assumes all buttons in the group have equal height. For example, with the group top at 100,
     * a height of 120, 2 buttons and index 1, the button height is 60 and the center is 100 + 120
     * - 30 = 190. A 320-pixel window then gives a scroll of 190 - 160 = 30.
     */
    private final void centerScrollToRadioButton(final RadioButton rb) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScrollView sv = findViewById(R.id.top_scroll_view);

                int group_btn_indx = mTimeZoneNameGMTORCustomRadioGroup.indexOfChild(rb);
                int group_btn_count = mTimeZoneNameGMTORCustomRadioGroup.getChildCount();
                int wrapper_height = mTimeZoneNameGMTORCustomRadioGroup.getHeight();

                int btn_height = wrapper_height / group_btn_count;
                int sv_scroll_amount = mTimeZoneNameGMTORCustomRadioGroup.getTop() + ((group_btn_indx + 1) * btn_height) - (btn_height / 2);
                sv_scroll_amount = sv_scroll_amount - (getWindow().getDecorView().getHeight() / 2);

                sv.smoothScrollTo(0, sv_scroll_amount);
            }
        });
    }

    /**
     * A selection change stores whether the offset button is checked, scrolls the chosen button to
     * the middle, shows the name field only for the custom option and writes the nested map. All
     * of this is skipped while state is being applied.
     */
    private void setupTimezoneNameRadioGroupListener() {
        mTimeZoneNameGMTORCustomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (mDisableListeners) {
                    return;
                }

                mAdditionalClockDataMapForContentArea.putBoolean(
                        mAdditionalClockBooleanUseGMTOrCustomNameConfigKeyForContentArea,
                        mTimeZoneUseOffsetAsNameRadioButton.isChecked());

                ScrollView sv = findViewById(R.id.top_scroll_view);

                if (mTimeZoneUseOffsetAsNameRadioButton.isChecked()) {
                    centerScrollToRadioButton(mTimeZoneUseOffsetAsNameRadioButton);
                } else {
                    centerScrollToRadioButton(mTimeZoneUseCustomNameRadioButton);
                }

                setCustomNameVisibility(mTimeZoneUseCustomNameRadioButton.isChecked());

                updateConfigDataItem(mAdditionalClockDataMapForContentArea, mAdditionalClockDataMapConfigKeyForContentArea, new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(final DataApi.DataItemResult dataItemResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String word_on_capitalized = getResources().getString(R.string.word_on);
                                word_on_capitalized = StringUtils.upperCase(word_on_capitalized);

                                if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                    // SUCCESS!
                                } else {
                                    // FAILURE
                                    Toast.makeText(AdditionalClockWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mIsUpdatingConfig = false;
                    }
                });
            }
        });
    }

    /**
     * Saving the ordinal lets a recreated activity rebuild the same key set in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting starts the chain in onConnected: local node, then config fetch, then
        // listeners.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnecting stops the client, so the Wearable calls made through it, data listener
        // included, have no connection until onStart connects again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the client is usually not connected yet, and onConnected does the
        // first fetch. Later resumes refetch here.
        if (mGoogleApiClient.isConnected()) {
            fetchConfigDataMap();
        }
        mResumed = true;
    }

    /**
     * Wraps the single key and value in a fresh DataMap through CommUtils and overwrites only that
     * key in the node-specific config. If nothing ends up in the map, no write happens and the
     * callback is never called. The same is true when a needed local node lookup fails.
     */
    private void updateConfigDataItem(final Object value, final String key, final ResultCallback<DataApi.DataItemResult> callback) {
        final DataMap configKeysToOverwrite = new DataMap();
        CommUtils.putValueIntoDataMap(key, value, configKeysToOverwrite);
        if (configKeysToOverwrite.size() > 0) {
            if (mLocalNode == null) {
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult result) {
                        if (result.getStatus().isSuccess()) {
                            mLocalNode = result.getNode();
                            WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeysToOverwrite, mLocalNode, callback);
                        }
                    }
                });
            } else {
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeysToOverwrite, mLocalNode, callback);
            }
        }
    }

    @Override // DataApi.DataListener
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The events are frozen so they stay usable after the buffer is released at the end.
        for (DataEvent dataEvent : FreezableUtils.freezeIterable(dataEvents)) {
            final DataItem dataItem = dataEvent.getDataItem();
            final String path = dataItem.getUri().getPath();
            final DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

            // Both the node-specific config path and the shared config path are accepted.
            // Deletions are ignored.
            if (path.equals("/watch_face_config/Analog" + mLocalNode.getId()) ||
                    path.equals("/watch_face_config/Analog")) {
                if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
                } else if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                    final String ourNodeID = mLocalNode.getId();
                    final String changesRequesterNodeID = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                    // Only changes that name a requester other than this node are applied. Changes
                    // this node requested, or changes with no requester ID, leave the widgets as
                    // they are.
                    if (changesRequesterNodeID != null) {
                        if (!changesRequesterNodeID.equals(ourNodeID)) {
                            // The widgets are changed on the UI thread. Applying sets
                            // mDisableListeners, so the incoming values are not written back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applySettingsFromConfigDataMap(dataMap);
                                }
                            });
                        }
                    }
                }
            }
        }

        // The buffer is released only after every frozen item has been handled.
        dataEvents.release();
    }
}
