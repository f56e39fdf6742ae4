/*
 * Lets the user choose what one content area of the watch face shows, from a scrolling list, and
 * saves that choice into the watch's own config data map. onCreate reads the position ordinal from
 * the launch intent or the saved state, builds the list of content kinds allowed there and builds
 * a GoogleApiClient; onStart connects it, and once connected the stored value is fetched so the
 * list scrolls to the current choice. A click writes the chosen id through updateConfigDataItem,
 * and the write callback then opens a follow-up screen: additional clock, step counter, the
 * complication provider chooser, or a dialog offering app shortcuts. onActivityResult passes the
 * chooser and dialog results onward, and onCentralPositionChanged can open the chooser on its own
 * when the launch asked for it. Rows are matched to enum constants by comparing display names, so
 * if two constants shared a name the first in declaration order would win.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderChooserIntent;
import android.support.wearable.view.WearableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.helpers.DialogActivity;
import com.prilanix.watch.face.ksana.helpers.SquareSettingsItem;
import com.prilanix.watch.face.ksana.helpers.SquareSettingsListAdapter;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RoundAndRectangleContentAreaConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    /**
     * These request codes tell apart the two kinds of result that arrive in onActivityResult.
     */
    private static final int PROVIDER_CHOOSER_REQUEST_CODE = 1;
    private static final int ADD_TO_CONTENT_AREA_REQUEST_CODE = 2;

    private GoogleApiClient mGoogleApiClient;
    /**
     * True only between onResume and onPause; onClick ignores clicks while it is false.
     */
    private boolean mResumed = false;
    /**
     * Set by any successful local node lookup; while it is null, updateConfigDataItem looks the
     * node up itself before writing.
     */
    private Node mLocalNode;
    /**
     * Holds the content kinds shown, in enum declaration order; index i here is adapter position
     * i, which the startup scroll relies on.
     */
    private ArrayList<ConfigValuesAndDefaults.ContentArea> mContentAreasList = new ArrayList<>();
    private ConfigValuesAndDefaults.ContentAreaPositions mContentAreaPosition;
    /**
     * Stays -1 only when the launch intent has no extras at all; Bundle.getInt returns 0 for a
     * missing key, so a bundle without this key selects the first position.
     */
    private int mContentAreaPositionEnumOrdinal = -1;
    /**
     * Key under which this position's chosen content id is read and written in the config data
     * map; onCreate sets it from the position.
     */
    private String mContentAreaConfigKey;
    /**
     * Asks for the provider chooser to open as soon as the provider-data row is centred after
     * launch.
     */
    private boolean mStartProviderChooserInitially = false;
    /**
     * Set once the chooser has opened that way; onSaveInstanceState keeps the request only while
     * this is false.
     */
    private boolean mProviderChooserStartedInitially = false;
    private WearableListView mListView;
    private RelativeLayout mTopRelativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_and_rectangle_content_areas_wearable_config);

        mTopRelativeLayout = findViewById(R.id.top_relative_layout);
        mListView = findViewById(R.id.settings_picker);
        TextView titleTextView = findViewById(R.id.setting_round_rectangle_content_area_text_view_title);

        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // A first launch reads the intent extras; a recreated activity reads the same two keys
        // that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mContentAreaPositionEnumOrdinal = extras.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
                mStartProviderChooserInitially = extras.getBoolean("BOOLEAN_START_PROVIDER_CHOOSER_INITIALLY");
            }
        } else {
            mContentAreaPositionEnumOrdinal = savedInstanceState.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
            mStartProviderChooserInitially = savedInstanceState.getBoolean("BOOLEAN_START_PROVIDER_CHOOSER_INITIALLY");
        }

        // No position was given, so there is no key to edit and the screen closes at once.
        if (mContentAreaPositionEnumOrdinal == -1) {
            finish();
            return;
        }

        // values()[ordinal] throws ArrayIndexOutOfBoundsException for an ordinal outside the
        // enum's range.
        mContentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];

        if (mContentAreaPosition == null) {
            finish();
            return;
        }

        // When this returns false, DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID is left out of both
        // candidate lists below.
        boolean outAboveMOrPreview = Utils.runsAtleastSDK24OrPreview();

        this.setTitle(mContentAreaPosition.getName(this));
        titleTextView.setText(mContentAreaPosition.getName(this));

        // TOP_SOUTH offers the square-type content kinds, while LEFT, RIGHT and BOTTOM offer the
        // round-type ones; a position that is none of these four leaves mContentAreaConfigKey
        // null.
        if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH)) {
            mContentAreaConfigKey = "TOP_CONTENT_AREA_SOUTH";
            for (ConfigValuesAndDefaults.ContentArea contentArea : ConfigValuesAndDefaults.ContentArea.values()) {
                if (contentArea.isTypeForSquareContentArea()) {
                    if (outAboveMOrPreview || !contentArea.equals(ConfigValuesAndDefaults.ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID))
                        mContentAreasList.add(contentArea);
                }
            }
        } else {

            if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.LEFT)) {
                mContentAreaConfigKey = "LEFT_CONTENT_AREA";
            } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT)) {
                mContentAreaConfigKey = "RIGHT_CONTENT_AREA";
            } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM)) {
                mContentAreaConfigKey = "BOTTOM_CONTENT_AREA";
            }

            for (ConfigValuesAndDefaults.ContentArea contentArea : ConfigValuesAndDefaults.ContentArea.values()) {
                if (contentArea.isTypeForRoundContentArea()) {
                    if (outAboveMOrPreview || !contentArea.equals(ConfigValuesAndDefaults.ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID))
                        mContentAreasList.add(contentArea);
                }
            }
        }


        // One slot per list entry; the adapter receives the name values, the second name values
        // (all empty), the drawables and the start indexes, which stay all zero.
        String[] namesArray = new String[mContentAreasList.size()];
        String[] nameValuesArray = new String[mContentAreasList.size()];
        String[] nameValuesArray2 = new String[mContentAreasList.size()];
        Drawable[] drawablesArray = new Drawable[mContentAreasList.size()];
        int[] drawablesByteArrayIndexesArray = new int[mContentAreasList.size()];
        int[] nameValuesStartIndexes = new int[mContentAreasList.size()];
        for (int i = 0; i < mContentAreasList.size(); i++) {
            ConfigValuesAndDefaults.ContentArea contentArea = mContentAreasList.get(i);
            namesArray[i] = "";
            // The displayed name also serves as the lookup key later, because onClick and the
            // startup scroll both compare against getNameInUse.
            nameValuesArray[i] = contentArea.getNameInUse(this);

            nameValuesArray2[i] = "";
            if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH)) {
                // The drawable shape follows the same TOP_SOUTH test that picked the candidate
                // list, so each row's picture matches its position's shape.
                drawablesArray[i] = getResources().getDrawable(contentArea.getRectangleDrawableResourceID());
            } else {
                drawablesArray[i] = getResources().getDrawable(contentArea.getRoundDrawableResourceID());
            }
            drawablesByteArrayIndexesArray[i] = -1;
        }

        SquareSettingsListAdapter listAdapter = new SquareSettingsListAdapter(this, nameValuesArray, nameValuesArray2, drawablesArray, nameValuesStartIndexes);
        mListView.setAdapter(listAdapter);

        // Built here but connected only in onStart; the connection callback finds the local node
        // and then starts the scroll to the stored choice.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                // On a failed lookup nothing happens, and the list stays at its
                                // first entry.
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    updateFromConfigDataMapOnStartup();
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
    }

    /**
     * This runs after a connect and looks up the local node again. A failed lookup leaves the
     * stored selection unshown.
     */
    private void updateFromConfigDataMapOnStartup() {
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                if (!getLocalNodeResult.getStatus().isSuccess()) {
                    return;
                }
                mLocalNode = getLocalNodeResult.getNode();
                // Obtaining data items for local watch node
                WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode,
                        new WearableSideUtil.FetchConfigDataMapCallback() {
                            @Override
                            public void onConfigDataMapFetched(DataMap localAppConfigDataMap) {
                                // The stored id is read with getInt, which returns 0 when the key
                                // is absent; a null from getContentAreaById leaves the list where
                                // it is.
                                ConfigValuesAndDefaults.ContentArea contentArea = ConfigValuesAndDefaults.ContentArea.getContentAreaById(localAppConfigDataMap.getInt(mContentAreaConfigKey));
                                if (contentArea != null && contentArea.ordinal() > -1) {
                                    for (int i = 0; i < mContentAreasList.size(); i++) {
                                        ConfigValuesAndDefaults.ContentArea refConfigContentArea = mContentAreasList.get(i);
                                        // The comparison uses display names, not enum identity,
                                        // and the first list entry with an equal name wins.
                                        if (refConfigContentArea != null && contentArea.getNameInUse(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this).equals(refConfigContentArea.getNameInUse(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this))) {
                                            mListView.scrollToPosition(i);
                                            // Shifts the header up by one central-row height per
                                            // row skipped, for example i = 3 and
                                            // getCentralViewTop() = 40 sets Y to -120, since
                                            // scrollToPosition does not go through onScroll's
                                            // per-delta adjustment.
                                            mTopRelativeLayout.setY(-(i * mListView.getCentralViewTop()));
                                            break;
                                        }
                                    }
                                }
                            }
                        });
            }
        });
    }


    /**
     * The client is connected from onStart to onStop, so the node lookup and the startup scroll
     * happen each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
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
        mResumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
        // The chooser request is saved only while not yet fulfilled: a requested chooser that
        // already opened stores true && !true, which is false.
        outState.putBoolean("BOOLEAN_START_PROVIDER_CHOOSER_INITIALLY", mStartProviderChooserInitially && !mProviderChooserStartedInitially);
    }

    /**
     * Launches the system complication provider chooser for this position's complication id and
     * supported types; it returns true once launched, and false after a toast when no activity
     * handles the intent. The result comes back to onActivityResult under
     * PROVIDER_CHOOSER_REQUEST_CODE, and the callers here do not use the return value.
     */
    private boolean startProviderChooser() {
        // Selects a provider for the specified slot.
        boolean allowedNoComplicationTypes = false;
        final int[] complicationTypes = mContentAreaPosition.getWearComplicationSupportedTypes();
        // The chooser needs the watch face service component so that the chosen provider is tied
        // to that face's complication id.
        ComponentName watchFace = new ComponentName(getApplicationContext(), WearableWatchFaceService.class);
        try {
            startActivityForResult(
                    ProviderChooserIntent.createProviderChooserIntent(
                            watchFace,
                            mContentAreaPosition.getActiveContentAreaPositionID(), complicationTypes),
                    PROVIDER_CHOOSER_REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No provider found. Please choose a different content type.", Toast.LENGTH_LONG).show();
            return allowedNoComplicationTypes;
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Clicks that arrive while paused or while finishing are dropped.
        if (mResumed && !isFinishing()) {
            SquareSettingsListAdapter.SquareSettingsItemViewHolder settingItemViewHolder = (SquareSettingsListAdapter.SquareSettingsItemViewHolder) viewHolder;
            final SquareSettingsItem clickedSquareSettingsItem = (SquareSettingsItem) viewHolder.itemView;

            final String clickedItemName = clickedSquareSettingsItem.getName().toString();

            ConfigValuesAndDefaults.ContentArea clickContentAreaTemp = null;
            int clickedItemValueId = -1;
            // Searches every enum constant, not just the listed ones, for the first whose display
            // name equals the clicked row's name; with no match the id stays -1 and
            // clickedContentArea stays null, and -1 is still passed on to updateConfigDataItem.
            for (ConfigValuesAndDefaults.ContentArea contentArea : ConfigValuesAndDefaults.ContentArea.values()) {
                if (contentArea.getNameInUse(this).equals(clickedItemName)) {
                    clickedItemValueId = contentArea.getID();
                    clickContentAreaTemp = contentArea;
                    break;
                }
            }

            final ConfigValuesAndDefaults.ContentArea clickedContentArea = clickContentAreaTemp;
            // The write comes first; every follow-up screen opens inside the result callback, and
            // only after the write reported success.
            updateConfigDataItem(clickedItemValueId, mContentAreaConfigKey,
                    new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(final DataApi.DataItemResult dataItemResult) {
                            final com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity myInstance = com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this;
                            // Toasts and activity launches from the result callback are posted to
                            // the UI thread.
                            myInstance.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            String onStr = StringUtils.upperCase(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this.getResources().getString(R.string.word_on));
                                            // A null result is what updateConfigDataItem passes on
                                            // when the local node lookup fails, and it gets the
                                            // same failure toast as a failed write.
                                            if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                                // Picking provider data skips the success toast and
                                                // goes straight to the provider chooser; its
                                                // shortcut dialog is shown later, from
                                                // onActivityResult, once a provider is picked.
                                                if (!clickedItemName.equals(ConfigValuesAndDefaults.ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getNameInUse(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this))) {
                                                    Toast.makeText(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this, getResources().getString(R.string.settings_updated_success), Toast.LENGTH_SHORT).show();

                                                    // Checked in order: additional clock, step counter,
                                                    // any other kind that has settings (through the
                                                    // shortcut dialog), and otherwise the screen closes.
                                                    if (clickedItemName.equals(ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getNameInUse(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this))) {
                                                        startAdditionalClockActivity(clickedSquareSettingsItem);
                                                    } else if (clickedItemName.equals(ConfigValuesAndDefaults.ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getNameInUse(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this))) {
                                                        startStepCounterActivity(clickedSquareSettingsItem);
                                                    } else if (clickedContentArea != null && clickedContentArea.hasSettings()) {
                                                        // The dialog receives the content id as
                                                        // KEY_SENT_IN_INT_VALUE, and onActivityResult reads
                                                        // the same key back from the returned intent.
                                                        String dialogQuestionTxt = String.format(getResources().getString(R.string.app_shortcuts_add_to_content_type_question), clickedItemName);
                                                        Intent addToContentAreaIntent = new Intent(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this, DialogActivity.class);
                                                        addToContentAreaIntent.putExtra("title", dialogQuestionTxt);
                                                        addToContentAreaIntent.putExtra("KEY_SENT_IN_INT_VALUE", clickedContentArea.getID());

                                                        startActivityForResult(addToContentAreaIntent, ADD_TO_CONTENT_AREA_REQUEST_CODE);
                                                    } else {
                                                        // A kind with nothing more to configure closes this
                                                        // screen once it is saved.
                                                        finishAfterTransition();
                                                    }
                                                } else {
                                                    startProviderChooser();
                                                }

                                            } else {
                                                Toast.makeText(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
            );

        }
    }

    /**
     * Opens the step counter settings for the same position, passing the ordinal under the key
     * those screens read; this screen stays open underneath.
     */
    private void startStepCounterActivity(SquareSettingsItem contentAreaSelector) {
        Intent stepCounterIntent = new Intent(this, StepCounterWearableConfigActivity.class);
        stepCounterIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
        startActivity(stepCounterIntent);
    }

    /**
     * Same as the step counter launch, but for the additional clock settings of this position.
     */
    private void startAdditionalClockActivity(SquareSettingsItem contentAreaSelector) {
        Intent additionalClockIntent = new Intent(this, AdditionalClockWearableConfigActivity.class);
        additionalClockIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
        startActivity(additionalClockIntent);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Provider info is present only in a chooser result; a dialog result carries no such extra
        // and leaves complicationProviderInfo null.
        Bundle extras = null;
        ComplicationProviderInfo complicationProviderInfo = null;
        if (data != null) {
            extras = data.getExtras();
            if (extras != null && !extras.isEmpty()) {
                Object maybeParcelable = extras.get(ProviderChooserIntent.EXTRA_PROVIDER_INFO);
                if (maybeParcelable instanceof ComplicationProviderInfo) {
                    complicationProviderInfo = (ComplicationProviderInfo) maybeParcelable;
                }
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                }
            }
        }
        // A chooser result other than RESULT_OK leaves this screen open with nothing changed.
        if (requestCode == PROVIDER_CHOOSER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result that carries no provider info closes the screen without asking
                // about shortcuts.
                if (extras != null && complicationProviderInfo != null) {
                    // The message uses provider and app name, or the provider name alone, or the
                    // generic success text when providerName is null; for example, providerName
                    // null gives the settings_updated_success string.
                    String successMsg = complicationProviderInfo.providerName;
                    if (successMsg != null) {
                        String appName = complicationProviderInfo.appName;
                        if (appName != null) {
                            successMsg = String.format(getResources().getString(R.string.x_data_provider_by_x_added), successMsg, appName);
                        } else {
                            successMsg = String.format(getResources().getString(R.string.x_data_provider_added), successMsg);
                        }
                    }

                    if (successMsg == null || successMsg.isEmpty()) {
                        successMsg = getResources().getString(R.string.settings_updated_success);
                    }
                    Toast.makeText(this, successMsg, Toast.LENGTH_LONG).show();

                    // After a provider is picked, the same shortcut dialog that onClick uses for
                    // kinds with settings is shown, this time for the provider-data kind.
                    String dialogQuestionTxt = String.format(getResources().getString(R.string.app_shortcuts_add_to_content_type_question), ConfigValuesAndDefaults.ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getNameInUse(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this));
                    Intent addToContentAreaIntent = new Intent(com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity.this, DialogActivity.class);
                    addToContentAreaIntent.putExtra("title", dialogQuestionTxt);
                    addToContentAreaIntent.putExtra("KEY_SENT_IN_INT_VALUE", ConfigValuesAndDefaults.ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getID());

                    startActivityForResult(addToContentAreaIntent, ADD_TO_CONTENT_AREA_REQUEST_CODE);
                } else {
                    finish();
                }
            }
        } else if (requestCode == ADD_TO_CONTENT_AREA_REQUEST_CODE) {
            // Only an OK answer continues; the content id comes back from the dialog's intent and
            // falls back to -1 when the key is absent.
            if (resultCode == RESULT_OK) {
                // Hands the position and the content kind to the app shortcut screen, then closes
                // this one so that going back skips it.
                Intent appShortCutSelectorIntent = new Intent(this, AppShortcutsWearableConfigActivity.class);
                int addToContentAreaID = data.getIntExtra("KEY_SENT_IN_INT_VALUE", - 1);
                appShortCutSelectorIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
                appShortCutSelectorIntent.putExtra("INT_CONTENT_AREA_TYPE_ID", addToContentAreaID);
                startActivity(appShortCutSelectorIntent);
                finishAfterTransition();
            }
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onScroll(int i) {
        // Moves the header by each scroll delta so that it travels with the list; a positive delta
        // moves it up.
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - i);
    }

    @Override
    public void onAbsoluteScrollChange(int i) {

    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(final int i) {

        // On an initial launch that asks for it, the provider chooser opens at most once. This
        // happens when a centred row's name equals the provider-data entry's name, and the flag is
        // set only after that happens.
        if (!mProviderChooserStartedInitially && mStartProviderChooserInitially) {
            // The holder is null when the row at i is not laid out yet; nothing happens then, and
            // a later change of central position can still start the chooser.
            SquareSettingsListAdapter.SquareSettingsItemViewHolder selectedViewHolder =
                    (SquareSettingsListAdapter.SquareSettingsItemViewHolder) mListView.findViewHolderForAdapterPosition(i);
            if (selectedViewHolder != null) {
                final SquareSettingsItem openOnPhoneSquareSettingsItem = (SquareSettingsItem) selectedViewHolder.itemView;
                if (openOnPhoneSquareSettingsItem != null) {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (openOnPhoneSquareSettingsItem.getName().toString().equals(ConfigValuesAndDefaults.ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getNameInUse(RoundAndRectangleContentAreaConfigActivity.this))) {
                                        startProviderChooser();
                                        // The flag is set after startProviderChooser returns,
                                        // whether or not an activity was found to handle it.
                                        mProviderChooserStartedInitially = true;
                                    }
                                }
                            }

                    );
                }
            }
        }
    }

    /**
     * Wraps one key and value in a DataMap and overwrites that key in the local node's config data
     * map, reporting to resultCallback. If the DataMap is still empty after putValueIntoDataMap,
     * nothing is written and resultCallback is never called, so onClick's follow-up screens do not
     * open.
     */
    private void updateConfigDataItem(Object valueObject, final String dataMapItemKey,
                               final ResultCallback<DataApi.DataItemResult> resultCallback) {

        final DataMap configKeysToOverwrite = new DataMap();

        // Puts the value that needs to be saved in the DataMap.
        CommUtils.putValueIntoDataMap(dataMapItemKey, valueObject, configKeysToOverwrite);

        if (configKeysToOverwrite.size() > 0) {

            /** Updating data item for local watch node. */

            if (mLocalNode == null) {
                // The local node is looked up lazily on the first write. If that lookup fails, the
                // write is dropped and resultCallback receives null.
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {

                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult nodeResult) {

                        if (nodeResult.getStatus().isSuccess()) {
                            mLocalNode = nodeResult.getNode();

                            WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                                    mGoogleApiClient,
                                    configKeysToOverwrite,
                                    mLocalNode,
                                    resultCallback
                            );
                        } else {
                            resultCallback.onResult(null);
                        }
                    }
                });
            } else {

                // With the node already known, the write goes straight out through the same
                // helper, with no further lookup.
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                        mGoogleApiClient,
                        configKeysToOverwrite,
                        mLocalNode,
                        resultCallback
                );
            }
        }
    }
}
