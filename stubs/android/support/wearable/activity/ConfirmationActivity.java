// Stand-in for com.google.android.support:wearable ConfirmationActivity (not served): shows the
// EXTRA_MESSAGE text (for OPEN_ON_PHONE_ANIMATION with an "open on phone" mark above it) for a
// moment and then finishes by itself.
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private static final long DISPLAY_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 0) == OPEN_ON_PHONE_ANIMATION) {
            // U+1F4F1 mobile phone with arrow: "continued on the phone"
            message = "\uD83D\uDCF2" + (message == null ? "" : "\n" + message);
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.BLACK);
        text.setTextSize(18);
        text.setText(message);
        setContentView(text);
        mHandler.postDelayed(mFinish, DISPLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mFinish);
        super.onDestroy();
    }
}
