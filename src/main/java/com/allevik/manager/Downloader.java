package com.allevik.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.allevik.callback.RefreshListener;
import com.allevik.database.DownloadDatabase;
import com.allevik.util.Config;

import java.io.File;
import java.io.IOException;

/**
 * Opens the shipped database and clears the rows of tbl_downloads that no download stands behind.
 */
public class Downloader {
    private Context context;
    private DownloadDatabase database;
    private RefreshListener listener;

    public Downloader(Context context) {
        this.context = context;
        database = new DownloadDatabase(context);
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void open() {
        try {
            // A failed copy is only logged. The database is opened anyway.
            database.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database.open();
    }

    /**
     * With all false, deletes the rows whose download the system DownloadManager reports failed or
     * no longer has, with their temp files; with all true, every row.
     */
    public void reset(boolean all) {
        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            database.open();
            Cursor cursor = database.queryDownloads();
            while (cursor.moveToNext()) {
                int downloadId = cursor.getInt(cursor.getColumnIndex(database.downloadIdColumn));
                // With all true, the DownloadManager is never asked.
                boolean stale = all;
                if (!all) {
                    Cursor status = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    // A download the system no longer has counts as stale, the same as one that
                    // failed.
                    stale = !status.moveToFirst()
                            || status.getInt(status.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                    status.close();
                }
                if (stale) {
                    database.deleteDownloadBy(database.downloadIdColumn, downloadId);
                    // The temp file is deleted by its name in the storage folder. Deleting a
                    // missing file just returns false.
                    new File(Config.storageFolder, cursor.getString(cursor.getColumnIndex(database.tempNameColumn))).delete();
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            // On the first run the application resets before the splash has copied the shipped
            // database, so the file opened here has no tables yet and there is nothing to clear.
        }
        // Closed so that prepareDatabase can overwrite the file with no connection open.
        database.close();
        // The listener is optional. With none set, reset only clears the rows.
        if (listener != null) {
            listener.refresh();
        }
    }
}
