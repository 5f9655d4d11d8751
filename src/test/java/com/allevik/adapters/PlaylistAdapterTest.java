/*
 * Robolectric tests of the playlist screen reached from the player: creating, renaming, opening
 * and deleting playlists, and refusing empty or taken names. Each check compares what the list
 * view shows with what the database holds. Rows are read through the screen's static playlistView
 * and emptyText fields, and names are entered through TestPhone's dialog helpers.
 */
package com.allevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevik.database.DownloadDatabase;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.sellerex.naats.MainActivity;
import com.sellerex.naats.PlaylistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {
    private PlaylistActivity screen;
    private DownloadDatabase db;

    @Before
    public void openPlaylists() throws Exception {
        MainActivity main = TestPhone.start();
        main.findViewById(R.id.playlist_text).performClick();
        screen = TestPhone.next(main, PlaylistActivity.class).get();
        // Left closed; stored() and the tests open and close it around each query.
        db = new DownloadDatabase(screen);
    }

    private void plus(String name) {
        // The add button opens a name dialog, which type fills in and confirms.
        screen.findViewById(R.id.add_playlist_button).performClick();
        TestPhone.type(name);
    }

    private View row(int position) {
        return TestPhone.row(PlaylistActivity.playlistView, position);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ListView list = PlaylistActivity.playlistView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.playlist_row_name)).getText().toString());
        }
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        db.open();
        Cursor cursor = db.queryPlaylists();
        while (cursor.moveToNext()) {
            // Column 1 of the playlists table is the name.
            names.add(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return names;
    }

    @Test
    public void createRenameOpenAndDeletePlaylist() {
        // With no playlists the empty text shows; it hides once the first playlist is added.
        assertEquals(View.VISIBLE, PlaylistActivity.emptyText.getVisibility());
        plus("Road");
        assertEquals(View.GONE, PlaylistActivity.emptyText.getVisibility());
        assertEquals(List.of("Road"), shown());

        row(0).findViewById(R.id.playlist_row_rename).performClick();
        TestPhone.type("Trip");
        assertEquals(List.of("Trip"), shown());
        assertEquals(List.of("Trip"), stored());
        // Tapping a playlist starts a screen that receives the playlist's name.
        TestPhone.tap(PlaylistActivity.playlistView, 0);
        assertEquals("Trip", shadowOf(screen).getNextStartedActivity().getStringExtra("name"));

        db.open();
        Cursor trip = db.queryPlaylistsByName("Trip");
        trip.moveToFirst();
        int id = trip.getInt(0);
        trip.close();
        // A song in the playlist lets the test check that deleting the playlist also removes its
        // songs.
        db.insertPlaylistSong(id, "Naat 1", "naat_1.mp3", "0");
        db.close();
        row(0).findViewById(R.id.playlist_row_delete).performClick();
        // Delete asks for confirmation before anything is removed.
        TestPhone.confirm();
        assertEquals(0, PlaylistActivity.playlistView.getAdapter().getCount());
        assertEquals(View.VISIBLE, PlaylistActivity.emptyText.getVisibility());
        assertEquals(List.of(), stored());
        db.open();
        assertEquals(0, db.queryPlaylistSongs(id).getCount());
        db.close();
    }

    @Test
    public void emptyAndTakenNamesAreRefused() {
        plus("Road");
        plus("Trip");
        // An empty name is refused with a toast and nothing is stored.
        plus("");
        assertEquals("Please enter a name for the playlist", ShadowToast.getTextOfLatestToast());
        // A name matching an existing playlist is refused too.
        plus("Road");
        assertEquals("Playlist already exist", ShadowToast.getTextOfLatestToast());

        // Renaming row 1, Trip, to an empty or taken name is refused the same way, leaving both
        // names in creation order.
        row(1).findViewById(R.id.playlist_row_rename).performClick();
        TestPhone.type("");
        assertEquals("Please enter a name for the playlist", ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.playlist_row_rename).performClick();
        TestPhone.type("Road");
        assertEquals("Playlist already exist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Road", "Trip"), shown());
        assertEquals(List.of("Road", "Trip"), stored());
    }
}
