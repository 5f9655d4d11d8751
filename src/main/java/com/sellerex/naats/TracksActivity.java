/*
 * Lists the naats whose flags are set in the application's shared state, and lets the user add a
 * tapped naat to a stored playlist through a single-choice dialog. onCreate fills
 * MainApplication.names from the title array and those flags, and both the list adapter and the
 * dialog's click handler index that same list by position. Adding a track looks up the playlist id
 * by name, scans that playlist's songs for the same name and inserts only when it is absent,
 * opening and closing the database around each pass. A banner ad is set up in onCreate, started
 * from onResume through a handler runnable that retries every ten seconds while offline, and
 * paused and destroyed with the activity.
 */
package com.sellerex.naats;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.application.MainApplication;
import com.allevik.database.DownloadDatabase;
import com.allevik.util.Config;

import java.util.ArrayList;
import java.util.List;

public class TracksActivity extends AppCompatActivity {
    /**
     * Playlist names last read from the database. They are refreshed on each list tap, so the
     * dialog's index `which` maps to the same list the dialog adapter shows.
     */
    private List<String> playlistNames= new ArrayList<>();
    private ImageButton backButton;
    private DownloadDatabase playlistDb;
    /**
     * Dialog adapter that renders each playlist name into layout_custom, reusing rows through a
     * ViewHolder kept in the view's tag.
     */
    static class PlaylistAdapter extends ArrayAdapter<String> {
        private List<String> items;
        private LayoutInflater inflater;

        private PlaylistAdapter(Context context, List<String> items) {
            // Resource id 0 is passed because getView inflates its own layout rather than relying
            // on the superclass.
            super(context, 0, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its TextView cached only when there is no recycled view;
            // otherwise the holder stored in the tag saves another findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_custom, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(items.get(position));
            return convertView;
        }

        private static class ViewHolder {
            private TextView label;
        }
    }

