package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Wear-side settings screen for the second hand. It reads the node's config data map, shows on/off
 * and movement type, and writes every user change straight back to the config data item.
 */
public class SecondHandWearableConfigActivity extends Activity {

	private GoogleApiClient mGoogleApiClient;
	private DataMap mSecondHandDataMap;

	private Switch mSecondHandOnOffHeader;
	private RadioGroup mSecondHandMovementRadiogroup;

	private Node mLocalNode; // cached local node

	private boolean mResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_hand_wearable_config);

		final BoxInsetLayout content = findViewById(R.id.content);
		content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

				return v.onApplyWindowInsets(insets);
			}
		});

		mSecondHandOnOffHeader = findViewById(R.id.second_hand_on_off_header);
		mSecondHandMovementRadiogroup = findViewById(R.id.second_hand_movement_readiogroup);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectedHint) {
						updateFromConfigDataMapOnStartup();
					}

					@Override
					public void onConnectionSuspended(int cause) {
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
					}
				}).addApi(Wearable.API).build();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// connect here is paired with disconnect in onStop. onConnected then triggers the initial
		// load.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {

		mGoogleApiClient.disconnect();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mResumed = true;

		// Resuming with the client already connected does not fire onConnected again, so the UI is
		// refreshed here to pick up changes made while paused.
		if (mGoogleApiClient.isConnected()) {
			updateFromConfigDataMapOnStartup(); // update UI from most current
			// configDataMap
		}
	}

	/**
	 * Resets the flag {@link #mResumed}
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mResumed = false;
	}

	/**
	 * Updates member SecondHandConfigDataMap & updates UI to reflect that new data
	 */
	private void updateFromConfigDataMapOnStartup() {

		// Both the node lookup and the config fetch are asynchronous, so the views are filled in
		// some time after the screen appears.
		Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
			@Override
			public void onResult(NodeApi.GetLocalNodeResult nodeResult) {
				if (!nodeResult.getStatus().isSuccess() || nodeResult.getNode() == null) {
					return;
				}
				nodeResult.getNode().getId();
				final WearableSideUtil.FetchConfigDataMapCallback callback = new WearableSideUtil.FetchConfigDataMapCallback() {
					@Override
					public void onConfigDataMapFetched(DataMap config) {

						mSecondHandDataMap = config.getDataMap("SECOND_HAND_DATAMAP");
						// Without a stored map, a copy of the defaults is shown and edited.
						if (mSecondHandDataMap == null) {
							mSecondHandDataMap = new DataMap();
							mSecondHandDataMap.putAll(ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT);
						}
						setupSecondHandState();
						// On the first fetch no listener is attached yet, so the setChecked and
						// check calls in setupSecondHandState do not write the loaded values
						// straight back. Keep the state setup before the listener setup.
						setupSecondHandOnOffListener();
						setupSecondHandMovementTypeListener();

					}
				};
				// The map is read from the same item that updateConfigDataItem writes to.
				if (!ConfigUtils.shouldNodeIDBeAppendedToConfigDataItemPath(getApplicationContext())) {
					WearableSideUtil.fetchConfigDataMap(mGoogleApiClient, callback);
				} else {
					WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, nodeResult.getNode(), callback);
				}
			}
		});

	}
	/**
	 * Method that uses the current {@link #mSecondHandDataMap}
	 * to update the UI
	 */
	private void setupSecondHandState() {
		// ON & OFF
		boolean secondHandOnOff = mSecondHandDataMap.getBoolean("SECOND_HAND_ON_OR_OFF");
		mSecondHandOnOffHeader.setChecked(secondHandOnOff);
		// The movement choice only applies while the second hand is on, so the radio group is
		// disabled when it is off.
		Utils.enableDisableView(mSecondHandMovementRadiogroup, secondHandOnOff);

		// MOVEMENT TYPE
		final int secondHandMovementOrdinal = mSecondHandDataMap.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL");

		// An ordinal matching neither movement type leaves the radio group's current selection
		// unchanged.
		if (secondHandMovementOrdinal == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal()) {

			mSecondHandMovementRadiogroup.check(R.id.second_hand_movement_sweeping_radiobutton);
		} else if (secondHandMovementOrdinal == ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal()) {

			mSecondHandMovementRadiogroup.check(R.id.second_hand_movement_ticking_radiobutton);
		}
	}

	/**
	 * Sets up the second hand movement type listener updates
	 */
	private void setupSecondHandMovementTypeListener() {
		mSecondHandMovementRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.second_hand_movement_sweeping_radiobutton) {
					mSecondHandDataMap.putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL", ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal());
				} else if (checkedId == R.id.second_hand_movement_ticking_radiobutton) {
					mSecondHandDataMap.putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL", ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal());
				}
				// The whole second-hand sub-map is written under one key, so on/off and movement
				// type always travel together.
				updateConfigDataItem(mSecondHandDataMap, "SECOND_HAND_DATAMAP");
			}
		});
	}

	/**
	 * Sets up second hand ON/OFF listener – it also enables or disables
	 * the movement type radio group
	 */
	private void setupSecondHandOnOffListener(){
		mSecondHandOnOffHeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The shared member map is changed in place, so the next write from either
				// listener carries this value too.
				mSecondHandDataMap.putBoolean("SECOND_HAND_ON_OR_OFF", isChecked);

				// enable/disable the movement radio group as well
				Utils.enableDisableView(mSecondHandMovementRadiogroup, isChecked);

				updateConfigDataItem(mSecondHandDataMap, "SECOND_HAND_DATAMAP");
			}
		});
	}

	/**
	 * This method updates a config data item by placing the Object into a datamap via the
	 * {@link CommUtils#putValueIntoDataMap(String, Object, DataMap)} method. If the datamap
	 * is not empty afterwards, its keys are overwritten in the config data map
	 *
	 * @param value The object to store into the data item
	 * @param key   the key associated with the object
	 */
	private void updateConfigDataItem(final Object value, final String key) {

		final DataMap configKeysToOverwrite = new DataMap();

		CommUtils.putValueIntoDataMap(key, value, configKeysToOverwrite);

		// The write is skipped when putValueIntoDataMap added nothing for this value.
		if (configKeysToOverwrite.size() > 0) {

			// This decides which item is written to: the shared config data map, or the one whose
			// path includes this node's ID. The fetch in updateFromConfigDataMapOnStartup reads the
			// same one.
			if (!ConfigUtils.shouldNodeIDBeAppendedToConfigDataItemPath(getApplicationContext())) {

				WearableSideUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);

			} else {

				// The local node is cached after the first successful lookup, so only the first
				// write goes through an extra async round trip. If that lookup fails, mLocalNode
				// stays null and this change is not written.
				if (mLocalNode == null) {

					Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
							new ResultCallback<NodeApi.GetLocalNodeResult>() {
								@Override
								public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {

									if (getLocalNodeResult.getStatus().isSuccess()) {

										mLocalNode = getLocalNodeResult.getNode();
										WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(mGoogleApiClient, configKeysToOverwrite,
												getLocalNodeResult.getNode());
									}
								}
							}
					);
				} else {

					WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(mGoogleApiClient, configKeysToOverwrite, mLocalNode);
				}
			}
		}
	}
}
