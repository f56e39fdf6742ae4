package com.prilanix.watch.face.ksana.configActivities;

import androidx.appcompat.app.AppCompatActivity;

public class CustomBrandConfigActivity extends AppCompatActivity {
}
