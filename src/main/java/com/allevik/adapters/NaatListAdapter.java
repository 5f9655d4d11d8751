/*
 * Builds one reusable row per naat title and turns each row's spinner choice into a share,
 * playlist or ringtone action. getView creates a ViewHolder once per recycled row and rebinds its
 * position and parent list on every call, so the single spinner listener made for that row always
 * acts on the naat the row shows now. onMenuItem lets share through for any naat; for a naat not
 * yet on the phone it turns the other choices into a simulated row tap. Only downloaded naats
 * reach showPlaylistChooser, which writes through DownloadDatabase, or setAsRingtone, which gets a
 * media store uri from getMediaUri and hands it to RingtoneManager. titles, naatNames and
 * MainApplication.flags are all read by the same list position.
 */
package com.allevik.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.application.MainApplication;
import com.allevik.database.DownloadDatabase;
import com.allevik.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the naat list: the title, whether the naat is on the phone (MainApplication.flags at the
 * row) and a menu whose blank first item is the resting choice. Tapping the row itself stays with
 * the list's own click listener.
 */
public class NaatListAdapter extends BaseAdapter {
    /**
     * Spinner indices into menuItems. Item 0 is never dispatched, so the array has to hold add to
     * playlist, set as ringtone and share at indices 1, 2 and 3, in that order.
     */
    private static final int ADD_TO_PLAYLIST = 1;
    private static final int SET_AS_RINGTONE = 2;
    private static final int SHARE = 3;

    private final Context context;
    private final ArrayList<String> titles;
    /**
     * The same array backs the spinner adapter of every row.
     */
    private final String[] menuItems;
    /**
     * File names from the naat_names resource, looked up by list position to find a downloaded
     * naat inside MainApplication.folder. Entry n has to belong to the title at n.
     */
    private final String[] naatNames;
    private final LayoutInflater inflater;

