/*
 * Checks that the database shipped with the app is copied on first run, and that preparing it
 * again on a later start keeps the rows the user added to downloads and playlists.
 */
package com.allevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sellerex.naats.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {
    @Test
    public void firstRunCopiesTheShippedTablesAndLaterRunsKeepTheirRows() throws Exception {
        MainActivity.isPlaylistMode = false;
        // Building the player screen performs the first-run preparation, which leaves an empty
        // downloads table.
        Robolectric.buildActivity(MainActivity.class).setup();
        DownloadDatabase db = new DownloadDatabase(RuntimeEnvironment.getApplication()).open();
        assertEquals(0, db.queryDownloads().getCount());
        assertTrue(db.insertDownload(7, 4, "naat_5.mp3", "temp_naat_5.mp3") > 0);
        long playlist = db.insertPlaylist("Friday");
        db.insertPlaylistSong((int) playlist, "Naat 5", "naat_5.mp3", "0");
        db.close();

        // The next start prepares the database again: the copy is done, the user's rows stay.
        db.prepareDatabase();
        db.open();
        Cursor downloads = db.queryDownloads();
        assertTrue(downloads.moveToFirst());
        assertEquals("temp_naat_5.mp3", downloads.getString(downloads.getColumnIndex(db.tempNameColumn)));
        // Looking up "friday" finds the playlist stored as "Friday", so the name match ignores
        // case.
        Cursor byName = db.queryPlaylistsByName("friday");
        assertTrue(byName.moveToFirst());
        Cursor songs = db.queryPlaylistSongs(byName.getInt(0));
        assertTrue(songs.moveToFirst());
        assertEquals("Naat 5", songs.getString(2));
        // deleteDownloadBy reports true after removing the row with download id 7, leaving the
        // table empty.
        assertTrue(db.deleteDownloadBy(db.downloadIdColumn, 7));
        assertEquals(0, db.queryDownloads().getCount());
        db.close();
    }
}
