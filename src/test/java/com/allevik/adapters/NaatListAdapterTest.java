/*
 * Robolectric tests of the naat list opened from the player: the status each row shows, what
 * tapping a row does, and each choice in the row's menu spinner. Before each test, naats 1 and 3
 * exist on disk, so rows 0 and 2 count as downloaded and row 1 does not. The list's intent is kept
 * so that its result can be fed back to the player.
 */
package com.allevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allevik.database.DownloadDatabase;
import com.allevik.util.Config;
import com.allevik.util.PlayerState;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.sellerex.naats.DownloadDialogActivity;
import com.sellerex.naats.MainActivity;
import com.sellerex.naats.NaatsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NaatListAdapterTest {
    private MainActivity main;
    private Intent listIntent;
    private NaatsListActivity list;
    private ListView listView;

    @Before
    public void openNaatList() throws Exception {
        main = TestPhone.start(1, 3);
        main.findViewById(R.id.naat_list_text).performClick();
        // Peeked, not taken, so TestPhone.next can still consume the same intent and build the
        // list from it.
        listIntent = shadowOf(main).peekNextStartedActivity();
        list = TestPhone.next(main, NaatsListActivity.class).get();
        listView = (ListView) list.findViewById(R.id.naat_list_view);
    }

    private String text(int position, int id) {
        // Asks the adapter for a fresh row view instead of the laid-out child, so rows that are
        // off screen, such as position 66, can be read.
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(id)).getText().toString();
    }

    private void choose(int position, int item) {
        ((Spinner) TestPhone.row(listView, position).findViewById(R.id.naat_row_menu)).setSelection(item);
        // Idling runs the selection callback and anything it posts before the test checks results.
        ShadowLooper.idleMainLooper();
    }

    private void allowSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid, which decides whether a ringtone can
        // be set or the user is first sent to the settings screen.
        Context app = list.getApplicationContext();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private Intent dialogFor(String title) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DownloadDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("SURAHNAME"));
        return intent;
    }

    @Test
    public void listMarksDownloadedNaatsAndTapPlaysOrOffersDownload() {
        assertEquals(67, listView.getAdapter().getCount());
        assertEquals("Naat 67", text(66, R.id.naat_row_title));
        assertEquals("Downloaded", text(2, R.id.naat_row_status));
        assertEquals("Tap to download", text(1, R.id.naat_row_status));

        // Row 1 has no file, so a tap opens the download dialog instead of playing.
        TestPhone.tap(listView, 1);
        dialogFor("Naat 2");

        TestPhone.tap(listView, 2);
        assertTrue(list.isFinishing());
        // The result is handed to the player by hand, and the player then plays naat 3 as the
        // third of 67.
        shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(PlayerState.player.isPlaying());
        assertEquals("Naat 3", ((TextView) main.findViewById(R.id.naat_title)).getText().toString());
        assertEquals("3/67", ((TextView) main.findViewById(R.id.naat_index_number)).getText().toString());
    }

    @Test
    public void rowMenuAddsToPlaylistSetsRingtoneAndShares() throws Exception {
        // The playlist is stored directly so that the add dialog offers it as item 0.
        DownloadDatabase db = new DownloadDatabase(list);
        db.open();
        long id = db.insertPlaylist("Road");
        db.close();
        choose(0, 1);
        TestPhone.pick(0);
        assertEquals("Naat added in playlist", ShadowToast.getTextOfLatestToast());
        // Adding the same naat a second time is refused, so the playlist still holds one song.
        choose(0, 1);
        TestPhone.pick(0);
        assertEquals("Naat already exist", ShadowToast.getTextOfLatestToast());
        db.open();
        Cursor songs = db.queryPlaylistSongs((int) id);
        assertEquals(1, songs.getCount());
        songs.moveToFirst();
        assertEquals("Naat 1", songs.getString(2));
        // The stored URL is the server address plus the file name, even though naat 1 is on disk.
        assertEquals(Config.serverBaseUrl + "naat_1.mp3", songs.getString(3));
        songs.close();
        db.close();

        Files.write(new File(Config.storageFolder, "naat_3.mp3").toPath(), "naat 3".getBytes());
        allowSettings(AppOpsManager.MODE_ALLOWED);
        choose(2, 2);
        String ringtone = Settings.System.getString(list.getContentResolver(), Settings.System.RINGTONE);
        assertEquals("naat 3", new String(list.getContentResolver().openInputStream(Uri.parse(ringtone)).readAllBytes()));
        choose(2, 2);
        assertEquals(ringtone, Settings.System.getString(list.getContentResolver(), Settings.System.RINGTONE));

        choose(0, 3);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share opens a chooser wrapping an intent whose text carries the title and the store link
        // built from the package name.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Naat 1"));
        assertTrue(shared.contains("https://play.google.com/store/apps/details?id=" + list.getPackageName()));
    }

    @Test
    public void rowMenuOffersDownloadOrSettingsPermissionFirst() {
        // On the undownloaded row, menu item 1 opens the download dialog with the file name and
        // item 2 opens it with the row's position.
        choose(1, 1);
        assertEquals("naat_2.mp3", dialogFor("Naat 2").getStringExtra("ANAME"));
        choose(1, 2);
        assertEquals(1, dialogFor("Naat 2").getIntExtra("POSITION", -1));

        // With writing settings denied, the ringtone choice opens this package's
        // manage-write-settings screen and no ringtone is written.
        allowSettings(AppOpsManager.MODE_ERRORED);
        choose(0, 2);
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + list.getPackageName(), settings.getDataString());
        assertNull(Settings.System.getString(list.getContentResolver(), Settings.System.RINGTONE));
    }
}
