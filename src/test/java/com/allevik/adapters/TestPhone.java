/*
 * Shared steps for the list and playlist tests. start resets the app's static state, creates one
 * empty file per downloaded naat, gives every media source a fake duration and fakes the download
 * provider before building the player screen. next, row, tap and longPress then move between
 * screens and touch list rows. dialog, type, confirm and pick act on the most recently shown alert
 * dialog.
 */
package com.allevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.allevik.util.Config;
import com.allevik.util.PlayerState;
import com.sellerex.naats.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The phone for the list and playlist tests (not a test): start, screens, taps and dialogs. */
public class TestPhone {
    /** Starts the player screen with the given naats (1-based) on the phone. */
    public static MainActivity start(int... naats) throws Exception {
        MainActivity.isPlaylistMode = false;
        // The activity and player state are static, so they are reset here or the previous test's
        // objects would carry over.
        MainActivity.instance = null;
        Config.totalNaats = 66;
        Config.storageFolder = new File(Environment.getExternalStorageDirectory(), "AlleVik/");
        PlayerState.player = new MediaPlayer();
        PlayerState.currentPosition = 0;
        PlayerState.isPlaying = false;
        Config.storageFolder.mkdirs();
        for (int n : naats) {
            // Empty files are enough: the list marks such a naat as downloaded.
            new File(Config.storageFolder, "naat_" + n + ".mp3").createNewFile();
        }
        // Every source reports a 60000 ms duration and no preparation delay, so the player can
        // prepare any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        // setup runs create, start and resume and makes the window visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the screen that from started last, checking it is of the class given. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // Consumes the next started intent; an intent for a different class fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    public static View row(ListView list, int position) {
        // Idles first so pending list updates are laid out; only visible children exist, so an
        // off-screen position returns null.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger's tap on the row's left edge. */
    public static void tap(ListView list, int position) {
        press(list, position, 10);
    }

    /** A finger held on the row past the long-press timeout, then lifted. */
    public static void longPress(ListView list, int position) {
        press(list, position, ViewConfiguration.getLongPressTimeout() * 2L);
    }

    private static void press(ListView list, int position, long holdMillis) {
        View row = row(list, position);
        // Touches the row at its vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Advancing the clock by the hold time lets the long-press timer fire when the hold
        // exceeds the timeout; a 10 ms tap stays well below it.
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 5, y, 0));
        // A further second runs the click and anything it posts after the finger lifts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the open dialog's text field and taps its positive button. */
    public static void type(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void pick(int item) {
        // Clicks an entry of a list dialog, such as the playlist chooser.
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }
}