    private ListView playlistView;
    /**
     * Maps the ad SDK's error codes to short log text; any code not listed yields an empty
     * message, so the log line shows only its prefix.
     */
    private String getAdErrorMessage(int errorCode) {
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

            default:
                break;
        }
        return message;
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come first.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    private AdView adView;
    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        // The banner is shown only while a network is reported. The listener set afterwards hides
        // it again if a load fails and shows it when one succeeds.
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        setupAdListener();
    }
    /**
     * Runs from recallRunnable. With a network it sends one ad request. Without one it reschedules
     * itself after failRetryDelay (10000 ms), removing any pending copy first so only one retry is
     * queued. The loop ends when a network appears or pauseAds removes the callback.
     */
    private final void loadAd() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            retryDelay = failRetryDelay;
            handler.removeCallbacks(recallRunnable);
            handler.postDelayed(recallRunnable, retryDelay);
        }
    }
    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Ads", "onAdFailedToLoad: " + getAdErrorMessage(errorCode));
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }
    /**
     * Delays in milliseconds for the handler; loadAd sets retryDelay to failRetryDelay before each
     * offline retry.
     */
    private int retryDelay = 3000, failRetryDelay = 10000;
    /**
     * Created while the activity is constructed on the main thread, so recallRunnable and loadAd
     * run there too.
     */
    private final Handler handler = new Handler();
    private Runnable recallRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            loadAd();
        }
    };
    /**
     * Builds the track URL from the title's position in naat_titles. A title at index 4 gives
     * Config.serverBaseUrl + "naat_5.mp3". Only the first 67 entries are scanned, and a title that
     * is not found keeps id 0, giving "naat_1.mp3".
     */
    public String getTrackFilePath(String title){
        String[] titles= getResources().getStringArray(R.array.naat_titles);
        int id = 0;
        String fileName="naat";
        for(int i=0; i<67; i++){
            if(title.equals(titles[i])){
                id=i;
                break;
            }
        }
        fileName = Config.serverBaseUrl + fileName + "_" + (id +1) + ".mp3";
        return fileName;
    }
    // The lookup does not change the result; the id is always "0".
    public String getTrackIdByTitle(String title){
        String[] titles= getResources().getStringArray(R.array.naat_titles);
        String id = "0";
        for(int i=0; i<67; i++){
            if(title.equals(titles[i])){
                break;
            }
        }

        return id;
    }
    /**
     * Reads column 1 of every playlist row into a new list; an empty cursor gives an empty list.
     * The cursor is closed before the database.
     */
    public List<String> getPlaylistNames() {
        List<String> list = new ArrayList<String>();
        playlistDb.open();
        Cursor cursor = playlistDb.queryPlaylists();
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        playlistDb.close();
        return list;
    }
    /**
     * Called from onResume. Posting recallRunnable with no delay starts the loadAd cycle at once,
     * and the pending post is removed first so two cycles never overlap.
     */
    public void resumeAds() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        adView.resume();
        handler.removeCallbacks(recallRunnable);
        handler.postDelayed(recallRunnable, 0);
    }
    /**
     * Removing the callback stops the offline retry loop while the activity is not in the
     * foreground.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(recallRunnable);
        adView.pause();
    }
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);
        // initAdView has to run after setContentView, because it looks up R.id.adView in the
        // inflated layout.
        initAdView();
        backButton = (ImageButton)findViewById(R.id.back_button);
        playlistView = (ListView)findViewById(R.id.naat_playlist_view);
        ((MainApplication) getApplication()).names = new ArrayList<String>();
        playlistDb = new DownloadDatabase(TracksActivity.this);
        String[] naatTitles = getResources().getStringArray(R.array.naat_titles);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The shared names list was just replaced with a new one. It is filled in title order with
        // each of the first 67 titles whose flag at the same index is true.
        for (int i = 0; i < 67 ; i++) {
            boolean flag = ((MainApplication) getApplication()).flags.get(i);
            if (flag) {
                String naatName = naatTitles[i];
                ((MainApplication) getApplication()).names.add(naatName);
            }
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(TracksActivity.this, R.layout.layout_list_item_playlist, ((MainApplication) getApplication()).names);

        // The adapter wraps the shared names list directly, so the position passed to onItemClick
        // indexes the same entries the click handler reads.
        playlistView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    // Reloading the playlists on each tap picks up any playlist added since the
                    // last dialog.
                    playlistNames = getPlaylistNames();
                    PlaylistAdapter adapter = new PlaylistAdapter(TracksActivity.this, playlistNames);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(TracksActivity.this);
                    builder.setTitle("Add Playlist");
                    // -1 preselects no item. Choosing one runs the add and then dismisses the
                    // dialog.
                    builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String playlistName = playlistNames.get(which);
                            String songName = ((MainApplication) getApplication()).names.get(position);
                            String songPath = getTrackFilePath(((MainApplication) getApplication()).names.get(position));
                            String trackId = getTrackIdByTitle(((MainApplication) getApplication()).names.get(position));
                            // Stays 0 if no playlist row's name in column 1 matches; otherwise
                            // column 0 of the matching row is parsed as the id.
                            int playlistId = 0;
                            playlistDb.open();
                            Cursor cursor = playlistDb.queryPlaylists();
                            if (cursor.moveToFirst()) {
                                do {
                                    if (playlistName.equals(cursor.getString(1))) {
                                        playlistId = Integer.valueOf(cursor.getString(0));
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                            boolean songflag = true;
                            // Each cursor is closed before the next query and before the database.
                            cursor.close();
                            // Column 2 of each song row is compared with the naat name. A match
                            // sets songflag to false and shows a toast instead of inserting, so
                            // one name is not added twice to the same playlist.
                            cursor = playlistDb.queryPlaylistSongs(playlistId);
                            if (cursor.moveToFirst()) {
                                do {
                                    if (songName.equals(cursor.getString(2))) {
                                        songflag = false;
                                        Toast.makeText(TracksActivity.this, "Naat already exist", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                            if(songflag) {
                                Toast.makeText(TracksActivity.this, "Naat added in playlist", Toast.LENGTH_LONG).show();
                                playlistDb.insertPlaylistSong(playlistId, songName, songPath, trackId);
                            }
                            // The second cursor is closed before the database, in the same order
                            // as in getPlaylistNames.
                            cursor.close();
                            playlistDb.close();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause runs before onDestroy and has already removed recallRunnable, so no queued retry
        // reaches loadAd after adView is cleared.
        destroyAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAds();
    }
}
