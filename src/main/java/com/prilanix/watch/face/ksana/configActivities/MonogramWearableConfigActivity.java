/*
 * Edits the monogram shown in the watch face's top content area from the watch itself. onStart
 * connects a GoogleApiClient, and onConnected looks up the local node and calls
 * fetchConfigDataMap. That method loads the node-specific config, fills the edit text and radio
 * group, then attaches the listeners and registers for data-layer changes. Text or type edits go
 * through putMonogramMessage, which derives the display string and writes it back through
 * updateConfigDataItem. onDataChanged re-applies changes that other nodes request, and
 * mDisableListeners stops those programmatic view updates from echoing writes back.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.wearable.activity.ConfirmationActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class MonogramWearableConfigActivity extends Activity implements DataApi.DataListener {
	
	private int mContentAreaPositionEnumOrdinal = -1;
	private boolean mResumed = false; //whether we are in Resumed state or not
	
	/**
	 * Built in onCreate, connected in onStart and disconnected in onStop; every Wearable call in
	 * this class goes through it.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Nested monogram map from the last applied config; it stays null until a config containing
	 * that key has been applied.
	 */
	private DataMap mMonogramDataMap;
	/**
	 * Set from a getLocalNode result in onConnected or updateConfigDataItem; onDataChanged uses
	 * its ID to match the node-specific path and the requester ID.
	 */
	private Node mLocalNode;
	
	/**
	 * Read from an integer resource; it bounds typed input in afterTextChanged and is the padding
	 * target in putMonogramMessage.
	 */
	private int mMaxMonogramLength;
	
	private TextView mHeader;
	private RadioButton mMonogramCenterLargerRadioButton;
	private RadioButton mMonogramSameSizeRadioButton;
	private RadioButton mMonogramSingleInitialRadioButton;
	private RadioGroup mMonogramTypeRadioGroup;
	private EditText mMonogramLettersEditText;
	private RelativeLayout mTopRelativeLayout;
	private LinearLayout mCustomizeMonogramOnPhone;
	
	/**
	 * While true, both view listeners return at once, so setChecked and setText calls made while
	 * applying config do not write back to the data layer.
	 */
	private boolean mDisableListeners = false;
	private boolean mIsUpdatingConfig = false;
	
	/**
	 * Created once and reused, so fetchConfigDataMap can run again on every resume without
	 * stacking duplicate listeners.
	 */
	private RadioGroup.OnCheckedChangeListener mOnMonogramTypeChangedListener = null;
	private TextWatcher mTextWatcher = null;
	
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monogram_wearable_config);
        
        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);
        mMonogramTypeRadioGroup = findViewById(R.id.monogram_type_radiogroup);
        mMonogramCenterLargerRadioButton = findViewById(R.id.monogram_type_center_larger);
        mMonogramSameSizeRadioButton = findViewById(R.id.monogram_type_same_size);
        mMonogramSingleInitialRadioButton = findViewById(R.id.monogram_type_single_initial);
        mMonogramLettersEditText = findViewById(R.id.monogram_letters_edittext);
        
        // The subtitle shows the top/north position name because this screen only edits the top
        // content area's monogram.
        TextView topOrBottomTextView = findViewById(R.id.header_subtitle);
        String northPositionText = ConfigValuesAndDefaults.ContentAreaPositions.TOP_NORTH.getName(this);
        topOrBottomTextView.setText(northPositionText);

        mMaxMonogramLength = getResources().getInteger(R.integer.max_monogram_length);
        String wordCharactersText = getResources().getString(R.string.word_characters);

        // For example, with a max length of 3 the hint reads "1 - 3 " followed by the
        // word-characters string.
        String monogramEditTextHintText = "1 - " + mMaxMonogramLength + " " + wordCharactersText;
        mMonogramLettersEditText.setHint(monogramEditTextHintText);
        // AllCaps uppercases characters as they are entered, and afterTextChanged uppercases the
        // whole text again.
        mMonogramLettersEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mCustomizeMonogramOnPhone = findViewById(R.id.monogram_customize_on_phone);

        // Without keyboard input the field is disabled and the "customize on phone" row is shown
        // instead.
        if(Utils.hasKeyboardInput(getApplicationContext())) {
        	mMonogramLettersEditText.setEnabled(true);
	        findViewById(R.id.monogram_customize_on_phone).setVisibility(View.GONE);
        } else {
        	mMonogramLettersEditText.setEnabled(false);
	        findViewById(R.id.monogram_customize_on_phone).setVisibility(View.VISIBLE);
        }

        // Connection happens in onStart. Connection failure and suspension are ignored, so the
        // views then keep their layout defaults.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
							@Override
							public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
								if(getLocalNodeResult.getStatus().isSuccess()) {
									mLocalNode = getLocalNodeResult.getNode();
									fetchConfigDataMap();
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
	 * Fetches this node's config data map, applies it to the UI and then
	 * sets up the listeners.
	 */
	private void fetchConfigDataMap() {
		WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode, new WearableSideUtil.FetchConfigDataMapCallback() {
			@Override
			public void onConfigDataMapFetched(DataMap configDataMap) {
				// Listeners are attached only after the first apply, so filling the views on first
				// load triggers no writes; on later calls applySettingsFromConfigDataMap
				// suppresses them itself.
				mDisableListeners = true;
				applySettingsFromConfigDataMap(configDataMap);
				setupMonogramTypeRadioGroupListener();
				setupMonogramEditTextListener();
				setupCustomizeOnPhoneListener();
				// Registering only after the config has loaded means onDataChanged runs once
				// mLocalNode is already set, which it dereferences.
				Wearable.DataApi.addListener(mGoogleApiClient, MonogramWearableConfigActivity.this);
				mDisableListeners = false;
			}
		});
	}	
	
	public static String convertUnicode(CharSequence inStr) {
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("\\\\[uU]([0-9a-fA-F]{4,4})\\b").matcher(inStr);
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The trimmed text is passed through convertUnicode, so the value written can differ from what
     * the field shows.
     */
    private String getMonogramInputText() {
		String trimmedText = mMonogramLettersEditText.getText().toString().trim();
		return convertUnicode(trimmedText);
	}
	
    /**
     * Each branch maps the checked button to its type constant, writes the current text with that
     * type, then scrolls that button to the middle of the screen.
     */
    private void setupMonogramTypeRadioGroupListener() {
    	if(mOnMonogramTypeChangedListener == null) {
			mOnMonogramTypeChangedListener = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (mDisableListeners) return;
					
					if (checkedId == mMonogramCenterLargerRadioButton.getId()) {
						putMonogramMessage(getMonogramInputText(), ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER);
						centerScrollToRadioButton(mMonogramCenterLargerRadioButton);
					} else if (checkedId == mMonogramSameSizeRadioButton.getId()) {
						putMonogramMessage(getMonogramInputText(), ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE);
						centerScrollToRadioButton(mMonogramSameSizeRadioButton);
					} else if (checkedId == mMonogramSingleInitialRadioButton.getId()) {
						putMonogramMessage(getMonogramInputText(), ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL);
						centerScrollToRadioButton(mMonogramSingleInitialRadioButton);
					}

				}
			};
			mMonogramTypeRadioGroup.setOnCheckedChangeListener(mOnMonogramTypeChangedListener);
		}
    }
    
	/**
	 * The click looks up reachable nodes that advertise the handheld capability named in a string
	 * resource. If there are any, it asks the phone to open the top/north config and shows an
	 * open-on-phone confirmation. With no nodes it toasts a disconnected message, and a failed
	 * lookup gets a generic toast.
	 */
	private void setupCustomizeOnPhoneListener() {
		mCustomizeMonogramOnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Wearable.CapabilityApi.getCapability(mGoogleApiClient,
						getResources().getString(R.string.handheld_capability_to_change_config),
						CapabilityApi.FILTER_REACHABLE).setResultCallback(
						new ResultCallback<CapabilityApi.GetCapabilityResult>() {
							@Override
							public void onResult(CapabilityApi.GetCapabilityResult result) {
								if (result.getStatus().isSuccess()) {
									List<Node> connectedNodes = new ArrayList<>();
									CapabilityInfo capabilityInfo = result.getCapability();
									for (Node connectedNode : capabilityInfo.getNodes()) {
										connectedNodes.add(connectedNode);
									}

									// The confirmation is started right after the send is
									// requested, without waiting for its result.
									if(!connectedNodes.isEmpty()) {
										WearableSideUtil.sendOpenConfigForTopNorthContentArea(mGoogleApiClient,
												new ResultCallback<MessageApi.SendMessageResult>() {
													@Override
													public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
														//no-op
													}
												});
										// Confirmation of the open config request
										Intent confirmationIntent = new Intent(MonogramWearableConfigActivity.this, ConfirmationActivity.class);
										confirmationIntent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
										confirmationIntent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getResources().getString(
												R.string.wearable_setting_open_on_phone_label));
										startActivity(confirmationIntent);
									} else {
										Toast.makeText(MonogramWearableConfigActivity.this,
												getResources().getString(R.string.node_disconnected_status_text),
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(MonogramWearableConfigActivity.this, "Unknown problem opening handheld configuration app.",
											Toast.LENGTH_LONG).show();
								}
							}
						}
				);
			}
		});
	}
    
	/**
	 * A null or empty map is ignored. The text is applied before the type, so the type buttons'
	 * enabled state is already set when a button is checked.
	 */
	private void applySettingsFromConfigDataMap(DataMap configDataMap) {
		if (configDataMap == null || configDataMap.isEmpty()) return;
		
		mDisableListeners = true;
		
		// This is null when the key is missing; both setup methods below then return early.
		mMonogramDataMap = configDataMap.getDataMap("TOP_CONTENT_AREA_MONOGRAM_DATAMAP");
		
		setupMonogramLettersEditTextState(mMonogramDataMap);
		setupMonogramTypeRadioGroupState(mMonogramDataMap);
		mDisableListeners = false;
	}
	
	private void setupMonogramTypeRadioGroupState(DataMap monogramDataMap) {
		if(monogramDataMap == null) return;
		
		// A missing key falls back to the default type, and an unrecognised value leaves the radio
		// group as it was.
		int monogramType = monogramDataMap.getInt("MONOGRAM_TYPE", ConfigValuesAndDefaults.MONOGRAM_TYPE_DEFAULT);
		if(monogramType == ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER) {
			mMonogramCenterLargerRadioButton.setChecked(true);
		} else if(monogramType == ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE) {
			mMonogramSameSizeRadioButton.setChecked(true);
		} else if(monogramType == ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL) {
			mMonogramSingleInitialRadioButton.setChecked(true);
		}
	}
	
	private void setupMonogramLettersEditTextState(DataMap monogramDataMap) {
		if(monogramDataMap == null) return;
		
		// The raw typed text is restored, not the derived display string that putMonogramMessage
		// also stores.
		String prevMonogramText = monogramDataMap.getString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW");
		if(prevMonogramText == null) return;
		
		mMonogramLettersEditText.requestFocusFromTouch();
		// Clearing the field and then appending leaves the cursor at the end of the restored text.
		mMonogramLettersEditText.setText("");
		mMonogramLettersEditText.append(prevMonogramText);
		// Type buttons are disabled for an empty monogram; a missing text returns above and leaves
		// them unchanged.
		enableDisableMonogramTypeButtons(!prevMonogramText.isEmpty());
	}
	
	private void setupMonogramEditTextListener() {
		if(mTextWatcher == null) {
			mTextWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if (mDisableListeners) return;
					
					// Input is normalised by uppercasing, trimming and cutting to max length; for
					// example, with a max of 3, " abcd" becomes "ABC".
					String st = s.toString();
					
					st = st.toUpperCase().trim();
					
					if(st.length() > mMaxMonogramLength) st = TextUtils.substring(st, 0, mMaxMonogramLength);
					
					// Resetting the text re-enters this method with the normalised string, which
					// then equals itself, so the reset does not recurse further.
					if(!st.equals(s.toString())) {
						mMonogramLettersEditText.requestFocusFromTouch();
						mMonogramLettersEditText.setText("");
						mMonogramLettersEditText.append(st);
					}
					
					int monogramType = getMonogramType();
					// Nothing is written until a type button is checked, because getMonogramType
					// returns -1 when none is.
					if(monogramType != -1) {
						
						String text = getMonogramInputText();
						enableDisableMonogramTypeButtons(!text.toString().trim().isEmpty());
						
						putMonogramMessage(text, monogramType);
					}
					
				}
			};
			mMonogramLettersEditText.addTextChangedListener(mTextWatcher);
		}
	}
	
	/**
	 * Returns the constant for the first checked button in the order tested, or -1 if none is
	 * checked.
	 */
	private int getMonogramType() {
		
		if(mMonogramCenterLargerRadioButton.isChecked()) {
			return ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER;
		} else if(mMonogramSameSizeRadioButton.isChecked()) {
			return ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE;
		} else if(mMonogramSingleInitialRadioButton.isChecked()) {
			return ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL;
		}
		
		return -1;
	}
	
	private void enableDisableMonogramTypeButtons(boolean enable) {
		mMonogramCenterLargerRadioButton.setEnabled(enable);
		mMonogramSameSizeRadioButton.setEnabled(enable);
		mMonogramSingleInitialRadioButton.setEnabled(enable);
	}
	
	private void putMonogramMessage(String text, int monogramType) {
		text = StringEscapeUtils.escapeJava(text);
		text = StringEscapeUtils.unescapeJava(text);

		// The unpadded text is kept so the edit field can be restored from it later; only the
		// derived text is padded and reordered.
		String rawMonogramText = text;

		if (text.length() > 0) {
			// Replicate the last character to pad the word if needed
			if (text.length() < mMaxMonogramLength) {
				int replCount = 10;
				while (text.length() < mMaxMonogramLength && --replCount > 0) {
					text += text.charAt(text.length() - 1);
				}
			}

			// Center-larger orders the characters first, third, second, so "ABC" becomes "ACB";
			// any characters past the third are dropped. Indexes 0 to 2 need at least three
			// characters after padding, which holds when max length is 3 or more.
			if (monogramType == ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER) {
				String firstLetter, middleLetter, lastLetter;
				firstLetter = "" + text.charAt(0);
				middleLetter = "" + text.charAt(2);
				lastLetter = "" + text.charAt(1);
				text = firstLetter + middleLetter + lastLetter;
			} else if (monogramType == ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE) {
				String firstLetter, middleLetter, lastLetter;
				firstLetter = "" + text.charAt(0);
				middleLetter = "" + text.charAt(1);
				lastLetter = "" + text.charAt(2);
				text = firstLetter + middleLetter + lastLetter;
			}
			// Single-initial keeps only the third character, so "ABC" becomes "C", and a single
			// "A" padded to "AAA" stays "A".
			if (monogramType == ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL) {
				String singleLetter;
				singleLetter = "" + text.charAt(2);
				text = singleLetter;
			}
		}

		// Empty text skips all derivation, so empty raw and display strings are written with the
		// type.
		DataMap dataMap = new DataMap();
		//save text version of monogram
		dataMap.putString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW", rawMonogramText);
		dataMap.putString("TOP_CONTENT_AREA_MONOGRAM_TEXT", text);
		dataMap.putInt("MONOGRAM_TYPE", monogramType);
		
		// The three keys are written as one nested map under the monogram key, replacing the
		// previous one in this node's config.
		updateConfigDataItem(dataMap,
				"TOP_CONTENT_AREA_MONOGRAM_DATAMAP",
				new ResultCallback<DataApi.DataItemResult>() {
					@Override
					public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
						// Only failures are shown to the user; a successful write is silent.
						if (!dataItemResult.getStatus().isSuccess()) {
							Toast.makeText(MonogramWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
						}
					}

				}
		);
	}

	/**
	 * The target is computed inside a posted Runnable so it runs after the current UI message has
	 * been handled.
	 */
	private final void centerScrollToRadioButton(final RadioButton radioButton) {
		Handler handler = new Handler();

		handler.post( new Runnable() {

			@Override
			public void run() {
				ScrollView scrollView = findViewById(R.id.top_scroll_view);
				int index = mMonogramTypeRadioGroup.indexOfChild(radioButton);
				int parts = mMonogramTypeRadioGroup.getChildCount();
				// Children are taken as equal height: scrolling puts the middle of child index at
				// the window's vertical centre. For example, with height 300, 3 children, index 2,
				// top 50 and window height 400, sizePart is 100 and the target is 300 + 50 - 50 -
				// 200 = 100.
				int sizePart = mMonogramTypeRadioGroup.getHeight() / parts;
				scrollView.smoothScrollTo(0, (index+1) * sizePart +
						mMonogramTypeRadioGroup.getTop() -  sizePart / 2 - getWindow().getDecorView().getHeight() / 2);
			}
		});

	}
	   
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// The connection is asynchronous; the config loads later from onConnected.
    	mGoogleApiClient.connect();
    }
    
    @Override
    protected void onStop() {
    	// The data listener is removed before disconnecting, and only when a connection exists.
    	if (mGoogleApiClient.isConnected()) {
    		Wearable.DataApi.removeListener(mGoogleApiClient, this);
    	}
    	mGoogleApiClient.disconnect();
        super.onStop();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // A refetch happens only when the client is already connected, as when returning while
        // still started; on a fresh start onConnected does the fetch.
        if (mGoogleApiClient.isConnected()) fetchConfigDataMap();
        mResumed  = true;
    }
    
    /**
     * Overwrites the given key in this node's config data map, fetching the local node
     * first if it is not known yet.
     * 
     * @param value the value of that key that we are saving
     * @param key corresponds to the datamap tag that this represents
     * @param callback receives the result of the update
     */
	private void updateConfigDataItem(final Object value, final String key, final ResultCallback<DataApi.DataItemResult> callback) {

		final DataMap configKeysToOverwrite = new DataMap();

		// The value is wrapped under the key by CommUtils, and no write happens if that leaves the
		// map empty.
		CommUtils.putValueIntoDataMap(key, value, configKeysToOverwrite);

		if (configKeysToOverwrite.size() > 0) {
			// The node can still be unknown if an edit comes before onConnected's lookup finishes.
			// The write then waits for a fresh lookup, and if that lookup fails the write is
			// dropped and the callback is never called.
			if(mLocalNode == null) {
				Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
						new ResultCallback<NodeApi.GetLocalNodeResult>() {
							@Override
							public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
								if(getLocalNodeResult.getStatus().isSuccess()) {
									mLocalNode = getLocalNodeResult.getNode();
									WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
											configKeysToOverwrite, mLocalNode, callback);
								}
							}
						}
				);
			} else {
				WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
						configKeysToOverwrite, mLocalNode, callback);
			}

		}
	}
	
	/**
	 * This method simply checks to make sure that we ONLY respond to changes to our config path and
	 * key. Otherwise we shouldn't care about this data event.
	 */	
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		// Frozen copies let the buffer be released at the end while data maps are still used later
		// on the UI thread.
		for (DataEvent dataEvent : FreezableUtils.freezeIterable(dataEvents)) {
	        DataItem item = dataEvent.getDataItem();
			String itemPath = item.getUri().getPath();

			
			// The data map is read for every event, before the path is checked.
			final DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();

			// Check if the data has changed.
			if (itemPath.equals("/watch_face_config/Analog" + mLocalNode.getId()) ||
					itemPath.equals("/watch_face_config/Analog")) {

				if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
					continue;
				}

				if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
					// ID of this node
					String nodeIdExecutedChange = mLocalNode.getId();

					// Get the ID of the node that requested the config update
					String configRequesterNodeId = dataMap.getString(
							"WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
					// Changes this node requested are skipped since the views already show them;
					// changes with no requester ID are ignored too.
					if (configRequesterNodeId != null) {
						if(!configRequesterNodeId.equals(nodeIdExecutedChange)) {
							// The views are updated on the UI thread, since data events are not
							// delivered to this callback on it.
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
        // The buffer is released once all frozen events have been handled.
        dataEvents.release();
	}
}
