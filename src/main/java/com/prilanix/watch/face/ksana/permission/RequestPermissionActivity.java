/*
 * A Wear activity that asks for the runtime permissions belonging to a content area, whose id
 * comes in the launching intent. onCreate reads the layout's interactive colors so that
 * onExitAmbient can restore them after onEnterAmbient switches to white on black. It then sets the
 * title and at once asks for the permissions, showing a rationale first where the system says one
 * is due. Tapping the enable layout asks again and goes straight to the system dialog.
 * onRequestPermissionsResult finds the content area by request code. It finishes with a toast when
 * everything is granted; otherwise it writes either the rationale or an HTML list of granted and
 * denied permissions into the rationale view.
 */
package com.prilanix.watch.face.ksana.permission;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.CircledImageView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.shared.permission.PermissionUtil;

import org.apache.commons.lang3.StringUtils;

public class RequestPermissionActivity extends WearableActivity {

    /**
     * The ID of the content area which requests the permission.
     */
    private int mContentAreaId = -1;
    private BoxInsetLayout mRootView;
    private CircledImageView mIconCircleView;
    /**
     * Interactive-mode circle color. Like the other interactive colors, it is read from the
     * inflated views in onCreate and written back in onExitAmbient.
     */
    @ColorInt
    private int mInterActiveCircledImageViewBackgroundColor;
    private TextView mActivityTitleTextView;
    @ColorInt
    private int mInteractiveActivityTitleTextViewColor;
    @ColorInt
    private int mInterActiveRootViewBackgroundColor;
    @ColorInt
    private int mInterActiveRationaleTextViewColor;
    @ColorInt
    private int mInterActiveLabelForIconTextViewColor;
    private TextView mRationaleTextView;
    private TextView mLabelForIconTextView;
    private LinearLayout mEnablePermissionClickableLayout;

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        // Restores exactly the values saved in onCreate, undoing each change made in
        // onEnterAmbient.
        mLabelForIconTextView.setTextColor(mInterActiveLabelForIconTextViewColor);
        mActivityTitleTextView.setTextColor(mInteractiveActivityTitleTextViewColor);
        mRootView.setBackgroundColor(mInterActiveRootViewBackgroundColor);
        mRationaleTextView.setTextColor(mInterActiveRationaleTextViewColor);
        mIconCircleView.setCircleColor(mInterActiveCircledImageViewBackgroundColor);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        // The ambient palette is white text on a black background, and the icon circle turns dark
        // gray.
        mLabelForIconTextView.setTextColor(ContextCompat.getColor(RequestPermissionActivity.this, android.R.color.white));
        mActivityTitleTextView.setTextColor(ContextCompat.getColor(RequestPermissionActivity.this, android.R.color.white));
        mRootView.setBackgroundColor(ContextCompat.getColor(RequestPermissionActivity.this, android.R.color.black));
        mRationaleTextView.setTextColor(ContextCompat.getColor(RequestPermissionActivity.this, android.R.color.white));
        mIconCircleView.setCircleColor(Color.DKGRAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        mRootView = findViewById(R.id.activity_request_permission_root);
        // Gray is the fallback when the root background is not a ColorDrawable. Only a
        // ColorDrawable exposes a single color that can be saved and restored.
        mInterActiveRootViewBackgroundColor = Color.GRAY;
        Drawable rootViewBackGroundDrawable = mRootView.getBackground();
        if (rootViewBackGroundDrawable instanceof ColorDrawable) {
            mInterActiveRootViewBackgroundColor = ((ColorDrawable) rootViewBackGroundDrawable).getColor();
        }

        mRationaleTextView = findViewById(R.id.rationale_message);
        mInterActiveRationaleTextViewColor = mRationaleTextView.getCurrentTextColor();
        mLabelForIconTextView = findViewById(R.id.permission_icon_label);
        mInterActiveLabelForIconTextViewColor = mLabelForIconTextView.getCurrentTextColor();
        mIconCircleView = findViewById(R.id.permission_icon_circle);
        mInterActiveCircledImageViewBackgroundColor = mIconCircleView.getDefaultCircleColor();
        // Ambient support is enabled only after the colors are captured, because the ambient
        // callbacks use these fields.
        setAmbientEnabled();

        final Intent intent = getIntent();

        mActivityTitleTextView = findViewById(R.id.activity_title);
        // Defaults to -1 when the intent has no content area id extra. The same id drives both the
        // title lookup and the permission requests.
        mContentAreaId = intent.getIntExtra("INTENT_KEY_FOR_CONTENT_AREA_ID_INT", -1);

        mInteractiveActivityTitleTextViewColor = Color.BLACK;

        mInteractiveActivityTitleTextViewColor = mActivityTitleTextView.getCurrentTextColor();

        mEnablePermissionClickableLayout = findViewById(R.id.enable_permission_clickable_layout);

        final String activityTitle = intent.getStringExtra("INTENT_KEY_FOR_ACTIVITY_TITLE");
        // A non-empty title from the intent wins. Otherwise the content area's name is used, and
        // if there is no matching area the layout's own title stays.
        if (activityTitle != null && activityTitle.length() != 0) {
            setTitle(activityTitle);
            mActivityTitleTextView.setText(activityTitle);
        } else {
            final ConfigValuesAndDefaults.ContentArea contentArea = ConfigValuesAndDefaults.
                    ContentArea.getContentAreaById(mContentAreaId);
            if (contentArea != null) {
                String titleFromContentAreas = contentArea.getNameInUse(this);
                setTitle(titleFromContentAreas);
                mActivityTitleTextView.setText(titleFromContentAreas);
            }
        }

        mEnablePermissionClickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // preferRationale is false here, so a tap goes straight to the system permission
                // dialog without the rationale check.
                requestPermissionIfNeeded(mContentAreaId, false);
            }
        });
        // On launch the rationale check runs first. If the area needs no permissions on the watch,
        // or they are already granted, nothing is requested.
        requestPermissionIfNeeded(mContentAreaId, true);
    }

    /**
     * Returns true only when a request or rationale was started. It returns false for an unknown
     * area, a permission not needed on the watch, or permissions that are all granted already.
     */
    private boolean requestPermissionIfNeeded(int contentAreaId, boolean preferRationale) {
        boolean permissionRequested = false;
        final ConfigValuesAndDefaults.ContentArea contentArea = ConfigValuesAndDefaults.ContentArea.getContentAreaById(contentAreaId);
        if (contentArea != null) {
            final ConfigValuesAndDefaults.PermissionEnum permissionEnum = contentArea.getPermissionEnum();
            if (permissionEnum != null && permissionEnum.isPermissionNeededOnWatch()) {
                final String[] permissions = permissionEnum.getPermissions();
                if (!PermissionUtil.arePermissionsGranted(permissions, this)) {
                    final String rationale = permissionEnum.getRationale(this);
                    final int permissionRequestCode = permissionEnum.getRequestCode();
                    if (preferRationale) {
                        doPermissionRequestOrDisplayRationaleFirst(permissions, permissionRequestCode, rationale);
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
                    }
                    permissionRequested = true;
                }
            }
        }
        return permissionRequested;
    }

    private void doPermissionRequestOrDisplayRationaleFirst(String[] permissions, int permissionRequestCode, String rationale) {
        // Check if any permission is not granted and whether the rationale for requesting it should be shown
        boolean shouldRequestPermissionRationale = false;
        boolean actualRequestNeeded = false;
        // Marks a request as needed at the first denied permission and stops at the first denied
        // one whose rationale should be shown. With A granted, B denied without rationale and C
        // denied with rationale, the loop breaks at C and the rationale is shown. With only B
        // denied, the system dialog is shown instead.
        for (String permission : permissions) {
            if (!PermissionUtil.isPermissionGranted(getApplicationContext(), permission)) {
                // Stop at the first denied permission whose rationale should be shown
                actualRequestNeeded = true;
                shouldRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if (shouldRequestPermissionRationale) {
                    break;
                }
            }
        }
        // Every permission is already granted, so neither a dialog nor a rationale is shown.
        if (!actualRequestNeeded) {
            return;
        }
        // When a rationale is due, only the text is shown; the actual request waits for a tap on
        // the enable layout.
        if (shouldRequestPermissionRationale) {
            setRationaleOrGoToSettingsMessage(rationale);
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ConfigValuesAndDefaults.ContentArea[] enums = ConfigValuesAndDefaults.ContentArea.values();
        ConfigValuesAndDefaults.PermissionEnum permissionsEnum;
        Resources resources = getResources();
        // Only the first content area with a matching request code is handled
        for (ConfigValuesAndDefaults.ContentArea enumValue : enums) {
            permissionsEnum = enumValue.getPermissionEnum();
            if (permissionsEnum == null) {
                continue;
            }
            // Request codes come from the PermissionEnum of each content area, so this matches the
            // area whose request produced this result.
            if (permissionsEnum.getRequestCode() != requestCode) {
                continue;
            }
            boolean allPermissionsGranted = PermissionUtil.verifyAllPermissionsGranted(grantResults);
            if (allPermissionsGranted) {
                Toast.makeText(RequestPermissionActivity.this, permissionsEnum.getPermissionsGrantedMessage(this), Toast.LENGTH_SHORT).show();
                // finish() and the break still leave super.onRequestPermissionsResult to run after
                // the loop.
                finish();
                break;
            } else {
                // In case not all permissions are granted, but at least one, tell the user that they are partly granted.
                boolean anyPermissionGranted = PermissionUtil.verifyAnyPermissionsGranted(grantResults);
                if (anyPermissionGranted) {
                    Toast.makeText(RequestPermissionActivity.this, permissionsEnum.getPermissionsPartlyGrantedMessage(this), Toast.LENGTH_SHORT).show();
                }
            }
            // If permissions not granted, i.e. allPermissionsGranted == false, show rationale for
            // all needed permissions to user

            // We need to pass the permissions since the grantResults only contains the granted/denied state of the CURRENTLY REQUESTED permissions
            String[] permissionsAsArray = permissionsEnum.getPermissions();
            String rationale;
            if (permissionsAsArray.length > 0) {
                // Picks the first permission of the area that is still denied. If every one is
                // granted it keeps the first entry.
                String firstPermission = permissionsAsArray[0];
                for (String permission : permissionsAsArray) {
                    if (!PermissionUtil.isPermissionGranted(this, permission)) {
                        firstPermission = permission;
                        break;
                    }
                }
                String appName = resources.getString(R.string.app_name);
                rationale = permissionsEnum.getRationale(this);

                // No rationale to show for a denied permission means "Never ask again" was checked
                boolean neverAskAgainChecked = !ActivityCompat.shouldShowRequestPermissionRationale(this, firstPermission);
                if (neverAskAgainChecked) {
                    Toast.makeText(this, resources.getString(R.string.permissions_denied_with_never_ask_again_checked_short_message), Toast.LENGTH_SHORT).show();
                    // == TODO: maybe only add those that are really not granted, not both granted and denied
                    String htmlFormattedDeniedPermissionsList = "";
                    boolean permissionGranted;
                    int countOfDeniedPermissions = 0;
                    for (String permission : permissionsAsArray) {
                        permissionGranted = PermissionUtil.isPermissionGranted(this, permission);
                        // Granted permissions are shown in green and denied ones in red, each with
                        // its granted flag. For two permissions with one denied, two paragraphs
                        // are built and countOfDeniedPermissions ends at 1.
                        String fontColor = "#00C853";
                        if (!permissionGranted) {
                            fontColor = "red";
                            countOfDeniedPermissions = countOfDeniedPermissions + 1;
                        }
                        htmlFormattedDeniedPermissionsList = htmlFormattedDeniedPermissionsList + "<p><font " +
                                "color='" + fontColor + "'>" + permission + "<br />(Permission granted: " + permissionGranted + ")</font></p>";
                    }


                    String commaSeparated = StringUtils.join(permissionsAsArray, ", ");
                    // The format string takes the app name, the rationale and the HTML permission
                    // list, in that order.
                    String message = String.format(resources.getString(R.string.permissions_denied_with_never_ask_again_checked_message), appName,
                            rationale, htmlFormattedDeniedPermissionsList);
                    if (message != null && !message.isEmpty()) {
                        // Html.fromHtml turns the paragraph and font tags into styled spans for
                        // the TextView.
                        Spanned spanned = Html.fromHtml(message);
                        if (spanned != null) {
                            setRationaleOrGoToSettingsMessage(spanned);
                        }
                    }
                } else {
                    // Permission denied without "Never ask again": show the rationale
                    Toast.makeText(RequestPermissionActivity.this, permissionsEnum.getPermissionsDeniedMessage(this), Toast.LENGTH_SHORT).show();
                    setRationaleOrGoToSettingsMessage(rationale);
                }
            }
            // Stops after the first content area whose request code matches, whichever branch ran.
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The only place that writes the rationale view. It takes a CharSequence so that both plain
     * rationale strings and the styled Spanned message fit.
     */
    private void setRationaleOrGoToSettingsMessage(CharSequence charSequenceRationaleOrGoToSettingsMessage) {
        mRationaleTextView.setText(charSequenceRationaleOrGoToSettingsMessage);
    }
}
