package com.allevik.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.allevik.database.DownloadDatabase;
import com.allevik.util.Config;
import com.allevik.util.UnzipTask;

import java.io.File;
import java.util.HashMap;

/**
 * Finishes downloads the system DownloadManager has completed: a naat's temp file gets its final
 * name, the collection's archive is extracted.
 */
public class DownloadUtils {
    /**
     * Finishes every recorded download that the system reports ended, so one that ended while the
     * app was closed has its final file; rows of downloads still running stay for the service.
     */
    public static void renameTempFiles(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadDatabase database = new DownloadDatabase(context);
        database.open();
        Cursor cursor = database.queryDownloads();
        // The cursor starts before the first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
            int downloadId = cursor.getInt(cursor.getColumnIndex(database.downloadIdColumn));
            Cursor status = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // A download the system no longer knows is skipped here. Its row stays until
            // Downloader.reset clears it.
            if (status.moveToFirst()) {
                checkDownloadStatus(context, status, cursor.getString(cursor.getColumnIndex(database.tempNameColumn)),
                        downloadId, cursor.getInt(cursor.getColumnIndex(database.songNoColumn)));
            }
            status.close();
        }
        cursor.close();
        database.close();
    }

    /**
     * Reads the status of the DownloadManager cursor's current row. "chk_running" is true for a
     * pending, running or paused download, "chk_successful" for a successful one, whose file is
     * then finished. A download that succeeded or failed has its row deleted.
     */
    public static HashMap<String, Boolean> checkDownloadStatus(Context context, Cursor downloadManagerCursor, String tempName, int downloadId, int songNo) {
        int status = downloadManagerCursor.getInt(downloadManagerCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        boolean successful = status == DownloadManager.STATUS_SUCCESSFUL;
        HashMap<String, Boolean> result = new HashMap<>();
        result.put("chk_running", status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED);
        result.put("chk_successful", successful);
        if (successful) {
            // The file is finished before the row is deleted.
            renameIfComplete(context, tempName, songNo);
        }
        // A pending, running or paused download keeps its row.
        if (successful || status == DownloadManager.STATUS_FAILED) {
            DownloadDatabase database = new DownloadDatabase(context);
            database.open();
            database.deleteDownloadBy(database.downloadIdColumn, downloadId);
            database.close();
        }
        return result;
    }

    /**
     * Where the storage folder holds tempName, a naat's file is renamed to its name without
     * "temp_" and the collection's archive is extracted in place. True when the finished result is
     * on disk: the naat's file, or for the collection an archive that was fully extracted (and so
     * deleted). The collection is told by its archive's name, the file UnzipTask reads.
     */
    public static boolean renameIfComplete(Context context, String tempName, int songNo) {
        File temp = new File(Config.storageFolder, tempName);
        // The collection is told only by the temp name "temp_" + Config.archiveName.
        if (tempName.equals("temp_" + Config.archiveName)) {
            if (!temp.exists()) {
                return false;
            }
            // Runs on this thread. Success is judged by the archive being gone afterwards.
            UnzipTask.unzip();
            return !temp.exists();
        }
        // E.g. "temp_naat_3.mp3" becomes "naat_3.mp3".
        File target = new File(Config.storageFolder, tempName.substring("temp_".length()));
        if (temp.exists()) {
            // The result of renameTo is not used. A target that is already there also counts as
            // done.
            temp.renameTo(target);
        }
        return target.exists();
    }
}
