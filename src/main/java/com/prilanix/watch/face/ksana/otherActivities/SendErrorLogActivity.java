/*
 * Shows a crash report passed in by intent and lets the user mail it together with details about
 * the watch. On first launch onCreate reads the report and four watch values from the intent
 * extras; after recreation it reads them from the saved state. If there is no report the activity
 * finishes; otherwise the report fills an editable text field, and the floating button hands all
 * five values to PhoneSideUtils to start a mail. The title, explanation text and window flag steps
 * each swallow their own exceptions, so a failure in one of them does not stop the rest of the
 * setup.
 */
package com.prilanix.watch.face.ksana.otherActivities;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Shows an exception report and let the user send it to the developer
 */
public class SendErrorLogActivity extends AppCompatActivity {

    // Keys for the report and watch information in the intent extras and saved state
    public final static String STRING_ERROR_REPORT = "ERROR_REPORT";
    public final static String STRING_WATCH_MODEL = "WATCH_MODEL";
    public final static String STRING_WATCH_VERSION_RELEASE = "WATCH_VERSION_RELEASE";
    public final static String STRING_WATCH_MANUFACTURER = "WATCH_MANUFACTURER";
    public final static String STRING_WATCH_APP_VERSION_SENT_FROM_WATCH = "WATCH_APP_VERSION_SENT_FROM_WATCH";

    /**
     * Set once in onCreate and read later by the mail button's listener. A value taken from extras
     * is null when its key is missing, because Bundle.getString returns null in that case.
     */
    private String mErrorReport;                // General error report
    private String mWatchModel;
    private String mWatchVersionRelease;
    private String mWatchManufacturer;
    private String mWatchAppVersionSentFromWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_error_log);

        // --- Get Exception Report and other useful information ---

        if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            // With no extras at all, every field becomes an empty string, so the empty-report
            // check below finishes the activity.
            if (extras == null) {
                mErrorReport                = "";
                mWatchModel                 = "";
                mWatchVersionRelease        = "";
                mWatchManufacturer          = "";
                mWatchAppVersionSentFromWatch = "";
            } else {
                mErrorReport                = extras.getString(STRING_ERROR_REPORT);
                mWatchModel                 = extras.getString(STRING_WATCH_MODEL);
                mWatchVersionRelease        = extras.getString(STRING_WATCH_VERSION_RELEASE);
                mWatchManufacturer          = extras.getString(STRING_WATCH_MANUFACTURER);
                mWatchAppVersionSentFromWatch = extras.getString(STRING_WATCH_APP_VERSION_SENT_FROM_WATCH);
            }
        } else {

            // After recreation the report and watch details come back from onSaveInstanceState.
            mErrorReport                = (String) savedInstanceState.getSerializable(STRING_ERROR_REPORT);
            // These String casts hold because onSaveInstanceState stores each key with putString;
            // a null saved under a key reads back as null.
            mWatchModel                 = (String) savedInstanceState.getSerializable(STRING_WATCH_MODEL);
            mWatchVersionRelease        = (String) savedInstanceState.getSerializable(STRING_WATCH_VERSION_RELEASE);
            mWatchManufacturer          = (String) savedInstanceState.getSerializable(STRING_WATCH_MANUFACTURER);
            mWatchAppVersionSentFromWatch = (String) savedInstanceState.getSerializable(STRING_WATCH_APP_VERSION_SENT_FROM_WATCH);
        }

        // If there is no Exception Report close the activity, there is nothing to show
        if (null == mErrorReport || mErrorReport.isEmpty()) {
            // finish() does not return, so the title, explanation and button below are still set
            // up on this instance before it closes.
            finish();
        } else {
            // Show the Exception Report
            EditText stackTraceEdit = findViewById(R.id.stacktrace_edittext);
            stackTraceEdit.setText(mErrorReport);
        }

        try {
            // Set help title in Action Bar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                String appName = getResources().getString(R.string.app_name_short);
                // The existing title T becomes "T - " followed by the short app name.
                String newTitle = actionBar.getTitle() + " - " + appName;
                actionBar.setTitle(newTitle);
            }
        } catch(Exception ex) {}

        // Update Report explaination text with more detailed info if it can be done in a safe way
        try {
            TextView explaination = findViewById(R.id.stacktrace_error_report_explaination_text);
            Resources res = getResources();
            String appName = res.getString(R.string.app_name);
            String thankYou = res.getString(R.string.thank_you_from_martin_prilanix);
            // The format string takes two arguments in order, the app name and then the thank-you
            // text, and the result is parsed as HTML so any markup in the resource is rendered.
            String extendedMsg = String.format(res.getText(R.string.error_report_explaination_x_stopped_send_to_us_x_thanks).toString(), appName, thankYou);
            explaination.setText(Html.fromHtml(extendedMsg));
        } catch (Exception ex) {
            // Used when any resource or format step above throws: a fixed plain-text message,
            // itself guarded so that setting it cannot crash the activity.
            try {
                TextView explaination = findViewById(R.id.stacktrace_error_report_explaination_text);
                String extendedMsg = "Ksana Sweep Watch Face stopped!"
                        + " The error report below describes what where it went wrong."
                        + " If you send it to us we can fix this as soon as possible."
                        + " Best Regards / Sam, watchfaces.example";
                explaination.setText(extendedMsg);
            } catch (Exception ignored) {}
        }



        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read when the button is tapped, so the mail gets whatever
                // onCreate stored, including nulls from missing extras.
                PhoneSideUtils.createAndStartExceptionReportViaMailActivity(SendErrorLogActivity.this, mWatchModel, mWatchVersionRelease, mWatchManufacturer, mWatchAppVersionSentFromWatch, mErrorReport);
            }
        });

        // Turn the screen on and dismiss the keyguard so the report is visible
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Exception ex) {}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value is saved under the same key that onCreate reads back after recreation, so a
        // new field must be added in both places.
        super.onSaveInstanceState(outState);
        outState.putString(STRING_ERROR_REPORT, mErrorReport);
        outState.putString(STRING_WATCH_MODEL, mWatchModel);
        outState.putString(STRING_WATCH_VERSION_RELEASE, mWatchVersionRelease);
        outState.putString(STRING_WATCH_MANUFACTURER, mWatchManufacturer);
        outState.putString(STRING_WATCH_APP_VERSION_SENT_FROM_WATCH, mWatchAppVersionSentFromWatch);
    }
}
