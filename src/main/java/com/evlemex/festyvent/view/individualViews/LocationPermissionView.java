/*
 * Shows the explanation passed in the "data" extra and asks for fine and coarse location when the
 * button is pressed. The screen closes as soon as any answer comes back, granted or not.
 */
package com.evlemex.festyvent.view.individualViews;

import android.Manifest;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evlemex.festyvent.R;

/**
 * Tells why the app wants the location (the "data" extra) and asks for the permission.
 */
public class LocationPermissionView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);
        ((TextView) findViewById(R.id.location_permission_text)).setText(getIntent().getStringExtra("data"));
        // Request code 1 is not checked in onRequestPermissionsResult, which treats every result
        // the same way.
        findViewById(R.id.location_permission_allow).setOnClickListener(v -> ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes whatever the answer was; the caller has to check the permission itself.
        finish();
    }
}
