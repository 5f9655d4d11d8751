/*
 * Exercises Downloader.reset against the download table and the system DownloadManager, using
 * DownloadHost's shared app, rows(), file(), status() and startService helpers. One case checks
 * that the table is empty after a first launch. The other queues four downloads with different
 * outcomes and checks which rows and temp files reset keeps, and how often its listener fires.
 */
package com.allevik.manager;

import static com.allevik.DownloadHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.allevik.application.MainApplication;
import com.allevik.services.DownloadService;
import com.sellerex.naats.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Before
    public void setUp() {
        com.allevik.DownloadHost.setUp();
    }

    /** On a first run the application resets before the splash has copied the shipped database. */
    @Test
    public void firstRunResetsBeforeTheDatabaseIsCopied() {
        // Dropping the database and clearing MyPrefs puts the app back in its first-run state
        // before onCreate runs again.
        app.deleteDatabase("download_db_naat");
        app.getSharedPreferences("MyPrefs", 0).edit().clear().commit();
        ((MainApplication) app).onCreate();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling a second lets the splash's delayed work run before the table is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows());
    }

    @Test
    public void resetDeletesStaleRows() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only downloads 0 to 2 get one of these statuses; download 3 is removed from the system
        // instead.
        int[] statuses = {DownloadManager.STATUS_FAILED, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_SUCCESSFUL};
        for (int i = 0; i < 4; i++) {
            startService(new Intent().putExtra("NAME", "Naat").putExtra("POSITION", i).putExtra("ANAME", "naat_" + i + ".mp3"));
            // Each download gets a one-byte temp file, so the checks below can see which files
            // reset deletes.
            Files.write(file("temp_naat_" + i + ".mp3").toPath(), new byte[] {1});
            if (i < 3) {
                status(i, statuses[i], null);
            }
        }
        // The system no longer has the fourth download.
        downloadManager().remove(3);
        int[] refreshed = {0};
        Downloader downloader = new Downloader(app);
        downloader.setListener(() -> refreshed[0]++);

        // reset(false) drops the failed download 0 and the vanished download 3 with their temp
        // files. It keeps the running and successful ones, so two rows remain, and it calls the
        // listener once.
        downloader.reset(false);
        assertEquals(2, rows());
        assertFalse(file("temp_naat_0.mp3").exists() || file("temp_naat_3.mp3").exists());
        assertTrue(file("temp_naat_1.mp3").exists() && file("temp_naat_2.mp3").exists());
        assertEquals(1, refreshed[0]);

        // reset(true) also clears the rows that reset(false) kept, and calls the listener a second
        // time.
        downloader.reset(true);
        assertEquals(0, rows());
        assertEquals(2, refreshed[0]);
    }
}
