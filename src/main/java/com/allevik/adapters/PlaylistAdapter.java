/*
 * Shows each playlist name with rename and delete buttons and applies those edits both to
 * DownloadDatabase and to the names list it was given. The dialogs capture the position the row
 * had when getView last bound it. After a change, showChanges pushes the list and this adapter
 * into PlaylistActivity's static fields, redraws the rows and shows or hides the activity's empty
 * text. Each dialog action opens its own DownloadDatabase and closes it when it is done.
 */
package com.allevik.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.database.DownloadDatabase;
import com.sellerex.naats.PlaylistActivity;

import java.util.List;

/**
 * Rows of the playlist screen: the name with a rename and a delete button. Changes go to the
 * database and to PlaylistActivity's static list and empty text. Tapping the row stays with
 * PlaylistActivity, which opens the playlist.
 */
public class PlaylistAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * The same list is handed to the ArrayAdapter superclass, so set and remove on names change
     * what getCount and getItem report.
     */
    private final List<String> names;
    private final LayoutInflater inflater;

    public PlaylistAdapter(Context context, List<String> names) {
        // The resource is 0 because getView inflates its own layout and never asks the superclass
        // for a view.
        super(context, 0, names);
        this.context = context;
        this.names = names;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_item_playlist_row, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.playlist_row_name);
        Button renameButton = (Button) convertView.findViewById(R.id.playlist_row_rename);
        Button deleteButton = (Button) convertView.findViewById(R.id.playlist_row_delete);
        nameText.setText(names.get(position));
        // The listeners are replaced on every bind, so the buttons of a recycled row act on its
        // current position.
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(position);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });
        return convertView;
    }

    /**
     * The new name follows the rules of a new playlist: not empty and not already a playlist's
     * name.
     */
    private void showRenameDialog(final int position) {
        // Read when the dialog opens. renamePlaylist uses this name to find the row to change.
        final String oldName = names.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rename Playlist");
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Enter Playlist Name");
        // Input is capped at 50 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        input.setText(oldName);
        builder.setView(input);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                // Only an exactly empty name is refused here; a name made of spaces passes this
                // check.
                if (name.equals("")) {
                    Toast.makeText(context, "Please enter a name for the playlist", Toast.LENGTH_LONG).show();
                    return;
                }
                DownloadDatabase database = new DownloadDatabase(context);
                database.open();
                boolean allowed = true;
                Cursor cursor = database.queryPlaylists();
                // Every playlist is compared, including the one being renamed. Saving the name
                // unchanged is therefore refused as already existing.
                if (cursor.moveToFirst()) {
                    do {
                        if (name.equals(cursor.getString(1))) {
                            allowed = false;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (allowed) {
                    database.renamePlaylist(name, oldName);
                    // The list is updated only after the database row has changed, and only when
                    // the rename was allowed.
                    names.set(position, name);
                    showChanges();
                    Toast.makeText(context, "Playlist renamed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Playlist already exist", Toast.LENGTH_LONG).show();
                }
                database.close();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Playlist");
        builder.setMessage("Are you sure to delete this playlist?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is read when the user confirms, from the position bound to the row.
                String name = names.get(position);
                // Stays 0 if no playlist has this name.
                int playlistId = 0;
                DownloadDatabase database = new DownloadDatabase(context);
                database.open();
                Cursor cursor = database.queryPlaylistsByName(name);
                if (cursor.moveToFirst()) {
                    playlistId = Integer.parseInt(cursor.getString(0));
                }
                cursor.close();
                // The playlist's songs are deleted by id first, then the playlist row by name.
                database.deletePlaylistSongsByPlaylist(playlistId);
                database.deletePlaylist(name);
                database.close();
                // This is List.remove by index, which shifts every later name up by one.
                names.remove(position);
                showChanges();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * PlaylistActivity reads its static list on row taps and leaves the old adapter in place when
     * no playlist is left, so both are brought up to date here.
     */
    private void showChanges() {
        // PlaylistActivity also reads these static fields, so they are set again here after each
        // change.
        PlaylistActivity.playlistNames = names;
        PlaylistActivity.playlistAdapter = this;
        notifyDataSetChanged();
        PlaylistActivity.emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
