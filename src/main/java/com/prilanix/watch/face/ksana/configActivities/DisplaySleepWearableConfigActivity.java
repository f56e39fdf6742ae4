/*
 * Lists every DisplaySleep option in a WearableListView on the watch; tapping one saves its
 * ordinal under DisplaySleep.getConfigKey() in this node's config item. It then toasts the outcome
 * and closes only on success. On connect it resolves the local node, fetches the node-specific
 * config map and scrolls the list to the stored choice, shifting the header up to match. After
 * that, onScroll keeps the header moving in step with the list. mResumed gates clicks, and
 * mLocalNode caches the node for writes.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsItem;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsListAdapter;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.DisplaySleep;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.apache.commons.lang3.StringUtils;

public class DisplaySleepWearableConfigActivity extends Activity 
implements WearableListView.ClickListener, WearableListView.OnScrollListener {
	private TextView mHeader;
	/**
	 * Header container whose Y offset is moved to follow list scrolling.
	 */
	private RelativeLayout mTopRelativeLayout;
	private WearableListView mListView;
	/**
	 * True only between onResume and onPause; onClick ignores taps while it is false.
	 */
	private boolean mResumed = false; 
	private Node mLocalNode;
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_sleep_wearable_config);

		mHeader = findViewById(R.id.header);
		mTopRelativeLayout = findViewById(R.id.top_relative_layout);
		mListView =  findViewById(R.id.settings_picker);

		final BoxInsetLayout contentBoxInsetLayout = findViewById(R.id.content);
		contentBoxInsetLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
				return view.onApplyWindowInsets(insets);
			}
		});

		mListView.setHasFixedSize(true);
		mListView.setClickListener(this);
		mListView.addOnScrollListener(this);

		// Parallel arrays indexed by enum ordinal, one list row per DisplaySleep value, so row
		// position equals ordinal.
		String[] headers = new String [ DisplaySleep.values().length];
		String [] items = new String [ DisplaySleep.values().length ];
		String [] subitems = new String [ DisplaySleep.values().length ];
		Drawable [] drawables = new Drawable [ DisplaySleep.values().length ];
		int [] listenerData = new int [ DisplaySleep.values().length ];
		int [] header_background_colors = new int [ DisplaySleep.values().length ];

		for ( DisplaySleep aEnumElem : DisplaySleep.values()) {
			// Every row gets an empty header, the same icon, the accent header color and -1
			// listener data.
			headers[aEnumElem.ordinal()] = ""; 
			items[aEnumElem.ordinal()] = aEnumElem.getNameInUseSimple(this);
			// Only LET_SYSTEM_DECIDE gets a subtitle, upper-cased; every other row's subtitle is
			// empty.
			if (aEnumElem == DisplaySleep.LET_SYSTEM_DECIDE) {
				subitems[aEnumElem.ordinal()] = StringUtils.upperCase(getResources().getString(R.string.setting_display_sleep_let_system_decice_explaination_short));
			} else {
				subitems[aEnumElem.ordinal()] = "";
			}
			drawables[aEnumElem.ordinal()] = getResources().getDrawable(R.drawable.ic_watch_display_sleep_white_24dp);// use same drawable for all
			listenerData[aEnumElem.ordinal()] = -1;
			header_background_colors[aEnumElem.ordinal()] =  getResources().getColor(R.color.apptheme_accent_color);
		}

		CheckableWithHeadersSettingsListAdapter adapter = new CheckableWithHeadersSettingsListAdapter(this, 	items, subitems, headers,
				drawables, listenerData, header_background_colors);
		mListView.setAdapter(adapter);

		// this is the main interface to google play services that allow us to access the local and remote data item storage
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				// The config is loaded only after a successful local-node lookup; if it fails, the
				// list stays at its first row.
				Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
						new ResultCallback<NodeApi.GetLocalNodeResult> () {
							@Override
							public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
								if( getLocalNodeResult.getStatus().isSuccess() ) {
									mLocalNode = getLocalNodeResult.getNode();
									updateFromConfigDataMapOnStartup();
								}
							}
						});				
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
	}

	/**
	 * Looks the local node up again and, if that succeeds, overwrites mLocalNode and fetches that
	 * node's config map.
	 */
	private void updateFromConfigDataMapOnStartup() {
		Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
			@Override
			public void onResult(final NodeApi.GetLocalNodeResult getLocalNodeResult) {
				if (!getLocalNodeResult.getStatus().isSuccess()) {
					return;
				}
				mLocalNode = getLocalNodeResult.getNode();
				WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode, new WearableSideUtil.FetchConfigDataMapCallback() {
					@Override
					public void onConfigDataMapFetched(DataMap rootConfigDataMap) {
						// DataMap.getInt yields 0 for a missing key, and ordinal 0 is already the
						// top row, so only positive ordinals scroll. Example: ordinal 2 with
						// getCentralViewTop() of 50 scrolls to row 2 and sets the header Y to
						// -100.
						int displaySleepOrdinal = rootConfigDataMap.getInt(DisplaySleep.getConfigKey());
						if( displaySleepOrdinal > 0) {
							mListView.scrollToPosition(displaySleepOrdinal); 
							mTopRelativeLayout.setY(-(displaySleepOrdinal*mListView.getCentralViewTop()));
						}
					}
				});

			}
		});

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
	protected void onPause(){
		super.onPause();
		mResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true; 

	}

	@Override
	public void onClick(WearableListView.ViewHolder v) {
		// Taps are ignored while paused or finishing, so no write starts for a closing screen.
		if (!mResumed)
			return; 
		if (isFinishing()) {
			// do nothing
		} else {
			CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder settingsViewHolder = (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) v;
			CheckableWithHeadersSettingsItem view =  (CheckableWithHeadersSettingsItem) v.itemView;


			// The option is found by matching the row's displayed name against each option's name,
			// not by row position; no match leaves -1 and nothing is saved.
			int settingsOrdinal = -1;
			for ( DisplaySleep tmpEnum : DisplaySleep.values()) {
				String tmpOptionName = tmpEnum.getNameInUseSimple(this);
				if (tmpOptionName.equals(view.getName()) ) {
					settingsOrdinal = tmpEnum.ordinal();
					break;
				}
			}


			if (settingsOrdinal!=-1) {
				updateConfigDataItem (settingsOrdinal, DisplaySleep.getConfigKey(), new ResultCallback<DataApi.DataItemResult>() {
					@Override
					public void onResult(final DataApi.DataItemResult dataItemResult){
						// Toasts and finishing are posted to the UI thread because the write
						// result may arrive off it.
						runOnUiThread(new Runnable(){
							public void run(){
								StringUtils.upperCase(getResources().getString(R.string.word_on));
								// A null or failed result shows the failure toast and keeps the
								// screen open so the user can try again.
								if(dataItemResult != null && dataItemResult.getStatus().isSuccess()){
									Toast.makeText(DisplaySleepWearableConfigActivity.this,
											getResources().getString(R.string.settings_updated_success), Toast.LENGTH_SHORT).show();
									DisplaySleepWearableConfigActivity.this.finishAfterTransition();
								} else {
									Toast.makeText(DisplaySleepWearableConfigActivity.this,
											getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}});
			}
		}
	}

	@Override
	public void onTopEmptyRegionClick() {
	}

	@Override
	public void onScroll(int arg0) {
		// arg0 is the scroll delta, so subtracting it moves the header up as the list scrolls down
		// by the same amount.
		mTopRelativeLayout.setY(mTopRelativeLayout.getY() - arg0);
	}
	@Override
	public void onAbsoluteScrollChange(int arg0) {
	}
	@Override
	public void onCentralPositionChanged(int arg0) {
	}
	@Override
	public void onScrollStateChanged(int arg0) {
	}

	/**
	 * Unlike the dial numerals screen, this always writes to the node-specific config item and
	 * passes aResultCallback through. If the local-node lookup fails, the callback is called with
	 * null and the failure toast appears.
	 */
	private void updateConfigDataItem(final Object valueToUpdate, final String configKey, final ResultCallback<DataApi.DataItemResult> aResultCallback) {
		final DataMap configKeyToOverwrite = new DataMap();
		CommUtils.putValueIntoDataMap (configKey, valueToUpdate, configKeyToOverwrite);

		// Skips the write, and so the callback, when CommUtils put no entry into the map.
		if (configKeyToOverwrite.size() > 0) {

			if (mLocalNode == null ) {
				Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
						new ResultCallback<NodeApi.GetLocalNodeResult>() {
							@Override
							public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
								if( getLocalNodeResult.getStatus().isSuccess() ) {
									mLocalNode = getLocalNodeResult.getNode();
									WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeyToOverwrite, mLocalNode, aResultCallback);
								} else {
									aResultCallback.onResult(null);
								}
							}
						}
						);
			} else {
				WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeyToOverwrite, mLocalNode, aResultCallback);
			}

		}

	}

}
