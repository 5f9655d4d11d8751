/*
 * Robolectric tests of the download path against DownloadHost's fake system. They cover how the
 * download dialog's buttons reflect a request's status, how downloads that end while the app is
 * closed are completed on the next start, and how checkDownloadStatus reads each DownloadManager
 * status. Request ids follow the order in which requests are enqueued, starting at 0.
 */
package com.allevik.download;

import static com.allevik.DownloadHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.Button;

import com.allevik.application.MainApplication;
import com.allevik.services.DownloadService;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.sellerex.naats.DownloadDialogActivity;
import com.sellerex.naats.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    @Before
    public void setUp() {
        // Resets the shared statics and the fake system before every test.
        com.allevik.DownloadHost.setUp();
    }

    /**
     * The start intent DownloadService takes: position 0 gives the title Naat 1 and the file
     * naat_1.mp3.
     */
    private static Intent naat(int position) {
        return new Intent(app, DownloadService.class).putExtra("NAME", "Naat " + (position + 1))
                .putExtra("POSITION", position).putExtra("ANAME", "naat_" + (position + 1) + ".mp3");
    }

    @Test
    public void dialogShowsTheDownloadState() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.play_button).performClick();
        // Playing with no naat on disk opens the download dialog for a result.
        Intent dialogIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get()
                .findViewById(R.id.download_single_naat_button).performClick();
        // Robolectric only records started services, so the service is run by hand; it enqueues
        // request 0.
        startService(shadowOf(app).getNextStartedService());

        status(0, DownloadManager.STATUS_RUNNING, null);
        Button button = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get()
                .findViewById(R.id.download_single_naat_button);
        // A reopened dialog for a running request shows progress and disables its button.
        assertEquals("Downloading Naat in progress...", button.getText().toString());
        assertFalse(button.isEnabled());

        // Already downloaded: the dialog finishes in onCreate, so the system destroys it unresumed.
        status(0, DownloadManager.STATUS_SUCCESSFUL, new byte[] {1});
        ActivityController<DownloadDialogActivity> done = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).create();
        DownloadDialogActivity dialog = done.get();
        assertTrue(dialog.isFinishing());
        done.destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The finished file is moved into place as naat_1.mp3 and its row removed.
        assertTrue(file("naat_1.mp3").exists());
        assertEquals(0, rows());
        // Handed to the player, the dialog's result makes it report the naat as already
        // downloaded.
        shadowOf(main).receiveResult(dialogIntent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());

        // The naat downloads again, and the collection's download, started next, is gone from the system.
        for (int tapped : new int[] {R.id.download_single_naat_button, R.id.download_all_naats_button}) {
            Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get().findViewById(tapped).performClick();
            startService(shadowOf(app).getNextStartedService());
        }
        // With request 2 gone from the system, the all-naats button is offered again even while
        // request 1 runs.
        downloadManager().remove(2);
        status(1, DownloadManager.STATUS_RUNNING, null);
        button = Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get()
                .findViewById(R.id.download_all_naats_button);
        assertEquals("Download all Naats", button.getText().toString());
        assertTrue(button.isEnabled());

        // Offline, a download tap only shows a toast.
        online(false);
        Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get()
                .findViewById(R.id.download_single_naat_button).performClick();
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());

        // A disabled download provider makes the all-naats button show an alert instead of
        // downloading.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get()
                .findViewById(R.id.download_all_naats_button).performClick();
        assertEquals("Download Manager is Off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Two downloads are running when the app closes; one ends before the next start, then the other. */
    @Test
    public void finishesDownloadsEndedWhileClosed() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(DownloadService.class, naat(0)).create().startCommand(0, 1)
                .withIntent(naat(1)).startCommand(0, 2).destroy();
        status(0, DownloadManager.STATUS_SUCCESSFUL, new byte[] {1});
        status(1, DownloadManager.STATUS_RUNNING, new byte[] {2});
        // Cleared so that the check below sees only the service the next start launches.
        shadowOf(app).clearStartedServices();

        ((MainApplication) app).onCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Request 0 succeeded while closed, so its file is moved in and its row removed. Request 1
        // still runs, so its row stays, its file is not moved and DownloadService is started again
        // with no extras.
        assertTrue(file("naat_1.mp3").exists());
        assertFalse(file("temp_naat_1.mp3").exists() || file("naat_2.mp3").exists());
        assertEquals(1, rows());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertNull(started.getExtras());

        status(1, DownloadManager.STATUS_SUCCESSFUL, null);
        ((MainApplication) app).onCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once request 1 succeeds, the next start moves its file in, leaves no rows and starts no
        // service.
        assertTrue(file("naat_2.mp3").exists());
        assertEquals(0, rows());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void checkDownloadStatusReadsEachStatus() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        int[] statuses = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED};
        // Pairs of chk_running and chk_successful: pending, running and paused count as running,
        // successful as successful, and failed as neither.
        String[] expected = {"true false", "true false", "true false", "false true", "false false"};
        for (int i = 0; i < statuses.length; i++) {
            // Each start enqueues request i for naat i+1, whose file is then written.
            startService(naat(i));
            status(i, statuses[i], new byte[] {1});
        }
        for (int i = 0; i < statuses.length; i++) {
            Cursor cursor = downloadManager().query(new DownloadManager.Query().setFilterById(i));
            cursor.moveToFirst();
            HashMap<String, Boolean> result = DownloadUtils.checkDownloadStatus(app, cursor, "temp_naat_" + (i + 1) + ".mp3", i, i);
            assertEquals(expected[i], result.get("chk_running") + " " + result.get("chk_successful"));
        }
        // The three unfinished rows stay; the successful and failed rows are removed.
        assertEquals(3, rows());
        assertTrue(file("naat_4.mp3").exists());
        // Only the successful download was moved in; neither the failed one nor the pending one,
        // despite its written file, was.
        assertFalse(file("naat_5.mp3").exists() || file("naat_1.mp3").exists());
        // Neither the archive nor a naat's file on disk: nothing finished.
        assertFalse(DownloadUtils.renameIfComplete(app, "temp_" + com.allevik.util.Config.archiveName, 67));
        assertFalse(DownloadUtils.renameIfComplete(app, "temp_naat_9.mp3", 8));
    }
}
