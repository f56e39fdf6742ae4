/*
 * Shows and edits the notification indicator and peek card settings of a watch face config that is
 * stored as a Wearable data item and shared between phone and watch. onCreate works out the peer
 * node id, model name and Wear 2 flag from the launching intent or saved state, and binds the
 * widgets. Each onStart calls startUp, which fetches the config item; when it loads,
 * mDataItemOnCompleteListener fills the widgets and only then installs their listeners. Every user
 * change goes through putConfigUpdateMessage, and onDataChanged re-applies the config when another
 * node changed it. The mDisableListeners flag stops programmatic widget updates from being sent
 * back as edits.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener
{
    /**
     * One key serves as the intent extra, the saved-state key and the extra passed back to the
     * parent screen by navigateToParent, so all three must agree.
     */
    protected static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    static final String STRING_WATCH_MODEL_NAME = "STRING_WATCH_MODEL_NAME";
    protected static final String BOOLEAN_IS_WEAR2_WATCH = "BOOLEAN_IS_WEAR2_WATCH";
    private static final String TAG = "NotificationActivity";
    /**
     * Maps each peek card size radio button to the integer stored under CARD_PEEK_MODE. It is read
     * both ways: setupRadioGroupState finds the button whose value equals the stored one, and
     * setupRadioGroupListener sends the value of the checked button. For example, short sends 1
     * and variable sends 0.
     */
    private final HashMap<Integer, Object> mCardPeekModeRadioButtonIDsAndValuesToSend = new HashMap<Integer, Object>()
    {
        {
            put(R.id.notification_peek_cards_size_short_radio_button, 1);
            put(R.id.notification_peek_cards_size_varible_radio_button, 0);
        }
    };
    /**
     * Opacity choices stored under PEEK_OPACITY_MODE: translucent is 1 and opaque is 0.
     */
    private final HashMap<Integer, Object> mPeekOpacityModeRadioButtonIDsAndValuesToSend = new HashMap<Integer, Object>()
    {
        {
            put(R.id.notification_peek_cards_opacity_mode_translucent_radio_button, 1);
            put(R.id.notification_peek_cards_opacity_mode_opaque_radio_button, 0);
        }
    };
    /**
     * Background visibility choices stored under CARD_BACKGROUND_VISIBILITY: interruptive is 0 and
     * persistent is 1.
     */
    private final HashMap<Integer, Object> mPeekBackgroundVisibilityModeRadioButtonIDsAndValuesToSend = new HashMap<Integer, Object>()
    {
        {
            put(R.id.notification_peek_cards_background_visibility_interruptive_radio_button, 0);
            put(R.id.notification_peek_cards_background_visibility_persistent_radio_button, 1);
        }
    };
    /**
     * The mapping is inverted: a checked switch stores 0 and an unchecked switch stores 1. So a
     * stored AMBIENT_PEEK_MODE of 1 shows the switch off.
     */
    private final HashMap<Boolean, Object> mPeekAmbientModeVisibilityTrueOrFalseAndValuesToSend = new HashMap<Boolean, Object>()
    {
        {
            put(true, 0);
            put(false, 1);
        }
    };
    /**
     * Maps the switch state to the same boolean, so the dark background key stores the checked
     * state as is.
     */
    private final HashMap<Boolean, Object> mPeekAmbientModeUseDarkBackgroundTrueOrFalseAndValuesToSend = new HashMap<Boolean, Object>()
    {
        {
            put(true, true);
            put(false, false);
        }
    };
    private RadioGroup mNotificationIndicatorTypeRadioGroup;
    private RadioGroup mNotificationIndicatorDotColorRadioGroup;
    private RadioGroup mNotificationPeekCardSizeRadioGroup;
    private RadioGroup mNotificationPeekCardOpacityRadioGroup;
    private RadioGroup mNotificationPeekCardBackgroundVisibilityRadioGroup;
    private SwitchCompat mNotificationPeekCardsAmbientVisibilitySwitch;
    private SwitchCompat mNotificationPeekCardsAmbientUseDarkBackgroundSwitch;
    private RelativeLayout mNotificationPeekCardsAmbientUseDarkBackgroundRelativeLayout;
    /**
     * A null peer id makes startUp pick the first connected node. The id found that way is then
     * saved with the instance state.
     */
    private String mPeerID;
    private String mWatchModelName;
    /**
     * Filled asynchronously by startUp. Until it arrives, onDataChanged ignores every change,
     * because it cannot tell local edits from remote ones.
     */
    private Node mLocalNode;
    private int mShortAnimationDuration;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    /**
     * True while applySettingsFromConfigDataMap is setting widgets from the config. Every listener
     * returns early while it is set, so loading a config never sends that config back.
     */
    private boolean mDisableListeners = false;
    /**
     * Only controls whether the "peek cards not supported" message is shown.
     */
    private boolean mIsWear2Watch = false;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saving these lets a recreated activity reuse the peer id it already has instead of
        // looking up a node again.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
        savedInstanceState.putString(STRING_WATCH_MODEL_NAME, mWatchModelName);
        savedInstanceState.putBoolean(BOOLEAN_IS_WEAR2_WATCH, mIsWear2Watch);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_config);
        final ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(NotificationsConfigActivity.this);

        // On a fresh start, identity comes from the launching intent. With no extras, the peer id
        // is null, so startUp looks up a connected node.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();

            if (extras == null)
            {
                mPeerID = null;
                mWatchModelName = "";
                mIsWear2Watch = false;

            }
            else
            {
                mPeerID = extras.getString(STRING_PEER_ID);
                mWatchModelName = extras.getString(STRING_WATCH_MODEL_NAME);
                mIsWear2Watch = extras.getBoolean(BOOLEAN_IS_WEAR2_WATCH);
            }
        }
        else
        {
            // The saved peer id is read as a Serializable and cast to String; if that gives null
            // or an empty string, getString is tried on the same key.
            final Serializable serializablePeerIDFromOnSaveInstanceState = savedInstanceState.getSerializable(STRING_PEER_ID);
            mPeerID = (String) serializablePeerIDFromOnSaveInstanceState;

            if (mPeerID == null || mPeerID.isEmpty())
            {
                mPeerID = savedInstanceState.getString(STRING_PEER_ID);
            }

            final Serializable serializableWatchModelNameFromOnSaveInstanceState = savedInstanceState.getSerializable(STRING_WATCH_MODEL_NAME);
            mWatchModelName = (String) serializableWatchModelNameFromOnSaveInstanceState;

            if (mWatchModelName == null || mWatchModelName.isEmpty())
            {
                mWatchModelName = savedInstanceState.getString(STRING_WATCH_MODEL_NAME);
            }

            // A missing saved flag reads as false.
            mIsWear2Watch = savedInstanceState.getBoolean(BOOLEAN_IS_WEAR2_WATCH);
        }

        // The system short animation time; it is the duration crossfade uses.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mNotificationIndicatorTypeRadioGroup = findViewById(R.id.notification_indicators_radio_group);
        mNotificationIndicatorDotColorRadioGroup = findViewById(R.id.notification_indicator_dot_color_radio_group);
        mNotificationPeekCardsAmbientUseDarkBackgroundRelativeLayout = findViewById(R.id.notification_peek_cards_ambient_use_dark_background_relative_layout);
        mNotificationPeekCardSizeRadioGroup = findViewById(R.id.notification_peek_cards_size_radio_group);
        mNotificationPeekCardOpacityRadioGroup = findViewById(R.id.notification_peek_cards_opacity_radio_group);
        mNotificationPeekCardBackgroundVisibilityRadioGroup = findViewById(R.id.notification_peek_cards_background_visibility_radio_group);


        mNotificationPeekCardsAmbientVisibilitySwitch = findViewById(R.id.notification_peek_cards_ambient_visibility_switch);
        mNotificationPeekCardsAmbientUseDarkBackgroundSwitch = findViewById(R.id.notification_peek_cards_ambient_dark_background_for_readability_switch);
    }

    /**
     * Checks indicator type buttons with a fixed precedence: dot, then count, then none. A missing
     * dot flag counts as true. For example, {DOT:false, COUNT:true} checks the count button and
     * disables the dot colour group. A null config leaves the widgets untouched.
     */
    private void setupNotificationIndicatorRadioGroupState(final DataMap config)
    {
        if (config == null)
        {
            return;
        }

        DataMap notificationIndicatorDataMap =
                config.getDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP");

        // A config without the nested indicator map falls back to the shared default map for
        // display only; nothing is written back here.
        if (notificationIndicatorDataMap == null)
        {
            notificationIndicatorDataMap = ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DATAMAP_DEFAULT;
        }

        if (notificationIndicatorDataMap != null)
        {
            boolean notificationsDotIsSet = notificationIndicatorDataMap.getBoolean
                    ("KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_DOT", true);

            if (notificationsDotIsSet)
            {
                mNotificationIndicatorTypeRadioGroup.check(R.id.notification_dot_indicator_radio_button);
            }
            else
            {
                boolean notificationCountIsSet =
                        notificationIndicatorDataMap.getBoolean(
                                "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_COUNT", false);

                if (notificationCountIsSet)
                {
                    mNotificationIndicatorTypeRadioGroup.check(R.id.notification_count_indicator_radio_button);
                }
                else
                {
                    boolean noNotificationIndicatorIsSet =
                            notificationIndicatorDataMap.getBoolean(
                                    "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_NONE", false);

                    if (noNotificationIndicatorIsSet)
                    {
                        mNotificationIndicatorTypeRadioGroup.check(R.id.notification_no_indicator_radio_button);
                    }
                    else
                    {
                        // When no type flag is true, no type button is checked; only the dot
                        // colour is set from the stored ordinal, with the default ordinal when it
                        // is absent.
                        int indicatorDotColorConfigOrdinal =
                                notificationIndicatorDataMap.getInt(
                                        "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_DOT_COLOR_ENUM_ORDINAL",
                                        ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM_ORDINAL_DEFAULT);

                        if (indicatorDotColorConfigOrdinal ==
                                ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.ACCENT_COLOR.ordinal())
                        {
                            mNotificationIndicatorDotColorRadioGroup.check(
                                    R.id.notification_indicator_dot_color_accent_radio_button);
                        }
                        else if (indicatorDotColorConfigOrdinal ==
                                ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.SYSTEM_COLOR.ordinal())
                        {
                            mNotificationIndicatorDotColorRadioGroup.check(
                                    R.id.notification_indicator_dot_color_white_radio_button);
                        }
                    }
                }
            }

            // The dot colour is set whatever the indicator type is, so the group shows the stored
            // colour even while it is disabled. An ordinal that is neither accent nor system
            // colour leaves the group's check as it was.
            int indicatorDotColorConfigOrdinal =
                    notificationIndicatorDataMap.getInt(
                            "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_DOT_COLOR_ENUM_ORDINAL",
                            ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM_ORDINAL_DEFAULT);

            if (indicatorDotColorConfigOrdinal ==
                    ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.ACCENT_COLOR.ordinal())
            {
                mNotificationIndicatorDotColorRadioGroup.check(
                        R.id.notification_indicator_dot_color_accent_radio_button);
            }
            else if (indicatorDotColorConfigOrdinal ==
                    ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.SYSTEM_COLOR.ordinal())
            {
                mNotificationIndicatorDotColorRadioGroup.check(
                        R.id.notification_indicator_dot_color_white_radio_button);
            }

            // The colour choice is only editable when the dot indicator is active.
            Utils.enableDisableView(mNotificationIndicatorDotColorRadioGroup, notificationsDotIsSet);
        }
    }

    /**
     * Checks the first button whose mapped value equals the stored value. The default is used only
     * when the whole config is null. If the config exists but lacks the key, get returns null and
     * no button changes. For example, CARD_PEEK_MODE 0 checks the variable size button.
     */
    private void setupRadioGroupState(final RadioGroup radioGroupToSetUp, final String configUuidAsStringForKey,
                                      final DataMap config, final Map<Integer, Object> idsAndCorrespondingValues,
                                      final Object defaultIfNothingInConfig)
    {
        Object configSettingForKey = defaultIfNothingInConfig;

        // The default only applies when there is no config at all
        if (config != null)
        {
            configSettingForKey = config.get(configUuidAsStringForKey);
        }

        if (configSettingForKey != null)
        {
            for (Map.Entry<Integer, Object> entry : idsAndCorrespondingValues.entrySet())
            {
                final Object value = entry.getValue();
                final Integer id = entry.getKey();

                // The comparison uses equals, so the stored object must be an Integer like the
                // map's values; a boxed value of another numeric type would match no button.
                if (configSettingForKey.equals(value))
                {
                    radioGroupToSetUp.check(id);
                    break;
                }
            }
        }
    }

    /**
     * The listeners capture the config passed in and edit its nested indicator map in place. Each
     * change sends the whole nested map under its key, not a single flag. onDataChanged calls this
     * again with each new config, which replaces these listeners so later edits start from the
     * latest map.
     */
    private void setupNotificationIndicatorRadioGroupListener(final DataMap mainConfig)
    {
        mNotificationIndicatorTypeRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        if (mDisableListeners)
                        {
                            return;
                        }

                        if (null != mainConfig)
                        {
                            DataMap notificationIndicatorDataMap =
                                    mainConfig.getDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP");

                            // When the config has no indicator map, a copy of the shared default
                            // map is stored in the config, modified and sent.
                            if (notificationIndicatorDataMap == null)
                            {
                                notificationIndicatorDataMap = new DataMap();
                                notificationIndicatorDataMap.putAll(ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DATAMAP_DEFAULT);
                                mainConfig.putDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP", notificationIndicatorDataMap);
                            }

                            // All three type flags are cleared first, so at most one of them is
                            // true after the branch below. For example, choosing count gives DOT
                            // false, COUNT true, NONE false.
                            notificationIndicatorDataMap.putBoolean(
                                    "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_DOT", false);
                            notificationIndicatorDataMap.putBoolean(
                                    "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_COUNT", false);
                            notificationIndicatorDataMap.putBoolean(
                                    "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_NONE", false);

                            if (checkedId == R.id.notification_dot_indicator_radio_button)
                            {
                                notificationIndicatorDataMap.putBoolean(
                                        "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_DOT", true);

                                Utils.enableDisableView(mNotificationIndicatorDotColorRadioGroup, true);
                            }
                            else if (checkedId == R.id.notification_count_indicator_radio_button)
                            {
                                notificationIndicatorDataMap.putBoolean(
                                        "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_COUNT", true);

                                Utils.enableDisableView(mNotificationIndicatorDotColorRadioGroup, false);
                            }
                            else if (checkedId == R.id.notification_no_indicator_radio_button)
                            {
                                notificationIndicatorDataMap.putBoolean(
                                        "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_NONE", true);

                                Utils.enableDisableView(mNotificationIndicatorDotColorRadioGroup, false);
                            }

                            putConfigUpdateMessage("KEY_NOTIFICATION_INDICATOR_DATAMAP",
                                    notificationIndicatorDataMap, "mNotificationIndicatorTypeRadioGroup.setOnCheckedChangeListener");
                        }
                    }
                });

        mNotificationIndicatorDotColorRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        if (mDisableListeners)
                        {
                            return;
                        }

                        if (null != mainConfig)
                        {
                            DataMap notificationIndicatorDataMap =
                                    mainConfig.getDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP");

                            if (notificationIndicatorDataMap == null)
                            {
                                notificationIndicatorDataMap = new DataMap();
                                notificationIndicatorDataMap.putAll(ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DATAMAP_DEFAULT);
                                mainConfig.putDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP", notificationIndicatorDataMap);
                            }

                            // Only the colour ordinal changes here; the type flags already in the
                            // map are sent along unchanged.
                            if (checkedId == R.id.notification_indicator_dot_color_accent_radio_button)
                            {
                                notificationIndicatorDataMap.putInt(
                                        "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_DOT_COLOR_ENUM_ORDINAL",
                                        ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.ACCENT_COLOR.ordinal());
                            }
                            else if (checkedId == R.id.notification_indicator_dot_color_white_radio_button)
                            {
                                notificationIndicatorDataMap.putInt(
                                        "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_DOT_COLOR_ENUM_ORDINAL",
                                        ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.SYSTEM_COLOR.ordinal());
                            }

                            // This sends even when checkedId matched neither colour button, in
                            // which case the map goes out unchanged.
                            putConfigUpdateMessage("KEY_NOTIFICATION_INDICATOR_DATAMAP",
                                    notificationIndicatorDataMap, "mNotificationIndicatorDotColorRadioGroup.setOnCheckedChangeListener");
                        }
                    }
                });
    }

    /**
     * On a check change, looks up the checked id in the map and sends that button's value under
     * the given key. An id not in the map sends nothing. That includes -1, which RadioGroup
     * reports when the check is cleared.
     */
    private void setupRadioGroupListener(final RadioGroup radioGroupToSetUp, final String uuidAsStringForKey,
                                         final Map<Integer, Object> idsWithCorrespondingValueToSend)
    {
        radioGroupToSetUp.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        if (mDisableListeners)
                        {
                            return;
                        }

                        for (Map.Entry entry : idsWithCorrespondingValueToSend.entrySet())
                        {
                            if (checkedId == (Integer) entry.getKey())
                            {
                                putConfigUpdateMessage(uuidAsStringForKey, entry.getValue(), "radiogrouplistener");
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Sets the switch to the key of the map entry whose value is the stored one. Unlike
     * setupRadioGroupState, the default also applies when the config exists but lacks the key. For
     * example, a missing dark background key uses the default true and checks the switch.
     */
    private void setupOnOffButtonState(final CompoundButton onOffButtonToSetUp,
                                       final String configUuidAsStringForKey, final DataMap config,
                                       final HashMap<Boolean, Object> onOffValuesToSend,
                                       final Object defaultValueIfNotInConfig)
    {
        Object configSettingForKey = null;

        if (config != null)
        {
            configSettingForKey = config.get(configUuidAsStringForKey);
        }

        if (configSettingForKey == null)
        {
            configSettingForKey = defaultValueIfNotInConfig;
        }

        if (configSettingForKey != null)
        {
            for (Map.Entry entry : onOffValuesToSend.entrySet())
            {
                final Object value = entry.getValue();
                final Object onOffButtonCheckedValue = entry.getKey();

                // Values are compared with == (reference identity), not equals, so a match depends
                // on the stored object being the same boxed instance as the map's value.
                if (configSettingForKey == value)
                {
                    onOffButtonToSetUp.setChecked((Boolean) onOffButtonCheckedValue);
                    break;
                }
            }
        }
    }

    /**
     * Works the same way as setupOnOffButtonState, but is called with the inverted ambient
     * visibility map. With the default 1 and no stored key, the entry (false, 1) matches and the
     * switch is left unchecked.
     */
    private void setupPeekCardAmbientVisibilityState(final CompoundButton onOffButtonToSetUp,
                                                     final String configUuidAsStringForKey, final DataMap config,
                                                     final HashMap<Boolean, Object> onOffValuesToSend,
                                                     final Object defaultValueIfNotInConfig)
    {
        Object configSettingForKey = null;

        if (config != null)
        {
            configSettingForKey = config.get(configUuidAsStringForKey);
        }

        if (configSettingForKey == null)
        {
            configSettingForKey = defaultValueIfNotInConfig;
        }

        if (configSettingForKey != null)
        {
            for (Map.Entry entry : onOffValuesToSend.entrySet())
            {
                final Object value = entry.getValue();
                final Object onOffButtonCheckedValue = entry.getKey();

                if (configSettingForKey == value)
                {
                    onOffButtonToSetUp.setChecked((Boolean) onOffButtonCheckedValue);
                    break;
                }
            }
        }
    }

    /**
     * A toggle sends the mapped value, so checked sends 0 and unchecked sends 1. It also enables
     * or disables the dark background row, because that option only matters when peek cards show
     * in ambient mode.
     */
    private void setupPeekCardAmbientVisibilityListener(final CompoundButton onOffButtonToSetUp,
                                                        final String uuidAsStringForKey,
                                                        final Map<Boolean, Object> idsWithCorrespondingValueToSend)
    {
        onOffButtonToSetUp.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (mDisableListeners)
                        {
                            return;
                        }

                        // If the map had no entry for isChecked, get would return null and null
                        // would be sent; both booleans are present in the maps passed here.
                        putConfigUpdateMessage(uuidAsStringForKey,
                                idsWithCorrespondingValueToSend.get(isChecked), "peekambientvisibilitylistener");

                        Utils.enableDisableView(mNotificationPeekCardsAmbientUseDarkBackgroundRelativeLayout, isChecked);
                    }
                });
    }

    /**
     * Sends the mapped value for the new checked state under the given key; unlike the visibility
     * listener, it changes no other view.
     */
    private void setupPeekCardAmbientBackgroundListener(final CompoundButton onOffButtonToSetUp,
                                                        final String uuidAsStringForKey,
                                                        final Map<Boolean, Object> idsWithCorrespondingValueToSend)
    {
        onOffButtonToSetUp.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (mDisableListeners)
                        {
                            return;
                        }

                        putConfigUpdateMessage(uuidAsStringForKey,
                                idsWithCorrespondingValueToSend.get(isChecked), "peekambientBackgroundlistener");
                    }
                });
    }

    /**
     * Fades a view in or out over mShortAnimationDuration, starting from fully transparent or
     * fully opaque. Fading out only brings alpha to 0; the view's visibility stays VISIBLE
     * afterwards.
     */
    private void crossfade(boolean show, View view)
    {
        final float fromAlpha = show ? 0.0f : 1.0f;
        final float toAlpha = show ? 1.0f : 0.0f;

        view.setAlpha(fromAlpha);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(toAlpha)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
    }

    /**
     * Writes one key and value into the peer's config through PhoneSideUtils.updateConfigDataMap,
     * then shows a success or failure toast. The activity state is checked again in each callback
     * because the write can finish after the screen has closed. The toast is posted to the UI
     * thread because toasts touch views.
     */
    private void putConfigUpdateMessage(final String key, final Object localValueToSend, final String applicationName)
    {
        if (isDestroyed() || isFinishing())
        {
            return;
        }

        PhoneSideUtils.updateConfigDataMap(NotificationsConfigActivity.this.getApplicationContext(),
                key, localValueToSend, mPeerID, true)
                .addOnCompleteListener(new OnCompleteListener<DataItem>()
                {
                    @Override
                    public void onComplete(@NonNull Task<DataItem> task)
                    {
                        if (isDestroyed() || isFinishing())
                        {
                            return;
                        }

                        NotificationsConfigActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (isDestroyed() || isFinishing())
                                {
                                    return;
                                }

                                if (task.isSuccessful())
                                {
                                    mSettingsUpdateToastMessages.doSettingsUpdatedToast();
                                }
                                else
                                {
                                    mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * startUp runs on every start, so returning to the screen registers the data listener again
     * and reloads the config from the data layer.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        startUp();
    }

    @Override
    public void onStop()
    {
        // Pairs with startUp: removing the data listener stops onDataChanged from updating widgets
        // while the screen is not visible, and any pending toast is dismissed.
        super.onStop();
        mSettingsUpdateToastMessages.cancelToastMessage();
        Wearable.getDataClient(this.getApplicationContext()).removeListener(this);
    }

    /**
     * Returning true without inflating anything shows an options menu with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow goes to the parent screen and passes the peer id, so the parent stays bound
        // to the same watch.
        if (id == android.R.id.home)
        {
            PhoneSideUtils.navigateToParent(NotificationsConfigActivity.this, STRING_PEER_ID, mPeerID);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void startUp()
    {
        Wearable.getDataClient(this.getApplicationContext()).addListener(this);

        // A null peer id triggers the lookup. The first connected node is chosen, and with no
        // connected nodes nothing is loaded.
        if (mPeerID == null)
        {
            // Without a launching peer, the Wear 2 flag is forced off, so the not-supported
            // message stays hidden.
            mIsWear2Watch = false;

            Wearable.getNodeClient(this.getApplicationContext()).getConnectedNodes()
                    .addOnSuccessListener(new OnSuccessListener<List<Node>>()
                    {
                        @Override
                        public void onSuccess(List<Node> nodes)
                        {
                            // With no connected nodes, nothing is loaded and no widget listeners
                            // are installed, so the widgets do nothing when changed.
                            if (nodes != null && !nodes.isEmpty())
                            {
                                mPeerID = nodes.get(0).getId();
                                Uri uri = new Uri.Builder()
                                        .scheme("wear")
                                        .path("/watch_face_config/Analog" + mPeerID)
                                        .authority(mPeerID)
                                        .build();

                                Wearable.getDataClient(NotificationsConfigActivity.this.getApplicationContext())
                                        .getDataItem(uri)
                                        .addOnCompleteListener(mDataItemOnCompleteListener);
                            }
                        }
                    });
        }
        else
        {
            Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path("/watch_face_config/Analog" + mPeerID)
                    .authority(mPeerID)
                    .build();

            Wearable.getDataClient(this.getApplicationContext())
                    .getDataItem(uri)
                    .addOnCompleteListener(mDataItemOnCompleteListener);

        }

        // The local node id arrives independently of the config fetch; remote updates that arrive
        // before it are ignored.
        Wearable.getNodeClient(this.getApplicationContext()).getLocalNode()
                .addOnSuccessListener(new OnSuccessListener<Node>()
                {
                    @Override
                    public void onSuccess(Node node)
                    {
                        mLocalNode = node;
                    }
                });

    }

    /**
     * Turns a fetched config item into widget state and then installs the widget listeners. The
     * order matters: state first, listeners second. A failed task, a missing item or invalid data
     * leaves the screen with no listeners.
     */
    private final OnCompleteListener<DataItem> mDataItemOnCompleteListener =
            new OnCompleteListener<DataItem>()
            {
                @Override
                public void onComplete(@NonNull Task<DataItem> task)
                {
                    if (task.isSuccessful())
                    {
                        DataItem dataItem = task.getResult();
                        if (dataItem != null && dataItem.isDataValid())
                        {
                            // freeze() gives a copy of the item that stays usable after the task's
                            // result is released.
                            DataItem result = dataItem.freeze();
                            if (result != null && result.isDataValid())
                            {
                                DataMap config = DataMapItem.fromDataItem(result).getDataMap();

                                // Task listeners without an executor run on the main thread, so
                                // the runOnUiThread block inside runs at once and the widgets are
                                // filled before the listeners below exist.
                                applySettingsFromConfigDataMap(config);
                                setupNotificationIndicatorRadioGroupListener(config);

                                setupRadioGroupListener(mNotificationPeekCardSizeRadioGroup,
                                        "CARD_PEEK_MODE", mCardPeekModeRadioButtonIDsAndValuesToSend);
                                setupRadioGroupListener(mNotificationPeekCardOpacityRadioGroup,
                                        "PEEK_OPACITY_MODE", mPeekOpacityModeRadioButtonIDsAndValuesToSend);
                                setupRadioGroupListener(mNotificationPeekCardBackgroundVisibilityRadioGroup,
                                        "CARD_BACKGROUND_VISIBILITY", mPeekBackgroundVisibilityModeRadioButtonIDsAndValuesToSend);
                                setupPeekCardAmbientVisibilityListener(mNotificationPeekCardsAmbientVisibilitySwitch,
                                        "AMBIENT_PEEK_MODE", mPeekAmbientModeVisibilityTrueOrFalseAndValuesToSend);
                                setupPeekCardAmbientBackgroundListener(mNotificationPeekCardsAmbientUseDarkBackgroundSwitch,
                                        "DRAW_BACKGROUND_UNDER_PEEK_CARD_IN_AMBIENT_MODE_IF_VISIBLE",
                                        mPeekAmbientModeUseDarkBackgroundTrueOrFalseAndValuesToSend);

                            }
                        }
                    }
                }
            };

    /**
     * Re-applies the config when another node changed it. Events are frozen before use so the
     * buffer can be released at the end. Only the first changed item whose path matches this
     * peer's config path is handled; the loop stops there.
     */
    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEventBuffer)
    {
        if (dataEventBuffer.getStatus().isSuccess())
        {
            for (DataEvent dataEvent : FreezableUtils.freezeIterable(dataEventBuffer))
            {
                if (dataEvent.getType() == DataEvent.TYPE_CHANGED)
                {
                    final DataItem dataItem = dataEvent.getDataItem();
                    if (dataItem != null && dataItem.isDataValid())
                    {
                        final String authorityFromDataItem = dataItem.getUri().getAuthority();
                        final String pathFromDataItem = dataItem.getUri().getPath();

                        // The match is on the path alone; the path already contains the peer id.
                        if (pathFromDataItem != null && pathFromDataItem.equals("/watch_face_config/Analog" + mPeerID))
                        {
                            final DataMap config = DataMapItem.fromDataItem(dataItem).getDataMap();

                            String remoteNodeDataMapUpdateRequester = config.getString(
                                    "WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");

                            // Only apply changes that were requested by another node
                            if (remoteNodeDataMapUpdateRequester != null && mLocalNode != null)
                            {
                                if (!remoteNodeDataMapUpdateRequester.equals(mLocalNode.getId()))
                                {
                                    applySettingsFromConfigDataMap(config);
                                    // The indicator listeners are rebuilt so they edit the new
                                    // config's nested map. The other listeners send single values
                                    // and do not hold a config, so they are kept.
                                    setupNotificationIndicatorRadioGroupListener(config);
                                }
                            }

                            break;
                        }
                    }
                }
            }
        }
        // The buffer is released whether or not the status was successful or an item matched.
        dataEventBuffer.release();
    }

    /**
     * Sets every widget from the config on the UI thread while listeners are muted. An empty or
     * null config returns before anything changes. The flag is raised before posting and cleared
     * at the end of the posted block, so it covers exactly the widget updates.
     */
    private void applySettingsFromConfigDataMap(final DataMap config)
    {
        if (config == null || config.isEmpty())
        {
            return;
        }

        mDisableListeners = true;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setupNotificationIndicatorRadioGroupState(config);

                setupRadioGroupState(mNotificationPeekCardSizeRadioGroup, "CARD_PEEK_MODE",
                        config, mCardPeekModeRadioButtonIDsAndValuesToSend, 1);
                setupRadioGroupState(mNotificationPeekCardOpacityRadioGroup, "PEEK_OPACITY_MODE",
                        config, mPeekOpacityModeRadioButtonIDsAndValuesToSend, 1);
                setupRadioGroupState(mNotificationPeekCardBackgroundVisibilityRadioGroup, "CARD_BACKGROUND_VISIBILITY",
                        config, mPeekBackgroundVisibilityModeRadioButtonIDsAndValuesToSend, 0);

                // Default 1 means peek cards hidden in ambient mode, given the inverted map.
                setupPeekCardAmbientVisibilityState(mNotificationPeekCardsAmbientVisibilitySwitch, "AMBIENT_PEEK_MODE",
                        config, mPeekAmbientModeVisibilityTrueOrFalseAndValuesToSend, 1);
                setupOnOffButtonState(mNotificationPeekCardsAmbientUseDarkBackgroundSwitch,
                        "DRAW_BACKGROUND_UNDER_PEEK_CARD_IN_AMBIENT_MODE_IF_VISIBLE",
                        config, mPeekAmbientModeUseDarkBackgroundTrueOrFalseAndValuesToSend, true);

                // The dark background row follows the visibility switch as it was just set, the
                // same rule the visibility listener keeps on later toggles.
                Utils.enableDisableView(mNotificationPeekCardsAmbientUseDarkBackgroundRelativeLayout,
                        mNotificationPeekCardsAmbientVisibilitySwitch.isChecked());

                final TextView notificationPeekCardsNotSupportedTextView = findViewById(R.id.notification_peek_cards_not_supported_message);

                // On a Wear 2 watch, a message built from the model name and the peek cards phrase
                // says the feature is unsupported. If formatting throws, the message is hidden.
                if (mIsWear2Watch)
                {
                    try
                    {
                        notificationPeekCardsNotSupportedTextView.setText(String.format(getResources().getString(R.string.message_your_x_doesnt_support_x),
                                mWatchModelName, getResources().getString(R.string.phrase_peek_cards)));
                        notificationPeekCardsNotSupportedTextView.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e)
                    {
                        notificationPeekCardsNotSupportedTextView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    notificationPeekCardsNotSupportedTextView.setVisibility(View.GONE);
                }

                // Cleared inside the posted block, after all widget updates, so listener calls
                // triggered by those updates still see the flag set.
                mDisableListeners = false;
            }
        });
    }
}
