/*
 * Shows the app's version name on the about screen and makes the back button behave like the
 * system back key.
 */
package com.sellerex.naats;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

/**
 * The "About us" screen: the app's name and the version the package manager reports.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView versionText = (TextView) findViewById(R.id.about_version);
        // Looks up this app's own package; if the lookup throws, the trace is printed and the text
        // view keeps whatever the layout gives it.
        try {
            versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does what the system back key does, which by default finishes this activity.
                onBackPressed();
            }
        });
    }
}
