/*
 * Walks a playlist through its screens with the TestPhone helpers. A playlist named Road is
 * created and the four downloaded naats are added from TracksActivity, where a repeat add is
 * refused. One song is then deleted by long press, and a remaining song is tapped to play. The
 * test checks the toasts and the static songNames list after deletion. It also checks that playing
 * from a playlist finishes the old player and opens a new one in playlist mode, counting positions
 * within the playlist.
 */
package com.sellerex.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.allevik.adapters.TestPhone;
import com.allevik.util.PlayerState;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSpecificActivityTest {
    @Test
    public void addDeleteAndPlayAPlaylistsNaats() throws Exception {
        // The tracks screen lists four naats, and Naat 3, 5 and 7 remain after the first is
        // deleted, so these numbers name the naats on the phone.
        MainActivity main = TestPhone.start(1, 3, 5, 7);
        main.findViewById(R.id.playlist_text).performClick();
        PlaylistActivity playlists = TestPhone.next(main, PlaylistActivity.class).get();
        playlists.findViewById(R.id.add_playlist_button).performClick();
        TestPhone.type("Road");
        // Tapping the new playlist, the first row, opens its own screen.
        TestPhone.tap(PlaylistActivity.playlistView, 0);
        ActivityController<PlaylistSpecificActivity> road = TestPhone.next(playlists, PlaylistSpecificActivity.class);

        road.get().findViewById(R.id.add_playlist_button).performClick();
        TracksActivity tracks = TestPhone.next(road.get(), TracksActivity.class).get();
        ListView downloaded = (ListView) tracks.findViewById(R.id.naat_playlist_view);
        assertEquals(4, downloaded.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            TestPhone.tap(downloaded, i);
            // The dialog's first choice adds the tapped naat; each of the four gets the success
            // toast.
            TestPhone.pick(0);
            assertEquals("Naat added in playlist", ShadowToast.getTextOfLatestToast());
        }
        // Adding Naat 1 a second time gives the duplicate toast instead.
        TestPhone.tap(downloaded, 0);
        TestPhone.pick(0);
        assertEquals("Naat already exist", ShadowToast.getTextOfLatestToast());

        // After a pause and resume the playlist screen lists the four added songs.
        road.pause().resume();
        ListView songs = (ListView) road.get().findViewById(R.id.naat_playlist_view);
        assertEquals(4, songs.getAdapter().getCount());
        TestPhone.longPress(songs, 0);
        // The long press opens a confirm dialog without leaving the screen; confirming deletes
        // Naat 1.
        assertTrue(TestPhone.dialog().isShowing());
        assertFalse(road.get().isFinishing());
        TestPhone.confirm();
        assertEquals(List.of("Naat 3", "Naat 5", "Naat 7"), PlaylistSpecificActivity.songNames);

        // Tapping the second remaining song, Naat 5, finishes the first player and starts a new
        // one in playlist mode, with 2/3 counting within the three-song playlist.
        TestPhone.tap(songs, 1);
        assertTrue(main.isFinishing());
        MainActivity player = TestPhone.next(road.get(), MainActivity.class).get();
        assertTrue(MainActivity.isPlaylistMode);
        assertTrue(PlayerState.player.isPlaying());
        assertEquals("Naat 5", ((TextView) player.findViewById(R.id.naat_title)).getText().toString());
        assertEquals("2/3", ((TextView) player.findViewById(R.id.naat_index_number)).getText().toString());
    }
}
