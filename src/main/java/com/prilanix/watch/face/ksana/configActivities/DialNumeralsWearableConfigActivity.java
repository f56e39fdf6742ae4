/*
 * Shows and edits the watch-face dial numerals setting on the watch: an on/off switch plus an
 * Arabic/Roman radio group. Once the Play services client connects, or the activity resumes while
 * already connected, it looks up the local node and fetches that node's config DataMap. It copies
 * the nested "DIAL_NUMERALS_DATAMAP" into mDialNumeralsDataMap, sets the widgets from it and only
 * then attaches the listeners. Each widget change edits that shared map in place and writes the
 * whole nested map back, either to the root config item or to the node-specific one, as
 * ConfigUtils decides.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.NUMERALS_TYPE;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class DialNumeralsWearableConfigActivity extends Activity {
	private GoogleApiClient mGoogleApiClient;
	private boolean mResumed = false; 
	/**
	 * Nested dial numerals map taken from the fetched config; it is null until the first fetch
	 * completes, and both listeners mutate this one object and resend it whole.
	 */
	private DataMap mDialNumeralsDataMap;
	private Switch mDialNumeralsOnOffHeader;
	private RadioGroup mDialNumeralsTypeRadiogroup;
	/**
	 * Local node cached by the first node-specific write so later writes skip the asynchronous
	 * lookup.
	 */
	private Node mLocalNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial_numerals_wearable_config);

		final BoxInsetLayout contentBoxInsetLayout = findViewById(R.id.content);
		contentBoxInsetLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
				return view.onApplyWindowInsets(insets);
			}
		});

		mDialNumeralsOnOffHeader = findViewById(R.id.dial_numerals_on_off_header);
		mDialNumeralsTypeRadiogroup = findViewById(R.id.dial_numerals_radiogroup);
		
		// this is the main interface to google play services that allow us to access the local and remote data item storage
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				// Runs after every successful connect, which onStart starts, so each visible
				// session reloads the stored config.
				updateFromConfigDataMapOnStartup();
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

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		// Disconnect here pairs with connect in onStart.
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
		// If the activity was only paused and not stopped, the client is still connected and
		// onConnected will not fire again, so the reload is triggered here instead.
		if ( mGoogleApiClient.isConnected() ) {
			updateFromConfigDataMapOnStartup();
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		mResumed = false;
	}


	/**
	 * Each call fetches afresh and re-attaches both listeners, replacing any set by an earlier
	 * call.
	 */
	private void updateFromConfigDataMapOnStartup() {
		Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
			@Override
			public void onResult(final NodeApi.GetLocalNodeResult getLocalNodeResult) { 
				if (!getLocalNodeResult.getStatus().isSuccess()) {
					return;
				}
				final String localNodeID = getLocalNodeResult.getNode().getId();
				final WearableSideUtil.FetchConfigDataMapCallback callback = new WearableSideUtil.FetchConfigDataMapCallback() {
					@Override
					public void onConfigDataMapFetched(DataMap rootConfigDataMap) {
						DataMap tmpDataMap = null;

						// dial numeral dataMap
						tmpDataMap = rootConfigDataMap.getDataMap("DIAL_NUMERALS_DATAMAP");
						// Without a stored map, a copy of the defaults is shown and edited.
						if (tmpDataMap == null) {
							tmpDataMap = new DataMap();
							tmpDataMap.putAll(ConfigValuesAndDefaults.DIAL_NUMERALS_DATAMAP_DEFAULT);
						}
						// Replaces the shared map object; the listeners attached below write into
						// this same instance.
						mDialNumeralsDataMap = tmpDataMap;

						// Widget state is applied with the listeners detached, so the setChecked and
						// check calls below cannot trigger a write back.
						mDialNumeralsOnOffHeader.setOnCheckedChangeListener(null);
						mDialNumeralsTypeRadiogroup.setOnCheckedChangeListener(null);
						setupDialNumeralsState();

						// setup listeners
						setupDialNumeralsOnOffListener();
						setupDialNumeralsTypeListener();
					}
				};
				// The map is read from the same item that updateConfigDataItem writes to.
				if (!ConfigUtils.shouldNodeIDBeAppendedToConfigDataItemPath(getApplicationContext())) {
					WearableSideUtil.fetchConfigDataMap(mGoogleApiClient, callback);
				} else {
					WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, getLocalNodeResult.getNode(), callback);
				}

			}
		});

	}
	private void setupDialNumeralsState () {
		// DataMap.getBoolean yields false when the key is absent, which shows the switch off.
		boolean isOn = mDialNumeralsDataMap.getBoolean("DIAL_NUMERALS_ON_OR_OFF");
		mDialNumeralsOnOffHeader.setChecked(isOn);
		// The radio group is disabled while numerals are off, so the type can only be changed
		// while they are on.
		Utils.enableDisableView(mDialNumeralsTypeRadiogroup, isOn);
		
		int numeralsTypeOrdinal = mDialNumeralsDataMap.getInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL");
		// The stored int is compared with enum ordinals; a value matching neither constant leaves
		// the radio group's current selection untouched.
		if (numeralsTypeOrdinal == NUMERALS_TYPE.ARABIC.ordinal()) {
			mDialNumeralsTypeRadiogroup.check(R.id.dial_numeral_western_arabic_radiobutton);
		} else 
		if (numeralsTypeOrdinal == NUMERALS_TYPE.ROMAN.ordinal()) {
			mDialNumeralsTypeRadiogroup.check(R.id.dial_numeral_roman_radiobutton);
		} 
	}

	private void setupDialNumeralsTypeListener () {
		mDialNumeralsTypeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.dial_numeral_western_arabic_radiobutton) {
					mDialNumeralsDataMap.putInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL", NUMERALS_TYPE.ARABIC.ordinal());
				}
				else if (checkedId == R.id.dial_numeral_roman_radiobutton) {
					mDialNumeralsDataMap.putInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL", NUMERALS_TYPE.ROMAN.ordinal());
				}
				// Sent even when checkedId matched neither button, in which case the map goes out
				// unchanged.
				updateConfigDataItem (mDialNumeralsDataMap, "DIAL_NUMERALS_DATAMAP");
			}
		});
	
	}
	private void setupDialNumeralsOnOffListener (){
		mDialNumeralsOnOffHeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the on/off key changes, but the whole nested map is resent, so the type key
				// goes along with its current value.
				mDialNumeralsDataMap.putBoolean("DIAL_NUMERALS_ON_OR_OFF", isChecked);			

				// make the views enabled or disabled depending on dial numerals on or off
				Utils.enableDisableView(mDialNumeralsTypeRadiogroup, isChecked);

				updateConfigDataItem (mDialNumeralsDataMap, "DIAL_NUMERALS_DATAMAP");
			}
		});
	}
	/**
	 * Wraps the value under configKey in a fresh one-key DataMap via CommUtils, then overwrites
	 * just that key in the stored config.
	 */
	private void updateConfigDataItem(final Object valueToUpdate, final String configKey) {
		final DataMap configKeyToOverwrite = new DataMap();
		CommUtils.putValueIntoDataMap (configKey, valueToUpdate, configKeyToOverwrite);

		// Nothing is written when CommUtils put no entry into the map.
		if (configKeyToOverwrite.size() > 0) {
			if (!ConfigUtils.shouldNodeIDBeAppendedToConfigDataItemPath(getApplicationContext())) {
				// place it into root ConfigDataItem that applies to all wearables
				WearableSideUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeyToOverwrite);
			} else {
				// The first node-specific write resolves the local node asynchronously; if that
				// lookup fails, this change is not written.
				if (mLocalNode == null ) {
					Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
							new ResultCallback<NodeApi.GetLocalNodeResult>() {
								@Override
								public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
									if( getLocalNodeResult.getStatus().isSuccess() ) {
										mLocalNode = getLocalNodeResult.getNode();
										WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(mGoogleApiClient, configKeyToOverwrite, getLocalNodeResult.getNode());
									}
								}
							}
							);
				} else {
					// place it into ConfigDataItem that applies just to this wearable
					WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(mGoogleApiClient, configKeyToOverwrite, mLocalNode);
				}
			}
		}

	}

}
