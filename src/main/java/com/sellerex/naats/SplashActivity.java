/*
 * Shows a full-screen splash layout for one second and then starts MainActivity. The delayed
 * launch task is posted in onResume and removed in onPause, so the one-second wait starts again
 * whenever the screen returns to the foreground.
 */
package com.sellerex.naats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.manager.DownloadManager2;

public class SplashActivity extends Activity {
    private Runnable launchTask;
    private Handler handler = new Handler();
    /**
     * Opens the database through the DownloadManager2 singleton. It runs after startActivity and
     * finish have been requested, still on the main thread.
     */
    private void preloadData() {
        DownloadManager2 manager = DownloadManager2.getInstance(this);
        manager.openDatabase();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        launchTask = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
                preloadData();
            }
        };
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here keeps MainActivity from starting while the splash is in the background.
        handler.removeCallbacks(launchTask);
    }
    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(launchTask,1000);
    }
}
