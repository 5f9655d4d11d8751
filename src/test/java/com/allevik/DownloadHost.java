/*
 * Robolectric helpers that the download tests import statically. setUp must run first: it sets
 * app, resets the static state the app code shares across tests, and fakes an installed download
 * provider and a Wi-Fi connection. status and finish then play the system's DownloadManager on
 * requests the app enqueued. rows counts the download table, file resolves names in the storage
 * folder, and zip builds archive payloads.
 */
package com.allevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.allevik.database.DownloadDatabase;
import com.allevik.manager.DownloadManager2;
import com.allevik.services.DownloadService;
import com.allevik.util.Config;
import com.allevik.util.PlayerState;
import com.sellerex.naats.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The host's part of the download tests: a phone's download provider and network, and the system's DownloadManager finishing a download. */
public class DownloadHost {
    /**
     * Null until setUp runs; every other helper reads it.
     */
    public static Application app;

    public static void setUp() {
        app = RuntimeEnvironment.getApplication();
        Config.storageFolder = new File(Environment.getExternalStorageDirectory(), Config.folderName);
        Config.storageFolder.mkdirs();
        Config.totalNaats = 66;
        MainActivity.isPlaylistMode = false;
        // Statics outlive a test, so the player, the service's manager and DownloadManager2's
        // singleton are cleared to keep one test's objects out of the next.
        PlayerState.player = null;
        DownloadService.downloadManager = null;
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // Installs a package under the download provider's name so that code looking it up finds
        // it; tests can later disable it.
        shadowOf(app.getPackageManager()).installPackage(provider);
        online(true);
    }

    public static void online(boolean connected) {
        // A null active network is how the app sees being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    public static DownloadManager downloadManager() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadService startService(Intent intent) {
        // Runs onCreate and then one onStartCommand with flags 0 and start id 1, returning the
        // live service.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** Sets the request's status and writes its file, as the system does while downloading. */
    public static DownloadManager.Request status(long id, int status, byte[] content) throws IOException {
        // Requests are found by the id DownloadManager returned when the app enqueued them; in
        // these tests the first one enqueued is 0.
        DownloadManager.Request request = shadowOf(downloadManager()).getRequest(id);
        shadowOf(request).setStatus(status);
        if (content != null) {
            // Writes at the request's destination, which is the file the app looks for when it
            // checks the download.
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), content);
        }
        return request;
    }

    /** The system ending a download: its status, its file, its broadcast. */
    public static void finish(long id, int status, byte[] content) throws IOException {
        status(id, status, content);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the app's completion receiver before finish returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int rows() {
        DownloadDatabase database = new DownloadDatabase(app).open();
        Cursor cursor = database.queryDownloads();
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    public static File file(String name) {
        return new File(Config.storageFolder, name);
    }

    /** A zip holding each name as an entry whose content is the name. */
    public static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            // Each entry's bytes are the name in the platform's default charset.
            zip.write(name.getBytes());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}
