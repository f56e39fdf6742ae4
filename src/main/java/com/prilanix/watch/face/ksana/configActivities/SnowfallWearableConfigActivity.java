/*
 * Builds a Wear OS settings screen where the user turns snowfall on or off and picks when it
 * shows: all the time, or on one of four dates (December 25, December 24, January 6 or January 7).
 * Nothing is loaded at creation; each onStart connects the Google API client, and once connected
 * the activity looks up the local node, fetches that node's config data map and copies its nested
 * snowfall map into mSnowfallDataMap. That map is shared state: the switch listener and list taps
 * edit its keys and write the whole map back under the key "SNOWFALL_DATAMAP". A successful list
 * write closes the screen.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsItem;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsListAdapter;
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

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Acts as the list's click listener and scroll listener, so list taps arrive in onClick and scroll
 * steps arrive in onScroll.
 */
public class SnowfallWearableConfigActivity extends Activity implements
    WearableListView.ClickListener, WearableListView.OnScrollListener
{

  /**
   * True only between onResume and onPause; onClick ignores taps while it is false.
   */
  private boolean mResumed = false;

  private TextView         mHeader; // header TextView.

  private WearableListView           mListView; // our list, the adapter actually
  // inflates the views from it's items.

  private GoogleApiClient mGoogleApiClient; // for our data map fetching purposes.

  /**
   * Cached after the first successful getLocalNode lookup; while it is null, updateConfigDataItem
   * looks the node up again before writing.
   */
  private Node mLocalNode  = null;

  /**
   * Its checked state gates onClick, the list offset in scrollToCurrentListChoice and the header
   * movement in onScroll.
   */
  private Switch mSnowFallSwitch;
  private String         mSwitchOnText;
  private String         mSwitchOffText;


  /**
   * Row indices in the list; they must match the array slots filled in onCreate and the order
   * checked in scrollToCurrentListChoice and onClick.
   */
  private int mSnowfallAllTimePosition = 0;
  private int mSnowfall25Position      = 1;
  private int mSnowfall24Position      = 2;
  private int mSnowfallJan6Position    = 3;
  private int mSnowfallJan7Position    = 4;
  // A copy of the shared default until the config is fetched, so taps before that leave the default as it is
  private DataMap mSnowfallDataMap = new DataMap();
  {
    mSnowfallDataMap.putAll(ConfigValuesAndDefaults.SNOWFALL_DATAMAP_DATAMAP_DEFAULT);
  }

  /**
   * Set while fetched settings are being pushed into the UI, so onClick drops taps during that
   * time.
   */
  private boolean mDisableListeners = false;

  /**
   * Moved vertically in scrollToCurrentListChoice and onScroll so that it follows the list's
   * scroll.
   */
  private RelativeLayout mTopRelativeLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_snowfall_wearable_config);

    mHeader = findViewById(R.id.header);
    mTopRelativeLayout = findViewById(R.id.top_relative_layout);


    mListView = findViewById(R.id.settings_picker);


    // The listener hands the insets straight to the view's own inset handling.
    BoxInsetLayout boxInsetLayout = findViewById(R.id.content);
    // Pass the window insets straight on to the view.
    boxInsetLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return view.onApplyWindowInsets(windowInsets);
      }
    });


    // The adapter is built once from fixed five-item arrays, so the list size does not change.
    mListView.setHasFixedSize(true);
    mListView.setClickListener(this);
    mListView.addOnScrollListener(this);


    // Setup the Header text/graphic, the topNames, headers, descriptions
    // arrays for our list. Done with the help of CheckableWithHeadersSettingsListAdapter
    String[] topNames_with_desc = new String[5];
    String[] headers_with_desc = new String[5];
    String[] descriptions_with_desc = new String[5];
    Drawable[] drawables_with_desc = new Drawable[5];
    int[] backgroundColors_with_desc = new int[5];
    int[] themeColors_with_desc = new int[5];

    // Slot 0 is the "all the time" row; onClick later recognises it by this same string.
    topNames_with_desc[mSnowfallAllTimePosition] = getResources().getString(R.string.setting_snowfall_now_text);
    descriptions_with_desc[mSnowfallAllTimePosition] = getResources().getString(R.string.setting_snowfall_when_label);
    headers_with_desc[mSnowfallAllTimePosition] = "";
    drawables_with_desc[mSnowfallAllTimePosition] = getResources().getDrawable(R.drawable.ic_snowfall_white_24dp_bak);
    backgroundColors_with_desc[mSnowfallAllTimePosition] = -1;
    themeColors_with_desc[mSnowfallAllTimePosition] = getResources().getColor(R.color.apptheme_accent_color);


    // Only the month and day are changed, so the year and time of day stay those of now and each
    // date label shows that day in the current year.
    GregorianCalendar gCal = new GregorianCalendar();
    gCal.setTimeInMillis(System.currentTimeMillis());
    gCal.set(Calendar.MONTH, Calendar.DECEMBER);
    gCal.set(Calendar.DAY_OF_MONTH, 25);
    String time = DateUtils.formatDateTime(this, gCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    topNames_with_desc[mSnowfall25Position] = time;
    descriptions_with_desc[mSnowfall25Position] = "";
    drawables_with_desc[mSnowfall25Position] = getResources().getDrawable(R.drawable.ic_snowfall_white_24dp_bak);
    backgroundColors_with_desc[mSnowfall25Position] = -1;
    themeColors_with_desc[mSnowfall25Position] = getResources().getColor(R.color.apptheme_accent_color);

    gCal.set(Calendar.MONTH, Calendar.DECEMBER);
    gCal.set(Calendar.DAY_OF_MONTH, 24);
    time = DateUtils.formatDateTime(this, gCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    topNames_with_desc[mSnowfall24Position] = time;
    descriptions_with_desc[mSnowfall24Position] = "";
    drawables_with_desc[mSnowfall24Position] = getResources().getDrawable(R.drawable.ic_snowfall_white_24dp_bak);
    backgroundColors_with_desc[mSnowfall24Position] = -1;
    themeColors_with_desc[mSnowfall24Position] = getResources().getColor(R.color.apptheme_accent_color);


    gCal.set(Calendar.MONTH, Calendar.JANUARY);
    gCal.set(Calendar.DAY_OF_MONTH, 6);
    time = DateUtils.formatDateTime(this, gCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    topNames_with_desc[mSnowfallJan6Position] = time;
    descriptions_with_desc[mSnowfallJan6Position] = "";
    drawables_with_desc[mSnowfallJan6Position] = getResources().getDrawable(R.drawable.ic_snowfall_white_24dp_bak);
    backgroundColors_with_desc[mSnowfallJan6Position] = -1;
    themeColors_with_desc[mSnowfallJan6Position] = getResources().getColor(R.color.apptheme_accent_color);


    gCal.set(Calendar.MONTH, Calendar.JANUARY);
    gCal.set(Calendar.DAY_OF_MONTH, 7);
    time = DateUtils.formatDateTime(this, gCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    topNames_with_desc[mSnowfallJan7Position] = time;
    descriptions_with_desc[mSnowfallJan7Position] = "";
    drawables_with_desc[mSnowfallJan7Position] = getResources().getDrawable(R.drawable.ic_snowfall_white_24dp_bak);
    backgroundColors_with_desc[mSnowfallJan7Position] = -1;
    themeColors_with_desc[mSnowfallJan7Position] = getResources().getColor(R.color.apptheme_accent_color);


    mSnowFallSwitch = findViewById(R.id.snowfall_on_off_switch_header);
    mSwitchOnText = getResources().getString(R.string.word_on);
    mSwitchOffText = getResources().getString(R.string.word_off);

    // Create the CheckableWithHeadersSettingsListAdapter with desc
    CheckableWithHeadersSettingsListAdapter settingsGuiAdapter_with_desc =
        new CheckableWithHeadersSettingsListAdapter(
            this,
            topNames_with_desc,
            headers_with_desc,
            descriptions_with_desc,
            drawables_with_desc,
            backgroundColors_with_desc,
            themeColors_with_desc
        );


    // 1. First we set the adapter
    mListView.setAdapter(settingsGuiAdapter_with_desc);

    // 2. Setup API client connector for WearableApi data map communication functionality.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnected(Bundle connectionHint) {


            // Runs on every connect, which happens on every onStart, so the config is fetched
            // again and the switch listener is set again after each return to the screen.
            Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                .setResultCallback(
                    new ResultCallback<NodeApi.GetLocalNodeResult>() {
                      @Override
                      public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        if (getLocalNodeResult.getStatus().isSuccess()) {
                          // updateFromConfigDataMapOnStartup looks up the local node again on its
                          // own before fetching.
                          mLocalNode = getLocalNodeResult.getNode();

                          // 3. Fill in the stored config data map to the UI, if we got it.
                          updateFromConfigDataMapOnStartup();


                        }
                      }
                    }
                );


          }

          @Override
          public void onConnectionSuspended(int cause) {
          }
        })
        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
          // With no connection, onConnected never runs, so no config is applied and the switch
          // gets no change listener.
          @Override
          public void onConnectionFailed(ConnectionResult result) {
          }
        })
        .addApi(Wearable.API)
        .build();
  }

  /**
   * Sets the switch from the boolean stored under the given key, or from useDefault when no map is
   * given. A missing key gives false, because DataMap.getBoolean returns false by default. The
   * list is then enabled or dimmed to match.
   */
  private void setupOnOffButtonState(final CompoundButton onOffSwitch,
                                     final String onOffInternalDataMapConfigKey,
                                     DataMap dataMap,
                                     boolean useDefault)
  {

    boolean buttonState;

    if (dataMap != null) {
      buttonState = dataMap.getBoolean(onOffInternalDataMapConfigKey);
    }
    else {
      buttonState = useDefault;
    }

    onOffSwitch.setChecked(buttonState);


    setListEnabled(buttonState);
  }


  /**
   * Installs the switch's change handler. Each toggle enables or dims the list, stores the new
   * state in mSnowfallDataMap and writes the whole snowfall map to the config. The third parameter
   * is not read.
   */
  private void setupSnowFallOnOffListener(final CompoundButton onOffSwitch,
                                          final String onOffInternalDataMapConfigKey,
                                          final String dataMapGlanceEntryName)
  {
    onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

        setListEnabled(isChecked);


        mSnowfallDataMap.putBoolean(onOffInternalDataMapConfigKey, isChecked);

        updateConfigDataItem(mSnowfallDataMap, "SNOWFALL_DATAMAP",
            new ResultCallback<DataApi.DataItemResult>() {
              @Override
              public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {

                // After the write finishes, this waits 200 ms and then scrolls on the UI thread to
                // the saved choice. The scroll happens only when the switch was turned on.
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (isChecked) {

                          scrollToCurrentListChoice();
                        }

                      }
                    });
                  }
                }, 200);


              }

            });

      }
    });

  }

  /**
   * Apply settings from config data map
   */
  private boolean applySettingsFromConfigDataMap(DataMap dataMap)
  {
    // With no config at all, mSnowfallDataMap keeps its earlier value and the switch and list are
    // left unchanged.
    if (dataMap == null || dataMap.isEmpty()) {
      return false;
    }
    // Replaces the working map with the fetched nested map, so later toggles and taps edit this
    // object.
    mSnowfallDataMap = dataMap.getDataMap("SNOWFALL_DATAMAP");

    // A missing or empty snowfall entry falls back to a copy of the shared default map, so later
    // putBoolean calls leave that default object as it is.
    if (mSnowfallDataMap == null || mSnowfallDataMap.isEmpty()) {

      mSnowfallDataMap = new DataMap();
      mSnowfallDataMap.putAll(ConfigValuesAndDefaults.SNOWFALL_DATAMAP_DATAMAP_DEFAULT);
    }

    // The flag is cleared only inside the posted runnable, after the switch and scroll are set, so
    // taps stay blocked until the UI reflects the fetched values.
    mDisableListeners = true;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setupOnOffButtonState(mSnowFallSwitch,
            "SNOWFALL_ON_OR_OFF",
            mSnowfallDataMap,
            false
        );

        scrollToCurrentListChoice();
        mDisableListeners = false;
      }
    });


    return true;
  }

  /**
   * Scrolls the list to the row matching the first true flag, checked in this order: all the time,
   * Dec 25, Dec 24, Jan 6, Jan 7. If none is set, or the row index is not below the adapter's item
   * count, it falls back to row 0. When the switch is off, it scrolls to the top and leaves the
   * header where it is.
   */
  private void scrollToCurrentListChoice()
  {
    int choice = 0;

    if (!mSnowFallSwitch.isChecked()) {
      mListView.scrollToPosition(0);
      mListView.scrollToPosition(0);
      return;
    }


    // An index is used only if it is below this count; for example, the Jan 7 row (index 4) needs
    // at least 5 items.
    int maxPositions = mListView.getAdapter().getItemCount();
    if (mSnowfallDataMap.getBoolean("SNOWFALL_ALL_THE_TIME")) {
      if (maxPositions > mSnowfallAllTimePosition) {
        mListView.scrollToPosition(mSnowfallAllTimePosition);
        choice = mSnowfallAllTimePosition;
      }
    }
    else if (mSnowfallDataMap.getBoolean("SNOWFALL_CHRISTMAS_25")) {
      if (maxPositions > mSnowfall25Position) {
        choice = mSnowfall25Position;
      }
    }
    else if (mSnowfallDataMap.getBoolean("SNOWFALL_CHRISTMAS_24")) {
      if (maxPositions > mSnowfall24Position) {
        choice = mSnowfall24Position;
      }
    }
    else if (mSnowfallDataMap.getBoolean("SNOWFALL_CHRISTMAS_JAN_6")) {
      if (maxPositions > mSnowfallJan6Position) {
        choice = mSnowfallJan6Position;
      }
    }
    else if (mSnowfallDataMap.getBoolean("SNOWFALL_CHRISTMAS_JAN_7")) {
      if (maxPositions > mSnowfallJan7Position) {
        choice = mSnowfallJan7Position;
      }
    }


    mListView.scrollToPosition(choice);


    // Moves the header up by one central view top per row scrolled. For example, choice 2 with a
    // central view top of 40 px puts the header at y = -80.
    mTopRelativeLayout.setY(-(choice * mListView.getCentralViewTop()));
  }

  /**
   * A disabled list is also faded to one third opacity, so the off state is visible.
   */
  private void setListEnabled(boolean enabled)
  {
    mListView.setEnabled(enabled);

    if (!enabled) {
      mListView.setAlpha(0.33f);
    }
    else {
      mListView.setAlpha(1.0f);
    }
  }

  /**
   * On start we pull the current user preference settings from the data API and
   * apply them to the UI.
   */
  private void updateFromConfigDataMapOnStartup() {


    // Fetches the node-specific config and, whatever it contains, installs the switch listener
    // afterwards. Until then, switch changes are not written anywhere.
    Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
        new ResultCallback<NodeApi.GetLocalNodeResult>() {
          @Override
          public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
            if (!getLocalNodeResult.getStatus().isSuccess()) {
              return;
            }
            mLocalNode = getLocalNodeResult.getNode();
            // The callback applies the settings first and only then attaches the listener.
            WearableSideUtil.fetchNodeSpecificConfigDataMap(
                mGoogleApiClient,
                mLocalNode,
                new WearableSideUtil.FetchConfigDataMapCallback() {
                  @Override
                  public void onConfigDataMapFetched(
                      DataMap config) {
                    // If the snowfall entry is missing, the default snowfall config is used.
                    applySettingsFromConfigDataMap(config);

                    setupSnowFallOnOffListener(mSnowFallSwitch,
                        "SNOWFALL_ON_OR_OFF",
                        "SNOWFALL_DATAMAP"
                    );
                  }
                }
            );
          }
        }
    );


  }


  //////////////////////////////////////////////////////////////////
  ///
  /// Rest of the methods here concerns the normal and essential
  /// activity lifecycle and normal default WearableListView settings.
  ///
  //////////////////////////////////////////////////////////////////

  @Override
  protected void onStart() {
    super.onStart();
    // Connecting here starts the node lookup, config fetch and UI update chain through
    // onConnected.
    mGoogleApiClient.connect();


  }

  @Override
  protected void onStop() {
    // Disconnecting here means that writes or lookups still pending when the screen stops may not
    // complete.
    mGoogleApiClient.disconnect();
    super.onStop();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    mResumed = false;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    mResumed = true;
  }


  /**
   * Handles a tap on a row: clears all five date flags, sets the one for the tapped row, writes
   * the snowfall map, and on success shows a toast and closes the screen.
   */
  @Override
  public void onClick(WearableListView.ViewHolder viewHolder)
  {

    // Taps are ignored while the screen is paused or finishing, while fetched settings are being
    // applied, and while snowfall is switched off.
    if (!mResumed
        || mDisableListeners
        || isFinishing()
        || !mSnowFallSwitch.isChecked())
    {
      return;
    }

    Resources res = getResources();


    // The cast depends on the adapter creating SettingsItemViewHolder items whose itemView is a
    // CheckableWithHeadersSettingsItem.
    CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder svh =
        (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder;
    CharSequence name_obj_with_desc = ((CheckableWithHeadersSettingsItem) viewHolder.itemView).getName();

    // Reset all snowfall to false
    mSnowfallDataMap.putBoolean("SNOWFALL_ALL_THE_TIME", false);
    mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_24", false);
    mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_25", false);
    mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_JAN_6", false);
    mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_JAN_7", false);


    // The "now" row is matched by its displayed name; the date rows show names built with
    // DateUtils.formatDateTime, so they are matched by their fixed positions.
    if (name_obj_with_desc.equals(res.getString(R.string.setting_snowfall_now_text))) {
      mSnowfallDataMap.putBoolean("SNOWFALL_ALL_THE_TIME", true);
    }
    else if (svh.getAdapterPosition() == mSnowfall24Position) {
      mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_24", true);
    }
    else if (svh.getAdapterPosition() == mSnowfall25Position) {
      mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_25", true);
    }
    else if (svh.getAdapterPosition() == mSnowfallJan6Position) {
      mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_JAN_6", true);
    }
    else if (svh.getAdapterPosition() == mSnowfallJan7Position) {
      mSnowfallDataMap.putBoolean("SNOWFALL_CHRISTMAS_JAN_7", true);
    }


    // The whole snowfall map is written, so the switch state and all five flags are stored
    // together.
    updateConfigDataItem(mSnowfallDataMap, "SNOWFALL_DATAMAP",
        new ResultCallback<DataApi.DataItemResult>() {
          @Override
          public void onResult(@NonNull final DataApi.DataItemResult dataItemResult) {

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A null result comes from updateConfigDataItem when the local node lookup fails.
                // That case and a failed status both show the failure toast and keep the screen
                // open.
                if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {

                  Toast.makeText(
                      SnowfallWearableConfigActivity.this,
                      getResources().getString(R.string.settings_updated_success),
                      Toast.LENGTH_SHORT
                  ).show();

                  // Only a confirmed write closes the screen; the user can tap again after a
                  // failure.
                  finishAfterTransition();


                }
                else {

                  Toast.makeText(
                      SnowfallWearableConfigActivity.this,
                      getResources().getString(R.string.settings_updated_failure),
                      Toast.LENGTH_SHORT
                  ).show();
                }
              }
            });

          }
        });
  }


  @Override
  public void onTopEmptyRegionClick() {
  }

  @Override
  public void onScroll(int i) {
    if (mSnowFallSwitch.isChecked()) {

      // Moves the header by the same step the list scrolls, keeping it aligned with the offset set
      // in scrollToCurrentListChoice. This happens only while the switch is on, which is also the
      // only time that offset is applied.
      mTopRelativeLayout.setY(mTopRelativeLayout.getY() - i);
    }
  }

  @Override
  public void onAbsoluteScrollChange(int i) {

  }

  @Override
  public void onScrollStateChanged(int i) {
  }

  @Override
  public void onCentralPositionChanged(int i) {
  }



  /**
   * Wraps obj under dataMapKeyLocation in a fresh DataMap with CommUtils.putValueIntoDataMap, then
   * overwrites just those keys in the local node's config and passes the result to afterCallBack.
   */
  private void updateConfigDataItem(Object obj, String dataMapKeyLocation,
                                                              final ResultCallback<DataApi.DataItemResult> afterCallBack)
  {
    final DataMap configKeysToOverwrite = new DataMap();
    CommUtils.putValueIntoDataMap(
        dataMapKeyLocation,
        obj,
        configKeysToOverwrite
    );
    // If the wrapping produced no entries, nothing is written and afterCallBack is never called,
    // so any toast or scroll step waiting on it does not happen.
    if(configKeysToOverwrite.size() > 0)
    {
      // The local node may still be unknown if the first lookup failed or has not finished; it is
      // fetched here first. If that lookup fails, nothing is written and afterCallBack is called
      // with null.
      if (mLocalNode == null) { // Then we first must fetch the localNode, then update.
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
                      afterCallBack

                  );
                }
                else {
                  afterCallBack.onResult(null);
                }
              }
            }
        );
      } else
      {  // Else we can directly just update.
        // With the node already cached, the write starts at once, with no extra lookup.
        WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
            mGoogleApiClient,
            configKeysToOverwrite,
            mLocalNode,
            afterCallBack
        );
      }
    }

  }


}
