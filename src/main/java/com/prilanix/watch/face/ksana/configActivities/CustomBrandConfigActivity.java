/*
 * Phone-side custom text of the lower top area: the upper and lower line, kept together in
 * CUSTOM_BRANDING_TEXT_DATAMAP and sent when the save button is tapped.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

public class CustomBrandConfigActivity extends AppCompatActivity {

    static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private String mPeerID;
    private EditText mUpperLineEditText;
    private EditText mLowerLineEditText;
    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_brand_config);
        setTitle(R.string.title_activity_custom_brand_config);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        mPeerID = getIntent().getStringExtra(STRING_PEER_ID);
        if (mPeerID == null) {
            finish();
            return;
        }
        mUpperLineEditText = findViewById(R.id.custom_brand_upper_edit_text);
        mLowerLineEditText = findViewById(R.id.custom_brand_lower_edit_text);
        final Button saveButton = findViewById(R.id.custom_brand_save_button);
        saveButton.setEnabled(false);

        PhoneSideUtils.getDataItemFromNode(getApplicationContext(), "/watch_face_config/Analog", mPeerID, new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(@NonNull Task<DataItem> task) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (task.isSuccessful() && task.getResult() != null && task.getResult().isDataValid()) {
                    DataMap customTextDataMap = DataMapItem.fromDataItem(task.getResult()).getDataMap()
                            .getDataMap("CUSTOM_BRANDING_TEXT_DATAMAP");
                    if (customTextDataMap != null) {
                        mUpperLineEditText.setText(customTextDataMap.getString("IN_DATAMAP_CUSTOM_BRANDING_TEXT_UPPER_LINE"));
                        mLowerLineEditText.setText(customTextDataMap.getString("IN_DATAMAP_CUSTOM_BRANDING_TEXT_LOWER_LINE"));
                    }
                }
                saveButton.setEnabled(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataMap customTextDataMap = new DataMap();
                customTextDataMap.putString("IN_DATAMAP_CUSTOM_BRANDING_TEXT_UPPER_LINE", mUpperLineEditText.getText().toString().trim());
                customTextDataMap.putString("IN_DATAMAP_CUSTOM_BRANDING_TEXT_LOWER_LINE", mLowerLineEditText.getText().toString().trim());
                mSettingsUpdateToastMessages.doToastWhenDone(CustomBrandConfigActivity.this,
                        PhoneSideUtils.updateConfigDataMap(getApplicationContext(), "CUSTOM_BRANDING_TEXT_DATAMAP", customTextDataMap, mPeerID, true));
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
