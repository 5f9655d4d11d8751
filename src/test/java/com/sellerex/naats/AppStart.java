package com.sellerex.naats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (not a test): `mvn -B -q test -Dtest=AppStart`. Robolectric plays the phone: it
 * launches SplashActivity, lets its one-second timer fire, resumes the MainActivity that the
 * splash started, prints the player's texts and writes both screens under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The phone's download provider, which DownloadDialogActivity asks about.
        PackageInfo downloads = new PackageInfo();
        // A bare PackageInfo under this name is enough for the package manager to list the
        // provider as installed.
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This runs only work that is already due. The timer has not fired, so the splash is still
        // the screen drawn.
        ShadowLooper.idleMainLooper();
        save(splash, "target/screen-splash.png");
        // Advancing one second fires the splash timer that starts MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(splash).getNextStartedActivity();
        // Robolectric records started activities but does not launch them, so the player is built
        // from the recorded intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("title: " + ((TextView) main.findViewById(R.id.naat_title)).getText());
        System.out.println("index: " + ((TextView) main.findViewById(R.id.naat_index_number)).getText());
        save(main, "target/screen-player.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        // setup() has laid the view out, so its size is nonzero. NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target/ must already exist, as it does
        // under Maven.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path);
    }
}
