/*
 * Exercises MainActivity as a player on Robolectric. Empty files under external storage's AlleVik
 * folder stand for downloaded naats, and the shadow decoder gives each one 200000 ms. Buttons are
 * pressed by view tag: 1 play/pause, 2 next, 3 previous, 6 repeat, 7 shuffle, 10 share, 11 menu,
 * 8, 13 and 14 open screens. PlayerState and MainActivity.isPlaylistMode are static and outlive a
 * test, so setUp resets them first. Cases cover seeking, wrap-around, repeat and shuffle, the
 * PlayService notification, phone calls, menus, sharing, exit and the about screen.
 */
package com.sellerex.naats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.allevik.services.PlayService;
import com.allevik.util.Config;
import com.allevik.util.PlayerState;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Application app;
    /**
     * Kept so a test can drive the activity's lifecycle after start, including the restart and
     * exit cases.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.isPlaylistMode = false;
        Config.totalNaats = 66;
        // A new player and position for each test, since the static PlayerState would otherwise
        // carry the previous test's track.
        PlayerState.player = new MediaPlayer();
        PlayerState.currentPosition = 0;
        PlayerState.isPlaying = false;
        // Installs the system download provider package for flows that reach
        // DownloadDialogActivity.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // The device's decoder: every naat file lasts 3:20.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    /**
     * Creates empty files for the given names, then builds and resumes MainActivity. The folder
     * keeps its files between calls within a test, so the restart case deletes them before calling
     * start() with no names.
     */
    private MainActivity start(String... files) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "AlleVik");
        folder.mkdirs();
        for (String name : files) {
            new File(folder, name).createNewFile();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Finds the view by tag anywhere in the window, then idles with zero time so work posted by
     * the click runs.
     */
    private static void click(MainActivity a, String tag) {
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the button's drawable came from, which tells play from pause and one
     * mode icon from another.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Fires the completion listener as if the track reached its end, then runs posted work.
     */
    private static void complete() {
        shadowOf(PlayerState.player).invokeCompletionListener();
        idle(0);
    }

    private static void assertPlaying(MainActivity a, String title) {
        assertEquals(title, text(a, R.id.naat_title));
        assertTrue(PlayerState.player.isPlaying());
        assertEquals(R.drawable.btn_pause_hover_file, icon(a, R.id.play_button));
    }

    @Test
    public void playPauseResumeAndSeek() throws Exception {
        MainActivity a = start("naat_1.mp3");
        click(a, "1");
        idle(4000);
        assertPlaying(a, "Naat 1");
        // 200000 ms shows as 3:20; four seconds of idling advance the elapsed time to 0:04.
        assertEquals("3:20", text(a, R.id.total_time));
        assertEquals("0:04", text(a, R.id.time_elasped));
        SeekBar bar = a.findViewById(R.id.naat_seekbar);
        // Progress is a percent: 4000 of 200000 ms is 2.
        assertEquals(2, bar.getProgress());

        click(a, "1");
        // While paused, three seconds pass without the elapsed time moving from 0:04.
        idle(3000);
        assertFalse(PlayerState.player.isPlaying());
        assertEquals(R.drawable.btn_play_hover_file, icon(a, R.id.play_button));
        assertEquals("0:04", text(a, R.id.time_elasped));
        click(a, "1");
        assertPlaying(a, "Naat 1");

        // Drag the thumb to the middle of the bar.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle(1000);
        // The midpoint sets progress 50, which is 100000 ms; one more second of play gives 101 s,
        // shown as 1:41.
        assertEquals("1:41", text(a, R.id.time_elasped));
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void nextAndPreviousWrapAndMissingFileOffersDownload() throws Exception {
        // Only naats 1, 2 and 67 exist, 67 being the last of the list.
        MainActivity a = start("naat_1.mp3", "naat_2.mp3", "naat_67.mp3");
        click(a, "1");
        MediaPlayer first = PlayerState.player;
        click(a, "2");
        assertPlaying(a, "Naat 2");
        // Moving to another track ends the previous MediaPlayer and puts a new one in
        // PlayerState.player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Previous from Naat 2 reaches Naat 1, then wraps round to the last, Naat 67.
        click(a, "3");
        click(a, "3");
        assertPlaying(a, "Naat 67");
        assertEquals("67/67", text(a, R.id.naat_index_number));
        // Next from the last naat wraps to Naat 1.
        click(a, "2");
        assertPlaying(a, "Naat 1");
        click(a, "2");
        click(a, "2");
        // Naat 3 has no file, so the player shows its title without playing and opens the download
        // dialog with its name as SURAHNAME.
        assertEquals("Naat 3", text(a, R.id.naat_title));
        assertFalse(PlayerState.player.isPlaying());
        Intent dialog = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Naat 3", dialog.getStringExtra("SURAHNAME"));
    }

    @Test
    public void repeatAndShuffleAtTrackEndAndAfterRestart() throws Exception {
        MainActivity a = start("naat_1.mp3", "naat_2.mp3", "naat_3.mp3");
        // Repeat presses cycle repeat-one, repeat-all and off, in that order.
        int[] repeatIcons = {R.drawable.btn_repeat_1_focused, R.drawable.btn_repeat_focused, R.drawable.ic_repeat};
        for (int expected : repeatIcons) {
            click(a, "6");
            assertEquals(expected, icon(a, R.id.repeat_button));
        }
        click(a, "7");
        assertEquals(R.drawable.btn_shuffle_focused, icon(a, R.id.shuffle_button));
        // Switching repeat on turns shuffle off, as both icons show.
        click(a, "6");
        assertEquals(R.drawable.btn_repeat_1_focused, icon(a, R.id.repeat_button));
        assertEquals(R.drawable.ic_shuffle, icon(a, R.id.shuffle_button));

        click(a, "1");
        // With repeat-one, the track's end restarts Naat 1.
        complete();
        assertPlaying(a, "Naat 1");
        // With repeat-all, each end moves on, and after Naat 3 it wraps to Naat 1.
        click(a, "6");
        for (String title : new String[] {"Naat 2", "Naat 3", "Naat 1"}) {
            complete();
            assertPlaying(a, title);
        }
        // Two nexts reach Naat 3 and repeat goes off, so at its end playback stops there instead
        // of wrapping.
        click(a, "2");
        click(a, "2");
        click(a, "6");
        complete();
        assertEquals("Naat 3", text(a, R.id.naat_title));
        assertFalse(PlayerState.player.isPlaying());

        // With shuffle, some naat of the three plays next; which one is not fixed, hence the
        // contains check.
        click(a, "7");
        click(a, "1");
        complete();
        assertTrue(PlayerState.player.isPlaying());
        assertTrue(Arrays.asList("Naat 1", "Naat 2", "Naat 3").contains(text(a, R.id.naat_title)));

        // After a full teardown and a new start with no files, the icons show shuffle on and
        // repeat off, so both modes outlive the activity.
        controller.pause().stop().destroy();
        for (File naat : new File(Environment.getExternalStorageDirectory(), "AlleVik").listFiles()) {
            naat.delete();
        }
        a = start();
        assertEquals(R.drawable.btn_shuffle_focused, icon(a, R.id.shuffle_button));
        assertEquals(R.drawable.ic_repeat, icon(a, R.id.repeat_button));
        // With no naat on the phone, shuffle's next offers the same naat's download as play did.
        click(a, "1");
        // Both play and next, with a pause and resume between them, open a download dialog, and
        // the same naat is offered both times.
        controller.pause().resume();
        click(a, "2");
        String offered = shadowOf(a).getNextStartedActivity().getStringExtra("SURAHNAME");
        assertEquals(offered, shadowOf(a).getNextStartedActivity().getStringExtra("SURAHNAME"));
    }

    @Test
    public void notificationWhileAwayFromThePlayer() throws Exception {
        MainActivity a = start("naat_1.mp3", "naat_2.mp3");
        click(a, "1");
        controller.pause();
        // Pausing the activity while it plays starts PlayService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        // The system runs the started service and lists it as running.
        org.robolectric.android.controller.ServiceController<PlayService> service =
                Robolectric.buildService(PlayService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PlayService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification carries the title and file name, is ongoing, has a registered channel
        // and opens MainActivity when tapped.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Naat 1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("naat_1.mp3", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A track ending while away replaces the single notification's title with Naat 2 and adds
        // no second one.
        complete();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Naat 2", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Resuming the player stops PlayService; once the service is destroyed, no notification is
        // left.
        controller.resume();
        assertEquals(PlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void phoneCallPausesAndResumesOnlyAPlayingNaat() throws Exception {
        MainActivity a = start("naat_1.mp3");
        ShadowTelephonyManager phone = shadowOf(a.getSystemService(TelephonyManager.class));
        click(a, "1");
        // Ringing pauses playback and idle resumes it, but after the user has paused, the call's
        // end leaves playback paused.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayerState.player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayerState.player.isPlaying());
        click(a, "1");
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PlayerState.player.isPlaying());
    }

    @Test
    public void menusOpenScreensShareAndExit() throws Exception {
        MainActivity a = start();
        // The three arrays pair by index: a menu item, the tag of the button that opens the same
        // screen, and the expected activity.
        int[] items = {R.id.naat_list, R.id.play_list, R.id.about_us};
        String[] tags = {"8", "13", "14"};
        Class<?>[] screens = {NaatsListActivity.class, PlaylistActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(a, "11");
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            click(a, tags[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        click(a, "11");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.share));
        // Share from the menu and from tag 10 each start a chooser whose wrapped text ends with
        // the store link.
        click(a, "10");
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                    "https://play.google.com/store/apps/details?id=" + a.getPackageName()));
        }

        // Back asks for confirmation; the positive button finishes the activity.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
        // Started with the exit extra, the player finishes in onCreate and is destroyed unresumed.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("EXIT", true)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void aboutUsShowsNameAndVersion() throws Exception {
        // Set before start so the About screen finds this version name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
        MainActivity a = start();
        click(a, "14");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.app_name), text(about, R.id.about_app_name));
        assertTrue(text(about, R.id.about_version).contains("2.5"));
        about.findViewById(R.id.back_button).performClick();
        assertTrue(about.isFinishing());
    }
}
