/*
 * Shows a two-button confirmation screen with an optional title. It passes a caller-supplied
 * string and int back unchanged, together with the user's choice. The OK and cancel buttons both
 * end in returnResultAndFinish, which sets the activity result and closes the screen. The two
 * passed-through values are kept in fields and saved in onSaveInstanceState, so they survive the
 * activity being recreated.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;

public class DialogActivity extends Activity {
    private TextView mTitleTextView;
    private CircledImageView mCancelCircleButton;
    private CircledImageView mOkCircleButton;

    private String mSentInStringValue;
    private int mSentInIntValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);

        // On first creation the values come from the launching intent's extras. On recreation they
        // come from the bundle written by onSaveInstanceState. With no extras at all, the fields
        // keep their defaults of null and 0.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mSentInStringValue = extras.getString("KEY_SENT_IN_STRING_VALUE");
                mSentInIntValue = extras.getInt("KEY_SENT_IN_INT_VALUE");
            }
        } else {
            mSentInStringValue = savedInstanceState.getString("KEY_SENT_IN_STRING_VALUE");
            mSentInIntValue = savedInstanceState.getInt("KEY_SENT_IN_INT_VALUE");
        }

        // The title is read from the intent on every creation rather than from saved state. A
        // missing title extra leaves whatever text the layout gives the view.
        String title = getIntent().getStringExtra("title");

        getResources();
        mTitleTextView = findViewById(R.id.title);


        if (title != null) {
            mTitleTextView.setText(title);
            // A TextView scrolls its marquee only while selected, so selection lets a long title
            // scroll.
            mTitleTextView.setSelected(true);
        }

        mOkCircleButton = findViewById(R.id.ok_button);
        mCancelCircleButton = findViewById(R.id.cancel_button);

        mOkCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResultAndFinish(true);
            }
        });

        mCancelCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResultAndFinish(false);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_SENT_IN_STRING_VALUE", mSentInStringValue);
        outState.putInt("KEY_SENT_IN_INT_VALUE", mSentInIntValue);
    }

    /**
     * A true choice gives RESULT_OK and a false one gives RESULT_CANCELED. In both cases the
     * result intent carries the boolean under "result" plus the two sent-in values under their
     * original keys.
     */
    private void returnResultAndFinish(boolean result) {
        int resultCode = Activity.RESULT_OK;

        if(!result)
            resultCode = Activity.RESULT_CANCELED;

        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("KEY_SENT_IN_STRING_VALUE", mSentInStringValue);
        intent.putExtra("KEY_SENT_IN_INT_VALUE", mSentInIntValue);

        setResult(resultCode, intent);

        // setResult is called before finish so that the result is delivered to the caller when the
        // activity closes.
        finish();
    }
}
