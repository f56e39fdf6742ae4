/*
 * Lets the user choose which watch apps appear as shortcuts in one content area of the watch face,
 * and stores that choice in the watch's node-specific config. onCreate reads the content area
 * position and type from the intent extras or the saved state, fills the header and builds the
 * Google API client. After onStart connects, the client's onConnected fetches the local node and
 * calls updateFromConfigDataMapOnStartup, which reads the current choice. getWearAppsDataItem then
 * reads the published app list, loads each icon asynchronously, and installs the checkbox adapter
 * once every app has answered. Each accepted click goes through onClick and then
 * updateConfigDataItem, which writes the checked apps back, so mLocalNode and the replaced app
 * list must be ready before a click is handled.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.CheckBoxItem;
import com.prilanix.watch.face.ksana.helpers.CheckBoxListAdapter;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigKeys;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentAreaPositions;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.NorthContentArea;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppShortcutsWearableConfigActivity extends Activity implements WearableListView.ClickListener,
    WearableListView.OnScrollListener {

  /**
   * Ordinal into ContentAreaPositions.values(); it is saved in onSaveInstanceState so it survives
   * recreation, and every method that needs the position indexes the enum array with it.
   */
  private int mContentAreaPositionEnumOrdinal;
  /**
   * Id looked up through NorthContentArea for the TOP_NORTH position and through
   * ContentArea.getContentAreaById otherwise; it decides which config key holds the chosen apps.
   */
  private int mContentAreaTypeID;
  private GoogleApiClient mGoogleApiClient;
  private TextView mHeaderSubTitleTextView;
  private TextView mHeaderTitleTextView;
  private WearableListView mListView;
  /**
   * Set by the getLocalNode callbacks; its id builds the app list data item path, and config
   * writes target it.
   */
  private Node mLocalNode;
  /**
   * Cap on checked rows enforced in onClick; TOP_NORTH replaces the default with its own resource
   * value.
   */
  private int mMaxNumberOfAppShortcuts;
  private RelativeLayout mTopRelativeLayout;
  /**
   * Holds the full app list from the data item at first, then is replaced by only the apps that
   * got a row, so index i matches adapter position i in getCheckedWearAppsDataMaps.
   */
  private ArrayList<DataMap> mWearAppsDataMapArrayList;
  /**
   * Set by onConnectionSuspended and cleared again by onConnected.
   */
  private boolean mConnectionSuspended = false;

  private boolean mResumed = false; //set to true on onResume()
  //Last central position reported by the list view
  int mCentralPosition = -1;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_app_shortcuts_wearable_config);

    // A fresh start reads the intent extras, while a recreation reads the values that
    // onSaveInstanceState stored under the same keys.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        mContentAreaPositionEnumOrdinal = -1;
        mContentAreaTypeID = -1;
      } else {
        // Bundle.getInt returns 0 when a key is missing, so an extras bundle without these keys
        // selects ordinal 0 and type id 0.
        mContentAreaPositionEnumOrdinal = extras.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
        mContentAreaTypeID = extras.getInt("INT_CONTENT_AREA_TYPE_ID");
      }
    } else {
      mContentAreaPositionEnumOrdinal = savedInstanceState.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
      mContentAreaTypeID = savedInstanceState.getInt("INT_CONTENT_AREA_TYPE_ID");
    }

    // Default limit, which the TOP_NORTH branch below overwrites.
    mMaxNumberOfAppShortcuts = getResources().getInteger(R.integer.max_number_of_app_shortcuts);
    mHeaderTitleTextView = findViewById(R.id.header_title);
    mHeaderSubTitleTextView = findViewById(R.id.header_subtitle);

    mTopRelativeLayout = findViewById(R.id.top_relative_layout);

    mListView = findViewById(R.id.app_picker_list_view);
    mListView.setHasFixedSize(true);
    // The activity itself handles both clicks and scroll events of the list.
    mListView.setClickListener(this);
    mListView.addOnScrollListener(this);

    ContentAreaPositions contentAreaPosition = ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];
    String contentAreaPositionString = contentAreaPosition.getName(AppShortcutsWearableConfigActivity.this);

    boolean topNorthContentArea = false;
    String contentAreaTypeName = null;

    // TOP_NORTH uses its own shortcut limit and NorthContentArea names, while other positions
    // resolve a ContentArea that may be null.
    if (contentAreaPosition.equals(ContentAreaPositions.TOP_NORTH)) {
      topNorthContentArea = true;
      mMaxNumberOfAppShortcuts = getResources().getInteger(R.integer.max_number_of_app_shortcuts_top_north_content_area);
      NorthContentArea northContentArea = NorthContentArea.getNorthContentArea(mContentAreaTypeID);
      contentAreaTypeName = northContentArea.getNameInUse(AppShortcutsWearableConfigActivity.this);
    } else {
      ContentArea contentArea = ContentArea.getContentAreaById(mContentAreaTypeID);
      if (contentArea != null) {
        contentAreaTypeName = contentArea.getNameInUse(AppShortcutsWearableConfigActivity.this);
      }
    }

    // TOP_NORTH shows only the position name; other positions show "type / position", e.g. type
    // "A" at position "B" gives "A / B", and show nothing if the type is unknown.
    if (contentAreaPositionString != null) {
      if (topNorthContentArea) {
        mHeaderSubTitleTextView.setText(contentAreaPositionString);
      } else {
        if (contentAreaTypeName != null) {
          mHeaderSubTitleTextView.setText(contentAreaTypeName + " / " + contentAreaPositionString);
        }
      }
    }

    // Captured once, before the listener exists, so every inset pass halves the original margin; a
    // 20px margin always becomes 10px on a square screen, never 5px after a second pass.
    final int headerTitleTopMargin =
        ((RelativeLayout.LayoutParams) mHeaderTitleTextView.getLayoutParams()).topMargin;
    final BoxInsetLayout boxInsetLayout = findViewById(R.id.content);
    boxInsetLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        boolean isRound = insets.isRound();
        // Only square screens get the reduced top margin; round screens keep the layout margin.
        if (!isRound) {
          RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderTitleTextView.getLayoutParams();
          lp.setMargins(lp.leftMargin, headerTitleTopMargin / 2, lp.rightMargin, lp.bottomMargin);
          mHeaderTitleTextView.setLayoutParams(lp);
        }
        return view.onApplyWindowInsets(insets);
      }
    });

    // Connected in onStart and disconnected in onStop; a successful connection starts the whole
    // load chain through onConnected.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnected(Bundle connectionHint) {
            mConnectionSuspended = false;

            Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {

                  @Override
                  public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {

                    if (getLocalNodeResult.getStatus().isSuccess()) {
                      mLocalNode = getLocalNodeResult.getNode();

                      // updateFromConfigDataMapOnStartup requests the local node again itself
                      // before reading config.
                      updateFromConfigDataMapOnStartup();
                    }
                  }
                }
            );
          }

          @Override
          public void onConnectionSuspended(int i) {
            mConnectionSuspended = true;
          }
        })
        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
          @Override
          public void onConnectionFailed(ConnectionResult result) {

          }
        })
        .addApi(Wearable.API)
        .build();
  }

  /**
   * Requests the local node, fetches the node-specific config DataMap through WearableSideUtil,
   * and picks the key that holds this area's chosen apps: a fixed key for TOP_NORTH, otherwise the
   * key ContentArea gives for the position. The stored list, which may be null, goes to
   * getWearAppsDataItem. If ContentArea.getContentAreaById returns null, nothing is loaded and the
   * list gets no adapter.
   */
  private void updateFromConfigDataMapOnStartup() {
    Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
        new ResultCallback<NodeApi.GetLocalNodeResult>() {

          @Override
          public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {

            if (!getLocalNodeResult.getStatus().isSuccess()) {
              return;
            }
            mLocalNode = getLocalNodeResult.getNode();

            WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode,
                new WearableSideUtil.FetchConfigDataMapCallback() {
                  @Override
                  public void onConfigDataMapFetched(DataMap config) {
                    ContentAreaPositions contentAreaPosition = ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];
                    String configKeyForCurrentUserConfiguredWearApps = null;
                    if (contentAreaPosition.equals(ContentAreaPositions.TOP_NORTH)) {
                      NorthContentArea.getNorthContentArea(mContentAreaTypeID);
                      configKeyForCurrentUserConfiguredWearApps =
                          ConfigKeys.KEY_TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST;

                      ArrayList<DataMap> currentUserChoosenWearAppsDataMaps =
                          config.getDataMapArrayList(configKeyForCurrentUserConfiguredWearApps);

                      getWearAppsDataItem(currentUserChoosenWearAppsDataMaps);
                    } else {
                      ContentArea contentArea = ContentArea.getContentAreaById(mContentAreaTypeID);
                      if (contentArea != null) {
                        configKeyForCurrentUserConfiguredWearApps =
                            contentArea.getWearAppsConfigKeyForPosition(ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal]);

                        ArrayList<DataMap> currentUserChoosenWearAppsDataMaps =
                            config.getDataMapArrayList(configKeyForCurrentUserConfiguredWearApps);

                        getWearAppsDataItem(currentUserChoosenWearAppsDataMaps);
                      }
                    }
                  }
                });
          }
        }
    );
  }

  /**
   * Collects the apps whose adapter positions are checked, relying on mWearAppsDataMapArrayList
   * having been replaced by the listed apps so indexes line up. With checked indexes [0, 2] over
   * three rows it returns rows 0 and 2; with none checked it returns a list holding one empty
   * DataMap instead of an empty list.
   */
  private ArrayList<DataMap> getCheckedWearAppsDataMaps() {
    ArrayList<DataMap> checkedDataMaps = new ArrayList<DataMap>();
    List<Integer> checkedItemsPositions = ((CheckBoxListAdapter) mListView.getAdapter()).getCheckedIndexes();
    for (int i = 0; i < mWearAppsDataMapArrayList.size(); i++) {
      if (checkedItemsPositions.contains(i)) {
        checkedDataMaps.add(mWearAppsDataMapArrayList.get(i));
      }
    }

    if (checkedDataMaps.isEmpty()) {
      checkedDataMaps.add(new DataMap());
    }
    return checkedDataMaps;
  }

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
  protected void onResume() {
    super.onResume();
    // Only after this does onClick act on clicks.
    mResumed = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Same keys that onCreate reads from the extras, so a recreated activity reads them the same
    // way.
    outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
    outState.putInt("INT_CONTENT_AREA_TYPE_ID", mContentAreaTypeID);
  }

  @Override
  public void onClick(WearableListView.ViewHolder viewHolder) {
    // Clicks before onResume, or while the client is missing or disconnected, are ignored, so the
    // config write below always has a connected client.
    if (mResumed && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      final CheckBoxListAdapter listAdapter = (CheckBoxListAdapter) mListView.getAdapter();
      final CheckBoxItem checkBoxItem = (CheckBoxItem) viewHolder.itemView;

      // The target state is the opposite of the row's current state.
      boolean isToBeChecked;
      if (checkBoxItem.isChecked()) {
        isToBeChecked = false;
      } else {
        isToBeChecked = true;
      }

      // Checking a row is allowed only while fewer rows than the limit are checked; at the limit a
      // toast shows the limit and nothing changes. With a limit of 3 and three rows checked, a
      // fourth click only shows the message formatted with 3.
      if (!checkBoxItem.isChecked()) {
        //briefly toggle the item before deciding whether it may be checked
        checkBoxItem.setChecked(true);
        checkBoxItem.setChecked(false);

        int currentCheckedSize = listAdapter.getCheckedIndexes().size();
        // Uses equality, so it depends on the adapter never holding more checked indexes than the
        // limit.
        if (currentCheckedSize == mMaxNumberOfAppShortcuts) {
          String toManySelectedMessage =
              String.format(getResources().getString(R.string.app_shortcuts_selected_to_many_message), mMaxNumberOfAppShortcuts);

          Toast.makeText(AppShortcutsWearableConfigActivity.this, toManySelectedMessage, Toast.LENGTH_SHORT).show();
        } else {
          int adapterPosition = viewHolder.getAdapterPosition();
          listAdapter.setCheckedStatusForPosition(adapterPosition, isToBeChecked);
          checkBoxItem.setChecked(isToBeChecked);
        }
      } else {
        // Unchecking is always allowed, with no limit check.
        int adapterPosition = viewHolder.getAdapterPosition();
        listAdapter.setCheckedStatusForPosition(adapterPosition, isToBeChecked);
        checkBoxItem.setChecked(isToBeChecked);
      }

      // Runs after every accepted click, including a refused check at the limit, and writes the
      // full current checked set rather than just the change.
      updateConfigDataItem();
    }
  }

  @Override
  public void onTopEmptyRegionClick() {
  }

  @Override
  public void onScroll(int scroll) {
    // Moves the header up by each scroll delta so it scrolls together with the list.
    mTopRelativeLayout.setY(mTopRelativeLayout.getY() - scroll);
  }

  @Override
  public void onAbsoluteScrollChange(int scroll) {
  }

  @Override
  public void onScrollStateChanged(int scroll) {
  }

  @Override
  public void onCentralPositionChanged(int centralPosition) {
    mCentralPosition = centralPosition;
  }

  /**
   * Builds a wear URI whose authority is the local node id and whose path ends with that id, reads
   * that data item, checks the path again, and reads the WEAR_APPS_DATAMAP_ARRAY_LIST entry. Each
   * app is pre-checked when its KEY_ACTIVITY_NAME appears in the user's chosen list, and its icon
   * is requested asynchronously. A failed read, a missing item or an empty app list leaves the
   * view without an adapter.
   */
  private void getWearAppsDataItem(final ArrayList<DataMap> userChoosenWearAppsAsDataMaps) {

    final Uri.Builder builder = new Uri.Builder();
    final Uri uri = builder.scheme("wear")
        .path("/watch_face_config/Analog/wearable_apps" + mLocalNode.getId())
        .authority(mLocalNode.getId())
        .build();

    PendingResult<DataApi.DataItemResult> result = Wearable.DataApi.getDataItem(mGoogleApiClient, uri);
    result.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
      @Override
      public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
        if (dataItemResult.getStatus().isSuccess()) {
          DataItem dataItem = dataItemResult.getDataItem();
          if (dataItem != null) {
            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
            if (dataItem.getUri().getPath().equals(
                "/watch_face_config/Analog/wearable_apps" + mLocalNode.getId())) {
              final DataMap configDataMap = dataMapItem.getDataMap();

              // Twenty-eight dp in pixels: with one_dp_in_px at 2.0 the icons become 56 by 56 px.
              final int iconWidthHeight = (int) (getResources().getDimension(R.dimen.one_dp_in_px) * 28);

              if (configDataMap != null) {
                final List<Map<String, Boolean>> checkboxLabelAndStatus = new ArrayList<Map<String, Boolean>>();
                final List<Drawable> iconDrawables = new ArrayList<Drawable>();
                mWearAppsDataMapArrayList = configDataMap.getDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST");
                if (mWearAppsDataMapArrayList != null && !mWearAppsDataMapArrayList.isEmpty()) {
                  // Rows are the apps whose icon loaded, in the order the icons arrive. Once every
                  // app has answered (no icon, loaded or failed), the adapter is set and these rows
                  // replace the list, so adapter positions index the apps they show.
                  final ArrayList<DataMap> listedWearApps = new ArrayList<DataMap>();
                  final int wearAppsCount = mWearAppsDataMapArrayList.size();
                  // Counts answers in the callbacks; each app must call run exactly once (no icon,
                  // success or failure), otherwise the count never reaches wearAppsCount and no
                  // adapter is set.
                  final Runnable onWearAppAnswered = new Runnable() {
                    private int mAnswered = 0;

                    @Override
                    public void run() {
                      if (++mAnswered == wearAppsCount) {
                        mWearAppsDataMapArrayList = listedWearApps;
                        mListView.setAdapter(new CheckBoxListAdapter(AppShortcutsWearableConfigActivity.this,
                            checkboxLabelAndStatus, iconDrawables));
                      }
                    }
                  };
                  for (final DataMap wearAppDataMap : mWearAppsDataMapArrayList) {

                    String appActivityName = wearAppDataMap.getString("KEY_ACTIVITY_NAME");

                    boolean isWearAppAdded = false;
                    // A null chosen list means no app starts checked.
                    if (userChoosenWearAppsAsDataMaps != null) {
                      for (DataMap userChoosenDataMap : userChoosenWearAppsAsDataMaps) {
                        if (appActivityName.equals(userChoosenDataMap.getString("KEY_ACTIVITY_NAME"))) {
                          isWearAppAdded = true;
                          break;
                        }
                      }
                    }

                    Asset iconAsset = wearAppDataMap.getAsset("KEY_ICON_ASSET");
                    // An app without an icon gets no row.
                    if (iconAsset == null) {
                      onWearAppAnswered.run();
                      continue;
                    }

                    // Final copy, because the anonymous icon callback below needs it.
                    final boolean isWearAppAddedFinal = isWearAppAdded;

                    PendingResult<DataApi.GetFdForAssetResult> dataApiFutureAsset =
                        Wearable.DataApi.getFdForAsset(mGoogleApiClient, iconAsset);

                    dataApiFutureAsset.setResultCallback(new ResultCallbacks<DataApi.GetFdForAssetResult>() {
                      @Override
                      public void onSuccess(@NonNull DataApi.GetFdForAssetResult getFdForAssetResult) {
                        // Icons arrive asynchronously. Drawables, labels and the shown apps are
                        // appended together in the order the callbacks complete.
                        InputStream inputStream = getFdForAssetResult.getInputStream();
                        // With no stream, the app gets no row but still counts as answered.
                        if (inputStream != null) {
                          Bitmap assetBitmap = BitmapFactory.decodeStream(inputStream);
                          try {
                            inputStream.close();
                          } catch (IOException ignored) {
                          }
                          // Scaled to a square whatever the icon's aspect ratio.
                          assetBitmap = Bitmap.createScaledBitmap(assetBitmap, iconWidthHeight, iconWidthHeight, true);
                          BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), assetBitmap);
                          iconDrawables.add(bitmapDrawable);

                          // Each row's map holds a single entry mapping the app label to its
                          // initial checked state.
                          Map<String, Boolean> checkboxLabelAndStatusEntry = new HashMap<String, Boolean>();
                          checkboxLabelAndStatusEntry.put(wearAppDataMap.getString("KEY_LABEL"),
                              isWearAppAddedFinal);
                          checkboxLabelAndStatus.add(checkboxLabelAndStatusEntry);
                          // Appended in the same callback as its drawable and label, so the three
                          // lists stay aligned at the same index.
                          listedWearApps.add(wearAppDataMap);
                        }
                        onWearAppAnswered.run();
                      }

                      @Override
                      public void onFailure(@NonNull Status status) {
                        onWearAppAnswered.run();
                      }
                    });
                  }
                }
              }
            }
          }
        }
      }
    });
  }

  /**
   * Resolves the chosen-apps key the same way as at startup, puts the checked apps under that key
   * into a new DataMap through CommUtils, and overwrites just those keys in the local node's
   * config. A null ContentArea means no key and no write. Success is silent; a failure shows a
   * toast.
   */
  private void updateConfigDataItem() {
    String configKeyForCurrentUserConfiguredWearApps = null;
    if (ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal].equals(ContentAreaPositions.TOP_NORTH)) {
      configKeyForCurrentUserConfiguredWearApps =
          ConfigKeys.KEY_TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST;
    } else {
      ContentArea contentArea = ContentArea.getContentAreaById(mContentAreaTypeID);
      if (contentArea != null) {
        configKeyForCurrentUserConfiguredWearApps =
            contentArea.getWearAppsConfigKeyForPosition(ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal]);
      }
    }

    if (configKeyForCurrentUserConfiguredWearApps != null) {
      DataMap configToAdd = new DataMap();

      CommUtils.putValueIntoDataMap(configKeyForCurrentUserConfiguredWearApps,
          getCheckedWearAppsDataMaps(), configToAdd);

      // Skips the write when CommUtils put nothing into the map.
      if (configToAdd.size() > 0) {
        WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
            configToAdd, mLocalNode, new ResultCallback<DataApi.DataItemResult>() {
              @Override
              public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                } else {
                  Toast.makeText(AppShortcutsWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                }
              }
            });
      }
    }
  }
}
