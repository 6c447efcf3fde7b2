package com.norvitro.micfimedplus;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

/**
 * Takes the user to the phone's Wi-Fi settings to join the camera's network, then closes.
 */
public class InternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        finish();
    }
}
