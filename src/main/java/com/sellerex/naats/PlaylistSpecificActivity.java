/*
 * Shows the songs of one playlist, named by the "name" extra of the launching intent. A long press
 * deletes a song, the add button opens TracksActivity, and tapping a song starts playback in
 * MainActivity. getPlaylistSongs resolves the playlist id from its name and reads the song titles,
 * which refreshSongs puts into a list adapter on create and on every resume. A tap maps the titles
 * to indices in the naat_titles array, stores them in shared preferences and restarts
 * MainActivity. The banner ad follows the requestAd and adRetryTask pattern, started in onResume
 * and cancelled in onPause.
 */
package com.sellerex.naats;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.application.MainApplication;
import com.allevik.database.DownloadDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSpecificActivity extends AppCompatActivity {
    /**
     * Titles of the current playlist, public static and replaced on each refreshSongs call; list
     * view positions index into it.
     */
    public static List<String> songNames;
    private TextView headerTitle;
    private ImageButton backButton;
    private ImageButton addButton;
    private String playlistName;
    private ListView songListView;
    private DownloadDatabase database;
    private ArrayAdapter<String> songAdapter;
    private AdView adView;
    /**
     * Preferences file that the item-click handler writes the playlist selection into.
     */
    private final String prefsName = "mypref";
    /**
     * Stops repeat taps on the add button from starting more than one TracksActivity. onResume
     * sets it back to true when the user returns.
     */
    private boolean addEnabled = true;

    // Retry settings (in milliseconds)
    private final Handler handler = new Handler();
    /**
     * Delay used when reposting adRetryTask. requestAd sets it to noNetworkRetryDelay before each
     * offline retry, so offline retries run every 10000 ms.
     */
    private int retryDelay = 3000;
    private int noNetworkRetryDelay = 10000; // 10 seconds for no network

    /**
     * Each run calls requestAd, which reposts this task while offline, so it keeps retrying until
     * a load is issued or pauseAds removes it.
     */
    private Runnable adRetryTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads","Recall");
            requestAd();
        }
    };
    /**
     * Turns the four listed ad error codes into log text; other codes give an empty string.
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
     * False when there is no active network, or when the active one is not both connected and
     * available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.isAvailable();
    }

    /**
     * Must follow setContentView; the banner starts visible only with a network, and the listener
     * is set before any load.
     */
    private void setupAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setAdListeners();
    }
    /**
     * Online, it requests one ad and does not retry on failure. Offline, it replaces any queued
     * retry with one 10 s later.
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
                // Hides the banner on failure; no retry is scheduled from here.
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
     * Scans all playlists for a row whose column 1 equals the name and takes its column 0 as the
     * id. With no break the last match wins, and with no match the id stays 0. It then reads
     * column 2 of each song row for that id. For example, rows (4,"Fav") and (9,"Fav") give id 9.
     * Both cursors are closed before the database, which this method opens and closes itself.
     */
    public List<String> getPlaylistSongs(String name){
        List<String> songList = new ArrayList<>();
        database.open();
        Cursor songCursor, playlistCursor = database.queryPlaylists();
        int id = 0;
        if (playlistCursor.moveToFirst()) {
            do{
                if(name.equals(playlistCursor.getString(1))){
                    id = Integer.valueOf(playlistCursor.getString(0));
                }
            }while(playlistCursor.moveToNext());
        }
        songCursor = database.queryPlaylistSongs(id);
        if(songCursor.moveToFirst()){
            do{
                songList.add(songCursor.getString(2));
            }while(songCursor.moveToNext());
        }
        playlistCursor.close();
        songCursor.close();
        database.close();
        return songList;
    }
    /**
     * Returns the index in naat_titles of the song at the given list position, checking only
     * indices 0 to 66. A title not found there returns 0, the same value as a match on the first
     * entry. The array needs at least 67 entries, or the loop throws.
     */
    public int findTitleIndex(int position){
        int index=0;
        String songName = songNames.get(position);
        String[] titlesArray = getResources().getStringArray(R.array.naat_titles);
        for(int i=0;i<67;i++){
            if(songName.equals(titlesArray[i])){
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Replaces songNames with a fresh read and builds a new adapter on every call, so an empty
     * playlist shows an empty list. It is called from onCreate after songListView is found, from
     * onResume, and after each delete.
     */
    public void refreshSongs(){
        songNames = getPlaylistSongs(playlistName);
        if(songNames.size()>-1){
            songAdapter = new ArrayAdapter<>(this,R.layout.layout_list_item_playlist,songNames);
            View v = ((LayoutInflater) this
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.layout_list_item_playlist, null);
            TextView tv = (TextView) v.findViewById(R.id.title);
            Typeface type = Typeface.createFromAsset(getAssets(),"helvetica.ttf");
            tv.setTypeface(type);
            songListView.setAdapter(songAdapter);
            songAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Maps each title in songNames to its index among the first 67 naat_titles entries, in list
     * order. A title with no match adds nothing, so the result can be shorter than songNames. For
     * example, songs "A" and "B" at title indices 5 and 12 give [5, 12].
     */
    public ArrayList<Integer> getTitleIndices(){
        ArrayList<Integer> positions = new ArrayList<>();
        for(int i=0;i<songNames.size();i++){
            String songName = songNames.get(i);
            String[] titlesArray = getResources().getStringArray(R.array.naat_titles);
            for(int j=0;j<67;j++){
                if(songName.equals(titlesArray[j])){
                    positions.add(j);
                    break;
                }
            }
        }
        return positions;
    }
    public void resumeAds(){
        Log.i("Ads","Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        // A zero delay runs the first ad request on the next main-loop pass; removing the task
        // first keeps a single pending task.
        handler.removeCallbacks(adRetryTask);
        handler.postDelayed(adRetryTask,0);
    }
    public void pauseAds(){
        Log.e("Ads","Ends");
        // Cancels pending retries so no ad request is made while paused.
        handler.removeCallbacks(adRetryTask);
        adView.pause();
    }
    public void destroyAds() {
        Log.e("Ads","Destroy");
        // Runs from onDestroy; after it the field is null and the ad methods would throw.
        adView.destroy();
        adView = null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_play_list);
        setupAdView();
        headerTitle = (TextView)findViewById(R.id.header_title);
        // The playlist is identified only by this name; getPlaylistSongs and the delete handler
        // both resolve it to an id.
        playlistName = getIntent().getStringExtra("name");
        // Must exist before refreshSongs below, which opens it.
        database = new DownloadDatabase(this);
        headerTitle.setText(playlistName);
        backButton = (ImageButton)findViewById(R.id.back_button);
        addButton = (ImageButton)findViewById(R.id.add_playlist_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addEnabled){
                    addEnabled = false;
                    Intent intent = new Intent(PlaylistSpecificActivity.this,TracksActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Looked up before refreshSongs, which sets its adapter.
        songListView = (ListView)findViewById(R.id.naat_playlist_view);
        refreshSongs();
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                ((MainApplication)PlaylistSpecificActivity.this.getApplication()).selectedIndex = findTitleIndex(position);
                // The tapped song's title index has just been stored on the application object.
                // Next, the running MainActivity is finished through its static instance, and this
                // activity is finished too, so a fresh MainActivity is started below.
                // MainActivity.instance must be set, or this throws.
                MainActivity.instance.finish();
                PlaylistSpecificActivity.this.finish();
                Intent intent = new Intent(PlaylistSpecificActivity.this,MainActivity.class);
                // The list position goes as a string extra, while the title indices go as an
                // integer list extra.
                intent.putExtra("position",""+position);
                ArrayList<Integer> positionsList = getTitleIndices();
                List<String> stringList=new ArrayList<>(positionsList.size());
                for(Integer i:positionsList){
                    stringList.add(String.valueOf(i));
                }
                // Each value gets a leading comma, so positions [5, 12] become ",5,12" and titles
                // "A", "B" become ",A,B". An empty playlist gives empty strings.
                String joinedPositions = "";
                String joinedTitles = "";
                for(int i=0; i<stringList.size(); i++){
                    joinedPositions+= "," + stringList.get(i);
                }
                for(int i=0; i<songNames.size(); i++){
                    joinedTitles+= "," + songNames.get(i);
                }
                intent.putIntegerArrayListExtra("position_arr",positionsList);
                // Marks the next playback as coming from a playlist and saves the joined indices,
                // joined titles and tapped position. apply writes asynchronously, before the
                // activity is started.
                SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isplaylist",true);
                editor.putString("arr_pos1",joinedPositions);
                editor.putString("list_playlist", joinedTitles);
                editor.putInt("pos",position);
                editor.apply();
                startActivity(intent);
            }
        });
        songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistSpecificActivity.this);
                builder.setTitle("Delete Naat");
                builder.setMessage("Are you sure to delete this naat?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resolves the playlist id by name, keeping column 0 of the last matching
                        // row, or 0 if there is none. The song is then deleted by that id and its
                        // title.
                        int playListId=0;
                        String songToDelete = songNames.get(position);
                        database.open();
                        Cursor cursor = database.queryPlaylistsByName(playlistName);
                        if(cursor.moveToFirst()){
                            do{
                                playListId = Integer.parseInt(cursor.getString(0));
                            }while(cursor.moveToNext());
                        }
                        cursor.close();
                        database.deletePlaylistSong(playListId,songToDelete);
                        // refreshSongs runs getPlaylistSongs, which opens and closes the database
                        // itself before the final close here.
                        refreshSongs();
                        database.close();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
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
        // Reloads on every resume, so changes made while another activity was in front appear
        // here.
        refreshSongs();
        addEnabled = true;
        resumeAds();
    }
}
