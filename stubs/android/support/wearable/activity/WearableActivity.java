// Stand-in for com.google.android.support:wearable WearableActivity (not served): once
// setAmbientEnabled() is called, the activity stays up when the screen goes off and is told
// onEnterAmbient(Bundle) instead, and onExitAmbient() when the screen comes back on.
package android.support.wearable.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class WearableActivity extends Activity {

    private boolean mAmbient;
    private BroadcastReceiver mScreenReceiver;

    public final void setAmbientEnabled() {
        if (mScreenReceiver != null) {
            return;
        }
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
                if (screenOff && !mAmbient) {
                    mAmbient = true;
                    // This stub always passes an empty Bundle, unlike the library, which fills the
                    // ambient details with its burn-in protection and low-bit ambient flags.
                    onEnterAmbient(new Bundle());
                } else if (!screenOff && mAmbient) {
                    mAmbient = false;
                    onExitAmbient();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, filter);
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }

    @Override
    protected void onDestroy() {
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        super.onDestroy();
    }
}
