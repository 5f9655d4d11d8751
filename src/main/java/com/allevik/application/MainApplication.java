/*
 * Application subclass that sets up process-wide state at startup. It installs multidex, points
 * Config's server and archive URLs at a region chosen from the device's UTC offset, loads a shared
 * typeface and resets the download manager. Other components read and write its public fields
 * directly: the download lists, the pause, stop and downloading flags, and the external storage
 * folder. It can also report whether DownloadService is running.
 */
package com.allevik.application;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.allevik.manager.DownloadManager2;
import com.allevik.model.Track;
import com.allevik.services.DownloadService;
import com.allevik.util.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainApplication extends MultiDexApplication {
    public Typeface typeface;
    public int selectedIndex = 0;
    public String folderName = "AlleVik/";
    /**
     * Static, so it starts true in each new process.
     */
    public static boolean isFirstRun = true;

    public boolean paused = false;
    public boolean downloading = false;
    public boolean stopped = false;

    public ArrayList<Track> downloads = new ArrayList<>();
    public ArrayList<Boolean> flags = new ArrayList<>();
    public ArrayList<Integer> indexes = new ArrayList<>();
    public ArrayList<Track> pendingDownloads = new ArrayList<>();

    public List<String> names = new ArrayList<>();

    public File folder;

    public MainApplication() {
        // Resolved in the constructor, before onCreate, as AlleVik/ under external storage; the
        // directory itself is not created here.
        folder = new File(Environment.getExternalStorageDirectory(), folderName);
    }

    public boolean isDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the cap on how many running services are returned, and the match
        // is on the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Comes after super.attachBaseContext because installing secondary dex files needs the
        // base context, and it must happen before any class from them is loaded.
        MultiDex.install(this);
    }

    // Picks the storage region from the device's current UTC offset in hours.
    public void configureServerUrls() {
        // getOffset at the current time includes daylight saving, so the region can change with
        // the season. For example, UTC+5:30 gives 19,800,000 ms, then 19,800 s, then 330 min, and
        // 330 / 60.0 = 5.5 hours, which takes the first branch; the floating division keeps
        // half-hour offsets.
        long offsetMilliseconds = TimeZone.getDefault().getOffset(new Date().getTime());
        long offsetSeconds = (offsetMilliseconds / 1000);
        long offsetMinutes = (offsetSeconds / 60);
        double offsetHours = offsetMinutes / 60.0;

        // The ranges are closed, and an offset in none of them, such as +14, reaches the last
        // branch, which uses the same URLs as the third.
        if (offsetHours >= 4 && offsetHours <= 13) {
            Config.serverBaseUrl = "https://storage.example/servers_as/islamicapps/naat/";
            Config.zipUrl = "https://storage.example/servers_as/islamicapps/naat/naat_collection.zip";
        } else if (offsetHours >= -13 && offsetHours <= -4) {
            Config.serverBaseUrl = "https://storage.example/servers/islamicapps/naat/";
            Config.zipUrl = "https://storage.example/servers/islamicapps/naat/naat_collection.zip";
        } else if (offsetHours >= -3.5 && offsetHours <= 3.5) {
            Config.serverBaseUrl = "https://storage.example/servers_eu/islamicapps/naat/";
            Config.zipUrl = "https://storage.example/servers_eu/islamicapps/naat/naat_collection.zip";
        } else {
            Config.serverBaseUrl = "https://storage.example/servers_eu/islamicapps/naat/";
            Config.zipUrl = "https://storage.example/servers_eu/islamicapps/naat/naat_collection.zip";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Config's URLs stay null until this runs, so it comes first in startup.
        configureServerUrls();
        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Light.ttf");
        // The first getInstance call creates the DownloadManager2 singleton from this context.
        DownloadManager2.getInstance(this).resetDownloads();
    }
}
