/*
 * Shows the saved playlist names from DownloadDatabase in a list, lets the user add a new,
 * uniquely named playlist through a text dialog, and opens PlaylistSpecificActivity with the
 * tapped name. onCreate wires the views, creates the database helper and fills the list. The Save
 * handler checks for a duplicate, inserts through addPlaylist and then reloads through
 * refreshPlaylists and readPlaylistNames. A banner AdView is loaded by requestAd, which runs from
 * adRetryTask on a main-thread Handler. onResume posts that task, onPause cancels it and onDestroy
 * releases the view.
 */
package com.sellerex.naats;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.adapters.PlaylistAdapter;
import com.allevik.database.DownloadDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends AppCompatActivity {
    private ImageButton backButton;
    private ImageButton addButton;
    private AlertDialog playlistDialog;
    /**
     * Guards against opening a second name dialog. showNewPlaylistDialog clears it, and the add
     * button sets it back only when the earlier dialog is no longer showing. onResume resets it to
     * true.
     */
    private boolean dialogEnabled = true;
    private DownloadDatabase database;
    /**
     * The list view, empty text, names and adapter are public static, so every instance of this
     * activity shares them and other classes can reach them. onCreate and refreshPlaylists
     * reassign them each time.
     */
    public static TextView emptyText;
    public static ListView playlistView;
    public static List<String> playlistNames;
    /**
     * Holds the name typed in the dialog between the duplicate check and the insert.
     */
    private String pendingName;
    public static PlaylistAdapter playlistAdapter;
    private AdView adView;

    // Retry settings (in milliseconds)
    private final Handler handler = new Handler();
    /**
     * Delay used when reposting adRetryTask. requestAd overwrites it with noNetworkRetryDelay
     * before each offline retry, so offline retries run every 10000 ms.
     */
    private int retryDelay = 3000;
    private int noNetworkRetryDelay = 10000; // 10 seconds for no network

    /**
     * Posted on the main-thread handler, and each run calls requestAd. That call either loads an
     * ad or reposts this task, so while offline the task keeps rescheduling itself until the
     * network returns or pauseAds removes it.
     */
    private Runnable adRetryTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads","Recall");
            requestAd();
        }
    };

    /**
     * Maps the four listed ad error codes to text for the log; any other code yields an empty
     * string.
     */
    private String describeAdError(int errorCode) {
        String message = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "No fill";
                break;
        }
        return message;
    }
    /**
     * True only when there is an active network that reports both connected and available. With no
     * active network getActiveNetworkInfo returns null, and this returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.isAvailable();
    }

    /**
     * Must run after setContentView, since it looks the view up by id. The banner starts visible
     * only when a network is present, and the listener is attached before any loadAd call.
     */
    private void setupAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setAdListeners();
    }
    /**
     * Online, it issues one load request and leaves success or failure to the listener, which does
     * not retry. Offline, it cancels any queued retry before posting a new one, so at most one
     * retry is pending.
     */
    private final void requestAd() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            // Retry after longer delay if no network
            retryDelay = noNetworkRetryDelay;
            handler.removeCallbacks(adRetryTask);
            handler.postDelayed(adRetryTask, retryDelay);
        }
    }
    private void setAdListeners() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + describeAdError(errorCode));
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }
    /**
     * Builds its own helper and replaces the shared database field with it. The insert runs
     * between open and close, so the connection is closed again afterwards.
     */
    public void addPlaylist(String name){
        database = new DownloadDatabase(this);
        database.open();
        database.insertPlaylist(name);
        database.close();
    }
    /**
     * Reloads the names from the database. A new adapter is built only when at least one playlist
     * exists, so an empty result keeps the old adapter and only shows the empty-state text.
     */
    public void refreshPlaylists(){
        playlistNames = readPlaylistNames();
        if(playlistNames.size()>0){
            playlistAdapter = new PlaylistAdapter(this,playlistNames);
            playlistView.setAdapter(playlistAdapter);
            playlistAdapter.notifyDataSetChanged();
        }
        if(playlistNames.size()>0){
            emptyText.setVisibility(View.GONE);
        }else{
            emptyText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads column 1 of every playlist row in cursor order; an empty table gives an empty list.
     * The database field must already be set, which onCreate does before its first
     * refreshPlaylists call.
     */
    public List<String> readPlaylistNames() {
        List<String> nameList = new ArrayList<>();
        database.open();
        Cursor cursor = database.queryPlaylists();

        if (cursor.moveToFirst()) {
            do {

                nameList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return nameList;
    }
    public void showNewPlaylistDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Playlist Name");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Enter Playlist Name");
        // Caps the typed name at 50 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        builder.setView(input);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                // Only an exactly empty string is rejected; a name made of spaces goes on to the
                // duplicate check.
                if(name.equals("")){
                    Toast.makeText(PlaylistActivity.this,"Please enter a name for the playlist",Toast.LENGTH_LONG).show();
                }else{
                    pendingName = name;
                    boolean allowed = true;
                    database = new DownloadDatabase(PlaylistActivity.this);
                    database.open();
                    Cursor playlistCursor = database.queryPlaylists();
                    // Compares against every stored name with case-sensitive equals, so "Rock" and
                    // "rock" can both exist. The loop does not stop at a match, so one toast
                    // appears for each matching row.
                    if(playlistCursor.moveToFirst()){
                        do{
                            if(name.equals(playlistCursor.getString(1))){
                                allowed = false;
                                Toast.makeText(PlaylistActivity.this,"Playlist already exist",Toast.LENGTH_LONG).show();
                            }
                        }while(playlistCursor.moveToNext());
                    }
                    playlistCursor.close();
                    database.close();
                    // The insert comes before the refresh, so the reloaded list includes the new
                    // name.
                    if(allowed) {
                        Toast.makeText(PlaylistActivity.this,"New playlist created",Toast.LENGTH_LONG).show();
                        addPlaylist(pendingName);
                        refreshPlaylists();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Marks the dialog as open, so the add button's next tap dismisses it instead of building
        // another.
        dialogEnabled = false;
        playlistDialog = builder.create();
        playlistDialog.show();
    }
    public void resumeAds(){
        Log.i("Ads","Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        handler.removeCallbacks(adRetryTask);
        // A zero delay runs requestAd on the next pass of the main loop rather than inside
        // onResume. Removing the task first keeps only one pending.
        handler.postDelayed(adRetryTask,0);
    }
    public void pauseAds(){
        Log.e("Ads","Ends");
        // Cancels any queued retry so no ad request is made while the activity is paused.
        handler.removeCallbacks(adRetryTask);
        adView.pause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        setupAdView();
        emptyText = (TextView)findViewById(R.id.no_playlist_text);
        playlistView = (ListView)findViewById(R.id.naat_playlist_view);
        // Created before refreshPlaylists because readPlaylistNames opens this field.
        database = new DownloadDatabase(this);
        refreshPlaylists();
        backButton = (ImageButton)findViewById(R.id.back_button);
        addButton = (ImageButton)findViewById(R.id.add_playlist_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the static playlistNames, the same list the adapter was
                // built from in refreshPlaylists.
                String name = playlistNames.get(position);
                Intent intent = new Intent(PlaylistActivity.this,PlaylistSpecificActivity.class);
                intent.putExtra("name",name);
                startActivity(intent);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. A tap while the dialog is showing dismisses it and opens
                // nothing; a tap after it has closed re-enables the flag and opens a new dialog.
                if(playlistDialog != null){
                    if (playlistDialog.isShowing()) {
                        dialogEnabled = false;
                        playlistDialog.dismiss();
                    } else {
                        dialogEnabled = true;
                    }
                }
                if (dialogEnabled)
                    showNewPlaylistDialog();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAds();
    }
    @Override
    protected void onPause() {
        super.onPause();
        pauseAds();
    }
    @Override
    protected void onResume(){
        super.onResume();
        dialogEnabled = true;
        resumeAds();
    }
    public void destroyAds() {
        Log.e("Ads","Destroy");
        // Called from onDestroy. After this the field is null, so a later pauseAds or resumeAds
        // call would throw.
        adView.destroy();
        adView = null;
    }
}
