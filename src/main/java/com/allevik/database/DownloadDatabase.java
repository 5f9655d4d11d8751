/*
 * Wraps a SQLite database whose schema and rows come from a copy of the bundled asset
 * "download_db_naat", placed at the app's database path. It holds three tables: downloads,
 * playlists and songs in each playlist. prepareDatabase copies the asset when needed. open must be
 * called before any insert, query or delete, because db stays null until then. The "data_base"
 * preference records that the asset was copied over an existing file.
 */
package com.allevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadDatabase {
    private final Context context;
    private OpenHelper helper;
    private SQLiteDatabase db;


    /**
     * Column names are public so callers can read the returned cursors by name.
     */
    public String idColumn;

    public String downloadIdColumn;
    public String songNoColumn;
    public String songNameColumn;
    public String tempNameColumn;

    public String playlistRowIdColumn;
    public String playlistNameColumn;

    public String songIdColumn;
    public String playlistIdColumn;
    public String playlistSongNameColumn;
    public String songPathColumn;
    public String songDurationColumn;

    private String downloadsTable;
    private String playlistsTable;
    private String playlistSongsTable;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public DownloadDatabase(Context context) {
        this.context = context;
        helper = new OpenHelper(context);
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        idColumn = "_id";

        songNameColumn = "song_name";
        songNoColumn = "song_no";
        downloadIdColumn = "download_id";
        tempNameColumn = "temp_name";

        playlistRowIdColumn = "p_id";
        playlistNameColumn = "p_name";

        songIdColumn = "song_id";
        playlistIdColumn = "playlist_id";
        // Same text as songNameColumn, but it names a column of the playlist songs table.
        playlistSongNameColumn = "song_name";
        songPathColumn = "song_path";
        // Used as written in queries, so it must match the column name stored in the copied
        // database.
        songDurationColumn = "song_durration";

        downloadsTable = "tbl_downloads";
        playlistsTable = "playlists";
        playlistSongsTable = "playlists_songs";
    }

    /**
     * Version is fixed at 1 and both callbacks are empty, so this helper never creates or migrates
     * tables; every table must already be in the copied asset.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, "download_db_naat", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Tries a read-only open and closes it at once; a SQLiteException, for a missing or unreadable
     * file, is swallowed and yields false.
     */
    private boolean databaseExists() {
        SQLiteDatabase database = null;

        try {
            String databasePath = context.getDatabasePath("download_db_naat").getPath();

            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (database != null) {
            database.close();
        }

        return database != null;
    }

    public long insertDownload(int downloadId, int songNo, String songName, String tempName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(downloadIdColumn, downloadId);
        contentValues.put(songNoColumn, songNo);
        contentValues.put(songNameColumn, songName);
        contentValues.put(tempNameColumn, tempName);
        // Requires open to have been called first; db is null until then. Returns -1 on failure,
        // per SQLiteDatabase.insert.
        return db.insert(downloadsTable, null, contentValues);
    }


    public long insertPlaylistSong(int playlistId, String songName, String path, String duration) {
        ContentValues values = new ContentValues();
        values.put(playlistIdColumn, playlistId);
        values.put(playlistSongNameColumn, songName);
        values.put(songPathColumn, path);
        values.put(songDurationColumn, duration);
        return db.insert(playlistSongsTable, null, values);
    }

    public long insertPlaylist(String playlistName) {
        ContentValues values = new ContentValues();
        values.put(playlistNameColumn, playlistName);
        return db.insert(playlistsTable, null, values);
    }

    public DownloadDatabase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public boolean deletePlaylistSong(int playlistId, String songName) {
        // The id is appended as a number, while the name is bound to LIKE, so SQLite compares it
        // case-insensitively for ASCII and treats any % or _ in it as wildcards. Returns true when
        // at least one row was removed.
        return db.delete(playlistSongsTable, playlistIdColumn + "=" + playlistId + " AND " + playlistSongNameColumn + " Like? ", new String[]{songName}) > 0;
    }

    public boolean deleteDownloadBy(String column, long id) {
        // The column name comes from the caller and goes straight into the WHERE clause, so it
        // must be one of this class's column fields.
        return db.delete(downloadsTable, column + "=" + id, null) > 0;
    }

    public boolean renamePlaylist(String playlistName, String oldName) {
        ContentValues values = new ContentValues();
        values.put(playlistNameColumn, playlistName);
        // Renames every playlist whose name matches oldName under LIKE, not only the first.
        return db.update(playlistsTable, values, playlistNameColumn + " Like? ", new String[]{oldName}) > 0;
    }

    public Cursor queryPlaylistsByName(String playlistName) {
        return db.query(playlistsTable, new String[]{playlistRowIdColumn, playlistNameColumn}, playlistNameColumn + " Like? ", new String[]{playlistName}, null, null, null, null);
    }

    public void close() {
        // Closes the connection that db points to; call open again before further use.
        helper.close();
    }

    public Cursor queryPlaylistSongs(int playlistId) {
        // The caller owns the returned cursor and must close it.
        return db.query(playlistSongsTable, new String[]{songIdColumn, playlistIdColumn, playlistSongNameColumn, songPathColumn, songDurationColumn}, playlistIdColumn + " = " + playlistId, null, null, null, null, null);
    }

    public boolean deletePlaylistSongsByPlaylist(int playlistId) {
        return db.delete(playlistSongsTable, playlistIdColumn + "=" + playlistId, null) > 0;
    }

    /**
     * There are three cases. If the file exists and the flag is missing, the asset is copied over
     * it and the flag is set. If the file exists and the flag is set, nothing happens. If there is
     * no file, one is created and the asset copied, but the flag is not set, so the next call
     * copies once more and then sets it.
     */
    public void prepareDatabase() throws IOException {
        boolean dbExists = databaseExists();

        if (dbExists) {
            if (!prefs.contains("data_base")) {
                copyDatabaseFromAssets();
                prefsEditor.putBoolean("data_base", true);
                prefsEditor.commit();
            }
        } else {
            // Creates the database directory and file so the FileOutputStream in the copy has a
            // path to write to.
            helper.getWritableDatabase();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // Rethrown as an unchecked Error, so a caller's IOException handler will not catch
                // it.
                throw new Error("Error copying database");
            }
        }
    }

    public boolean deletePlaylist(String playlistName) {
        return db.delete(playlistsTable, playlistNameColumn + " Like? ", new String[]{playlistName}) > 0;
    }

    /**
     * Overwrites the database file byte for byte; the helper's connection is closed first, so
     * none is open while this runs.
     */
    public void copyDatabaseFromAssets() throws IOException {
        helper.close();
        String databasePath = context.getDatabasePath("download_db_naat").getPath();
        try (InputStream in = context.getAssets().open("download_db_naat");
             OutputStream fileOutputStream = new FileOutputStream(databasePath)) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop; try-with-resources closes
            // both streams even if a write fails.
            while ((read = in.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, read);
            }

            fileOutputStream.flush();
        }
    }

    public Cursor queryPlaylists() {
        // Returns every playlist with no ordering; the caller closes the cursor.
        return db.query(playlistsTable, new String[]{playlistRowIdColumn, playlistNameColumn}, null, null, null, null, null);
    }

    public Cursor queryDownloads() {
        return db.query(downloadsTable, new String[]{idColumn, downloadIdColumn, songNoColumn, songNameColumn, tempNameColumn}, null, null, null, null, null);
    }
}