    /**
     * titles is kept by reference, so changes the caller makes to that list show on the next
     * notifyDataSetChanged.
     */
    public NaatListAdapter(Context context, ArrayList<String> titles, String[] menuItems) {
        this.context = context;
        this.titles = titles;
        this.menuItems = menuItems;
        this.naatNames = context.getResources().getStringArray(R.array.naat_names);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. onMenuItem passes it to performItemClick, so the list's listener
        // sees the same id a real tap would give.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when the list has none to recycle. The spinner adapter and its
        // listener are set up once here and then serve every position the row shows later.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_item_naat, parent, false);
            holder = new ViewHolder();
            holder.row = convertView;
            holder.title = (TextView) convertView.findViewById(R.id.naat_row_title);
            holder.status = (TextView) convertView.findViewById(R.id.naat_row_status);
            holder.menu = (Spinner) convertView.findViewById(R.id.naat_row_menu);
            ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, menuItems);
            menuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.menu.setAdapter(menuAdapter);
            // The menu must not take focus, or the list would stop passing row taps on.
            holder.menu.setFocusable(false);
            // The listener holds the holder rather than a position, because the row is recycled.
            // It reads holder.position at the moment of the choice.
            holder.menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> menu, View view, int item, long id) {
                    // A selection that lands on the blank item ends here with no action. This
                    // covers the reset made just below and the spinner's first report of item 0.
                    if (item == 0) {
                        return;
                    }
                    // Back to the blank resting choice, so the same item can be chosen again.
                    holder.menu.setSelection(0);
                    // For example, choosing item 3 first puts the spinner back on the blank item
                    // and then shares the row's naat.
                    onMenuItem(holder, item);
                }

                @Override
                public void onNothingSelected(AdapterView<?> menu) {
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are rebound on every call, for new and recycled rows alike, so a recycled
        // row never acts on the naat it showed before.
        holder.position = position;
        // The cast expects the adapter to be attached to an AdapterView such as a ListView,
        // because performItemClick is called on it.
        holder.list = (AdapterView<?>) parent;
        holder.title.setText(titles.get(position));
        // The status is read again on each bind, so notifyDataSetChanged after a download shows
        // the new state.
        holder.status.setText(isDownloaded(position) ? "Downloaded" : "Tap to download");
        return convertView;
    }

    private boolean isDownloaded(int position) {
        // The flag list is indexed like titles; position 4 reads the state of the fifth naat.
        return ((MainApplication) context.getApplicationContext()).flags.get(position);
    }

    private void onMenuItem(ViewHolder holder, int item) {
        int position = holder.position;
        // Share is tested first, so it works whether or not the naat is on the phone. For a naat
        // that is not downloaded, any other choice goes to the row tap instead.
        if (item == SHARE) {
            shareNaat(titles.get(position));
        } else if (!isDownloaded(position)) {
            // The same as tapping the row: the list opens the download dialog for this naat.
            holder.list.performItemClick(holder.row, position, getItemId(position));
        } else if (item == ADD_TO_PLAYLIST) {
            showPlaylistChooser(position);
        } else if (item == SET_AS_RINGTONE) {
            setAsRingtone(position);
        }
    }

    /**
     * Opens the database, makes one pass over the playlists and closes it again. Column 1 of each
     * row is taken as the name, in the cursor's order. With no playlists the list is empty.
     */
    private List<String> getPlaylistNames(DownloadDatabase database) {
        List<String> names = new ArrayList<String>();
        database.open();
        Cursor cursor = database.queryPlaylists();
        if (cursor.moveToFirst()) {
            do {
                names.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return names;
    }

    /**
     * Lets the user pick a playlist and stores the naat in it with the columns TracksActivity
     * writes: title, the server file path and "0" for the last column.
     */
    private void showPlaylistChooser(final int position) {
        // The names are read once, when the dialog is built. The same DownloadDatabase object is
        // opened again inside the click listener when the user picks one.
        final DownloadDatabase database = new DownloadDatabase(context);
        final List<String> playlistNames = getPlaylistNames(database);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Playlist");
        // -1 means nothing is preselected. which is an index into playlistNames.
        builder.setSingleChoiceItems(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, playlistNames), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playlistName = playlistNames.get(which);
                String songName = titles.get(position);
                // The path is numbered from one, so position 0 gives Config.serverBaseUrl +
                // "naat_1.mp3".
                String songPath = Config.serverBaseUrl + "naat" + "_" + (position + 1) + ".mp3";
                // Stays 0 if no playlist row matches the chosen name.
                int playlistId = 0;
                database.open();
                Cursor cursor = database.queryPlaylists();
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 holds the id and column 1 the name. The first row with a
                        // matching name wins.
                        if (playlistName.equals(cursor.getString(1))) {
                            playlistId = Integer.valueOf(cursor.getString(0));
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Songs are compared by title in column 2. A match only shows a toast, and nothing
                // is inserted.
                boolean songflag = true;
                cursor = database.queryPlaylistSongs(playlistId);
                if (cursor.moveToFirst()) {
                    do {
                        if (songName.equals(cursor.getString(2))) {
                            songflag = false;
                            Toast.makeText(context, "Naat already exist", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (songflag) {
                    Toast.makeText(context, "Naat added in playlist", Toast.LENGTH_LONG).show();
                    database.insertPlaylistSong(playlistId, songName, songPath, "0");
                }
                database.close();
                // The dialog closes whether the naat was added or was already there.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * From API 23 the app may change the ringtone only once the user has let it modify system
     * settings; until then the system's page for that opens instead.
     */
    private void setAsRingtone(int position) {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            // Nothing is set on this path; the user has to pick the menu item again after granting
            // the permission.
            return;
        }
        // The file is the storage folder plus naatNames at this position; position 2, for example,
        // uses naatNames[2].
        File file = new File(((MainApplication) context.getApplicationContext()).folder + "/" + naatNames[position]);
        try {
            // An IOException from the media store copy in getMediaUri ends in the failure toast
            // below.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, getMediaUri(file, titles.get(position)));
            Toast.makeText(context, titles.get(position) + " set as ringtone", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Ringtone could not be set", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ringtone setting takes a media store uri (newer systems ignore one without an audio
     * type). Up to API 28 the naat's own file is entered in the media store; from API 29 an app
     * may not name a file there, so the naat is copied into the Ringtones folder. An entry made
     * before is used again.
     */
    private Uri getMediaUri(File file, String title) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        boolean scoped = Build.VERSION.SDK_INT >= 29;
        // On scoped systems an entry is matched by its relative path starting with the Ringtones
        // folder and by its display name. On older systems it is matched by the file's absolute
        // path in DATA.
        String selection = scoped ? MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?"
                : MediaStore.MediaColumns.DATA + "=?";
        String[] args = scoped ? new String[]{Environment.DIRECTORY_RINGTONES + "%", file.getName()} : new String[]{file.getAbsolutePath()};
        // Only the _ID column is asked for. A null cursor skips straight to creating a new entry.
        Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID}, selection, args, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Reusing a found entry means repeated ringtone choices for one naat add no
                    // second entry or copy.
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Marks the entry as a ringtone so the system's ringtone choosers can list it.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        if (!scoped) {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // The entry points at the naat's own file in place, and nothing is copied.
            return resolver.insert(table, values);
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        // The new entry starts without content; its file is filled by the copy below.
        Uri uri = resolver.insert(table, values);
        InputStream in = new FileInputStream(file);
        OutputStream out = resolver.openOutputStream(uri);
        try {
            // Copies in chunks of 8 KiB and writes only the bytes each read returned, until read
            // reports -1 at the end.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even if the copy fails, and the IOException then goes on to
            // setAsRingtone.
            in.close();
            out.close();
        }
        return uri;
    }

    /**
     * The text carries the title and a store link built from the package name. createChooser lets
     * the user pick the app that sends it.
     */
    private void shareNaat(String title) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Naat Shareef");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "Listen to \"" + title + "\" in the App \"Naat Shareef \" - Download here: https://play.google.com/store/apps/details?id="
                        + context.getPackageName());
        context.startActivity(Intent.createChooser(sharingIntent, "share via"));
    }

    /**
     * Everything except position and list is filled once, when the row is inflated.
     */
    private static class ViewHolder {
        private View row;
        private AdapterView<?> list;
        private int position;
        private TextView title;
        private TextView status;
        private Spinner menu;
    }
}
