/*
 * Phone-side settings screen for the watch face's top content area: a north picker with a monogram
 * editor and an app-shortcuts fragment, and a south picker with settings and permission buttons.
 * onCreate restores the peer node id, a pending permission request and the watch status. onStart
 * resolves a peer if needed and adds the fragment. The fragment's setup callback fetches the watch
 * config, fills the UI, and only then installs the listeners. User changes are written back one
 * config key at a time through putConfigUpdateMessage, while the shared mDisableListeners flag
 * keeps UI updates made by code, including remote config changes, from being sent back.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.ContentAreaAdapter;
import com.prilanix.watch.face.ksana.helpers.ContentAreaItem;
import com.prilanix.watch.face.ksana.shared.ThisApp;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentAreaPositions;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.NorthContentArea;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.PermissionEnum;
import com.prilanix.watch.face.ksana.shared.permission.PermissionUtil;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.common.ConnectionResult;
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Receives Data Layer change events while started, since the listener is added in startUp and
 * removed in onStop. Also receives the app-shortcuts fragment's setup and selection callbacks.
 */
public class TopContentAreaConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener,
		AppShortcutsFragment.OnFragmentInteractionListener {


	private static final String TAG = "TopAreaConfigActivity";
	/**
	 * Extra and saved-state key for the watch node id; it is also passed on to the parent and
	 * settings activities.
	 */
	public static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
	/**
	 * Key under which the watch status DataMap travels as a Bundle, both in the launching intent
	 * and in saved state.
	 */
	static final String BUNDLE_WEARABLE_STATUS_DATAMAP = "WEARABLE_STATUS_DATAMAP";
	/**
	 * Compared against the clicked view's id in startContentAreaPermissionRequests; it is the same
	 * view that onCreate stores in mPermissionTopLowerButton.
	 */
	private static final int mPermissionTopLowerButtonID = R.id.top_lower_content_permissions_image_button;
	/**
	 * Last app-shortcut list read from the config; applySettingsFromConfigDataMap hands it to the
	 * fragment.
	 */
	private ArrayList<DataMap> mCurrentlyChosenWearAppDataMapsArrayList;
	/**
	 * Watch status read from the intent or saved state; providerSupported treats null as
	 * supported.
	 */
	private DataMap mStatusDataMap;
	private int mShortAnimationDuration;
	/**
	 * Static, so it reflects whichever instance last ran onStart, onStop or onDestroy; it is true
	 * only between onStart and the next onStop or onDestroy.
	 */
	public static boolean mIsTopContentAreaConfigActivityActive;
	private Button mPermissionTopLowerButton;
	/**
	 * Kept so a newer "denied for good" alert replaces the older one, and so onDestroy can dismiss
	 * it before the window goes away.
	 */
	private AlertDialog mPermissionsDeniedForGoodAlertDialog;
	/**
	 * Pending permission request from the launching intent, saved state or a local broadcast; it
	 * is saved in onSaveInstanceState until takeCareOfSentInPermissionRequest consumes it.
	 */
	private Bundle mIncomingPermissionRequestBundle;
	/**
	 * Runs the request at most once per bundle: it reads the code, permissions and rationale, then
	 * clears the field, so the later call from applySettingsFromConfigDataMap finds nothing once
	 * the broadcast path has handled it. A bundle without a permissions array is dropped without a
	 * request, and a missing code key reads as 0.
	 */
	private void takeCareOfSentInPermissionRequest() {
		if ( mIncomingPermissionRequestBundle != null ) {
			int requestCode = mIncomingPermissionRequestBundle.getInt("KEY_INTENT_PERMISSIONS_REQUEST_CODE");
			String[] permissionsThatNeedsToBeGranted = mIncomingPermissionRequestBundle.getStringArray("KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED");
			String rationale = mIncomingPermissionRequestBundle.getString("KEY_INTENT_PERMISSIONS_RATIONALE");
			if ( permissionsThatNeedsToBeGranted != null ) {
				doPermissionRequest(permissionsThatNeedsToBeGranted, requestCode, rationale);
			}
			mIncomingPermissionRequestBundle = null;
		}
	}

	/**
	 * Acts only for the south-area permission button. It maps the south spinner's selected item to
	 * its ContentArea and requests that area's phone-side permissions when at least one of them is
	 * not granted. Nothing happens while finishing, for areas without a PermissionEnum, or for
	 * permissions not needed on the phone.
	 */
	public void startContentAreaPermissionRequests(View view) {
		if ( TopContentAreaConfigActivity.this.isFinishing() ) {
			return;
		}

		int id = view.getId();

		if (id == mPermissionTopLowerButtonID) {
			ContentAreaItem selectedContentArea = (ContentAreaItem) mTopSouthContentAreaSpinner.getSelectedItem();
			if ( selectedContentArea != null ) {
				ContentArea contentAreaEnum;
				contentAreaEnum = ContentArea.getContentAreaById(selectedContentArea.getID());
				if (contentAreaEnum != null ) {
					PermissionEnum permissionEnum;
					permissionEnum = contentAreaEnum.getPermissionEnum();
					if (permissionEnum != null && permissionEnum.isPermissionNeededOnPhoneSide()) {

						String[] permissionsToRequest = permissionEnum.getPermissions();
						if (permissionsToRequest.length != 0 && !PermissionUtil.arePermissionsGranted(permissionsToRequest, this)) {
							String rationaleShown = permissionEnum.getRationale(this);
							doPermissionRequest(permissionsToRequest, permissionEnum.getRequestCode(), rationaleShown);
						}
					}
				}
			}
		}
	}

	/**
	 * Chooses one of four outcomes. With all permissions stated and granted it returns. With one
	 * missing from the manifest, an alert lists every requested permission and no request is made.
	 * With a denied one that needs a rationale, a snackbar shows the rationale and its Ok action
	 * makes the request. Otherwise it requests directly. The second argument is used as the
	 * request code and comes back in onRequestPermissionsResult. Example: the first permission is
	 * granted and the second is denied without a rationale, so anyPermissionDenied is true,
	 * doRequest is false, and the request goes out directly.
	 */
	private void doPermissionRequest(String[] permissionsToRequest, final int contentAreaEnum, String rationaleShown) {
		boolean doRequest = false;
		boolean anyPermissionDenied = false;
		boolean hasPermissionMissingFromManifest = false;
		// The loop stops at the first permission that is absent from the manifest or that needs a
		// rationale. A denied permission that needs no rationale only sets anyPermissionDenied, and
		// the loop goes on checking the rest.
		for (String permission : permissionsToRequest) {
			if ( !PermissionUtil.isPermissionStatedInManifest(getApplicationContext(), permission) ) {
				doRequest = true;
				// A request can never succeed for a permission missing from the manifest, so that
				// case ends in the alert branch.
				hasPermissionMissingFromManifest = true;
				break;
			}
			if ( ! PermissionUtil.isPermissionGranted(getApplicationContext(), permission) ) {
				if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ) {
					doRequest = true;
					anyPermissionDenied = true;
					break;
				}
				anyPermissionDenied = true;
			}
		}

		if ( anyPermissionDenied == false && hasPermissionMissingFromManifest == false) {
			return;
		}

		if ( doRequest ) {
			if (hasPermissionMissingFromManifest) {
				StringBuilder sb = new StringBuilder();
				for (String perm : permissionsToRequest) {
					// Each permission goes on its own bulleted line, filling the format argument
					// of the deactivation message.
					sb.append("\n" + " \u2022 " + perm);
				}
				String messageFormatted = String.format(getResources().getString(R.string.complication_discontinued_permissions_x_now_allowed), sb);
				PhoneSideUtils.displayAlertMessage(this, getString(R.string.word_deactivated), messageFormatted, getString(android.R.string.ok));
			} else {
				// Show the rationale first and request the permissions when the user confirms.
				final Snackbar snackbar;
				// LENGTH_INDEFINITE keeps the rationale up until the user taps Ok or swipes it
				// away.
				snackbar = Snackbar.make(mLayout, rationaleShown, Snackbar.LENGTH_INDEFINITE)
						.setAction("Ok", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ActivityCompat.requestPermissions(TopContentAreaConfigActivity.this, permissionsToRequest, contentAreaEnum);
							}
						});
				snackbar.addCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						super.onDismissed(snackbar, event);

						// A swipe or timeout leaves the permissions unrequested, so the permission
						// button is refreshed here; after the Ok action the button is updated from
						// onRequestPermissionsResult instead.
						if ((event == DISMISS_EVENT_SWIPE) || (event == DISMISS_EVENT_TIMEOUT)) {
							setPermissionButtonVisibilityForSelectedContentAreaItem(mTopSouthContentAreaSpinner);
						}
					}
				});
				PhoneSideUtils.changeSnackbarStyle(snackbar, this);

				// runOnUiThread runs the show at once when already on the UI thread and posts it
				// otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						snackbar.show();
					}
				});
			}
		} else {
			// Request the permissions directly
			ActivityCompat.requestPermissions(this, permissionsToRequest, contentAreaEnum);
		}
	}

	/**
	 * Derives the south permission button's state from the selected area. The defaults, granted
	 * true and stated false, apply when the area has no phone-side permission, which gives an
	 * invisible button. If the permissions are stated but not granted, the button shows the grant
	 * text. If they are not stated and not granted, it shows the deactivated text. When granted,
	 * the button is hidden but still gets a text. Example: an area whose permissions are declared
	 * but denied yields VISIBLE with permission_grant_newline_permission.
	 */
	private void setPermissionButtonVisibilityForSelectedContentAreaItem(Spinner contentAreaSpinner) {
		ContentAreaItem selectedContentAreaItem = (ContentAreaItem) contentAreaSpinner.getSelectedItem();
		if (selectedContentAreaItem != null) {
			ContentArea contentArea = ContentArea.getContentAreaById(selectedContentAreaItem.getID());

			boolean permissionsGranted = true;
			boolean permissionIsStated = false;
			if ( contentArea != null ) {
				int id = contentArea.getID();
				if ((contentArea != null) && (id == selectedContentAreaItem.getID())) {
					PermissionEnum permissionEnum = contentArea.getPermissionEnum();
					if (permissionEnum != null) {

						if ( permissionEnum.isPermissionNeededOnPhoneSide() ) {
							String[] allPermissions = permissionEnum.getPermissions();

							if (allPermissions != null) {
								permissionIsStated = PermissionUtil.areAllPermissionsStatedInManifest(getApplicationContext(), allPermissions, "setPermissionButtonVisibilityForSelectedContentAreaItem topcontentarea");
								permissionsGranted = PermissionUtil.arePermissionsGranted(allPermissions, this);

							}
						}
					}
				}
			}

			// messageID is the text used in the granted case, and also in the denied case when the
			// permissions are declared.
			int messageID;
			int textResourceId = R.string.word_deactivated;
			if ( !permissionIsStated) {
				messageID = textResourceId;
			} else {
				messageID = R.string.permission_grant_newline_permission;
			}
			if (!permissionsGranted) {
				if ( permissionIsStated) {
					textResourceId = messageID;
				}
				setTopLowerContentAreaPermissionsButtonVisibility(View.VISIBLE, textResourceId);
			} else {
				//If it has been granted, no need for the call to action.
				// Just keep the layout using space for it
				setTopLowerContentAreaPermissionsButtonVisibility(View.INVISIBLE, messageID);
			}
		}
	}

	private void setTopLowerContentAreaPermissionsButtonVisibility(int visibility, int textResourceId) {
		if ( mPermissionTopLowerButton != null ) {
			mPermissionTopLowerButton.setVisibility(visibility);
			mPermissionTopLowerButton.setText(textResourceId);
		}
	}

	/**
	 * Root view that anchors the snackbars this screen shows.
	 */
	private View mLayout;

	/**
	 * Node id of the watch being configured. It is appended to the config path in both path
	 * checks, and it is "" when the activity starts without extras.
	 */
	private String mPeerID;

	private EditText mAppBrandingMonogramEdittext;

	/**
	 * Three preview letters drawn by setAndGetLocalUIMonogramResult; their joined text is the
	 * monogram stored on the watch.
	 */
	private TextView mModelnameMonogramTextViewChar1;
	private TextView mModelnameMonogramTextViewChar2;
	private TextView mModelnameMonogramTextViewChar3;
	/**
	 * Shown only after the user picks a provider-data option in either picker, and hidden again on
	 * other picks.
	 */
	private TextView mComplicationSelectedNoteTextView;
	private RadioGroup mTypeOfMonogramRadioGroup;
	private RadioButton mTypeCenterLargerMonogramRadioButton;
	private RadioButton mTypeSameSizeMonogramRadioButton;
	private RadioButton mTypeSingleInitialMonogramRadioButton;

	/**
	 * Holds the monogram editor; it is faded in when the monogram option is picked and hidden for
	 * other north choices.
	 */
	private LinearLayout mUseMonogramLinearLayout;
	private FrameLayout mAppShortCutsFramelayoutContainer;

	private RadioButton mTopContentNorthDefaultLogoRadiobutton;

	private RadioButton mTopContentNorthMonogramRadiobutton;

	private Spinner mTopNorthContentAreaSpinner;

	private Spinner mTopSouthContentAreaSpinner;

	private ImageView mSettingsImageButton;
	private final String DISALLOWED_MONOGRAM_CHARACTERS_REGEXP = "[0-9\\s.,@#£€¤&/:()?+-]+";

	/**
	 * True when the activity was created with a pending permission request; onOptionsItemSelected
	 * then returns to the main config activity instead of the parent.
	 */
	private boolean mWasOpenedToGrantPermissions = false;

	/**
	 * Kept so the next settings toast can cancel the one still showing.
	 */
	private Toast mDataUpdatedToast;
	/**
	 * While true, the picker, radio-group and text listeners drop their events, so UI changes made
	 * by code are not written back to the watch. It is set by setupListeners, and by onDataChanged
	 * before remote settings are applied. It is cleared at the end of setupListeners, by
	 * onDataChanged when an update came from this phone, and by any touch other than ACTION_UP on
	 * the pickers or the radio group.
	 */
	private boolean mDisableListeners = false;
	//set to false for now
	private final boolean mPreventEmojiInMonogram = false;
	/**
	 * Rejects a whole insertion when any char in it is a UTF-16 surrogate; returning "" drops the
	 * input and null keeps it. Example: an emoji outside the Basic Multilingual Plane arrives as
	 * two surrogates, so nothing is added.
	 */
	private static final InputFilter EMOJI_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int index = start; index < end; index++) {
				int type = Character.getType(source.charAt(index));
				if (type == Character.SURROGATE) {
					return "";
				}
			}
			return null;
		}
	};
	/**
	 * Rejects an insertion that contains any non-letter, so pasting "A1" adds nothing while "AB"
	 * is kept.
	 */
	InputFilter preventNumbersFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isLetter(source.charAt(i))) {
					return "";
				}
			}
			return null;
		}
	};
	/**
	 * Lets this screen take permission requests sent while it exists; the bundle is stored and
	 * handled at once, which also clears it.
	 */
	private final BroadcastReceiver mWatchNeedsPhoneToGrantPermissionsLocalBroadcastReceiver = new  BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ( intent == null ) {
				return;
			}
			if ( intent.getAction() != null &&
					intent.getAction().equals("ACTION_PERMISSION_REQUEST" ) ) {
				mIncomingPermissionRequestBundle = intent.getBundleExtra("KEY_INTENT_PERMISSION_REQUEST_BUNDLE");
				takeCareOfSentInPermissionRequest();

			}

		}
	};
	/**
	 * Both directions start from the opposite alpha and set the view VISIBLE first. A fade-out
	 * therefore ends with a transparent view that still takes layout space.
	 */
	private void animateMonogramVisibility(boolean makeMonogramVisible) {
		float toValue = 1;
		float fromValue = 0;

		if ( !makeMonogramVisible ) {
			toValue = 0;
			fromValue = 1;
		}

		mUseMonogramLinearLayout.setAlpha(fromValue);
		mUseMonogramLinearLayout.setVisibility(View.VISIBLE);

		// Animate the monogram layout to the target opacity, and clear any animation
		// listener set on the view.
		mUseMonogramLinearLayout
				.animate()
				.alpha(toValue)
				.setDuration(mShortAnimationDuration)
				.setListener(null);
	}
	/**
	 * The touch listener makes ACTION_UP perform a click and consumes it. Any other action, such
	 * as ACTION_DOWN, clears mDisableListeners, so a user's touch reopens the listeners. Each
	 * checked change sends the current text with the type of the checked button.
	 */
	private void setupTypeOfMonogramRadioGroupListener(RadioGroup typeOfMonogramRadioGroup) {

		typeOfMonogramRadioGroup.setOnTouchListener(new View.OnTouchListener() {
												  @Override
												  public boolean onTouch(View v, MotionEvent event) {
													  if (event.getAction() == MotionEvent.ACTION_UP) {
														  v.performClick();
														  return true;
													  } else {
														  mDisableListeners = false;
													  }
													  return false;
												  }

											  }
		);


		typeOfMonogramRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (mDisableListeners) {
					return;
				}

				if (checkedId == R.id.activity_branding_config_model_name_monogram_type_center_larger) {
					//Message type = 0
					putMonogramMessage(getMonogramInputText(), ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER);
				} else if (checkedId == R.id.activity_branding_config_model_name_monogram_type_same_size) {
					//Message type = 1
					putMonogramMessage(getMonogramInputText(), ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE);
				} else if (checkedId == R.id.activity_branding_config_model_name_monogram_type_single_initial) {
					//Message type = 2
					putMonogramMessage(getMonogramInputText(), ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL);
				}
			}
		});
	}

	/**
	 * Shows the success or failure toast for each config write; it is cancelled in onStop.
	 */
	private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

	/**
	 * Writes one config key to the watch through PhoneSideUtils.updateConfigDataMap and reports
	 * the outcome by toast. Callers pass an Integer id, a String, a monogram DataMap or the
	 * shortcut DataMap list. The activity state is checked before the write, in the completion
	 * callback and again in the posted runnable, because the task can finish after the screen has
	 * closed.
	 */
	private void putConfigUpdateMessage(final String configID, Object configValue) {
		String peerID =  mPeerID;
		boolean keepConnection = true;
		if ( TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing() ) {
			return;
		}

		Task<DataItem> putTask = PhoneSideUtils.updateConfigDataMap(getApplicationContext(),configID, configValue, peerID, keepConnection);

		putTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
			@Override
			public void onComplete(@NonNull final Task<DataItem> task) {
				if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
							return;
						}

						if ( task.isSuccessful() ) {
							mSettingsUpdateToastMessages.doSettingsUpdatedToast();
						} else {
							mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
						}
					}
				});

			}
		});


	}

	/**
	 * Saves the three values that onCreate restores on recreation; the status map is stored
	 * through toBundle and read back with DataMap.fromBundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STRING_PEER_ID, mPeerID);
		outState.putBundle("KEY_INTENT_PERMISSION_REQUEST_BUNDLE", mIncomingPermissionRequestBundle);
		if ( mStatusDataMap != null ) {
			Bundle statusBundle = mStatusDataMap.toBundle();
			outState.putBundle(BUNDLE_WEARABLE_STATUS_DATAMAP, statusBundle);
		}
	}

	/**
	 * Dismisses the alert so it does not outlive the window, and unregisters the receiver that
	 * onCreate registered.
	 */
	@Override
	public void onDestroy() {
		if ( mPermissionsDeniedForGoodAlertDialog != null ) {
			mPermissionsDeniedForGoodAlertDialog.dismiss();
		}
		mMonogramTextChangedListenerSetup = false;
		mIsTopContentAreaConfigActivityActive = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWatchNeedsPhoneToGrantPermissionsLocalBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * A fresh start reads the peer id, the pending permission bundle and the status map from the
	 * intent extras, with an empty peer id when there are none. A recreation reads them from saved
	 * state. Views are looked up here, but the pickers and listeners are filled only once the
	 * watch config arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_top_content_area_config);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			if (bundle == null) {
				mPeerID = "";
			} else {
				mPeerID = bundle.getString(STRING_PEER_ID);
				mIncomingPermissionRequestBundle = bundle.getBundle("KEY_INTENT_PERMISSION_REQUEST_BUNDLE");
				Bundle wearStatusDataMapBundle = bundle.getBundle(BUNDLE_WEARABLE_STATUS_DATAMAP);
				if ( wearStatusDataMapBundle != null ) {
					mStatusDataMap = DataMap.fromBundle(wearStatusDataMapBundle);
				}
			}
		} else {
			// Both calls read the same key; the getString fallback runs only when the first read
			// gives null or an empty string.
			mPeerID = (String) savedInstanceState.getSerializable(STRING_PEER_ID);
			if ((mPeerID == null) || mPeerID.isEmpty()) {
				mPeerID = savedInstanceState.getString(STRING_PEER_ID);
			}
			mIncomingPermissionRequestBundle = savedInstanceState.getBundle("KEY_INTENT_PERMISSION_REQUEST_BUNDLE");
			Bundle wearStatusDataMapBundle = savedInstanceState.getBundle(BUNDLE_WEARABLE_STATUS_DATAMAP);
			if ( wearStatusDataMapBundle != null ) {
				mStatusDataMap = DataMap.fromBundle(wearStatusDataMapBundle);
			}
		}

		mWasOpenedToGrantPermissions = mIncomingPermissionRequestBundle != null;

		IntentFilter permissionRequestIntentFilter = new IntentFilter("ACTION_PERMISSION_REQUEST");
		// The receiver is registered on every create and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver( mWatchNeedsPhoneToGrantPermissionsLocalBroadcastReceiver, permissionRequestIntentFilter);

		mLayout = findViewById(R.id.root_view_top_layout);
		mPermissionTopLowerButton = findViewById(R.id.top_lower_content_permissions_image_button);

		mTopNorthContentAreaSpinner = findViewById(R.id.top_north_content_spinner);
		mTopSouthContentAreaSpinner = findViewById(R.id.activity_top_content_area_lower_spinner);
		mSettingsImageButton = findViewById(R.id.activity_top_content_area_lower_settings_image_button);

		mTypeOfMonogramRadioGroup = findViewById(R.id.activity_branding_config_model_name_monogram_type_radiogroup);
		mTypeCenterLargerMonogramRadioButton = findViewById(R.id.activity_branding_config_model_name_monogram_type_center_larger);
		mTypeSameSizeMonogramRadioButton = findViewById(R.id.activity_branding_config_model_name_monogram_type_same_size);
		mTypeSingleInitialMonogramRadioButton = findViewById(R.id.activity_branding_config_model_name_monogram_type_single_initial);

		mUseMonogramLinearLayout = findViewById(R.id.activity_top_content_area_config_monogram_linear_layout);

		mAppShortCutsFramelayoutContainer = findViewById(R.id.app_shortcuts_fragment_container);

		mModelnameMonogramTextViewChar1 = findViewById(R.id.activity_branding_config_model_name_monogram_char1);
		mModelnameMonogramTextViewChar2 = findViewById(R.id.activity_branding_config_model_name_monogram_char2);
		mModelnameMonogramTextViewChar3 = findViewById(R.id.activity_branding_config_model_name_monogram_char3);

		mAppBrandingMonogramEdittext = findViewById(R.id.activity_branding_config_model_name_use_monogram_edittext);

		// CAP_CHARACTERS asks the keyboard for capitals, and afterTextChanged also upper-cases
		// anything that still arrives in lower case.
		mAppBrandingMonogramEdittext.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		mComplicationSelectedNoteTextView = findViewById(R.id.complication_selected_note);
		mComplicationSelectedNoteTextView.setVisibility(View.INVISIBLE);

		mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		if ( mPeerID != null ) {
			mPeerID.isEmpty();
		}
	}

	/**
	 * Returns false only when a status map exists, its codename is non-null and not "N" (ignoring
	 * case), and its SDK level is 23 or lower. Examples: codename "REL" with SDK 23 gives false,
	 * "N" with SDK 23 gives true, SDK 24 gives true, and no map gives true. Both pickers leave out
	 * their provider-data option when this returns false.
	 */
	private boolean providerSupported() {
		if ( mStatusDataMap != null ) {
			String codeName = mStatusDataMap.getString("WEARABLE_VERSION_CODENAME");
			int sdkVersion = mStatusDataMap.getInt("WEARABLE_VERSION_SDK_INT");

			if ( codeName != null && !codeName.equalsIgnoreCase("N") && sdkVersion <= 23 ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * startUp runs on every start, so the data listener is added again after each onStop has
	 * removed it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		startUp();

		mIsTopContentAreaConfigActivityActive = true;
	}
	/**
	 * Cancels the toast and removes the data listener added in startUp; config writes still in
	 * flight finish in their completion listener, which checks the activity state.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mSettingsUpdateToastMessages.cancelToastMessage();
		Wearable.getDataClient(getApplicationContext()).removeListener(this);

		mIsTopContentAreaConfigActivityActive = false;
	}
	/**
	 * Inflates no menu items; returning true still lets the options menu be created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Up goes to the parent normally. When the screen was opened for a permission request and the
	 * peer is known, it starts the main config activity with FLAG_ACTIVITY_CLEAR_TOP and the peer
	 * id, then finishes. With a permission request but no peer id, only the default handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (! mWasOpenedToGrantPermissions ) {
				PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID );
			} else if ( mPeerID != null && !mPeerID.isEmpty() ) {
				Intent intent = new Intent(this, CompanionMainConfigActivity.class);
				intent.putExtra(STRING_PEER_ID, mPeerID);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Guards against adding a second TextWatcher, since setupListeners runs after each config
	 * fetch.
	 */
	private boolean mMonogramTextChangedListenerSetup = false;

	/**
	 * Registers the data listener, then needs a peer id before adding the shortcuts fragment. With
	 * a known id the fragment is added at once. Otherwise the connected nodes are queried and the
	 * first nearby node is taken, falling back to the first node. With no connected node nothing
	 * more happens, so no fragment is added and no config is fetched.
	 */
	private void startUp() {
		if ( TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing() ) {
			return;
		}

		Wearable.getDataClient(getApplicationContext()).addListener(this);

		if ( mPeerID != null && !mPeerID.isEmpty() ) {
			addAppShortcutsFragment();
			return;
		}


		Wearable.getNodeClient(getApplicationContext()).getConnectedNodes()
				.addOnSuccessListener(new OnSuccessListener<List<Node>>() {
					@Override
					public void onSuccess(List<Node> connectedNodes) {
						if ( connectedNodes == null ) {
							return;
						}

						if ( connectedNodes.isEmpty() ) {
							return;
						}

						for (Node node : connectedNodes) {
							if (node.isNearby()) {
								mPeerID = node.getId();
								break;
							}
						}
						// Example: with nodes A and B, neither nearby, A's id is taken.
						if ( mPeerID == null || mPeerID.isEmpty()) {
							mPeerID = connectedNodes.get(0).getId();
						}

						addAppShortcutsFragment();
					}
				});

	}

	/**
	 * Adds the fragment only when the container is empty, so repeated startUp calls do not stack
	 * fragments. commitAllowingStateLoss lets the commit go through after state has been saved.
	 * executePendingTransactions runs it at once, so later findFragmentById calls see the
	 * fragment.
	 */
	private void addAppShortcutsFragment() {
		if ( TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing() ) {
			return;
		}

		//Add Wear Apps shortcuts fragment
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing() ) {
					return;
				}


				AppShortcutsFragment fragment = (AppShortcutsFragment)
						getSupportFragmentManager().findFragmentById(R.id.app_shortcuts_fragment_container);

				if (fragment == null) {
					AppShortcutsFragment newFragment = AppShortcutsFragment.newInstance(mPeerID, ContentAreaPositions.TOP_NORTH);
					getSupportFragmentManager().beginTransaction().add(R.id.app_shortcuts_fragment_container, newFragment).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
				}
			}
		});
	}

	/**
	 * Does nothing for a null or empty peer id; in that case the config listener does not run and
	 * setupListeners is not called. The listener accepts only an item whose path is this prefix
	 * followed by the peer id.
	 */
	private void fetchWearConfig(String peerID, OnCompleteListener<DataItem> configOnCompleteListener) {
		if((peerID != null) && ! peerID.isEmpty()) {
			PhoneSideUtils.getDataItemFromNode(getApplicationContext(), "/watch_face_config/Analog", peerID, configOnCompleteListener);

		}
	}

	/**
	 * Cancels the previous toast before showing a new one, so quick updates replace each other
	 * instead of queuing.
	 */
	private void displaySettingsUpdatedToast() {


		if ( TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing() ) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( TopContentAreaConfigActivity.this.isDestroyed()  || TopContentAreaConfigActivity.this.isFinishing() ) {
					return;
				}

				//Cancel last
				if (mDataUpdatedToast != null) {
					mDataUpdatedToast.cancel();
				}

				mDataUpdatedToast = Toast.makeText(TopContentAreaConfigActivity.this, getResources().getString(R.string.phrase_settings_updated), Toast.LENGTH_SHORT);
				mDataUpdatedToast.show();

			}
		});



	}

	/**
	 * Applies config changes made elsewhere. For TYPE_CHANGED events on this peer's config path,
	 * the local node id is looked up asynchronously. The map is applied only when the item's host
	 * is not this node and its requester id is present and differs from this node. A requester id
	 * equal to this node clears mDisableListeners instead. The frozen copies keep the events
	 * usable in that callback after the buffer is released at the end.
	 */
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {

		for (DataEvent event : FreezableUtils
				.freezeIterable(dataEvents)) {
			final DataItem dataItem = event.getDataItem();
			if (dataItem == null || !dataItem.isDataValid()) {
				continue;
			}

			String path = dataItem.getUri().getPath();

			final DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();


			if ( path != null ) {
				if (path.equals("/watch_face_config/Analog" + mPeerID)) {
					if (event.getType() == DataEvent.TYPE_CHANGED) {
						Wearable.getNodeClient(getApplicationContext()).getLocalNode().addOnSuccessListener(new OnSuccessListener<Node>() {
							@Override
							public void onSuccess(Node node) {
								if (TopContentAreaConfigActivity.this.isDestroyed()  || TopContentAreaConfigActivity.this.isFinishing() ) {
									return;
								}
								if (node != null) {
									String localNodeId = node.getId();

									String host = dataItem.getUri().getHost();
									if ((host == null) || !host.equals(localNodeId)) {
										String fromID = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
										if (fromID != null) {
											if (!fromID.equals(localNodeId)) {
												// Set before applying, so the picker, radio and text
												// listeners ignore the UI changes that follow.
												mDisableListeners = true;
												applySettingsFromConfigDataMap(dataMap);
											} else {
												mDisableListeners = false;
											}
										}
									}
								}
							}
						});
					}
				}


			}

		}
		dataEvents.release();

	}

	/**
	 * Starts the main config activity without a peer id extra.
	 */
	@SuppressWarnings("unused")
	public void onConnectionFailedBak(@NonNull ConnectionResult connectionResult) {
		Intent intent = new Intent(this, CompanionMainConfigActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs on the UI thread in a fixed order. Both pickers come first, then the permission button,
	 * which reads the south selection just set. Next come the monogram, and the shortcut list,
	 * which is handed to the fragment if present. The pending permission request goes last. A null
	 * config leaves both pickers at their defaults and the monogram and shortcuts untouched.
	 */
	private void applySettingsFromConfigDataMap(final DataMap config) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				setupTopNorthContentAreaPicker(mTopNorthContentAreaSpinner, config);

				setupTopSouthContentAreaPicker(mTopSouthContentAreaSpinner, config);
				//Update status
				setPermissionButtonVisibilityForSelectedContentAreaItem(mTopSouthContentAreaSpinner);

				setupMonogramUIState(config);

				if (config != null) {
					//Load currently chosen app shortcuts
					mCurrentlyChosenWearAppDataMapsArrayList = config.getDataMapArrayList("TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST");
					if (mCurrentlyChosenWearAppDataMapsArrayList != null) {
						//Do Wear App shortcuts setup
						AppShortcutsFragment	fragment = (AppShortcutsFragment) getSupportFragmentManager().findFragmentById(R.id.app_shortcuts_fragment_container);
						if (fragment != null) {
							fragment.setupCurrentAppShortcutsSelection(mCurrentlyChosenWearAppDataMapsArrayList);
						}
					}
				}

				takeCareOfSentInPermissionRequest();
			}
		});
	}

	/**
	 * Restores the monogram type and text from the nested monogram map; nothing changes when the
	 * config or that map is missing. The type check uses equals, so a stored value of a different
	 * boxed type than the constants' checks no button.
	 */
	private void setupMonogramUIState(DataMap config) {
		if (config == null) {
			return;
		}

		DataMap monogramDataMap = config.getDataMap("TOP_CONTENT_AREA_MONOGRAM_DATAMAP");

		if (monogramDataMap == null) {
			return;
		}

		Object typeObject = monogramDataMap.get("MONOGRAM_TYPE");

		if (typeObject != null) {
			if (typeObject.equals(ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER)) {
				mTypeCenterLargerMonogramRadioButton.setChecked(true);
			} else if (typeObject.equals(ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE)) {
				mTypeSameSizeMonogramRadioButton.setChecked(true);
			} else if (typeObject.equals(ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL)) {
				mTypeSingleInitialMonogramRadioButton.setChecked(true);
			}
		}

		// A missing raw text leaves the field, the hint and the type buttons as they were.
		String localMonogramText = monogramDataMap.getString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW");

		if (localMonogramText != null) {
			Resources resources = getResources();
			int maxLength = localMonogramText.length();

			maxLength = resources.getInteger(R.integer.max_monogram_length);
			String characters = resources.getString(R.string.word_characters);

			// setText fires the monogram TextWatcher once it is installed; the watcher returns
			// early while mDisableListeners is true.
			mAppBrandingMonogramEdittext.setText(localMonogramText);

			// Called to redraw the three preview letters from the restored text and the type just
			// checked.
			String localMonogramTextResult = setAndGetLocalUIMonogramResult(localMonogramText, getMonogramType());

			String hintText;
			// If the max-length resource held 3 and the word resource read "characters", the hint
			// would read "1 - 3 characters".
			hintText = "1 - " + maxLength + " " + characters;

			mAppBrandingMonogramEdittext.setHint(hintText);

			// The type buttons are enabled only when the field, trimmed and with escapes
			// converted, is not empty.
			enableDisableMonogramTypeButtons(!getMonogramInputText().isEmpty());
		}

	}

	/**
	 * Sets mDisableListeners before posting, so no event is sent while the listeners are being
	 * installed, and clears it at the end of the runnable. The config listener calls this after
	 * applySettingsFromConfigDataMap, so the listeners are installed once the config values are in
	 * place.
	 */
	private void setupListeners() {

		mDisableListeners = true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupMonogramTextChangeListener();

				setupTypeOfMonogramRadioGroupListener(mTypeOfMonogramRadioGroup);
				setupTopNorthContentAreaPickerListener(mTopNorthContentAreaSpinner);
				setupTopSouthContentAreaPickerListener(mTopSouthContentAreaSpinner);

				mDisableListeners = false;
			}
		});
	}


	/**
	 * Builds the north adapter once from the NorthContentArea values, leaving out the provider
	 * option when providerSupported is false; later calls reuse it. The config's
	 * TOP_CONTENT_AREA_NORTH id, or the default, picks the item, and an id missing from the
	 * adapter keeps the current selection. The monogram layout is hidden first and faded in only
	 * for the monogram option. The shortcuts fragment is disabled for the nothing option but is
	 * not re-enabled here.
	 */
	private void setupTopNorthContentAreaPicker(Spinner contentAreaSpinner, DataMap config) {
		int selectionID;
		selectionID = ConfigValuesAndDefaults.TOP_CONTENT_AREA_NORTH_DEFAULT;

		if ( config != null ) {
			selectionID = config.getInt("TOP_CONTENT_AREA_NORTH", ConfigValuesAndDefaults.TOP_CONTENT_AREA_NORTH_DEFAULT);
		}

		ContentAreaAdapter squarishAdapter;

		if ( contentAreaSpinner.getAdapter() == null ) {
			// Set up the options that will be visible in the picker dialog
			ArrayList<ContentAreaItem> itemArrayList = new ArrayList<>();

			ConfigValuesAndDefaults.NorthContentArea[] allContentAreas = ConfigValuesAndDefaults.NorthContentArea.values();
			for (ConfigValuesAndDefaults.NorthContentArea	nextContentArea : allContentAreas) {
				String contentAreaName = nextContentArea.getNameInUse(this);
				int contentAreaDrawableResourceId = nextContentArea.getDrawableResourceID();
				if ( nextContentArea.getID() == NorthContentArea.DISPLAY_PROVIDER_DATA_IN_NORTH_TOP_CONTENT_AREA.getID() ) {
					if ( providerSupported() ) {
						itemArrayList.add(new ContentAreaItem(contentAreaName, contentAreaDrawableResourceId, nextContentArea.getID()));
					}
				} else {
					itemArrayList.add(new ContentAreaItem(contentAreaName, contentAreaDrawableResourceId, nextContentArea.getID()));
				}
			}

			squarishAdapter = new ContentAreaAdapter(this, R.layout.content_area_squarish_item, R.layout.content_area_squarish_item_dropdown, R.id.content_area_item_label, R.id.content_area_item_image_view, itemArrayList);
			contentAreaSpinner.setAdapter(squarishAdapter);

			// Passing false moves the selection without animation.
			contentAreaSpinner.setSelection(0, false);
		} else {
			squarishAdapter = (ContentAreaAdapter) contentAreaSpinner.getAdapter();
		}

		if ( squarishAdapter == null ) {
			return;
		}

		setMonogramLayoutVisibility(View.GONE);

		// -1 means the id is not in the adapter, for example a provider id when that option was
		// left out.
		int northContentAreaItemPosition = squarishAdapter.getItemPositionById(selectionID);


		if ( northContentAreaItemPosition != -1 ) {

			contentAreaSpinner.setSelection(northContentAreaItemPosition, false);

			//Special handling of monogram
			ContentAreaItem selectedItem = squarishAdapter.getItem(northContentAreaItemPosition);
			if (selectedItem != null) {
				if (selectedItem.getID() == NorthContentArea.DISPLAY_MONOGRAM_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID.getID()) {
					animateMonogramVisibility(true);
				} else {
					if (selectedItem.getID() == NorthContentArea.DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA.getID()) {
						enableAppShortcutsFragment(false);
					}
				}
			}
		}

		ContentAreaItem selectedContentAreaItem = (ContentAreaItem) contentAreaSpinner.getSelectedItem();
		selectedContentAreaItem.getHasSetting();
	}

	/**
	 * Does nothing when the fragment has not been added yet.
	 */
	private void enableAppShortcutsFragment(boolean doEnabled) {
		AppShortcutsFragment fragment = (AppShortcutsFragment)
				getSupportFragmentManager().findFragmentById(R.id.app_shortcuts_fragment_container);

		if (fragment != null) {
			fragment.doEnabled(doEnabled);
		}
	}

	/**
	 * Builds the south adapter once from the ContentArea values meant for the square area, using
	 * their rectangle drawables and setting flags, and drops the provider option when it is not
	 * supported. The config's TOP_CONTENT_AREA_SOUTH id, or the default, picks the item. Here the
	 * settings button is GONE for areas without settings, while the picker listener uses INVISIBLE
	 * and keeps its space.
	 */
	private void setupTopSouthContentAreaPicker(Spinner contentAreaSpinner, DataMap config) {
		int selectionID;

		selectionID = ConfigValuesAndDefaults.TOP_CONTENT_AREA_SOUTH_DEFAULT;
		if ( config != null ) {
			selectionID = config.getInt("TOP_CONTENT_AREA_SOUTH", ConfigValuesAndDefaults.TOP_CONTENT_AREA_SOUTH_DEFAULT);
		}

		ContentAreaAdapter contentAreaArrayAdapter;

		if ( contentAreaSpinner.getAdapter() == null ) {
			// Set up the options that will be visible in the picker dialog
			ArrayList<ContentAreaItem> contentAreaItemArrayList = new ArrayList<>();

			ContentArea[] contentAreaItems = ContentArea.values();

			for (ContentArea nextContentAreaItem : contentAreaItems ) {
				if ( ! nextContentAreaItem.isTypeForSquareContentArea() ) {
					continue;
				}
				int contentAreaDrawableResourceId;
				contentAreaDrawableResourceId = nextContentAreaItem.getRectangleDrawableResourceID();
				final ContentAreaItem contentAreaItem = new ContentAreaItem(nextContentAreaItem.getNameInUse(this), nextContentAreaItem.hasSettings(), contentAreaDrawableResourceId, nextContentAreaItem.getID());

				if ( nextContentAreaItem.getID() == ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getID() ) {
					if ( providerSupported() ) {
						contentAreaItemArrayList.add(contentAreaItem);
					}
				} else {
					contentAreaItemArrayList.add(contentAreaItem);
				}

			}

			contentAreaArrayAdapter = new ContentAreaAdapter(this, R.layout.content_area_rectangle_item, R.layout.content_area_rectangle_item_dropdown, R.id.content_area_item_label, R.id.content_area_item_image_view, contentAreaItemArrayList);
			contentAreaSpinner.setAdapter(contentAreaArrayAdapter);
			contentAreaSpinner.setSelection(0, false);
		} else {
			contentAreaArrayAdapter = (ContentAreaAdapter) contentAreaSpinner.getAdapter();
		}

		if ( contentAreaArrayAdapter == null ) {
			return;
		}


		// Set Spinner to selected content area
		int southCanvasItemID = contentAreaArrayAdapter.getItemPositionById(selectionID);

		if (southCanvasItemID != -1) {
			contentAreaSpinner.setSelection(southCanvasItemID, false);
		}

		ContentAreaItem selectedContentAreaItem = (ContentAreaItem) contentAreaSpinner.getSelectedItem();
		int visibility = View.VISIBLE;

		if ( ! selectedContentAreaItem.getHasSetting() ) {
			visibility = View.GONE;
		}
		mSettingsImageButton.setVisibility(visibility);
	}

	/**
	 * Acts only for the south settings button; it hands the view id, the peer id and the selected
	 * area id to PhoneSideUtils.openExtendedSettingsForSelectedItem.
	 */
	public void startTopSouthContentAreaSettingsActivity(View view) {

		int id = view.getId();

		if (id == R.id.activity_top_content_area_lower_settings_image_button) {
			ContentAreaItem selectedContentArea = (ContentAreaItem) mTopSouthContentAreaSpinner.getSelectedItem();
			if ( selectedContentArea != null ) {
				PhoneSideUtils.openExtendedSettingsForSelectedItem(this, id, mPeerID, selectedContentArea.getID());
			}
		}
	}
	/**
	 * Opens the settings activity for the additional clock, weather or step counter area, and does
	 * nothing for other ids or a null id. The clock and step counter intents carry CLICKED_VIEW_ID
	 * and the peer id, while the weather intent carries only the view id, under settingsID.
	 */
	private void openExtendedSettingForActivity(int id, String peerID, Spinner canvasSpinner) {
		ContentAreaItem selectedCanvas = (ContentAreaItem) canvasSpinner.getSelectedItem();
		if ( selectedCanvas != null ) {

			if ( selectedCanvas.getID() == null ) {
				return;
			}
			if (selectedCanvas.getID().equals(ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getID())) {
				//Start additional clock settings activity
				Intent intent = new Intent(TopContentAreaConfigActivity.this, AdditionalClockConfigActivity.class);

				intent.putExtra("CLICKED_VIEW_ID", id);
				intent.putExtra(STRING_PEER_ID, peerID);
				startActivity(intent);
			} else if (selectedCanvas.getID().equals(ContentArea.DISPLAY_WEATHER_IN_CONTENT_AREA_ID.getID())) {

				Intent weatherConfigIntent = new Intent(TopContentAreaConfigActivity.this, WeatherConfigActivity.class);
				weatherConfigIntent.putExtra("settingsID", id);
				TopContentAreaConfigActivity.this.startActivity(weatherConfigIntent);
			} else if (selectedCanvas.getID().equals(ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getID())) {

				Intent stepCountIntent = new Intent(TopContentAreaConfigActivity.this, StepCounterConfigActivity.class);

				stepCountIntent.putExtra("CLICKED_VIEW_ID", id);
				stepCountIntent.putExtra(STRING_PEER_ID, peerID);
				startActivity(stepCountIntent);
			}

		}
	}

	/**
	 * Sets the visibility at once, without the fade that animateMonogramVisibility uses.
	 */
	private void setMonogramLayoutVisibility(int state) {
		mUseMonogramLinearLayout.setVisibility(state);
	}

	/**
	 * The touch listener follows the same rule as the radio group's. Selections are matched to a
	 * NorthContentArea by display name, so the first area whose name in use equals the item's name
	 * wins. A match sends TOP_CONTENT_AREA_NORTH and shows the monogram editor or the provider
	 * note. It also disables the shortcuts fragment for the nothing option and enables it for
	 * every other option.
	 */
	private void setupTopNorthContentAreaPickerListener(Spinner contentAreaSpinner) {

		contentAreaSpinner.setOnTouchListener(new View.OnTouchListener() {
												  @Override
												  public boolean onTouch(View v, MotionEvent event) {
													  if (event.getAction() == MotionEvent.ACTION_UP) {
														  v.performClick();
														  return true;
													  } else {
														  mDisableListeners = false;
													  }
													  return false;
												  }

											  }
		);

		contentAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
								if ( mDisableListeners ) {
									return;
								}

								final Object selectedObject = parent.getItemAtPosition(pos);
								String itemName = "";
								// The adapter holds ContentAreaItem objects; a String item is
								// matched by its own text, and any other type gives an empty name
								// and no update.
								if (selectedObject instanceof String) {
									itemName  = (String) selectedObject;
								} else if ( selectedObject instanceof ContentAreaItem ) {
									ContentAreaItem contentAreaItem = (ContentAreaItem) selectedObject;
									itemName = contentAreaItem.getName();
								}
								if (itemName.isEmpty() ) {
									return;
								}
								mComplicationSelectedNoteTextView.setVisibility(View.INVISIBLE);

								final NorthContentArea[] contentAreas = NorthContentArea.values();
								for (final NorthContentArea contentArea : contentAreas) {
									if (contentArea.getNameInUse(TopContentAreaConfigActivity.this).equals(itemName)) {

										putConfigUpdateMessage("TOP_CONTENT_AREA_NORTH", contentArea.getID());

										if (NorthContentArea.DISPLAY_MONOGRAM_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID.getID() == contentArea.getID()) {
											animateMonogramVisibility(true);
										} else {
											setMonogramLayoutVisibility(View.GONE);
											if ( NorthContentArea.DISPLAY_PROVIDER_DATA_IN_NORTH_TOP_CONTENT_AREA.getID() == contentArea.getID() ) {
												mComplicationSelectedNoteTextView.setVisibility(View.VISIBLE);
											}
										}
										if (NorthContentArea.DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA.getID() == contentArea.getID()) {
											enableAppShortcutsFragment(false);
										} else {
											enableAppShortcutsFragment(true);

										}
										break;
									}
								}
							}

							public void onNothingSelected(final AdapterView<?> parent) {
							}
						}
		);

	}

	/**
	 * After the flag check, the settings button is updated for ContentAreaItem picks and the
	 * permission button for every pick. Then the first area in enum order whose display name or id
	 * matches the item is sent as TOP_CONTENT_AREA_SOUTH, so one pick sends at most one update.
	 * The provider note is shown when the sent area is the provider one.
	 */
	private void setupTopSouthContentAreaPickerListener(Spinner contentAreaSpinner) {

		contentAreaSpinner.setOnTouchListener(new View.OnTouchListener() {
												  @Override
												  public boolean onTouch(View v, MotionEvent event) {
													  if (event.getAction() == MotionEvent.ACTION_UP) {
														  v.performClick();
														  return true;
													  } else {
														  mDisableListeners = false;
													  }
													  return false;
												  }
											  }
		);

		contentAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
						if ( mDisableListeners ) {
							return;
						}

						String itemName = "";

						final Object selectedObject = parent.getItemAtPosition(pos);

						ContentAreaItem selectedItem = null;
						if (selectedObject instanceof String) {
							itemName  = (String) selectedObject;
						} else if ( selectedObject instanceof ContentAreaItem ) {
							selectedItem = (ContentAreaItem) selectedObject;
							itemName = selectedItem.getName();
							if ( selectedItem.getHasSetting() ) {
								mSettingsImageButton.setVisibility(View.VISIBLE);
							} else {
								mSettingsImageButton.setVisibility(View.INVISIBLE);
							}
						}
						setPermissionButtonVisibilityForSelectedContentAreaItem(contentAreaSpinner);

						if (itemName.isEmpty()) {
							return;
						}

						mComplicationSelectedNoteTextView.setVisibility(View.INVISIBLE);

						// A plain String item sends nothing, since the match needs the item's id.
						if ( selectedItem != null ) {
							final ContentArea[] contentAreas = ContentArea.values();
							for (final ContentArea currentContentArea : contentAreas) {
								Log.i(TAG, "ContentAreaid: " + currentContentArea.getID() + " , looking for: "+ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getID());
								if (currentContentArea.getNameInUse(TopContentAreaConfigActivity.this).equals(itemName)) {
									putConfigUpdateMessage("TOP_CONTENT_AREA_SOUTH", currentContentArea.getID());
									if ( ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getID() == currentContentArea.getID() ) {
										mComplicationSelectedNoteTextView.setVisibility(View.VISIBLE);
									}
									break;
								} else {
									if ((selectedItem.getID() != null) && (selectedItem.getID() == currentContentArea.getID())) {
										if ( ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID.getID() == currentContentArea.getID() ) {
											mComplicationSelectedNoteTextView.setVisibility(View.VISIBLE);
										}
										putConfigUpdateMessage("TOP_CONTENT_AREA_SOUTH", currentContentArea.getID());
										break;
									}
								}
							}
						}
					}



					public void onNothingSelected(final AdapterView<?> parent) {
					}
				}
		);

	}

	//Determines which type of monogram a user has selected
	private int getMonogramType() {
		// Returns -1 when no button is checked, which makes setAndGetLocalUIMonogramResult leave
		// the preview empty.
		if (mTypeCenterLargerMonogramRadioButton.isChecked()) {
			return ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER;
		}

		if (mTypeSameSizeMonogramRadioButton.isChecked()) {
			return ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE;
		}

		if (mTypeSingleInitialMonogramRadioButton.isChecked()) {
			return ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL;
		}

		return -1;
	}

	/**
	 * Installs the watcher once. onTextChanged keeps the cursor at the end. afterTextChanged
	 * upper-cases the field, toggles the type buttons and sends the monogram with the checked
	 * type. Upper-casing calls setText, which re-enters afterTextChanged with capitals and sends;
	 * the outer call then sends the field's current text again. Example: typing "a" sends "A" from
	 * the nested call and "A" again from the outer one.
	 */
	private void setupMonogramTextChangeListener() {

		if ( mMonogramTextChangedListenerSetup ) {
			return;
		}

		int maxMonogramLength = getResources().getInteger(R.integer.max_monogram_length);

		// Set up edit text listener to send the new monogram when it is changed in the editor
		mAppBrandingMonogramEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (mDisableListeners) {
					return;
				}

				//Prevent reverse cursor movement
				Selection.setSelection(mAppBrandingMonogramEdittext.getText(), text.length(), text.length());
			}

			@Override
			public void afterTextChanged(Editable inputTextEditable) {
				if (mDisableListeners) {
					return;
				}
				// Updates the monogram letter static UI
				String capitalString = inputTextEditable.toString().toUpperCase();

				if (!capitalString.equals(inputTextEditable.toString())) {
					mAppBrandingMonogramEdittext.requestFocusFromTouch();
					mAppBrandingMonogramEdittext.setText(capitalString);
				}

				String inputString = getMonogramInputText();

				// hasText uses the raw field, while the sent text comes from getMonogramInputText
				// with escapes converted.
				boolean hasText = !(inputTextEditable.toString().trim().isEmpty());
				enableDisableMonogramTypeButtons(hasText);
				putMonogramMessage(inputString, getMonogramType());

			}
		});

		mMonogramTextChangedListenerSetup = true;
	}

	private void enableDisableMonogramTypeButtons(boolean enabled) {
		mTypeCenterLargerMonogramRadioButton.setEnabled(enabled);
		mTypeSameSizeMonogramRadioButton.setEnabled(enabled);
		mTypeSingleInitialMonogramRadioButton.setEnabled(enabled);
	}

	/**
	 * Replaces each backslash-u escape of exactly four hex digits followed by a word boundary with
	 * that UTF-16 char. Example: "\U0041" becomes "A", while "\U0041B" stays as typed, because the
	 * B after the digits leaves no boundary. Only chars up to U+FFFF can be formed this way.
	 */
	private static String convertUnicode(CharSequence str) {
		// The field is upper-cased as it is typed, so a typed backslash-u escape arrives with a capital U.
		Pattern pattern = Pattern.compile("\\\\[uU]([0-9a-fA-F]{4,4})\\b");
		Matcher matcher = pattern.matcher(str);
		StringBuffer stringBuffer = new StringBuffer();
		while (matcher.find()) {
			String nextChar = matcher.group(1);
			if (nextChar != null) {
				String replacedChar = String.valueOf((char) Integer.parseInt(nextChar, 16));
				matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacedChar));
			}
		}
		matcher.appendTail(stringBuffer);
		return stringBuffer.toString();
	}

	/**
	 * Both the sent text and the enable check on the type buttons go through this trim and escape
	 * conversion.
	 */
	private String getMonogramInputText() {
		String inputText;

		inputText = mAppBrandingMonogramEdittext.getText().toString();
		inputText = inputText.trim();

		inputText = convertUnicode(inputText);

		return inputText;
	}

	/**
	 * Stores three values under one nested DataMap key: the raw field text, the monogram built
	 * from the preview, and the given type. The preview uses the checked radio button, while the
	 * stored type is the argument; the radio listener passes the type of the button just checked,
	 * so the two agree there.
	 */
	private void putMonogramMessage(final String inputText, final int monogramMessageType) {

		String visibleText = StringEscapeUtils.escapeJava(inputText);
		visibleText = StringEscapeUtils.unescapeJava(visibleText);

		String resultingMonogram = setAndGetLocalUIMonogramResult(visibleText, getMonogramType());

		DataMap monogramMessage = new DataMap();

		monogramMessage.putString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW", visibleText);
		monogramMessage.putString("TOP_CONTENT_AREA_MONOGRAM_TEXT", resultingMonogram);
		monogramMessage.putInt("MONOGRAM_TYPE", monogramMessageType);

		putConfigUpdateMessage("TOP_CONTENT_AREA_MONOGRAM_DATAMAP", monogramMessage);
	}
	/**
	 * Fills the three preview views from the first three chars of the trimmed, upper-cased input
	 * and returns their joined, trimmed text; later chars are ignored. Null input returns "" and
	 * leaves the views as they were. With center larger, "A" gives "AAA", "AB" gives "ABB" and
	 * "ABC" gives "ACB", with the middle view large. With same size, "ABC" gives "ABC". Single
	 * initial keeps only the last of the three, drawn large, so "ABC" gives "C" and "AB" gives
	 * "B".
	 */
	private String setAndGetLocalUIMonogramResult(String inputText, int monogramType) {
		if (inputText == null ) {
			return "";
		}
		String char1Text = null;
		String char2Text = null;
		String char3Text = null;

		TextView dummy = findViewById(R.id.activity_branding_config_model_name_monogram_dummy_textsize_textview);
		float dummyTextSize = dummy.getTextSize();

		float smallTextSize = dummyTextSize / getResources().getDisplayMetrics().scaledDensity;
		// The larger size is 1.5 times the hidden dummy view's size, so a 20px dummy gives 30px.
		// setTextSize takes sp while getTextSize returns px, so the px size is converted to sp
		// first.
		float largerTextSize = smallTextSize * 1.5f;

		// Each view starts blank and small, so a shorter new input leaves no letters or sizes from
		// the previous call.
		mModelnameMonogramTextViewChar1.setText("");
		mModelnameMonogramTextViewChar1.setTextSize(smallTextSize);
		mModelnameMonogramTextViewChar2.setText("");
		mModelnameMonogramTextViewChar2.setTextSize(smallTextSize);
		mModelnameMonogramTextViewChar3.setText("");
		mModelnameMonogramTextViewChar3.setTextSize(smallTextSize);

		String input = inputText.toUpperCase().trim();

		char char1 = 0;
		char char2 = 0;
		char char3 = 0;

		if (input.length() > 0) {
			char1 = input.charAt(0);
			char1Text = Character.toString(char1);
		}
		if (input.length() > 1) {
			char2 = input.charAt(1);
			char2Text = Character.toString(char2);
		}
		if (input.length() > 2) {
			char3 = input.charAt(2);
			char3Text = Character.toString(char3);
		}

		if (monogramType == ConfigValuesAndDefaults.MONOGRAM_CENTER_LARGER) {
			//Bigger in center
			if (char1Text != null) {
				mModelnameMonogramTextViewChar1.setText(char1Text);
				mModelnameMonogramTextViewChar2.setText(char1Text);
				mModelnameMonogramTextViewChar3.setText(char1Text);
			}
			if (char2Text != null) {
				mModelnameMonogramTextViewChar2.setText(char2Text);

				mModelnameMonogramTextViewChar2.setTextSize(largerTextSize);

				mModelnameMonogramTextViewChar3.setText(char2Text);
			} else {
				mModelnameMonogramTextViewChar2.setText(char1Text);
				mModelnameMonogramTextViewChar2.setTextSize(largerTextSize);

				mModelnameMonogramTextViewChar3.setText(char1Text);
			}
			if (char3Text != null) {
				mModelnameMonogramTextViewChar2.setText(char3Text);

				mModelnameMonogramTextViewChar3.setText(char2Text);
			}

		} else if (monogramType == ConfigValuesAndDefaults.MONOGRAM_SAME_SIZE) {
			//Same size
			if (char1Text != null) {
				mModelnameMonogramTextViewChar1.setText(char1Text);
				mModelnameMonogramTextViewChar2.setText(char1Text);
				mModelnameMonogramTextViewChar3.setText(char1Text);
				mModelnameMonogramTextViewChar2.setTextSize(smallTextSize);
			}
			if (char2Text != null) {
				mModelnameMonogramTextViewChar2.setText(char2Text);
				mModelnameMonogramTextViewChar2.setTextSize(smallTextSize);

				mModelnameMonogramTextViewChar3.setText(char2Text);
			} else {
				mModelnameMonogramTextViewChar2.setText(char1Text);
				mModelnameMonogramTextViewChar2.setTextSize(smallTextSize);

				mModelnameMonogramTextViewChar3.setText(char1Text);
			}
			if (char3Text != null) {
				mModelnameMonogramTextViewChar3.setText(char3Text);
				mModelnameMonogramTextViewChar3.setTextSize(smallTextSize);
			}
		} else if (monogramType == ConfigValuesAndDefaults.MONOGRAM_SINGLE_INITIAL) {
			//Only display last initial

			if (char3Text != null) {
				mModelnameMonogramTextViewChar3.setText(char3Text);
				mModelnameMonogramTextViewChar3.setTextSize(largerTextSize);
			} else if (char2Text != null) {
				mModelnameMonogramTextViewChar2.setText(char2Text);
				mModelnameMonogramTextViewChar2.setTextSize(largerTextSize);
			} else if (char1Text != null) {
				mModelnameMonogramTextViewChar1.setText(char1Text);
				mModelnameMonogramTextViewChar1.setTextSize(largerTextSize);
			}
		}

		// This joined string is what putMonogramMessage stores as TOP_CONTENT_AREA_MONOGRAM_TEXT.
		return mModelnameMonogramTextViewChar1.getText().toString().trim() + mModelnameMonogramTextViewChar2.getText().toString().trim() + mModelnameMonogramTextViewChar3.getText().toString().trim();
	}

	/**
	 * Setup clock face name change listener. Supports up to 12 chars
	 */
	private void setupModelnameTextChangeListener(final EditText modelNameEditText) {
		// Crops the text in onTextChanged and keeps the cursor within the new length.
		// afterTextChanged sends the name upper-cased, or the app's short name when the field is
		// blank. Example: pasting up to 15 chars with the cursor at 15 leaves 12 chars with the
		// cursor at 12; the nested change from setText is already short enough, so nothing more is
		// cropped.
		modelNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable etext = modelNameEditText.getText();
				int maxLength = 12;
				if (etext.length() > maxLength) {
					int startSelection = Selection.getSelectionEnd(etext);
					String croppedText = modelNameEditText.getText().toString().substring(0, maxLength);
					modelNameEditText.setText(croppedText);
					etext = modelNameEditText.getText();
					int stopSelection = startSelection > etext.length() ? etext.length() : startSelection;
					Selection.setSelection(etext, stopSelection);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable stringEditable) {
				if (mDisableListeners) {
					return;
				}
				if (stringEditable.toString().trim().isEmpty()) {
					putConfigUpdateMessage("TOP_CONTENT_AREA_WATCH_FACE_NAME", ThisApp.getAppNameShort(TopContentAreaConfigActivity.this));
				} else {
					putConfigUpdateMessage("TOP_CONTENT_AREA_WATCH_FACE_NAME", modelNameEditText.getText().toString().toUpperCase());
				}

			}

		});
	}

	/**
	 * The first setup callback, success or failure, runs startUp once more, and every callback
	 * fetches the config. The fetch result fills the UI and then installs the listeners.
	 */
	@Override
	public void onAppShortcutsSetup() {
		if ( ! mTriedRecconnectGoogleApiClient ) {
			mTriedRecconnectGoogleApiClient = true;
			startUp();
		}
		fetchWearConfig(mPeerID, mConfigOnCompleteListener);
	}

	/**
	 * Shared by both setup callbacks, so startUp is repeated at most once per activity instance.
	 */
	private boolean mTriedRecconnectGoogleApiClient = false;

	@Override
	public void onAppShortcutsSetupFailure() {
		if ( ! mTriedRecconnectGoogleApiClient ) {
			mTriedRecconnectGoogleApiClient = true;
			startUp();
		}

		fetchWearConfig(mPeerID, mConfigOnCompleteListener);
	}

	/**
	 * Sends the fragment's current shortcut list as one config key.
	 */
	@Override
	public void onAppShortcutsUpdated(ArrayList<DataMap> currentSelectionArrayList) {
		putConfigUpdateMessage("TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST", currentSelectionArrayList);
	}



	/**
	 * Takes a frozen copy of a valid result and applies it only when its path is this peer's
	 * config path. A failure, a missing item or another path applies null instead, which leaves
	 * the pickers at their defaults. setupListeners runs after the apply in both cases, so the
	 * listeners are installed once the config values are in place.
	 */
	private final OnCompleteListener<DataItem> mConfigOnCompleteListener = new OnCompleteListener<DataItem>() {
			@Override
			public void onComplete(@NonNull final Task<DataItem> task) {

				if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
							return;
						}
						DataItem item = null;
						if ( task.isSuccessful() ) {
							DataItem dataItem = task.getResult();

							if (dataItem != null) {
								if (dataItem.isDataValid()) {
									item = dataItem.freeze();
								}
							}

						}

						if ( item != null && item.isDataValid() ) {
							String path = item.getUri().getPath();

							if (path != null && path.equals("/watch_face_config/Analog" + mPeerID)) {
								final DataMap config = DataMapItem.fromDataItem(item).getDataMap();
								applySettingsFromConfigDataMap(config);
								setupListeners();
								return;
							}
						}
						applySettingsFromConfigDataMap(null);
						setupListeners();
					}

				});



			}
        };

	/**
	 * Handles the result for the first ContentArea whose PermissionEnum has this request code. A
	 * snackbar reports whether all, some or none were granted. When not all are granted and the
	 * first permission no longer warrants a rationale, an alert listing each permission replaces
	 * the snackbar. When a rationale is still warranted, a toast is shown next to the snackbar.
	 * The south permission button is updated if that area is selected, and the SMS and missed-call
	 * counts are sent to the watch whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
			return;
		}
		ContentArea[] contentAreas = ContentArea.values();
		for (ContentArea contentArea : contentAreas) {
			PermissionEnum permissionEnum = contentArea.getPermissionEnum();

			if (permissionEnum != null && permissionEnum.getRequestCode() == requestCode) {

				// Check if all requested permissions have been granted
				Snackbar snackbar = null;
				boolean hasAnyPermissionsGranted = false;
				boolean hasAllPermissionsGranted = PermissionUtil.verifyAllPermissionsGranted(grantResults);
				if ( hasAllPermissionsGranted) {

					snackbar = Snackbar.make(mLayout, permissionEnum.getPermissionsGrantedMessage(this), Snackbar.LENGTH_LONG);
				} else {
					hasAnyPermissionsGranted = PermissionUtil.verifyAnyPermissionsGranted(grantResults);
					if ( hasAnyPermissionsGranted ) {
						snackbar = Snackbar.make(mLayout, permissionEnum.getPermissionsPartlyGrantedMessage(this), Snackbar.LENGTH_LONG);
					} else {
						// Display the denied message to the user
						snackbar = Snackbar.make(mLayout, permissionEnum.getPermissionsDeniedMessage(this), Snackbar.LENGTH_LONG);

					}
				}

				boolean displayedCustomAlert = false;
				if ( hasAllPermissionsGranted == false ) {
					//Display permissions info using Alert if permissions is indefinitely denied
					String[] permissionsToGrant = permissionEnum.getPermissions();
					if ( permissionsToGrant.length > 0 ) {
						String firstPermission = permissionsToGrant[0];
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, firstPermission)) {
							displayedCustomAlert = false;
							if (!TopContentAreaConfigActivity.this.isDestroyed() && !TopContentAreaConfigActivity.this.isFinishing()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
											return;
										}
										Toast.makeText(TopContentAreaConfigActivity.this, "One or more permissions denied.", Toast.LENGTH_LONG).show();
									}
								});
							}
						} else {
							displayedCustomAlert = true;
							Resources res = getResources();
							String requestText = permissionEnum.getRationale(this);
							final String appName = res.getString(R.string.app_name);

							StringBuilder sb = new StringBuilder();
							boolean permissionGranted = true;
							Spanned message = null;
							for (String permission : permissionsToGrant) {
								permissionGranted = PermissionUtil.isPermissionGranted(this, permission);
								// Each permission gets its own paragraph, coloured by its current
								// grant state, red when denied, so the alert shows which ones are
								// still missing.
								String textColor = "red";
								if ( permissionGranted ) {
									textColor = "#00C853"; //Google material green A700
								}
								sb.append("<p><font color="+"'" + textColor+ "'"+">"
										+permission + "<br />"
										+ "(Permission granted: "+  permissionGranted +")"
										+ "</font>"
										+"</p>");
							}
							String joinedPermissions = StringUtils.join(permissionsToGrant, ", ");
							String permissionText = res.getString(R.string.permissions_denied_with_never_ask_again_checked_message);
							// The format string takes, in order, the app name, the area's
							// rationale and the HTML permission list.
							Object [] stringResourceParams ={appName, requestText, sb.toString()};

							String messageFormatted = String.format(permissionText, stringResourceParams);

							if ( messageFormatted != null && !messageFormatted.isEmpty() ) {
								message = Html.fromHtml(messageFormatted);
							}
							final Spanned finalizedMessage = message;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if ( finalizedMessage != null ) {

										// A dialog still showing from an earlier result is
										// dismissed before the new one takes its place in the
										// field.
										if (mPermissionsDeniedForGoodAlertDialog != null) {
											if (mPermissionsDeniedForGoodAlertDialog.isShowing()) {
												mPermissionsDeniedForGoodAlertDialog.dismiss();
											}
										}

										if (TopContentAreaConfigActivity.this.isDestroyed() || TopContentAreaConfigActivity.this.isFinishing()) {
											return;
										}
										if (mPermissionsDeniedForGoodAlertDialog != null) {
											mPermissionsDeniedForGoodAlertDialog.dismiss();
										}

										mPermissionsDeniedForGoodAlertDialog = PhoneSideUtils.displayAlertMessage(TopContentAreaConfigActivity.this,
												res.getString(R.string.permissions_denied_with_never_ask_again_checked_message_title), finalizedMessage, res.getString(android.R.string.ok));
									}
								}
							});

						}
					}
				}
				if ( snackbar != null && !displayedCustomAlert) {
					final Snackbar finalSnackbar = snackbar;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PhoneSideUtils.changeSnackbarStyle(finalSnackbar, TopContentAreaConfigActivity.this);
							finalSnackbar.show();
						}
					});
				}

				ContentAreaItem selectedContentAreaItem = (ContentAreaItem) mTopSouthContentAreaSpinner.getSelectedItem();
				if ( selectedContentAreaItem != null ) {
					// Only the selected south area's button changes: it is hidden when all are
					// granted and otherwise shown with the grant text.
					if ( selectedContentAreaItem.getID() == contentArea.getID() ) {
						if (hasAllPermissionsGranted) {
							//If it has been granted, no need for the call to action.
							// Just keep the layout using space for it
							setTopLowerContentAreaPermissionsButtonVisibility(View.INVISIBLE, R.string.word_deactivated);
						} else {
							setTopLowerContentAreaPermissionsButtonVisibility(View.VISIBLE, R.string.permission_grant_newline_permission);
						}
					}
				}

				PhoneSideUtils.sendUnreadSmsCountUpdateMessage(TopContentAreaConfigActivity.this, mPeerID, getContentResolver())
						.addOnCompleteListener(new OnCompleteListener<Integer>() {
							@Override
							public void onComplete(@NonNull Task<Integer> task) {

							}
						});
				PhoneSideUtils.sendMissedCallsUpdateMessage(TopContentAreaConfigActivity.this, mPeerID, getContentResolver())
						.addOnCompleteListener(new OnCompleteListener<Integer>() {
							@Override
							public void onComplete(@NonNull Task<Integer> task) {

							}
						});

				// Stops at the first area with this code, so areas sharing a request code are
				// handled once.
				break;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}



}
