package com.prilanix.watch.face.ksana.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prilanix.watch.face.ksana.R;

/**
 * Shows the "settings updated" / "settings update failed" toasts of the phone screens,
 * one at a time: the last toast is cancelled before the next one is shown.
 */
public class SettingsUpdateToastMessages {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    public SettingsUpdateToastMessages(Context context) {
        mContext = context;
    }

    public void doSettingsUpdatedToast() {
        showToast(R.string.phrase_settings_updated);
    }

    public void doSettingsUpdateFailureToast() {
        showToast(R.string.phrase_settings_update_failed);
    }

    /** Shows the updated or the failure toast when the config write completes, unless the screen is gone by then. */
    public <T> void doToastWhenDone(final Activity activity, Task<T> task) {
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(@NonNull Task<T> task) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                if (task.isSuccessful()) {
                    doSettingsUpdatedToast();
                } else {
                    doSettingsUpdateFailureToast();
                }
            }
        });
    }

    public void cancelToastMessage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        });
    }

    private void showToast(final int stringResId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //Cancel last
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContext, mContext.getResources().getString(stringResId), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
}
