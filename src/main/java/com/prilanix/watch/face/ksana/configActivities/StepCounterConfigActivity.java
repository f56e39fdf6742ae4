/*
 * Phone-side step goal of the step counter of one content area (the phone twin of
 * StepCounterWearableConfigActivity and StepCounterGoalConfigActivity): the goals of
 * setting_step_goals_array, written as a long under <POS>_CONTENT_AREA_STEP_COUNTER_GOAL of the
 * area whose settings button (CLICKED_VIEW_ID) was tapped.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;

import java.util.Arrays;
import java.util.List;

public class StepCounterConfigActivity extends AppCompatActivity {

    static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private String mPeerID;
    private String mStepGoalConfigKey;
    private long mCurrentStepGoal = ConfigValuesAndDefaults.STEP_COUNTER_GOAL_DEFAULT;
    private Spinner mStepGoalSpinner;
    private List<String> mStepGoals;
    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counter_config);
        setTitle(R.string.title_activity_step_counter_config);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        Bundle extras = getIntent().getExtras();
        String positionPrefix = null;
        if (extras != null) {
            mPeerID = extras.getString(STRING_PEER_ID);
            positionPrefix = AdditionalClockConfigActivity.contentAreaPositionPrefix(extras.getInt("CLICKED_VIEW_ID"));
        }
        if (positionPrefix == null || mPeerID == null) {
            finish();
            return;
        }
        mStepGoalConfigKey = positionPrefix + "_CONTENT_AREA_STEP_COUNTER_GOAL";

        mStepGoals = Arrays.asList(getResources().getStringArray(R.array.setting_step_goals_array));
        mStepGoalSpinner = findViewById(R.id.step_counter_goal_spinner);
        mStepGoalSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mStepGoals));

        PhoneSideUtils.getDataItemFromNode(getApplicationContext(), "/watch_face_config/Analog", mPeerID, new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(@NonNull Task<DataItem> task) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (task.isSuccessful() && task.getResult() != null && task.getResult().isDataValid()) {
                    mCurrentStepGoal = DataMapItem.fromDataItem(task.getResult()).getDataMap()
                            .getLong(mStepGoalConfigKey, ConfigValuesAndDefaults.STEP_COUNTER_GOAL_DEFAULT);
                }
                int position = mStepGoals.indexOf(String.valueOf(mCurrentStepGoal));
                if (position != -1) {
                    mStepGoalSpinner.setSelection(position, false);
                }
                setupStepGoalListener();
            }
        });
    }

    private void setupStepGoalListener() {
        mStepGoalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                long stepGoal = Long.parseLong(mStepGoals.get(position));
                // The first layout reports the selection read from the config; that is no change.
                if (stepGoal == mCurrentStepGoal) {
                    return;
                }
                mCurrentStepGoal = stepGoal;
                mSettingsUpdateToastMessages.doToastWhenDone(StepCounterConfigActivity.this,
                        PhoneSideUtils.updateConfigDataMap(getApplicationContext(), mStepGoalConfigKey, stepGoal, mPeerID, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mSettingsUpdateToastMessages.cancelToastMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
