/*
 * Drives DownloadService through the real screens. The player, the naat list and the download
 * dialog produce the service intent, which DownloadHost's startService runs, and the shadow
 * DownloadManager then reports the request finished. The tests check the requested URL and temp
 * destination, and the row kept while a download is pending. They also check the final or
 * extracted files, the toast, the application's flags entry, and that the service stops itself.
 * The collection case holds AsyncTask work in a list so the state between download and extraction
 * can be checked.
 */
package com.allevik.services;

import static com.allevik.DownloadHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.allevik.application.MainApplication;
import com.allevik.util.Config;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.sellerex.naats.DownloadDialogActivity;
import com.sellerex.naats.MainActivity;
import com.sellerex.naats.NaatsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Before
    public void setUp() {
        com.allevik.DownloadHost.setUp();
    }

    /** The player is up with a track loaded, after the user has once left it and come back; the user taps naat index 5 in the list, then a button of its dialog. */
    private DownloadService downloadFromList(int button) {
        // pause().resume() before play reproduces the user leaving the player and coming back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        main.findViewById(R.id.play_button).performClick();
        NaatsListActivity list = Robolectric.buildActivity(NaatsListActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.naat_list_view)).performItemClick(null, 5, 5);
        // The list click starts the dialog, not a download; its intent is replayed into a real
        // DownloadDialogActivity, whose button queues the service.
        Intent dialogIntent = shadowOf(list).getNextStartedActivity();
        Robolectric.buildActivity(DownloadDialogActivity.class, dialogIntent).setup().get().findViewById(button).performClick();
        // The button's click leaves the service intent on the application; starting it runs the
        // download.
        return startService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadsOneNaat() throws Exception {
        DownloadService service = downloadFromList(R.id.download_single_naat_button);
        DownloadManager.Request request = shadowOf(downloadManager()).getRequest(0);
        // The URL is the server base plus the file name, while the destination carries a temp_
        // prefix until the download succeeds.
        assertEquals(Config.serverBaseUrl + "naat_6.mp3", shadowOf(request).getUri().toString());
        assertEquals(file("temp_naat_6.mp3").getPath(), shadowOf(request).getDestination().getPath());
        assertEquals(1, rows());

        // Success with two bytes of content makes the service move temp_naat_6.mp3 to naat_6.mp3,
        // delete the row, show a single toast, set flag 5 and stop itself.
        finish(0, DownloadManager.STATUS_SUCCESSFUL, new byte[] {1, 2});
        assertTrue(file("naat_6.mp3").exists());
        assertFalse(file("temp_naat_6.mp3").exists());
        assertEquals(0, rows());
        assertEquals("Downloading Naat:  Naat 6 has been finished!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(((MainApplication) app).flags.get(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void downloadsTheCollection() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Sending AsyncTask work to this list holds the unzip back until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        DownloadService service = downloadFromList(R.id.download_all_naats_button);
        assertEquals(Config.zipUrl, shadowOf(shadowOf(downloadManager()).getRequest(0)).getUri().toString());

        // The later byte check relies on zip() storing each entry's own name as its contents.
        finish(0, DownloadManager.STATUS_SUCCESSFUL, zip("naat_1.mp3", "naat_2.mp3", "naat_3.mp3"));
        // Extracted on a background thread; until then the row stays and the service runs.
        assertEquals(1, background.size());
        assertEquals(1, rows());
        background.get(0).run();
        // Idling the main looper delivers the task's result, after which the row and temp archive
        // are gone and the service has stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("naat_2.mp3".getBytes(), java.nio.file.Files.readAllBytes(file("naat_2.mp3").toPath()));
        assertTrue(file("naat_1.mp3").exists() && file("naat_3.mp3").exists());
        assertFalse(file("temp_" + Config.archiveName).exists());
        assertEquals(0, rows());
        assertEquals("Naat Downloading Completely", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Started without extras as MainActivity does, given a naat by the dialog's broadcast, then the download fails. */
    @Test
    public void failedDownloadLeavesNoRow() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no extras the service learns the naat from the downloading_broadcast; idling the
        // looper delivers it and the row appears.
        DownloadService service = startService(new Intent(app, DownloadService.class));
        app.sendBroadcast(new Intent("downloading_broadcast").putExtra("NAME", "Naat 7").putExtra("POSITION", 6).putExtra("ANAME", "naat_7.mp3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows());

        // A failed status removes the row, writes no final file and stops the service.
        finish(0, DownloadManager.STATUS_FAILED, null);
        assertEquals(0, rows());
        assertFalse(file("naat_7.mp3").exists());
        assertEquals("Error Occurred downloading Naats naat_7.mp3", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
