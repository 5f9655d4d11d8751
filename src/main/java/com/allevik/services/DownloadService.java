/*
 * Runs while downloads are in flight. A "downloading_broadcast", or a start intent carrying
 * "ANAME", enqueues a file with the system DownloadManager and records it in the database; the
 * system's completion broadcast then brings each recorded download to finishDownload. A naat's
 * temp file is renamed through DownloadUtils, and the collection's archive is extracted by
 * UnzipTask, which reports back through onUnzipFinished. Each path out of finishDownload ends in
 * sendComplete (the archive's once onUnzipFinished is called), which deletes the row, broadcasts
 * the outcome and stops the service when no row is left. The database stays open from onCreate to
 * onDestroy.
 */
package com.allevik.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.allevik.callback.UnzipListener;
import com.allevik.database.DownloadDatabase;
import com.allevik.download.DownloadUtils;
import com.allevik.util.Config;
import com.allevik.util.UnzipTask;

import java.io.File;

/**
 * Hands downloads to the system DownloadManager, records each in tbl_downloads, and when one ends
 * finishes its file and sends "complete_broadcast". Stops itself once no row is left.
 */
public class DownloadService extends Service implements UnzipListener {
    /**
     * Assigned in onCreate; used to enqueue requests and to read a download's final status.
     */
    public static DownloadManager downloadManager;

    private DownloadDatabase database;
    /** The collection's download while its archive is extracted. */
    private long zipDownloadId;
    /**
     * Like zipDownloadId, this is held between finishDownload and onUnzipFinished and is reported
     * as POSITION.
     */
    private int zipPosition;

    /**
     * Expects the same extras as a start intent: ANAME, NAME and POSITION.
     */
    private BroadcastReceiver downloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startDownload(intent);
        }
    };

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is missing, which matches no recorded download.
            onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        database = new DownloadDatabase(this);
        database.open();
        // Both receivers are registered here and unregistered in onDestroy.
        registerReceiver(downloadingReceiver, new IntentFilter("downloading_broadcast"));
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MainActivity starts the service without extras to follow the downloads already recorded.
        if (intent != null && intent.hasExtra("ANAME")) {
            startDownload(intent);
        }
        // If the system kills the service, it does not restart it on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadingReceiver);
        unregisterReceiver(completeReceiver);
        database.close();
        super.onDestroy();
    }

    private void startDownload(Intent intent) {
        String aname = intent.getStringExtra("ANAME");
        // The archive's name selects Config.zipUrl; any other name is appended to serverBaseUrl.
        // The file is saved as "temp_" plus that name until it is finished.
        String url = aname.equals(Config.archiveName) ? Config.zipUrl : Config.serverBaseUrl + aname;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(intent.getStringExtra("NAME"));
        request.setDestinationUri(Uri.fromFile(new File(Config.storageFolder, "temp_" + aname)));
        long downloadId = downloadManager.enqueue(request);
        // The download id is narrowed to int for the table. POSITION defaults to -1 when it is
        // absent.
        database.insertDownload((int) downloadId, intent.getIntExtra("POSITION", -1), aname, "temp_" + aname);
    }

    /**
     * Ids of downloads that have no row here (another app's, or one already finished) are ignored.
     */
    private void onDownloadComplete(long downloadId) {
        // Scans the rows in order and stops at the first one whose download id matches.
        Cursor cursor = database.queryDownloads();
        while (cursor.moveToNext()) {
            if (cursor.getLong(cursor.getColumnIndex(database.downloadIdColumn)) == downloadId) {
                String name = cursor.getString(cursor.getColumnIndex(database.songNameColumn));
                int songNo = cursor.getInt(cursor.getColumnIndex(database.songNoColumn));
                String tempName = cursor.getString(cursor.getColumnIndex(database.tempNameColumn));
                // The cursor is closed before finishDownload, which runs further database calls.
                cursor.close();
                finishDownload(downloadId, name, songNo, tempName);
                return;
            }
        }
        cursor.close();
    }

    private void finishDownload(long downloadId, String name, int songNo, String tempName) {
        Cursor status = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // A download the system no longer knows about counts as a failure.
        boolean succeeded = status.moveToFirst()
                && status.getInt(status.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        status.close();
        if (!name.equals(Config.archiveName)) {
            // A naat counts as done only if the system reports success and the renamed file exists
            // afterwards.
            sendComplete(downloadId, name, songNo, succeeded && DownloadUtils.renameIfComplete(this, tempName, songNo));
        } else if (succeeded) {
            // The row stays until onUnzipFinished, so the service keeps running meanwhile.
            zipDownloadId = downloadId;
            zipPosition = songNo;
            UnzipTask task = new UnzipTask();
            task.setCallback(this);
            task.execute();
        } else {
            sendComplete(downloadId, name, songNo, false);
        }
    }

    @Override
    public void onUnzipFinished(boolean success) {
        sendComplete(zipDownloadId, Config.archiveName, zipPosition, success);
    }

    /**
     * FROM is "zip" for the archive and "naat" for everything else, so receivers can tell the two
     * apart.
     */
    private void sendComplete(long downloadId, String name, int songNo, boolean status) {
        database.deleteDownloadBy(database.downloadIdColumn, downloadId);
        Intent intent = new Intent("complete_broadcast");
        intent.putExtra("STATUS", status);
        intent.putExtra("FROM", name.equals(Config.archiveName) ? "zip" : "naat");
        intent.putExtra("NAME", name);
        intent.putExtra("POSITION", songNo);
        sendBroadcast(intent);
        // The service stops only when no rows remain, so other downloads still running keep it
        // alive.
        Cursor rows = database.queryDownloads();
        if (!rows.moveToFirst()) {
            stopSelf();
        }
        rows.close();
    }
}
