package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsItem;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsListAdapter;
import com.prilanix.watch.face.ksana.helpers.DialogActivity;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Top-level settings screen of the watch face on the wearable. It reads the node-specific config
 * DataMap, builds the settings list from resource arrays and opens a sub-screen for each setting.
 * It writes the force-English toggle itself and keeps the "open on phone" row in step with phone
 * reachability.
 */
public class MainWearableConfigActivity extends Activity
        implements WearableListView.ClickListener, WearableListView.OnScrollListener, DataApi.DataListener {
    /**
     * Set while a force-English write is in flight. onClick ignores every tap until the write
     * callback clears it, so two overlapping writes can never race on the same key.
     */
    private boolean mIsUpdatingConfig = false;

    private GoogleApiClient mGoogleApiClient;
    private Node mLocalNode;

    private float mOneDpInPx;

    private RelativeLayout mTopRelativeLayout;
    private WearableListView mListView;

    /**
     * Adapter position that the list restores after a rebuild. It is fed by both clicks and
     * onCentralPositionChanged, so it holds whichever happened last.
     */
    private int mLastClickedOrCenteredItemPosition = 0;

    private TextView mSettingsHeaderTextView;
    private ContentLoadingProgressBar mContentLoadingProgressBar;

    private boolean mConnectedToPhone = true;
    private String mConnectedText, mDisconnectedText;
    /**
     * Row index of the "open on phone" setting, found by label in setupListAdapter. It stays -1
     * until the list has been built once.
     */
    private int mOpenOnPhoneIndex = -1;

    /**
     * Defaults stand until the stored config is fetched, so the list can be drawn before any data
     * arrives.
     */
    private DataMap
            mSecondHandDataMap = ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT,
            mDialNumeralsDataMap = ConfigValuesAndDefaults.DIAL_NUMERALS_DATAMAP_DEFAULT;

    private int
            mDisplaySleepOrdinal = ConfigValuesAndDefaults.DisplaySleep.getDefaultEnum().ordinal(),
            mAccentColor,
            mAutoMinimizeContentAreasOrdinal = ConfigValuesAndDefaults.AutoMinimizeContentArea.getDefaultOrdinal(),
            mHotwordPositionEnumOrdinal = ConfigValuesAndDefaults.HotwordIndicatorPositions.getDefaultEnum().ordinal();

    private boolean
            mForceEnglish = false,
            mResumed = false;

    private DataMap mSnowFallDataMap = ConfigValuesAndDefaults.SNOWFALL_DATAMAP_DATAMAP_DEFAULT;

    /**
     * Copies every recognised key of a config DataMap into the fields. Unknown keys are skipped
     * and leave the fields unchanged.
     */
    private void setupDataMapPreferences(DataMap configDataMap) {
        boolean containsChanged = false;

        for (String key : configDataMap.keySet()) {
            if (!configDataMap.containsKey(key)) continue;
            if (updateUiForKey(key, configDataMap.get(key))) containsChanged = true;
        }
    }

    /**
     * Returns true when the key is one this screen shows, even if the value has the wrong type and
     * is ignored. A wrong-typed value keeps the previous field value.
     */
    private boolean updateUiForKey(String configKey, Object configValue) {
        if (configKey.equals("SECOND_HAND_DATAMAP")) {
            if (configValue instanceof DataMap) {
                mSecondHandDataMap = (DataMap) configValue;
            }
        } else if (configKey.equals("DIAL_NUMERALS_DATAMAP")) {
            if (configValue instanceof DataMap) {
                mDialNumeralsDataMap = (DataMap) configValue;
            }
        } else if (configKey.equals("SNOWFALL_DATAMAP")) {
            if (configValue instanceof DataMap) {
                mSnowFallDataMap = (DataMap) configValue;
            }
        } else if (configKey.equals("ACCENT_COLOR")) {
            Integer accentColor = null;
            if (configValue instanceof Integer) {
                accentColor = (Integer) configValue;
            } else if (configValue instanceof String) {
                try {
                    accentColor = Color.parseColor((String) configValue);
                } catch (IllegalArgumentException e) {
                    accentColor = null;
                }
            }
            if (accentColor != null) {
                mAccentColor = accentColor;
            }
        } else if (configKey.equals("FORCE_ENGLISH")) {
            if (configValue instanceof Boolean) {
                mForceEnglish = (Boolean) configValue;
            }
        } else if (configKey.equals(ConfigValuesAndDefaults.DisplaySleep.getConfigKey())) {
            if (configValue instanceof Integer) {
                mDisplaySleepOrdinal = (Integer) configValue;
            }
        } else if (configKey.equals("CONTENT_AREA_MINIMIZE_ENUM_ORDINAL")) {
            if (configValue instanceof Integer) {
                mAutoMinimizeContentAreasOrdinal = (Integer) configValue;
            }
        } else if (configKey.equals(ConfigValuesAndDefaults.HotwordIndicatorPositions.getConfigKey())) {
            if (configValue instanceof Integer) {
                mHotwordPositionEnumOrdinal = (Integer) configValue;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The list is both disabled and hidden while loading. INVISIBLE keeps its layout space, so the
     * screen does not jump when it appears.
     */
    private void setListStateAndVisibility(boolean enabledAndVisible) {
        mListView.setEnabled(enabledAndVisible);
        if (enabledAndVisible) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing until the local node is known, because the config DataMap is stored per node.
     * The data listener is added only after the first fetch is applied. Live updates therefore
     * always land on a list that already exists.
     */
    private void updateFromConfigDataMapOnStartup() {
        if (mLocalNode == null) return;

        WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient,
                mLocalNode,
                new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(final DataMap startupConfig) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupDataMapPreferences(startupConfig);
                                // While the activity is resumed, the rebuilt list keeps the user's
                                // place; otherwise the rebuild passes -1 to request no scroll.
                                if (mResumed) {
                                    setupListAdapter(mLastClickedOrCenteredItemPosition);
                                } else {
                                    setupListAdapter(-1);
                                }
                                Wearable.DataApi.addListener(mGoogleApiClient, MainWearableConfigActivity.this);
                            }
                        });


                    }
                });
    }

    private boolean mRegisteredLocalNodeChangesReceiver = false;

    /**
     * Relabels the "open on phone" row when the local connection status broadcast arrives. Only a
     * row currently bound to a view holder is touched, so an off-screen row is left as it is. The
     * next list rebuild then fills in its value.
     */
    private BroadcastReceiver mLocalNodeChangesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LOCAL_NODE_CONNECTION_STATUS_CHANGED")) {
                mConnectedToPhone = intent.getBooleanExtra("IS_LOCAL_NODE_CONNECTED", false);

                // Index 0 is never treated as a valid row here, and neither is the initial -1.
                if (mOpenOnPhoneIndex > 0) {
                    CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder viewHolder =
                            (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder)
                                    mListView.findViewHolderForAdapterPosition(mOpenOnPhoneIndex);
                    if (viewHolder != null) {
                        final CheckableWithHeadersSettingsItem
                                openOnPhoneCheckableWithHeadersSettingsItem = (CheckableWithHeadersSettingsItem)
                                viewHolder.itemView;

                        if (openOnPhoneCheckableWithHeadersSettingsItem != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mConnectedToPhone) {
                                        openOnPhoneCheckableWithHeadersSettingsItem.setValue(mConnectedText.toUpperCase());
                                    } else {
                                        openOnPhoneCheckableWithHeadersSettingsItem.setValue(mDisconnectedText.toUpperCase());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Idempotent, so that repeated onResume calls register the receiver at most once. unRegister
     * mirrors this, so onPause is safe without a prior registration.
     */
    private void registerLocalNodeChangesReceiver() {
        if (mRegisteredLocalNodeChangesReceiver) return;

        mRegisteredLocalNodeChangesReceiver = true;

        IntentFilter intentFilter = new IntentFilter("LOCAL_NODE_CONNECTION_STATUS_CHANGED");

        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalNodeChangesReceiver, intentFilter);
    }

    private void unRegisterLocalNodeChangesReceiver() {
        if (!mRegisteredLocalNodeChangesReceiver) return;
        mRegisteredLocalNodeChangesReceiver = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalNodeChangesReceiver);
    }

    /**
     * Asks for reachable nodes advertising the handheld config capability. An empty node set means
     * no phone can currently open the config app.
     */
    private void fetchCapableHandheldNode(ResultCallback<CapabilityApi.GetCapabilityResult> onGetCapabilityResultCallback) {
        Wearable.CapabilityApi.getCapability(
                mGoogleApiClient,
                getResources().getString(R.string.handheld_capability_to_change_config),
                CapabilityApi.FILTER_REACHABLE).setResultCallback(onGetCapabilityResultCallback);
    }

    /**
     * Rebuilds the whole settings list from resources plus the current config fields. The name,
     * value, icon, check-mark and colour arrays are indexed by the same position. Each must have
     * at least as many entries as settingNames, or the loop overruns them. Rows are matched by
     * their localized label, so a label string change must match the resource arrays.
     */
    private void setupListAdapter(int selectedItemPosition) {
        String[] headerNames = getResources().getStringArray(R.array.wearable_main_activity_setting_headers_array);
        String[] settingNames = getResources().getStringArray(R.array.wearable_main_activity_setting_names_array);
        String[] settingValues = getResources().getStringArray(R.array.wearable_main_activity_setting_initial_values_array);
        TypedArray settingIconDrawables = getResources().obtainTypedArray(R.array.wearable_main_activity_setting_icon_drawables_array);
        TypedArray settingIconShowCheckMarks = getResources().obtainTypedArray(R.array.wearable_main_activity_setting_icon_checked_unchecked_array);
        TypedArray settingIconColors = getResources().obtainTypedArray(R.array.wearable_main_activity_setting_color_array);
        // Check-mark values: 1 shows checked, 0 unchecked, and -1 (the fallback) is the default
        // for rows without a state.
        int[] settingIconColorsInt = new int[(int) settingIconColors.length()];
        int[] settingIconShowCheckMarksInt = new int[(int) settingIconShowCheckMarks.length()];
        Drawable[] settingIconDrawablesArray = new Drawable[(int) settingIconDrawables.length()];

        boolean snowfall_on = mSnowFallDataMap.getBoolean("SNOWFALL_ON_OR_OFF");
        boolean snowfall_christmas_24 = mSnowFallDataMap.getBoolean("SNOWFALL_CHRISTMAS_24");
        boolean snowfall_christmas_25 = mSnowFallDataMap.getBoolean("SNOWFALL_CHRISTMAS_25");
        boolean snowfall_jan_6 = mSnowFallDataMap.getBoolean("SNOWFALL_CHRISTMAS_JAN_6");
        boolean snowfall_jan_7 = mSnowFallDataMap.getBoolean("SNOWFALL_CHRISTMAS_JAN_7");

        boolean second_hand_on = mSecondHandDataMap.getBoolean("SECOND_HAND_ON_OR_OFF");
        // The key must match the key exactly as written by the writer of this DataMap.
        int second_hand_movement = mSecondHandDataMap.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL");

        boolean dial_numerals_on = mDialNumeralsDataMap.getBoolean("DIAL_NUMERALS_ON_OR_OFF");
        int dial_numerals_type = mDialNumeralsDataMap.getInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL");

        // The snowfall label uses the current year with the month and day replaced. The year is
        // hidden in the output, so only month and day matter.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());

        int openOnPhoneIndex = -1;

        for (int availableSettingIndex = 0; availableSettingIndex < settingNames.length; availableSettingIndex++) {
            settingIconColorsInt[availableSettingIndex] = settingIconColors.getColor(availableSettingIndex, Color.GRAY);
            settingIconShowCheckMarksInt[availableSettingIndex] = settingIconShowCheckMarks.getInt(availableSettingIndex, -1);
            settingIconDrawablesArray[availableSettingIndex] = settingIconDrawables.getDrawable(availableSettingIndex);

            if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_accent_color_label))) {
                settingIconColorsInt[availableSettingIndex] = mAccentColor;
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_accent_color_label))) {
                settingIconColorsInt[availableSettingIndex] = mAccentColor;
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_display_sleep_label))) {
                settingValues[availableSettingIndex] = ConfigValuesAndDefaults.DisplaySleep.getScreenSleepEnumWithOrdinal(mDisplaySleepOrdinal).getNameInUseSimple(this).toUpperCase();
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_minimize_content_area_label_short))) {
                settingValues[availableSettingIndex] = ConfigValuesAndDefaults.AutoMinimizeContentArea.values()[mAutoMinimizeContentAreasOrdinal].getNameInUse(this).toUpperCase();
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_hotword_indicator_gravity_label_short))) {
                settingValues[availableSettingIndex] = ConfigValuesAndDefaults.HotwordIndicatorPositions.getHotwordIndicatorPositionEnumWithOrdinal(mHotwordPositionEnumOrdinal).getNameInUse(this).toUpperCase();
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_snowfall_label))) {

                String snowfallSettingValue = getResources().getString(R.string.word_on).toUpperCase();

                if (!snowfall_on) {
                    snowfallSettingValue = StringUtils.upperCase(getResources().getString(R.string.word_off));
                } else {
                    // Only one date is shown, and the checks run in fixed priority: Dec 25, then
                    // Dec 24, then Jan 6, then Jan 7. With both Dec 24 and Dec 25 enabled, the
                    // label reads e.g. "ON (Dec 25)". With snowfall on but no date selected, it
                    // reads just "ON".
                    String snowFallNextOccurrence = "";
                    if (snowfall_christmas_25) {
                        gregorianCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
                        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 25);
                        snowFallNextOccurrence = DateUtils.formatDateTime(this,
                                gregorianCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);

                    } else if (snowfall_christmas_24) {
                        gregorianCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
                        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 24);
                        snowFallNextOccurrence = DateUtils.formatDateTime(this,
                                gregorianCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);

                    } else if (snowfall_jan_6) {
                        gregorianCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 6);
                        snowFallNextOccurrence = DateUtils.formatDateTime(this,
                                gregorianCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                    } else if (snowfall_jan_7) {
                        gregorianCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 7);
                        snowFallNextOccurrence = DateUtils.formatDateTime(this,
                                gregorianCalendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                    }

                    if (!snowFallNextOccurrence.isEmpty()) {
                        snowfallSettingValue += " (" + snowFallNextOccurrence + ")";
                    }
                }

                // The check mark follows the stored on/off flag rather than the click toggle.
                settingIconShowCheckMarksInt[availableSettingIndex] = snowfall_on ? 1 : 0;

                settingValues[availableSettingIndex] = snowfallSettingValue;

            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_second_hand_visibility_label_short))) {
                String secondHandValue = getResources().getString(R.string.word_on).toUpperCase();
                if (!second_hand_on) {
                    secondHandValue = StringUtils.upperCase(getResources().getString(R.string.word_off));
                } else if (second_hand_movement == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal()) {
                    String movementValue = getResources().getString(R.string.word_sweeping).toLowerCase();
                    secondHandValue += " (" + movementValue + ")";
                } else if (second_hand_movement == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal()) {
                    String movementValue = getResources().getString(R.string.word_ticking).toLowerCase();
                    secondHandValue += " (" + movementValue + ")";
                }
                settingIconShowCheckMarksInt[availableSettingIndex] = second_hand_on ? 1 : 0;

                settingValues[availableSettingIndex] = secondHandValue;
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_dial_numerals_label))) {
                String dialNumeralsValue = getResources().getString(R.string.word_on).toUpperCase();
                if (!dial_numerals_on) {
                    dialNumeralsValue = StringUtils.upperCase(getResources().getString(R.string.word_off));
                } else if (dial_numerals_type == ConfigValuesAndDefaults.NUMERALS_TYPE.ARABIC.ordinal()) {
                    String movementValue = getResources().getString(R.string.setting_dial_numerals_type_western_arabic).toLowerCase();
                    dialNumeralsValue += " (" + movementValue + ")";
                } else if (dial_numerals_type == ConfigValuesAndDefaults.NUMERALS_TYPE.ROMAN.ordinal()) {
                    String movementValue = getResources().getString(R.string.setting_dial_numerals_type_roman).toLowerCase();
                    dialNumeralsValue += " (" + movementValue + ")";
                }
                settingIconShowCheckMarksInt[availableSettingIndex] = dial_numerals_on ? 1 : 0;

                settingValues[availableSettingIndex] = dialNumeralsValue;
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_force_english_text_short))) {
                settingValues[availableSettingIndex] = getResources().getString(R.string.word_on).toUpperCase();

                if (!mForceEnglish) {
                    settingValues[availableSettingIndex] = getResources().getString(R.string.word_off).toUpperCase();
                }

                settingIconShowCheckMarksInt[availableSettingIndex] = mForceEnglish ? 1 : 0;
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.wearable_setting_open_on_phone_label))) {
                // Its value is filled in asynchronously once reachability is known, so only the
                // index is recorded here.
                openOnPhoneIndex = availableSettingIndex;
            } else if (settingNames[availableSettingIndex].equals(
                    getResources().getString(R.string.setting_content_area_left_label))) {

            }
        }

        mOpenOnPhoneIndex = openOnPhoneIndex;

        settingIconDrawables.recycle();
        settingIconShowCheckMarks.recycle();
        settingIconColors.recycle();

        // Final aliases so the capability callback can fill in the "open on phone" value before
        // creating the adapter.
        final String[]
                settingNamesArray = settingNames,
                settingValueArray = settingValues,
                headersArray = headerNames;

        // With a client, the adapter is only set after the capability lookup succeeds. A failed
        // lookup leaves the previous adapter, or none, on screen.
        if (mGoogleApiClient != null) {

            final int openOnPhoneIndexFinal = openOnPhoneIndex;

            fetchCapableHandheldNode(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                @Override
                public void onResult(CapabilityApi.GetCapabilityResult result) {
                    if (result.getStatus().isSuccess()) {
                        List<Node> phones = new ArrayList<>();

                        String handheldString =
                                getResources().getString(R.string.node_disconnected_status_text);

                        for (Node node : result.getCapability().getNodes()) {
                            phones.add(node);
                        }

                        if (!phones.isEmpty()) {
                            handheldString =
                                    getResources().getString(R.string.node_connected_status_text);
                        }

                        // The value is always upper-cased to match the other rows, e.g.
                        // "CONNECTED".
                        if (openOnPhoneIndexFinal >= 0) settingValueArray[openOnPhoneIndexFinal] = handheldString.toUpperCase();

                        mListView.setAdapter(new CheckableWithHeadersSettingsListAdapter(MainWearableConfigActivity.this,
                                settingNamesArray,
                                settingValueArray,
                                headersArray,
                                settingIconDrawablesArray,
                                settingIconShowCheckMarksInt,
                                settingIconColorsInt));

                        if (mListView.getAdapter() != null) {
                            // The short delay lets the new adapter lay out before the spinner goes
                            // away.
                            hideLoadingProgress(200);
                            setListStateAndVisibility(true);
                        }

                        if (mLastClickedOrCenteredItemPosition > 0) {
                            mListView.scrollToPosition(mLastClickedOrCenteredItemPosition);

                            // The header sits above the list and scrolls with it, so it is moved
                            // up by one central row height per restored position. For example,
                            // position 3 with a 60 px row puts the header at y = -180.
                            mTopRelativeLayout.setY(-(mListView.getCentralViewTop() * mLastClickedOrCenteredItemPosition));
                        }
                    }
                }
            });
        } else {
            // Without a client, the list is revealed only if an adapter already exists from an
            // earlier build, and then replaced.
            if (mListView.getAdapter() != null) {
                hideLoadingProgress(200);
                setListStateAndVisibility(true);
            }
            mListView.setAdapter(new CheckableWithHeadersSettingsListAdapter(MainWearableConfigActivity.this,
                    settingNames,
                    settingValues,
                    headerNames,
                    settingIconDrawablesArray,
                    settingIconShowCheckMarksInt,
                    settingIconColorsInt));
            if (selectedItemPosition > 0) {
                mListView.scrollToPosition(mLastClickedOrCenteredItemPosition);
            }
        }

    }

    /**
     * A zero delay hides immediately. Any other value posts to the handler of the calling thread's
     * looper and then hops to the UI thread before touching views.
     */
    private void hideLoadingProgress(long delayInMillisIfAny) {
        if (delayInMillisIfAny == 0) {
            mContentLoadingProgressBar.hide();
            setListStateAndVisibility(true);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mContentLoadingProgressBar.hide();
                            setListStateAndVisibility(true);
                        }
                    });
                }
            }, delayInMillisIfAny);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wearable_config);

        mTopRelativeLayout =
                findViewById(R.id.top_relative_layout);

        mContentLoadingProgressBar =
                findViewById(R.id.settings_content_loader);
        mSettingsHeaderTextView =
                findViewById(R.id.settings_header);

        mOneDpInPx = getResources().getDimension(R.dimen.one_dp_in_px);

        final int settingsHeaderTopMargin =
                ((RelativeLayout.LayoutParams) mSettingsHeaderTextView.getLayoutParams()).topMargin;
        final int contentLoadingProgressBarHeight = mContentLoadingProgressBar.getLayoutParams().height;
        BoxInsetLayout mContentBoxInsetLayout;
        mContentBoxInsetLayout = findViewById(R.id.content);
        mContentBoxInsetLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Square screens have less vertical room than round ones, so the header margin is
                // halved and the spinner is shrunk to two thirds of its height.
                if (!insets.isRound()) {
                    // On non-round screens, halve the header's top margin.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSettingsHeaderTextView.getLayoutParams();
                    params.setMargins(params.leftMargin, settingsHeaderTopMargin / 2, params.rightMargin, params.bottomMargin);
                    mSettingsHeaderTextView.setLayoutParams(params);

                    // Shrink the loading progress bar's height.
                    RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams)
                            mContentLoadingProgressBar.getLayoutParams();
                    progressBarParams.height = (int) (contentLoadingProgressBarHeight / 1.5f);
                    mContentLoadingProgressBar.setLayoutParams(progressBarParams);
                }

                return v.onApplyWindowInsets(insets);
            }
        });

        // Colour shown until the stored config provides one.
        mAccentColor = Color.parseColor(getResources().getString(ConfigValuesAndDefaults.ACCENT_COLOR_HEX_STRING_RESOURCE_ID_DEFAULT));

        mConnectedText =
                getResources().getString(R.string.node_connected_status_text);
        mDisconnectedText =
                getResources().getString(R.string.node_disconnected_status_text);

        mListView =
                findViewById(R.id.settings_picker);
        // Kept hidden until the first adapter has data, to avoid showing default values as if they
        // were stored.
        setListStateAndVisibility(false);

        mListView.setHasFixedSize(true);
        mListView.setClickListener(MainWearableConfigActivity.this);
        mListView.addOnScrollListener(MainWearableConfigActivity.this);
        // The first build runs before the client exists, so it uses the offline branch of
        // setupListAdapter.
        setupListAdapter(mLastClickedOrCenteredItemPosition);

        mGoogleApiClient = new GoogleApiClient.Builder(MainWearableConfigActivity.this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionBundle) {
                        // The node may already be known from the lookup queued at the end of
                        // onCreate. In that case, the stored config is fetched directly.
                        if (mLocalNode == null) {
                            Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                                    new ResultCallback<NodeApi.GetLocalNodeResult>() {
                                        @Override
                                        public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                            mLocalNode = getLocalNodeResult.getNode();

                                            updateFromConfigDataMapOnStartup();

                                        }
                                    }
                            );
                        } else {

                            updateFromConfigDataMapOnStartup();

                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {

                    }
                })
                .addApi(Wearable.API)
                .build();

        // Queued before connect() is called in onStart. The client holds the call until it
        // connects and then fills in mLocalNode early.
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        mLocalNode = getLocalNodeResult.getNode();
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        // The spinner stays until a list build hides it.
        mContentLoadingProgressBar.show();
    }

    @Override
    protected void onStop() {
        // The listener is removed before disconnecting, because removal needs the client.
        // updateFromConfigDataMapOnStartup adds it back after the next connect.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);

        mGoogleApiClient.disconnect();

        super.onStop();
    }

    /**
     * Sub-screens may have changed the config while this screen was paused, so the stored config
     * is fetched again when returning to an already connected client.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mGoogleApiClient.isConnected()) {
            updateFromConfigDataMapOnStartup();
        }
        mResumed = true;
        registerLocalNodeChangesReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        unRegisterLocalNodeChangesReceiver();
    }

    /**
     * Writes a single key into this node's config DataMap. If putValueIntoDataMap adds nothing,
     * for example because the value type is not handled, nothing is written and the callback is
     * never called. If the local node lookup fails, the callback is called with null.
     */
    private void updateConfigDataItem(
            Object configValueObject,
            String configNameWitUpperCaseWords,
            final ResultCallback<DataApi.DataItemResult> result) {

        final DataMap configKeysToOverwrite = new DataMap();
        CommUtils.putValueIntoDataMap(configNameWitUpperCaseWords, configValueObject, configKeysToOverwrite);

        if (configKeysToOverwrite.size() > 0) {
            if (mLocalNode == null) {
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();

                                    WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                                            mGoogleApiClient,
                                            configKeysToOverwrite,
                                            mLocalNode,
                                            result
                                    );
                                } else {
                                    result.onResult(null);
                                }
                            }
                        }
                );
            } else {
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                        mGoogleApiClient,
                        configKeysToOverwrite,
                        mLocalNode,
                        result);
            }

        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Taps are ignored while a write is pending or the activity is not in the foreground.
        if(mIsUpdatingConfig || !mResumed) return;

        mLastClickedOrCenteredItemPosition = ((CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder).getAdapterPosition();

        final CheckableWithHeadersSettingsItem clickedCheckableWithHeadersSettingsItem = (CheckableWithHeadersSettingsItem) viewHolder.itemView;

        // Checkable rows flip visually at once. Rows that open a sub-screen then reset the mark to
        // the stored flag, because the real change happens in that screen.
        if (clickedCheckableWithHeadersSettingsItem.isCheckable()) {
            clickedCheckableWithHeadersSettingsItem.setChecked(
                    !clickedCheckableWithHeadersSettingsItem.isChecked());
        }

        if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_accent_color_label))) {
            Intent configAccentColorsIntent = new Intent(this, AccentColorWearableConfigActivity.class);
            startActivity(configAccentColorsIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_second_hand_visibility_label_short))) {
            if (!mSecondHandDataMap.getBoolean("SECOND_HAND_ON_OR_OFF")) {
                clickedCheckableWithHeadersSettingsItem.setChecked(false);
            } else {
                clickedCheckableWithHeadersSettingsItem.setChecked(true);
            }
            Intent configSecondHandIntent = new Intent(this, SecondHandWearableConfigActivity.class);
            startActivity(configSecondHandIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_dial_numerals_label))) {
            if (!mDialNumeralsDataMap.getBoolean("DIAL_NUMERALS_ON_OR_OFF")) {
                clickedCheckableWithHeadersSettingsItem.setChecked(false);
            } else {
                clickedCheckableWithHeadersSettingsItem.setChecked(true);
            }
            Intent configDialNumeralsIntent = new Intent(this, DialNumeralsWearableConfigActivity.class);
            startActivity(configDialNumeralsIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_force_english_text_short))) {
            // Read after the toggle above, so this is the new requested state.
            final boolean forceEnglish = clickedCheckableWithHeadersSettingsItem.isChecked();
            mIsUpdatingConfig = true;

            final CharSequence valueBefore = clickedCheckableWithHeadersSettingsItem.getValue();
            // Shows e.g. "OFF..." with a spinner until the write result arrives. On failure, the
            // old value is restored.
            clickedCheckableWithHeadersSettingsItem.setValue(valueBefore + "...");
            clickedCheckableWithHeadersSettingsItem.showIndeterminateProgress(true);

            updateConfigDataItem(forceEnglish,
                    "FORCE_ENGLISH",
                    new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(final DataApi.DataItemResult dataItemResult) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String wordOn = StringUtils.upperCase(getResources().getString(R.string.word_on));

                                    clickedCheckableWithHeadersSettingsItem.showIndeterminateProgress(false);
                                    if (dataItemResult == null ||
                                            !dataItemResult.getStatus().isSuccess()) {
                                        clickedCheckableWithHeadersSettingsItem.setValue(valueBefore.toString());
                                        clickedCheckableWithHeadersSettingsItem.setChecked(!forceEnglish);
                                    } else {
                                        if (forceEnglish) {
                                            clickedCheckableWithHeadersSettingsItem.setValue(
                                                    wordOn);
                                        } else {
                                            String wordOff = StringUtils.upperCase(getResources().getString(R.string.word_off));
                                            clickedCheckableWithHeadersSettingsItem.setValue(wordOff);
                                        }
                                    }
                                }
                            });

                            // Cleared on the callback thread, not inside the UI runnable, so taps
                            // may resume before the label is updated.
                            mIsUpdatingConfig = false;
                        }
                    });

        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_content_area_top_upper_label))) {
            Intent configContentAreaIntent = new Intent(this, UpperTopContentAreaConfigActivity.class);
            configContentAreaIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", ConfigValuesAndDefaults.ContentAreaPositions.TOP_NORTH.ordinal());
            startActivity(configContentAreaIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_content_area_top_lower_label))) {
            Intent configContentAreaIntent = new Intent(this, RoundAndRectangleContentAreaConfigActivity.class);
            configContentAreaIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH.ordinal());
            startActivity(configContentAreaIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_content_area_left_label))) {
            Intent configContentAreaIntent = new Intent(this, RoundAndRectangleContentAreaConfigActivity.class);
            configContentAreaIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", ConfigValuesAndDefaults.ContentAreaPositions.LEFT.ordinal());
            startActivity(configContentAreaIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_content_area_right_label))) {
            Intent configContentAreaIntent = new Intent(this, RoundAndRectangleContentAreaConfigActivity.class);
            configContentAreaIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", ConfigValuesAndDefaults.ContentAreaPositions.RIGHT.ordinal());
            startActivity(configContentAreaIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_content_area_bottom_label))) {
            Intent configContentAreaIntent = new Intent(this, RoundAndRectangleContentAreaConfigActivity.class);
            configContentAreaIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM.ordinal());
            startActivity(configContentAreaIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_minimize_content_area_label_short))) {
            Intent minimizeContentAreaIntent = new Intent(this, MinimizeContentAreasWearableConfigActivity.class);
            startActivity(minimizeContentAreaIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_notifications_label))) {
            Intent notificationsConfigurationIntent = new Intent(this, NotificationsWearableConfigActivity.class);
            startActivity(notificationsConfigurationIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_display_sleep_label))) {
            Intent displaySleepConfigurationIntent = new Intent(this, DisplaySleepWearableConfigActivity.class);
            startActivity(displaySleepConfigurationIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_hotword_indicator_gravity_label_short))) {
            Intent hotwordPositionConfigurationIntent = new Intent(this, HotwordPositionWearableConfigActivity.class);
            startActivity(hotwordPositionConfigurationIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.setting_snowfall_label))) {
            if (!mSnowFallDataMap.getBoolean("SNOWFALL_ON_OR_OFF")) {
                clickedCheckableWithHeadersSettingsItem.setChecked(false);
            } else {
                clickedCheckableWithHeadersSettingsItem.setChecked(true);
            }
            Intent snowfallConfigurationIntent = new Intent(this, SnowfallWearableConfigActivity.class);
            startActivity(snowfallConfigurationIntent);
        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.word_reset))) {

            Intent resetConfigurationIntent = new Intent(this, DialogActivity.class);
            resetConfigurationIntent.putExtra(
                    "title",
                    getResources().getString(R.string.restore_watch_face_defaults_dialog_title));
            // Request code 1 is what onActivityResult checks to decide whether to run the reset.
            startActivityForResult(resetConfigurationIntent, 1);

        } else if (clickedCheckableWithHeadersSettingsItem.getName().equals(
                getResources().getString(R.string.wearable_setting_open_on_phone_label))) {

            Wearable.CapabilityApi.getCapability(
                    mGoogleApiClient,
                    getResources().getString(R.string.handheld_capability_to_change_config),
                    CapabilityApi.FILTER_REACHABLE).setResultCallback(
                    new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                        @Override
                        public void onResult(CapabilityApi.GetCapabilityResult result) {
                            // Only the first reachable phone is asked to open the config app.
                            if (result.getStatus().isSuccess()) {
                                List<Node> phones = new ArrayList<>();
                                for (Node node : result.getCapability().getNodes()) {
                                    phones.add(node);
                                }

                                if (!phones.isEmpty()) {
                                    WearableSideUtil.sendOpenPhoneConfigActivityOnNodeMessage(mGoogleApiClient, phones.get(0));
                                    Intent confirmationActivityIntent = new Intent(MainWearableConfigActivity.this, ConfirmationActivity.class);
                                    confirmationActivityIntent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                                    confirmationActivityIntent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getResources().getString(R.string.wearable_setting_open_on_phone_label));
                                    startActivity(confirmationActivityIntent);
                                    clickedCheckableWithHeadersSettingsItem.setValue(mConnectedText.toUpperCase());
                                } else {

                                    Toast.makeText(MainWearableConfigActivity.this, mDisconnectedText, Toast.LENGTH_LONG).show();

                                    clickedCheckableWithHeadersSettingsItem.setValue(mDisconnectedText.toUpperCase());
                                }

                            } else {
                                Toast.makeText(MainWearableConfigActivity.this, "Unknown problem opening handheld configuration app.", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
            );

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the reset dialog (request code 1) triggers a reset. Cancelling
        // does nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                doReset();
            }
        }
    }

    /**
     * Overwrites this node's config with defaults. The phone battery status request is sent
     * whether or not the write succeeded.
     */
    private void doReset() {
        WearableSideUtil.putNodeSpecificDefaultConfigDataMapWithCallback(this,
                mGoogleApiClient,
                mLocalNode,
                true,
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        WearableSideUtil.sendRequestPhoneBatteryStatusBroadcastMessage(mGoogleApiClient);
                        if (!dataItemResult.getStatus().isSuccess() || dataItemResult.getDataItem() == null) {
                            Toast.makeText(MainWearableConfigActivity.this, getResources().getString(R.string.reset_failure_message), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainWearableConfigActivity.this, getResources().getString(R.string.reset_success_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    /**
     * Moves the header by the same pixel delta as the list content, so they scroll together.
     */
    @Override
    public void onScroll(int i) {
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - i);
    }

    @Override
    public void onAbsoluteScrollChange(int i) {

    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {
        mLastClickedOrCenteredItemPosition = i;
    }

    /**
     * The events are frozen first because the buffer is released at the end, and frozen copies
     * stay valid afterwards. Both the node-specific path and the shared path are accepted. Only
     * changes whose map carries a requester node id cause a refresh.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEventBuffer);


        for (DataEvent event : events) {
            final DataItem dataItem = event.getDataItem();
            String path = dataItem.getUri().getPath();
            final DataMap dataDataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

            // This uses mLocalNode, which is set before the listener is added in
            // updateFromConfigDataMapOnStartup.
            if (path.equals("/watch_face_config/Analog" + mLocalNode.getId()) || path.equals("/watch_face_config/Analog")) {
                if (event.getType() == DataEvent.TYPE_DELETED) {

                } else if (event.getType() == DataEvent.TYPE_CHANGED) {

                    String updatedByNodeId = mLocalNode.getId();

                    if (dataDataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID") != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because the list views are rebuilt,
                                // keeping the user's current position.
                                setupDataMapPreferences(dataDataMap);
                                setupListAdapter(mLastClickedOrCenteredItemPosition);
                            }
                        });
                    }
                }
            }
        }

        dataEventBuffer.release();
    }
}
