/*
 * Checks the splash's one-second hand-off: nothing has started after 900 ms. After 1000 ms
 * MainActivity has been started, and when built from that intent it shows the first naat. The
 * player's counter shows totalNaats plus one as the total, so 66 gives 1/67.
 */
package com.sellerex.naats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.allevik.util.Config;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void splashOpensThePlayerOnTheFirstNaatASecondLater() {
        MainActivity.isPlaylistMode = false;
        Config.totalNaats = 66;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling in two steps brackets the delay between 900 and 1000 ms.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("Naat 1", ((TextView) main.findViewById(R.id.naat_title)).getText().toString());
        assertEquals("1/67", ((TextView) main.findViewById(R.id.naat_index_number)).getText().toString());
    }
}
