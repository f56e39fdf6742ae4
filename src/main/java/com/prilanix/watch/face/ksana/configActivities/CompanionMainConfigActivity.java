package com.prilanix.watch.face.ksana.configActivities;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class CompanionMainConfigActivity extends AppCompatActivity {

    public static boolean mIsCompanionMainConfigActivityActive = false;

    AlertDialog mGenericAlertDialog;

    boolean isActivityVisible() {
        return false;
    }

    void addToWelcomeDialogDisplayCount() {
    }
}
