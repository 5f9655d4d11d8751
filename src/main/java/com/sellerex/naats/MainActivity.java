/*
 * Runs the main player screen of an audio app. It builds the track list either from string
 * resources or from titles chosen on another screen, records which files already exist in the
 * music folder, and plays them through the shared static MediaPlayer in PlayerState. playCurrent
 * passes the chosen index to playSong, which either prepares the local file or opens a download
 * dialog, then installs a completion listener that picks the next track from the repeat, shuffle
 * and playlist state. selectedIndex, downloads, indexes and flags live on MainApplication and
 * other screens read them too; Config.totalNaats is set here to one less than the active list's
 * size and is used as the last index. Lifecycle callbacks hand a playing track to PlayService when
 * the screen is left, listen for finished downloads, pause during phone calls and drive a banner
 * ad.
 */
package com.sellerex.naats;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.application.MainApplication;
import com.allevik.util.Config;
import com.allevik.util.PlayerState;
import com.allevik.database.DownloadDatabase;
import com.allevik.model.Track;
import com.allevik.services.DownloadService;
import com.allevik.services.PlayService;
import com.allevik.settings.SettingsPrefs;
import com.allevik.download.DownloadUtils;
import com.allevik.download.FormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the seek bar listener so that releasing the bar seeks the shared player. onClick
 * dispatches on the numeric tag of the clicked view.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

	private TextView titleText, headerText, indexText, totalTimeText, elapsedTimeText, headerTextAlt, naatListText, aboutUsText,
			playlistText, shareText;
	private ImageButton playButton, previousButton, nextButton, repeatButton, shuffleButton;
	private SeekBar seekBar;
	private FormatUtils timeFormatter;
	private SettingsPrefs playerPrefs;
	/**
	 * 0 is off, 1 repeats the current track and 2 repeats the whole list. The value is loaded from
	 * SettingsPrefs in updateRepeatShuffleIcons and saved back in onPause.
	 */
	private int repeatMode = 0;
	/**
	 * 0 is off and 1 is on. Tapping the shuffle button clears any repeat mode, and moving repeat
	 * to 1 or 2 turns shuffle off.
	 */
	private int shuffleMode = 0;
	/**
	 * Counts each track start made by playCurrent and is reset to 0 in onCreate.
	 */
	private int playCount;
	/**
	 * launchingList keeps onPause from handing playback to PlayService while the track list is
	 * opened. fileMissing is set when playSong finds no file, and while it is set the next and
	 * previous taps do nothing until onResume clears it.
	 */
	private boolean launchingList = false, fileMissing = false;
	private boolean resumedPlaying = false;
	/**
	 * Guards registerReceiver and unregisterReceiver so that each runs at most once per activity
	 * instance.
	 */
	private boolean receiverRegistered = false;
	/**
	 * False while the selected file is absent. playCurrent, onResume and onPause check it before
	 * they start, track or hand off playback, and a finished download sets it back to true.
	 */
	private boolean playAllowed = true;
	private AdView adView;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static Activity instance;
	private boolean downloadingAll = false;
	/**
	 * Holds the 'position' extra from the launching intent. Null means normal list mode; any other
	 * value starts playlist mode at that playlist position.
	 */
	private String positionExtra = "";
	/**
	 * When true, the track comes from playlistPositions at playlistIndex instead of from
	 * selectedIndex.
	 */
	public static boolean isPlaylistMode;
	private SharedPreferences sharedPrefs;
	/**
	 * Preferences file that holds the 'isplaylist' flag and the comma-separated 'list_playlist'
	 * string.
	 */
	private final String PREFS_NAME = "mypref";
	/**
	 * For each playlist entry, the index of its track in downloads, taken from the 'position_arr'
	 * extra. playlistIndex points into this list.
	 */
	private ArrayList<Integer> playlistPositions;
	private int playlistIndex;
	/**
	 * Intent for PlayService. onPause fills in its title and file extras before starting the
	 * service, and onResume stops the service with it.
	 */
	private Intent serviceIntent;
	private String fontName = "helvetica.ttf";
	/**
	 * Parallel arrays: the same index names the same track, with its file name in the music folder
	 * and its display title. They are empty until onCreate loads the resources.
	 */
	private String[] naatNames = new String[0], naatTitles = new String[0];
	private SlidingMenu slidingMenu;
	private TelephonyManager telephonyManager;
	/**
	 * Main-thread handler that runs progressUpdater. Every removeCallbacks call targets this
	 * handler.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * True only when an active network exists and reports itself both connected and available. The
	 * ad code uses it to choose between showing or hiding the banner and between loading or
	 * retrying.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
			  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
	}

	private void showPopupMenu(View view) {
		// inflate menu
		PopupMenu popup = new PopupMenu(MainActivity.this, view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new MenuItemClickListener());
		popup.show();
	}

	/**
	 * Loads one track into a new PlayerState.player without starting it; playCurrent starts it
	 * afterwards. The argument is stored as selectedIndex first. In playlist mode the title comes
	 * from the stored 'list_playlist' string at playlistIndex and the file name from the downloads
	 * entry with that title. Otherwise both come from downloads at songIndex.
	 */
	private void playSong(int songIndex) {
		((MainApplication) MainActivity.this.getApplication()).selectedIndex = songIndex;
		//play selected song
		String naatTitle = "";
		String fileName = "";
		if (isPlaylistMode) {
			// The stored string loses its first character and is split on commas. For a stored
			// value ",A,B" the list is A, B, and playlistIndex 1 picks B.
			String fetchStr = sharedPrefs.getString("list_playlist", null);
			String modFetchStr = fetchStr.substring(1, fetchStr.length());
			String[] separatedList = modFetchStr.split(",");
			if(modFetchStr != null){
				naatTitle = separatedList[playlistIndex];
				// Maps the playlist title back to its position in downloads so that the file name
				// can be read there.
				int naatIndex = findNaatIndex(naatTitle);
				fileName = ((MainApplication) MainActivity.this.getApplication()).downloads.get(naatIndex).getUrl();
			}
		} else {
			naatTitle = ((MainApplication) MainActivity.this.getApplication()).downloads.get(songIndex).getTitle();
			fileName = ((MainApplication) MainActivity.this.getApplication()).downloads.get(songIndex).getUrl();
		}
		// Full path of the track, built from the folder set by ensureMusicFolder and the file
		// name.
		String naatFile = ((MainApplication) MainActivity.this.getApplicationContext()).folder + "/" + fileName;
		boolean play = true;
		// An existing file is played directly. A missing file resets the display and opens the
		// download dialog instead.
		if (fileExists(naatFile)) {
			// file is present and so play the selected file
			try {
				// The previous player is released before a new one replaces it. playCurrent makes
				// sure a player exists before calling here, so release always has an object to act
				// on.
				PlayerState.player.release();
				PlayerState.player = new MediaPlayer();
				PlayerState.player.setDataSource(naatFile);
				// prepare() is synchronous, so the track is ready for start() as soon as playSong
				// returns.
				PlayerState.player.prepare();
				playAllowed = true;
				titleText.setText(naatTitle);
				// The playlist counter is shown in playlist mode when the positions list is null
				// or non-empty. For example, playlistIndex 2 of 5 entries shows 3/5 and sets
				// Config.totalNaats to 4.
				if ((playlistPositions == null || !(playlistPositions.size() < 1)) && isPlaylistMode) {
					Config.totalNaats = playlistPositions.size() - 1;
					indexText.setText("" + (playlistIndex + 1) + "/" + playlistPositions.size());
				} else {
					// Outside playlist mode the counter is the 1-based selectedIndex over the
					// number of titles. Index 0 of 67 shows 1/67.
					indexText.setText("" + (((MainApplication)MainActivity.this.getApplication()).selectedIndex + 1) + "/"
							+ naatTitles.length);
				}
			} catch (IllegalArgumentException e) {
				play = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				play = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				play = false;
				e.printStackTrace();
			} catch (IOException e) {
				play = false;
				e.printStackTrace();
			}
		} else {
			// Makes the next and previous taps do nothing until onResume clears the flag.
			fileMissing = true;
			// file isn't present and so download the asked files
			titleText.setText(naatTitle);
			if ((playlistPositions == null || !(playlistPositions.size() < 1)) && isPlaylistMode) {
				Config.totalNaats = playlistPositions.size() - 1;
				indexText.setText("" + (playlistIndex + 1) + "/"
						+ playlistPositions.size());
			} else {
				indexText.setText("" + (((MainApplication)MainActivity.this.getApplication()).selectedIndex + 1) + "/"
						+ naatTitles.length);
			}
			stopPlayback();
			totalTimeText.setText("0:00");
			elapsedTimeText.setText("0:00");
			PlayerState.currentPosition = 0;
			PlayerState.isPlaying = false;
			// With playAllowed false, playCurrent calls stopPlayback instead of start() after this
			// method returns.
			playAllowed = false;
			// Uses request code 1, so a RESULT_OK from the dialog only shows the 'Already
			// Downloaded' toast in onActivityResult. The extras carry the title, selectedIndex and
			// the file name at that index.
			Intent dlIntent = new Intent(MainActivity.this, DownloadDialogActivity.class);
			dlIntent.putExtra("SURAHNAME", naatTitle);
			dlIntent.putExtra("POSITION", ((MainApplication) MainActivity.this.getApplication()).selectedIndex);
			dlIntent.putExtra("ANAME", naatNames[((MainApplication) MainActivity.this.getApplication()).selectedIndex]);
			startActivityForResult(dlIntent, 1);
			play = false;
		}
		// A new listener is installed for every track that prepares, so it always reads the
		// current repeat and shuffle fields when the track ends.
		if (play) {
			PlayerState.player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Picks what follows a finished track. Repeat is checked before shuffle.
					// Repeat-one replays the same index, repeat-all advances and wraps to the
					// start, shuffle picks a random downloaded track, and with neither mode set it
					// advances and stops after the last track.
					if (repeatMode != 0) {
						if (repeatMode == 1) {
							// repeat one on
							if (PlayerState.player != null) {
								stopPlayback();
								playCurrent();
							}
						} else if (repeatMode == 2 && PlayerState.player != null) {
							// repeat all on
							if (isPlaylistMode) {
								// Config.totalNaats is the last playlist index here. With 3
								// entries, indexes 0 and 1 advance by one and index 2 wraps back
								// to 0.
								if (playlistIndex < Config.totalNaats)
								{
									stopPlayback();
									playlistIndex += 1;
								}
								else
								{
									stopPlayback();
									playlistIndex = 0;
								}
								playCurrent();
							}
							// Outside playlist mode, repeat-all wraps to index 0 once selectedIndex
							// reaches either the end of the list or the last downloaded index,
							// whichever comes first.
							else if (((MainApplication)MainActivity.this.getApplication()).selectedIndex >= Config.totalNaats 
									|| ((MainApplication)MainActivity.this.getApplication()).selectedIndex >= ((MainApplication)MainActivity.this.getApplication()).
										indexes.get(((MainApplication)MainActivity.this.getApplication()).
												indexes.size() -1)) {
								// Wraps to 0 only when selectedIndex equals one of the two limits;
								// otherwise this branch plays nothing further.
								if (((MainApplication)MainActivity.this.getApplication()).selectedIndex 
										== Config.totalNaats || 
									((MainApplication)MainActivity.this.getApplication()).selectedIndex 
										== ((MainApplication)MainActivity.this.getApplication()).
											indexes.get(((MainApplication)MainActivity.this.getApplication()).
													indexes.size() -1)) {
									stopPlayback();
									((MainApplication)MainActivity.this.getApplication()).selectedIndex = 0;
									playCurrent();
								}
							} 
							else {
								stopPlayback();
								// Skips titles whose files are absent by jumping to the next index
								// listed in indexes.
								advanceToNextDownloaded();
								playCurrent();
							}
						}
					} else if (shuffleMode == 1) {
						if (PlayerState.player != null) {
							stopPlayback();
							pickRandomTrack();
							playCurrent();
						}
					} else if (repeatMode == 0 && PlayerState.player != null) {
						// Without repeat, playlist mode still advances playlistIndex and wraps it
						// to 0, then runs the same selectedIndex checks below.
						if (isPlaylistMode) {
							if (playlistIndex < Config.totalNaats)
							{
								stopPlayback();
								playlistIndex += 1;
							}
							else
							{
								stopPlayback();
								playlistIndex = 0;
							}
						}
						// At the last index, or at the last downloaded index, playback simply
						// stops. With downloads at 0, 3 and 7, selectedIndex 7 stops, while
						// selectedIndex 3 moves to 7 and plays.
						if (((MainApplication)MainActivity.this.getApplication()).selectedIndex >= Config.totalNaats 
								|| ((MainApplication)MainActivity.this.getApplication()).selectedIndex >= ((MainApplication)MainActivity.this.getApplication()).
									indexes.get(((MainApplication)MainActivity.this.getApplication()).
											indexes.size() -1)) {
							if (((MainApplication)MainActivity.this.getApplication()).selectedIndex 
									== Config.totalNaats || 
								((MainApplication)MainActivity.this.getApplication()).selectedIndex 
									== ((MainApplication)MainActivity.this.getApplication()).
										indexes.get(((MainApplication)MainActivity.this.getApplication()).
												indexes.size() -1)) {
								stopPlayback();
							}
						} 
						else {
							stopPlayback();
							advanceToNextDownloaded();
							playCurrent();
						}
					}
					// While PlayService runs, a 'play_song' broadcast tells it the new selection:
					// the title at selectedIndex as sName and its file name as sArtist.
					if (isPlayServiceRunning()) {
						Intent broadcastIntent = new Intent("play_song");
						broadcastIntent.putExtra("sName",
								((MainApplication) MainActivity.this.getApplication()).downloads.get(
										((MainApplication) MainActivity.this.getApplication()).selectedIndex)
										.getTitle());
						broadcastIntent.putExtra("sArtist",
								((MainApplication) MainActivity.this.getApplication()).downloads.get(
										((MainApplication) MainActivity.this.getApplication()).selectedIndex)
										.getUrl());
						sendBroadcast(broadcastIntent);
					}
				}
			});
		}
	}
	
	/**
	 * Turns AdRequest error codes into short text for the log. An unrecognised code gives an empty
	 * string.
	 */
	private String adErrorMessage(int errorCode) {
		String errorMsg = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorMsg = "Network Error";
			break;
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorMsg = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorMsg = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorMsg = "No fill";
			break;
		}
		return errorMsg;
	}
	
	private boolean fileExists(String path){
		return new File(path).exists();
	}
	
	/**
	 * Sets MainApplication.folder to folderName under the external storage root and creates that
	 * single directory level if it does not exist. It must run before any path is built from
	 * folder.
	 */
	private void ensureMusicFolder(){
		((MainApplication) MainActivity.this.getApplicationContext()).folder = new File(Environment.getExternalStorageDirectory(),
				((MainApplication) MainActivity.this.getApplicationContext()).folderName);
		File mainFile = ((MainApplication) MainActivity.this.getApplicationContext()).folder;
		if(!mainFile.exists()){
			mainFile.mkdir();
		}
	}
	
	/**
	 * Rebuilds flags and indexes from disk. flags gets one boolean per naatNames entry, and
	 * indexes gets, in ascending order, the positions whose file exists. With files for entries 0
	 * and 2 out of 4, flags is true, false, true, false and indexes is 0, 2.
	 * advanceToNextDownloaded depends on that ascending order.
	 */
	private void refreshDownloadedStatus(){
		((MainApplication) MainActivity.this.getApplicationContext()).flags.clear();
		((MainApplication) MainActivity.this.getApplicationContext()).indexes.clear();
		for(int i = 0; i < naatNames.length; i++)
		{
			if(fileExists(((MainApplication) MainActivity.this.getApplicationContext()).folder + "/" + naatNames[i]))
			{
				((MainApplication) MainActivity.this.getApplicationContext()).flags.add(true);
				((MainApplication) MainActivity.this.getApplicationContext()).indexes.add(i);
			}
			else
				((MainApplication) MainActivity.this.getApplicationContext()).flags.add(false);
		}
	}
	
	/**
	 * Reloads both modes from SettingsPrefs and shows the matching icon. A value outside the
	 * expected range leaves the icon unchanged.
	 */
	private void updateRepeatShuffleIcons(){
		repeatMode = playerPrefs.getRepeat();
		shuffleMode = playerPrefs.getShuffle();
		if(repeatMode == 0)
			repeatButton.setImageResource(R.drawable.ic_repeat);
		else if(repeatMode == 1)
			repeatButton.setImageResource(R.drawable.btn_repeat_1_focused);
		else if(repeatMode == 2)
			repeatButton.setImageResource(R.drawable.btn_repeat_focused);
		if(shuffleMode == 0)
			shuffleButton.setImageResource(R.drawable.ic_shuffle);
		else if(shuffleMode == 1)
			shuffleButton.setImageResource(R.drawable.btn_shuffle_focused);
	}
	
	/**
	 * A fresh MediaPlayer is assigned only when there is none, so the release() inside playSong
	 * always has an object to act on and releases the previous player.
	 */
	private void playCurrent(){
		if (PlayerState.player == null)
			PlayerState.player = new MediaPlayer();
		// In playlist mode the index passed to playSong is playlistPositions at playlistIndex;
		// otherwise selectedIndex is reloaded.
		playSong(isPlaylistMode ? playlistPositions.get(playlistIndex) : ((MainApplication) getApplication()).selectedIndex);
		// playAllowed is false after playSong found no file, and in that case the player is
		// rewound instead of started.
		if (PlayerState.player != null && playAllowed) {
			PlayerState.player.start();
			playButton.setImageResource(R.drawable.btn_pause_hover_file);
			// currentPosition 1 together with isPlaying marks a started track. The play button in
			// onClick reads this pair to choose between start, pause and resume.
			PlayerState.currentPosition = 1;
			PlayerState.isPlaying = true;
			scheduleProgressUpdate();
			playCount++;
		}
		else
			stopPlayback();
	}
	
	/**
	 * Rewinds and pauses instead of stopping, so the player stays prepared and a later start()
	 * plays from the beginning. The UI is reset and the progress timer removed only when a player
	 * exists.
	 */
	private void stopPlayback(){
		if (PlayerState.player != null) {
			if (PlayerState.player.isPlaying()) {
				PlayerState.player.seekTo(0);
				PlayerState.player.pause();
			}
			PlayerState.isPlaying = false;
			PlayerState.currentPosition = 0;
			seekBar.setProgress(0);
			uiHandler.removeCallbacks(progressUpdater);
			playButton.setImageResource(R.drawable.btn_play_hover_file);
			totalTimeText.setText("0:00");
			elapsedTimeText.setText("0:00");
		}
	}
	
	/**
	 * Moves selectedIndex to the first downloaded index greater than the current one by scanning
	 * indexes in order. With indexes 1, 4, 9 and selectedIndex 4 the result is 9. If no index is
	 * greater, selectedIndex stays the same.
	 */
	private void advanceToNextDownloaded() {
		for (int i = 0; i < ((MainApplication) MainActivity.this.getApplication()).indexes.size(); i++) {
			if (((MainApplication) MainActivity.this.getApplication()).indexes.get(i) 
					> ((MainApplication) MainActivity.this.getApplication()).selectedIndex) {
				((MainApplication) MainActivity.this.getApplication()).selectedIndex 
					= ((MainApplication) MainActivity.this.getApplication()).indexes.get(i);
				break;
			}
		}
	}
	
	/**
	 * Picks a random downloaded track. indexCount equals the size of indexes, so randomNum lies in
	 * 0..indexCount-1; with three downloaded files it is 0, 1 or 2. With no downloaded files
	 * selectedIndex is left unchanged.
	 */
	private void pickRandomTrack() {
		int indexCount = 0;
		for(int i=0; i<((MainApplication) MainActivity.this.getApplication()).flags.size(); i++)
		{
			if(((MainApplication) MainActivity.this.getApplication()).flags.get(i))
				indexCount+=1;
		}
		Random rand = new Random();
		if (indexCount > 0) {
			int randomNum = rand.nextInt(indexCount);
			((MainApplication) MainActivity.this.getApplication()).selectedIndex 
				= ((MainApplication) MainActivity.this.getApplication()).indexes.get(randomNum);
		}
		// In playlist mode playlistIndex is drawn separately from 0 to Config.totalNaats. With 5
		// entries totalNaats is 4 and nextInt(5) gives 0 to 4.
		if(isPlaylistMode){
			playlistIndex = rand.nextInt(Config.totalNaats + 1);
		}
	}
	
	/**
	 * Confirming stops listening for call state, pauses a track that has started and is playing,
	 * and finishes the activity. Because the track is already paused, the onPause that follows
	 * finds nothing playing and does not start PlayService.
	 */
	private void showExitDialog() {
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
		exitDialog.setTitle("Exit")
				.setMessage("Do you want to exit the app?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Exit the app
						if (telephonyManager != null)
							telephonyManager.listen(phoneListener,
									PhoneStateListener.LISTEN_NONE);
						if (PlayerState.isPlaying) {
							if (PlayerState.currentPosition == 1) {
								stopPlayback();
							}
						}
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// close the dialog
						dialog.dismiss();
					}
				});

		AlertDialog alert = exitDialog.create();
		alert.show();
	}
	
	 /**
	  * Renames temporary download files first, then starts DownloadService only when the download
	  * table has at least one row (moveToFirst succeeds) and the service is not already running.
	  * The cursor and database are closed in either case.
	  */
	 public void startDownloadServiceIfNeeded() {
	        DownloadUtils.renameTempFiles(this);

	        DownloadDatabase db = new DownloadDatabase(this);
	        db.open();
	        Cursor cursor = db.queryDownloads();
	        if (cursor.moveToFirst() && !((MainApplication) MainActivity.this.getApplication()).isDownloadServiceRunning()) {
	            Intent intent = new Intent(this, DownloadService.class);
	            startService(intent);
	        }
	        cursor.close();
	        db.close();
	 }
	 
	 /**
	  * Long toast centred on screen, shown through the base context.
	  */
	 public void showToast(String message){
		 Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG);
		 toast.setGravity(Gravity.CENTER, 0, 0);
		 toast.show();
	 }
	 
	 /**
	  * Opens, prepares and closes the download database. Any exception is printed and startup
	  * continues, so startDownloadServiceIfNeeded still runs after it.
	  */
	 public void copyDatabase(){
		 DownloadDatabase db = new DownloadDatabase(this);
		 try{
			 db.open();
			 db.prepareDatabase();
			 db.close();
		 } catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Linear search over the first 67 entries of naat_titles. It returns the first matching
	  * position, or 0 when nothing matches, so an unknown title maps to the first file name.
	  */
	 public int findTitleIndex(String title){
		 String titles[] = MainActivity.this.getResources().getStringArray(R.array.naat_titles);
		 int res = 0;
		 for(int i=0; i<67; i++){
			 if(title.equals(titles[i])){
				 res = i;
				 break;
			 }
		 }
		 return res;
	 }
	 
	 /**
	  * Same kind of search by title over the first 67 downloads entries. It returns 0 when none of
	  * them matches.
	  */
	 public int findNaatIndex(String name){
		 for(int i=0; i<67; i++){
			 if(((MainApplication) MainActivity.this.getApplication()).downloads.get(i).getTitle().equals(name)){
				 return i;
			 }
		 }
		 return 0;
	 }
	 
	 /**
	  * When MainApplication.stopped is set, rebuilds the list from
	  * PlaylistSpecificActivity.songNames: each title is looked up in naat_titles to find its file
	  * name, and the results replace downloads, naatTitles and naatNames. Otherwise every resource
	  * entry is appended to downloads. Either way refreshDownloadedStatus then rescans the folder
	  * for the resulting naatNames.
	  */
	 public void loadNaatList(){
		 if(((MainApplication) MainActivity.this.getApplication()).stopped){
			 List<String> selectedNames = PlaylistSpecificActivity.songNames;
			 String fileNames[] = MainActivity.this.getResources().getStringArray(R.array.naat_names);
			 ((MainApplication) MainActivity.this.getApplication()).pendingDownloads = new ArrayList<Track>();
			 for(int i=0; i<selectedNames.size(); i++){
				 // This lookup works only because naat_titles and naat_names list the tracks in
				 // the same order.
				 int index = findTitleIndex(selectedNames.get(i));
				 String sName = fileNames[index];
				 Track track = new Track(selectedNames.get(i), sName);
				 ((MainApplication) MainActivity.this.getApplication()).pendingDownloads.add(track);
			 }
			 ((MainApplication) MainActivity.this.getApplication()).downloads = new ArrayList<Track>();
			 ((MainApplication) MainActivity.this.getApplicationContext()).downloads.addAll(((MainApplication) MainActivity.this.getApplication()).pendingDownloads);
			 naatTitles = new String[((MainApplication) MainActivity.this.getApplication()).pendingDownloads.size()];
			 naatNames = new String[((MainApplication) MainActivity.this.getApplication()).pendingDownloads.size()];
			 // Here too Config.totalNaats is the last index, one less than the count of tracks.
			 Config.totalNaats = ((MainApplication) MainActivity.this.getApplication()).pendingDownloads.size() - 1;
			 for(int i=0; i<((MainApplication) MainActivity.this.getApplication()).pendingDownloads.size(); i++)
			 {
				 naatTitles[i] = ((MainApplication) MainActivity.this.getApplication()).pendingDownloads.get(i).getTitle();
				 naatNames[i] = ((MainApplication) MainActivity.this.getApplication()).pendingDownloads.get(i).getUrl();
			 }
		 }
		 else{
			 // In this branch downloads is appended to and never cleared.
			 for(int i=0; i<naatNames.length; i++){
				 ((MainApplication) MainActivity.this.getApplicationContext()).downloads.add(new Track(naatTitles[i], naatNames[i]));
			 }
		 }
		 refreshDownloadedStatus();
	 }
	 
	 /**
	  * On ringing or off-hook, removes the progress timer and pauses a playing track. On return to
	  * idle it resumes only if this listener did the pausing, so a track the user had paused stays
	  * paused. All call states are ignored while no player exists.
	  */
	 PhoneStateListener phoneListener = new PhoneStateListener() {
			private boolean wasPlayingBeforeCall = false;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (PlayerState.player != null) {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						uiHandler.removeCallbacks(progressUpdater);
						if (PlayerState.player.isPlaying()) {
							wasPlayingBeforeCall = true;
							PlayerState.player.pause();
						}
					} else if (state == TelephonyManager.CALL_STATE_IDLE) {
						if (wasPlayingBeforeCall) {
							if (PlayerState.player != null) {
								wasPlayingBeforeCall = false;
								scheduleProgressUpdate();
								PlayerState.player.start();
							}
						}
					} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
						uiHandler.removeCallbacks(progressUpdater);
						if (PlayerState.player.isPlaying()) {
							wasPlayingBeforeCall = true;
							PlayerState.player.pause();
						}
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			}
		};
		
		/**
		 * Copies the total and elapsed time and the seek bar percentage from the player, then
		 * reposts itself every 10 ms. It stops rescheduling only when it is removed or the player
		 * is null.
		 */
		private Runnable progressUpdater = new Runnable() {
			public void run() {
				if (PlayerState.player != null) {
					long totalDuration = PlayerState.player.getDuration();
					long currentDuration = PlayerState.player.getCurrentPosition();
					totalTimeText.setText(timeFormatter.formatDuration(totalDuration));
					elapsedTimeText.setText(timeFormatter.formatDuration(currentDuration));
					int progress = timeFormatter.computePercent(currentDuration, totalDuration);
					seekBar.setProgress(progress);
					// Repeat the process
					uiHandler.postDelayed(this, 10);
				}
			}
		};
		
		 /**
		  * Removing first leaves at most one pending updater, so repeated calls do not start
		  * parallel 10 ms loops. The first refresh comes after 100 ms.
		  */
		 public void scheduleProgressUpdate() {
			 uiHandler.removeCallbacks(progressUpdater);
			 uiHandler.postDelayed(progressUpdater, 100);
		 }
		 
		 /**
		  * Compares the class name of each running service with PlayService. The result decides
		  * whether a finished track sends the 'play_song' broadcast.
		  */
		 public boolean isPlayServiceRunning() {
		        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		            if (PlayService.class.getName().equals(service.service.getClassName())) {
		                return true;
		            }
		        }
		        return false;
		 }

		/**
		 * Handles 'complete_broadcast' from downloads. A successful result from 'zip', outside a
		 * download-all run, only shows a toast. Any other success reads the title at POSITION; if
		 * a player exists and is idle, it selects that index, re-enables playback and rewinds.
		 * With no player, the toast reports the download as canceled. A failure shows an error
		 * that names the file unless FROM is 'zip'. The folder is rescanned in every case.
		 */
		private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
			        @Override
			        public void onReceive(Context context, Intent intent) {
			        	if(intent != null){
					        boolean status = intent.getBooleanExtra("STATUS", false);
					        String from = intent.getStringExtra("FROM");
					        String name = intent.getStringExtra("NAME");
					        // -1 is the fallback when the sender gives no POSITION.
					        int position = intent.getIntExtra("POSITION", -1);
					        if (status) {
					        	if(from.equals("zip") && !downloadingAll)
					        		showToast("Naat Downloading Completely");
					        	else{
					        		String audioTitle = ((MainApplication) MainActivity.this.getApplication()).downloads.get(position)
								    			.getTitle();
					        		if (PlayerState.player != null) {
					        			if (!PlayerState.player.isPlaying()) { //Naat is being downloaded and the player is not playing in the background
					        				playAllowed = true;
					        				((MainApplication) MainActivity.this.getApplication()).selectedIndex = position;
					        				try{
					        					stopPlayback();
					        				} catch(Exception e){
					        					e.printStackTrace();
					        				}
					        				showToast("Downloading Naat: " + " " + audioTitle + " has been finished!");
					        			}
								    } else 
								    	showToast("Downloading Naat: " + " " + audioTitle + " has been canceled!");
					        	}
					        }
					        else{
					        	String msg;
						        if(from.equals("zip")){
						        	msg = "Error Occurred downloading Naats";
						        }
						        else{
						        	msg = "Error Occurred downloading Naats" + " " + name;
						        }
						        showToast(msg);
					        }
					        refreshDownloadedStatus();
			        	}
			        }
		 };
		 
		 /**
		  * Builds the UI, sliding menu and ads, then loads titles, folder, list and download
		  * state, and finally chooses list or playlist mode from the launching intent. naatNames
		  * and naatTitles must be loaded before ensureMusicFolder and loadNaatList, because
		  * refreshDownloadedStatus iterates naatNames and builds paths from folder.
		  */
		 @Override
		protected void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			 setContentView(R.layout.activity_main);
			 setupAds();
			 timeFormatter = new FormatUtils();
			 playerPrefs = new SettingsPrefs(MainActivity.this);
			 slidingMenu = new SlidingMenu(this);
			 slidingMenu.setMode(SlidingMenu.LEFT);
			 slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			 slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			 slidingMenu.setFadeDegree(0.5f);
			 slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			 slidingMenu.setMenu(R.layout.layout_slide_menu);
			 playCount = 0;
			 // On API 23 and above, storage access is requested at runtime with request code 1,
			 // which onRequestPermissionsResult answers.
			 if (Build.VERSION.SDK_INT >= 23) {
		            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
			                    Manifest.permission.READ_EXTERNAL_STORAGE,
			                    Manifest.permission.WRITE_EXTERNAL_STORAGE
			            },
			            1);
		        }
			 // finish() does not return early, so the rest of onCreate still runs for an 'EXIT'
			 // launch.
			 if (getIntent().getBooleanExtra("EXIT", false)) {
			        finish();
			 }
			 instance = this;
			 naatNames = MainActivity.this.getResources().getStringArray(R.array.naat_names);
			 naatTitles = MainActivity.this.getResources().getStringArray(R.array.naat_titles);
			 sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			 ensureMusicFolder();
			 titleText = (TextView) findViewById(R.id.naat_title);
			 headerText = (TextView) findViewById(R.id.header_title);
			 indexText = (TextView) findViewById(R.id.naat_index_number);
			 elapsedTimeText = (TextView) findViewById(R.id.time_elasped);
			 totalTimeText = (TextView) findViewById(R.id.total_time);
			 headerTextAlt = (TextView) findViewById(R.id.header_title);
			 naatListText = (TextView) findViewById(R.id.naat_list_text);
			 playlistText = (TextView) findViewById(R.id.playlist_text);
			 aboutUsText = (TextView) findViewById(R.id.about_us_text);
			 shareText = (TextView) findViewById(R.id.share_text);
			 playButton = (ImageButton) findViewById(R.id.play_button);
			 previousButton = (ImageButton) findViewById(R.id.previous_button);
			 nextButton = (ImageButton) findViewById(R.id.next_button);
			 repeatButton = (ImageButton) findViewById(R.id.repeat_button);
			 shuffleButton = (ImageButton) findViewById(R.id.shuffle_button);
			 seekBar = (SeekBar) findViewById(R.id.naat_seekbar);
			 seekBar.setOnSeekBarChangeListener(this);
			 Typeface font = Typeface.createFromAsset(getAssets(), fontName);
			 titleText.setTypeface(font);
			 updateRepeatShuffleIcons();
			 // Runs after ensureMusicFolder, because its rescan builds paths from folder.
			 loadNaatList();
			 // Prepares the download database before startDownloadServiceIfNeeded queries it.
			 copyDatabase();
			 startDownloadServiceIfNeeded();
			 indexText.setTypeface(font);
			 headerText.setTypeface(font);
			 headerTextAlt.setTypeface(font);
			 naatListText.setTypeface(font);
			 shareText.setTypeface(font);
			 playlistText.setTypeface(font);
			 aboutUsText.setTypeface(font);
			 // Read before the branch below writes it, so it reflects the previous launch's mode.
			 boolean isPlaylistOn = sharedPrefs.getBoolean("isplaylist", false);
			 try {
				 Intent intent = getIntent();
				 positionExtra = intent.getStringExtra("position");
				 playlistPositions = intent.getIntegerArrayListExtra("position_arr");
				 playlistIndex = 0;
				 // With no 'position' extra this is normal list mode: the stored playlist flag is
				 // cleared and the header shows the current selectedIndex.
				 if (positionExtra == null) {
					 SharedPreferences.Editor editor = sharedPrefs.edit();
					 editor.putBoolean("isplaylist", false);
					 editor.apply();
					 editor.commit();
					 indexText.setText("" + (((MainApplication)MainActivity.this.getApplication()).selectedIndex + 1) + "/" + naatTitles.length);
					 titleText.setText(((MainApplication)MainActivity.this.getApplication()).downloads.
							 get(((MainApplication)MainActivity.this.getApplication()).selectedIndex).getTitle());
					 MainActivity.isPlaylistMode = false;
				 } else {
					 // playlistIndex takes the extra only when the stored flag was already on,
					 // while the title below always uses the extra.
					 if (isPlaylistOn)
						 playlistIndex = Integer.valueOf(positionExtra);
					 MainActivity.isPlaylistMode = true;
					 Config.totalNaats = playlistPositions.size() - 1;
					 indexText.setText("" + (playlistIndex + 1) + "/" + playlistPositions.size());
					 int position = Integer.valueOf(positionExtra);
					 titleText.setText(((MainApplication) MainActivity.this.getApplication()).downloads.get(playlistPositions.get(position)).getTitle());
					 // Request code 2 follows the same path as a pick returning from the track
					 // list, so playback starts at once.
					 onActivityResult(2, RESULT_OK, null);
				 }
			 } catch (Exception e) {
			     e.printStackTrace();
			 }
			 telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			 if (telephonyManager != null) {
				 telephonyManager.listen(phoneListener,
							PhoneStateListener.LISTEN_CALL_STATE);
			 }
			 serviceIntent = new Intent(MainActivity.this, PlayService.class);
			 // Marks the intent so that PlayService starts playing when onPause launches it.
			 serviceIntent.putExtra(PlayService.startPlayExtra, true);
			 // Repeats the counter logic from playSong so that the header is correct before
			 // anything plays.
			 if ((playlistPositions == null || !(playlistPositions.size() < 1)) && isPlaylistMode) {
				 if (playlistPositions != null && playlistPositions.size() > 0) {
					 Config.totalNaats = playlistPositions.size() - 1;
					 indexText.setText("" + (playlistIndex + 1) + "/" + playlistPositions.size());
				 }
			 } else {
				 indexText.setText("" + (((MainApplication)MainActivity.this.getApplication()).selectedIndex + 1) + "/" + naatTitles.length);
				 titleText.setText(((MainApplication)MainActivity.this.getApplication())
						 .downloads.get(((MainApplication)MainActivity.this.getApplication()).selectedIndex).getTitle());
			 }
			 // Outside playlist mode the total time shows a fixed 6:29 until progressUpdater
			 // replaces it.
			 totalTimeText.setText(!isPlaylistMode ? "6:29" : "0:00");
			 elapsedTimeText.setText("0:00");
		 }
		 
		 /************* Ads Region Starts ************************/
			private final Handler adHandler = new Handler();
			private int adDelay = 3000; // 3 seconds
			private int adRetryDelay = 10000; // 10 seconds
		
			/**
			 * With a network the banner loads now. Without one, adReloader is posted again after
			 * adRetryDelay, so loading retries every 10 seconds until a connection exists. adDelay
			 * keeps the retry value afterwards.
			 */
			private void loadAd() {
				if (isNetworkAvailable()) {
					AdRequest adRequest = new AdRequest.Builder()
					.build();
					// Load ads into Banner Ads
					adView.loadAd(adRequest);
				} else {
					//repeat loading ad until connection established
					adDelay = adRetryDelay; //increase the delay time
					adHandler.removeCallbacks(adReloader);
					adHandler.postDelayed(adReloader, adDelay);
				}
			}
			
			/**
			 * The banner starts hidden when offline. The listener then shows it once an ad loads
			 * and hides it again on failure.
			 */
			private void setupAds() {
				// Find the Ad View and attach its listener.
				adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.GONE);
				adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
				setupAdListener();
			}
			
			private void setupAdListener() {
				adView.setAdListener(new AdListener() {
					
					@Override
					public void onAdLoaded() {
						Log.d("Ads", "onAdLoaded");
						adView.setVisibility(View.VISIBLE);
					}
		
					@Override
					public void onAdFailedToLoad(int errorCode) {
						Log.d("Ads", "onAdFailedToLoad: " + adErrorMessage(errorCode));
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
			 * Reloads the banner ad.
			 */
			private Runnable adReloader = new Runnable() {
				public void run() {
					Log.v("Ads", "Recall");
					// Each run either loads an ad or schedules the next retry through loadAd.
					loadAd();
				}
			};
			
		 /************* Ads Region Ends ************************/
		 
		 @Override
		protected void onDestroy() {
			// Stops listening for call state and rewinds the shared player. Because
			// PlayerState.player is static and only paused, it remains prepared after this
			// instance is gone.
			super.onDestroy();
			if (telephonyManager != null) {
			     telephonyManager.listen(phoneListener,
	                     PhoneStateListener.LISTEN_NONE);
			}
			PlayerState.currentPosition = 0;
			seekBar.setProgress(0);
			uiHandler.removeCallbacks(progressUpdater);
			playButton.setImageResource(R.drawable.btn_play_hover_file);
			totalTimeText.setText("0:00");
			elapsedTimeText.setText("0:00");
			stopPlayback();
			// The receiver is registered in onResume, which does not run when onCreate finishes.
			if (receiverRegistered)
				unregisterReceiver(downloadReceiver);
			// destroyAds sets adView to null, so no ad method may run on this instance afterwards.
			destroyAds();
		}
		
		@Override
		public void onBackPressed() {
			// Back always asks for confirmation instead of leaving straight away.
			showExitDialog();
		}
		
		@Override
		protected void onResume() {
			// Clears fileMissing and launchingList, registers the download receiver once and
			// reloads both modes. If the shared player is still playing a permitted track, it
			// stops PlayService and takes back the progress display, title and counter.
			super.onResume();
			fileMissing = false;
			// Registered on the first resume only; unregistering happens only in onDestroy.
			if (!receiverRegistered) {
				IntentFilter intentFilter = new IntentFilter("complete_broadcast");
			    registerReceiver(downloadReceiver , intentFilter);
			    receiverRegistered = true;
			}
			launchingList = false;
			updateRepeatShuffleIcons();
			if (PlayerState.player != null) {
				if (PlayerState.player.isPlaying()) {
					if (playAllowed) {
						// The service is stopped because this screen now shows and controls the
						// same player itself.
						stopService(serviceIntent);
						resumedPlaying = true;
						scheduleProgressUpdate();
						titleText.setText(((MainApplication)MainActivity.this.getApplication())
								.downloads.get(((MainApplication)MainActivity.this.getApplication()).selectedIndex).getTitle());
						if ((playlistPositions == null || !(playlistPositions.size() < 1)) && isPlaylistMode) {
							 if (playlistPositions != null && playlistPositions.size() > 0) {
								Config.totalNaats = playlistPositions.size() - 1;
								indexText.setText("" + (playlistIndex + 1) + "/" + playlistPositions.size());
							 }
						} else 
							indexText.setText("" + (((MainApplication)MainActivity.this.getApplication()).selectedIndex + 1) + "/"
									+ naatTitles.length);
						if (PlayerState.isPlaying) {
							if (PlayerState.currentPosition == 1) {
								playButton.setImageResource(R.drawable.btn_pause_hover_file);
							}
						}
					}
				}
			} else {
				resumedPlaying = false;
			}
			// Each resume triggers a fresh ad load attempt.
			startAds();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			playerPrefs.setRepeat(repeatMode);
			playerPrefs.setShuffle(shuffleMode);
			// launchingList is set just before NaatsListActivity opens, so playback continues
			// without the service while that list is in front.
			if(!launchingList){
				if (PlayerState.player != null) {
					if (PlayerState.player.isPlaying()) {
						if (playAllowed) {
							serviceIntent.putExtra("sName", ((MainApplication)MainActivity.this.getApplication())
									.downloads.get(((MainApplication)MainActivity.this.getApplication()).selectedIndex).getTitle());
							serviceIntent.putExtra("sArtist", ((MainApplication)MainActivity.this.getApplication())
									.downloads.get(((MainApplication)MainActivity.this.getApplication()).selectedIndex).getUrl());
							startService(serviceIntent);
						}	
					}
				}
			}
			pauseAds();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {
					showToast("Already Downloaded");
				} else if (requestCode == 2) {
					try{
						// Any exception while rewinding is printed so that playCurrent still runs.
						stopPlayback();
					}
					catch(Exception e){
						e.printStackTrace();
					}	
					playCurrent();
				}
			}
		}
		
		 @Override
		 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			 if(requestCode == 1){
		        	if(grantResults.length > 0 
		        			&& grantResults[0] == PackageManager.PERMISSION_GRANTED  
		                    && grantResults[1] == PackageManager.PERMISSION_GRANTED){
		        		//Permissions are granted
		        		MainApplication.isFirstRun = true;
		        	}
		        	else{
		        		Toast.makeText(this, "Permission denied to read and write your External storage", Toast.LENGTH_SHORT).show();
		        		MainApplication.isFirstRun = false;
		        		finish();
		        		System.exit(0);
		        	}
		        }
		}
		
		/**
		 * Dispatches on the clicked view's tag: 1 play or pause, 2 next, 3 previous, 6 repeat, 7
		 * shuffle, 8 track list, 10 share, 11 popup menu, 13 playlists, 14 about.
		 */
		public void onClick(View v) {
			switch (Integer.parseInt(v.getTag().toString())) {
			case 1:
				// Play button states: rewound and idle starts the current track through
				// playCurrent, started and playing pauses in place, and started but paused resumes
				// from the same position.
				if (PlayerState.currentPosition == 0 && !PlayerState.isPlaying) {
					playCurrent();
				} else if (PlayerState.currentPosition == 1 && PlayerState.isPlaying) {
					if (PlayerState.player != null) {
						PlayerState.player.pause();
						uiHandler.removeCallbacks(progressUpdater);
						playButton.setImageResource(R.drawable.btn_play_hover_file);
						PlayerState.isPlaying = false;
					}
				} else if (PlayerState.currentPosition == 1) {
					if (PlayerState.player != null) {
						PlayerState.player.start();
						playButton.setImageResource(R.drawable.btn_pause_hover_file);
						scheduleProgressUpdate();
						PlayerState.isPlaying = true;
					}
				}
				break;
			// Next. In playlist mode selectedIndex first takes playlistIndex, so the bound check
			// uses the playlist position. Below the last index, a playing track advances and
			// plays, while an idle one advances and is only loaded. At the last index both cases
			// wrap to 0.
			case 2:
				// Does nothing while a download dialog is pending for a missing file.
				if(fileMissing)
					break;
				if (isPlaylistMode)
					((MainApplication) MainActivity.this.getApplication()).selectedIndex = playlistIndex;
				if (((MainApplication)MainActivity.this.getApplication()).selectedIndex < Config.totalNaats) {
					if (PlayerState.player != null) {
						if (PlayerState.player.isPlaying()) {
							stopPlayback();
							// With shuffle on, a random downloaded track replaces the step
							// forward.
							if (shuffleMode == 1) {
								pickRandomTrack();
							}
							else{
								((MainApplication)MainActivity.this.getApplication()).selectedIndex++;
								if (isPlaylistMode)
									playlistIndex++;
							}
							playCurrent();
						} else {
							// When idle, playSong loads the next track without starting it. The
							// play button then starts it, because stopPlayback left
							// currentPosition at 0.
							stopPlayback();
							if (shuffleMode == 1) {
								pickRandomTrack();
								playSong(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
							} else {
								if (isPlaylistMode)
									playlistIndex++;
								++(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
								playSong(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
							}
						}
					}
				} else {
					if (((MainApplication)MainActivity.this.getApplication()).selectedIndex == Config.totalNaats) {
						if (PlayerState.player != null) {
							if (PlayerState.player.isPlaying()) {
								stopPlayback();
								((MainApplication)MainActivity.this.getApplication()).selectedIndex = 0;
								if (isPlaylistMode)
									playlistIndex = 0;
								playCurrent();
							} else {
								stopPlayback();
								((MainApplication)MainActivity.this.getApplication()).selectedIndex = 0;
								if (isPlaylistMode)
									playlistIndex = 0;
								playSong(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
							}
						}
					}
				}
				break;
			// Previous mirrors next. Above 0 it steps back; at 0 it wraps to Config.totalNaats, so
			// with 10 tracks it goes to index 9. Shuffle then replaces the target only when a
			// track was playing.
			case 3:
				if(fileMissing)
					break;
				if (isPlaylistMode)
					((MainApplication) MainActivity.this.getApplication()).selectedIndex = playlistIndex;
				if (((MainApplication)MainActivity.this.getApplication()).selectedIndex != 0) {
					if (PlayerState.player != null) {
						if (PlayerState.player.isPlaying()) {
							stopPlayback();
							if (shuffleMode == 1) {
								pickRandomTrack();
							}
							else{
								((MainApplication)MainActivity.this.getApplication()).selectedIndex--;
								if (isPlaylistMode)
									playlistIndex--;
							}
							playCurrent();
						} else {
							stopPlayback();
							if (shuffleMode == 1) {
								pickRandomTrack();
								playSong(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
							} else {
								if (isPlaylistMode)
									playlistIndex--;
								--(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
								playSong(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
							}
						}
					}
				} else {
					if (((MainApplication)MainActivity.this.getApplication()).selectedIndex == 0) {
						if (PlayerState.player != null) {
							if (PlayerState.player.isPlaying()) {
								if (isPlaylistMode)
									playlistIndex = Config.totalNaats;
								((MainApplication)MainActivity.this.getApplication()).selectedIndex = 
									Config.totalNaats;
								stopPlayback();
								if (shuffleMode == 1) {
									pickRandomTrack();
								}
								playCurrent();
							} else {
								if (isPlaylistMode)
									playlistIndex = Config.totalNaats;
								((MainApplication)MainActivity.this.getApplication()).selectedIndex = 
										Config.totalNaats;
								stopPlayback();
								playSong(((MainApplication)MainActivity.this.getApplication()).selectedIndex);
							}
						}
					}
				}
				break;
			// Repeat cycles 0, 1, 2 and back to 0. Moving into 1 or 2 turns shuffle off. The new
			// value is saved in onPause, not here.
			case 6:
				if (repeatMode == 0) {
					if (shuffleMode == 1) {
						shuffleMode = 0;
						shuffleButton.setImageResource(R.drawable.ic_shuffle);
					}
					repeatMode = 1;
					repeatButton.setImageResource(R.drawable.btn_repeat_1_focused);
				} else if (repeatMode == 1) {
					if (shuffleMode == 1) {
						shuffleMode = 0;
						shuffleButton.setImageResource(R.drawable.ic_shuffle);
					}
					repeatMode = 2;
					repeatButton.setImageResource(R.drawable.btn_repeat_focused);
				} else if (repeatMode == 2) {
					repeatMode = 0;
					repeatButton.setImageResource(R.drawable.ic_repeat);
				}
				break;
			// Toggles shuffle. Turning it either on or off also clears any repeat mode.
			case 7:
				if (shuffleMode == 1) {
					shuffleMode = 0;
					shuffleButton.setImageResource(R.drawable.ic_shuffle);
					if (repeatMode == 1 || repeatMode == 2) {
						repeatMode = 0;
						repeatButton.setImageResource(R.drawable.ic_repeat);
					}
				} else {
					if (repeatMode == 1 || repeatMode == 2) {
						repeatMode = 0;
						repeatButton.setImageResource(R.drawable.ic_repeat);
					}
					shuffleMode = 1;
					shuffleButton.setImageResource(R.drawable.btn_shuffle_focused);
				}
				break;
			case 11:
				showPopupMenu(findViewById(R.id.menu_button));
				break;
			// launchingList keeps onPause from starting PlayService. The folder is rescanned so
			// that the list sees current download state, and request code 2 makes onActivityResult
			// play the chosen track.
			case 8:
				launchingList = true;
				refreshDownloadedStatus();
				startActivityForResult(new Intent(MainActivity.this, NaatsListActivity.class), 2);
				slidingMenu.showContent();
				break;
			// Request code 3 makes onActivityResult ignore whatever this screen returns.
			case 13:
				Intent playlistIntent = new Intent(MainActivity.this, PlaylistActivity.class);
				startActivityForResult(playlistIntent, 3);
				slidingMenu.showContent();
				break;
			case 14:
				Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
				startActivityForResult(intent, 3);
				slidingMenu.showContent();
				break;
			// Closes the sliding menu and shares a text containing a store link built from
			// getPackageName() through the system chooser.
			case 10:
				slidingMenu.showContent();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Naat Shareef");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						"I just found this amazing App \"Naat Shareef \" - Download here: https://play.google.com/store/apps/details?id="
								+ getPackageName());
				startActivity(Intent.createChooser(sharingIntent, "share via"));
				break;
			}
		}
		
		/**
		 * Popup counterpart of the menu cases in onClick. The track list uses request code 2 so
		 * that its result starts playback, while playlists and about use 3. Share opens its own
		 * chooser and returns early. Every path returns false.
		 */
		private class MenuItemClickListener implements
				PopupMenu.OnMenuItemClickListener {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int requestCode = 3;
				Intent intent;
				switch (item.getItemId()) {
				case R.id.naat_list:
					launchingList = true;
					refreshDownloadedStatus();
					intent = new Intent(MainActivity.this, NaatsListActivity.class);
					requestCode = 2;
					break;
				case R.id.play_list:
					intent = new Intent(MainActivity.this, PlaylistActivity.class);
					break;
				case R.id.share:
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Naat Shareef");
					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							"I just found this amazing App \"Naat Shareef \" - Download here: https://play.google.com/store/apps/details?id="
									+ getPackageName());
					startActivity(Intent.createChooser(sharingIntent, "share via"));
					return false;
				case R.id.about_us:
					intent = new Intent(MainActivity.this, AboutUsActivity.class);
					break;
				default:
					return false;
				}
				startActivityForResult(intent, requestCode);
				return false;
			}
		}
		
		/************* Ads Region Starts ************************/
			
			public void startAds() {
				Log.i("Ads", "Starts");
				if (isNetworkAvailable()) {
					adView.setVisibility(View.VISIBLE);
				} else
					adView.setVisibility(View.GONE);
				adView.resume();
				adHandler.removeCallbacks(adReloader);
				adHandler.postDelayed(adReloader, 0);
			}
		
			/**
			 * Cancels pending retries before pausing, so no load attempt runs while the screen is
			 * in the background.
			 */
			public void pauseAds() {
				Log.e("Ads", "Ends");
				adHandler.removeCallbacks(adReloader);
				adView.pause();
			}
		
			/**
			 * Must run last among the ad calls, because adView is null afterwards.
			 */
			public void destroyAds() {
				Log.e("Ads", "Destroy");
				adView.destroy();
				adView = null;
			}
			
		/************* Ads Region Ends ************************/
		 
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				
			}

			/**
			 * Nothing happens while the user drags; the seek is done once, on release.
			 */
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				
			}

			/**
			 * Converts the released bar position into a time within the track's duration using
			 * FormatUtils.progressToTime, then seeks the shared player there. Nothing happens when
			 * no player exists.
			 */
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Seek the audio to the position the seek bar was moved to
				if (PlayerState.player != null) {
					int totalTime = PlayerState.player.getDuration();
					int currentPosition = timeFormatter.progressToTime(bar.getProgress(), totalTime);
					PlayerState.player.seekTo(currentPosition);
				}
			}
}
