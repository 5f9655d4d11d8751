/*
 * Lists the naat titles from resources and passes each choice on. A naat whose file is missing
 * opens DownloadDialogActivity with its title, position and file name. A downloaded naat is stored
 * as the application's selectedIndex before the activity finishes with RESULT_OK. Download state
 * lives in the application's flags and indexes lists, rebuilt from the files on disk when a
 * "complete_broadcast" with STATUS true arrives. A banner ad shows only while a network is up, and
 * on pause ongoing playback goes to PlayService unless the user left by back or by picking an
 * item.
 */
package com.sellerex.naats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.adapters.NaatListAdapter;
import com.allevik.application.MainApplication;
import com.allevik.services.PlayService;
import com.allevik.settings.SettingsPrefs;
import com.allevik.util.Config;
import com.allevik.util.PlayerState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class NaatsListActivity
  extends AppCompatActivity
{
  private AdView adView;
  private Intent playIntent;
  private ListView listView;
  private NaatListAdapter naatAdapter;
  private TextView headerTitle;
  private ArrayList<String> naatTitleList = new ArrayList<>();
  private ImageButton backButton;
  private SettingsPrefs playbackState;
  public String[] naatTitles = new String[0];
  /**
   * Parallel to naatTitles: naatNames[i] is the file name for title i, and the application's flags
   * use the same index.
   */
  public String[] naatNames = new String[0];
  public String[] menuItems = { "", "Add to Playlist", "Set as Ringtone", "Share" };
  /**
   * Set by back and by an item tap so onPause doesn't hand playback to PlayService; onResume
   * clears it again.
   */
  boolean exitingActivity = false;
  private boolean receiverRegistered = false;
  private final String fontName = "helvetica.ttf";
  private final String prefsName = "mypref";
  private final Handler handler = new Handler();
  private int adRetryDelay = 3000;
  /**
   * The delay loadAd uses while offline, so the ad is retried every ten seconds until a network
   * appears.
   */
  private int offlineRetryDelay = 10000;
  
  private BroadcastReceiver statusReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ((intent != null) && (intent.getBooleanExtra("STATUS", false)))
      {
        NaatsListActivity.this.refreshDownloadStatus();
        naatAdapter.notifyDataSetChanged();
      }
    }
  };
  private Runnable adRetryRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      Log.v("Ads", "Recall");
      NaatsListActivity.this.loadAd();
    }
  };
  
  private boolean fileExists(String path)
  {
    return new File(path).exists();
  }
  
  /**
   * The four AdRequest error codes have text. Any other code gives "".
   */
  private String getAdErrorMessage(int errorCode)
  {
    String message = "";
    switch (errorCode)
    {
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
  
  private void refreshDownloadStatus()
  {
    ((MainApplication)getApplicationContext()).flags.clear();
    ((MainApplication)getApplicationContext()).indexes.clear();
    // Both lists are cleared above and rebuilt in index order: flags gets one entry per naatNames
    // item, and indexes gets only the positions whose file exists. For example, names [a, b, c]
    // with only b on disk give flags [false, true, false] and indexes [1].
    for (int i = 0; i < naatNames.length; i++) {
      if (fileExists(((MainApplication)getApplicationContext()).folder + "/" + naatNames[i]))
      {
        ((MainApplication)getApplicationContext()).flags.add(true);
        ((MainApplication)getApplicationContext()).indexes.add(i);
      }
      else
      {
        ((MainApplication)getApplicationContext()).flags.add(false);
      }
    }
  }
  
  private boolean isNetworkAvailable()
  {
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return (networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.isAvailable());
  }
  
  private void setupAdView()
  {
    adView = ((AdView)findViewById(R.id.adView));
    adView.setVisibility(View.GONE);
    // Hidden first, then shown only when a network is up; a later load failure hides it again.
    adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    setupAdListener();
  }
  
  /**
   * Online, one request is made and nothing is rescheduled. Offline, any pending retry is removed
   * before a new one is posted, so at most one retry waits in the handler.
   */
  private final void loadAd()
  {
    if (isNetworkAvailable())
    {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      return;
    }
    adRetryDelay = offlineRetryDelay;
    handler.removeCallbacks(adRetryRunnable);
    handler.postDelayed(adRetryRunnable, adRetryDelay);
  }
  
  private void setupAdListener()
  {
    adView.setAdListener(new AdListener()
    {
      @Override
      public void onAdLoaded()
      {
        Log.d("Ads", "onAdLoaded");
        adView.setVisibility(View.VISIBLE);
      }
      
      @Override
      public void onAdFailedToLoad(int errorCode)
      {
        Log.d("Ads", "onAdFailedToLoad: " + NaatsListActivity.this.getAdErrorMessage(errorCode));
        // A failed load only hides the view; no retry is scheduled from here.
        adView.setVisibility(View.GONE);
      }
      
      @Override
      public void onAdOpened()
      {
        Log.d("Ads", "onAdOpened");
      }
      
      @Override
      public void onAdClosed()
      {
        Log.d("Ads", "onAdClosed");
      }
      
      @Override
      public void onAdLeftApplication()
      {
        Log.d("Ads", "onAdLeftApplication");
      }
    });
  }
  
  public void resumeAds()
  {
    Log.i("Ads", "Starts");
    adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    adView.resume();
    this.handler.removeCallbacks(this.adRetryRunnable);
    // Any pending retry is dropped and loadAd runs at once through the handler.
    this.handler.postDelayed(this.adRetryRunnable, 0L);
  }
  
  public void pauseAds()
  {
    Log.e("Ads", "Ends");
    // Dropping the pending retry keeps loadAd from running while the activity is paused.
    this.handler.removeCallbacks(this.adRetryRunnable);
    this.adView.pause();
  }
  
  public void destroyAds()
  {
    Log.e("Ads", "Destroy");
    this.adView.destroy();
    this.adView = null;
  }
  
  @Override
  public void onBackPressed()
  {
    // Set before super.onBackPressed so the onPause that follows sees it.
    this.exitingActivity = true;
    super.onBackPressed();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_naat_list);
    setupAdView();
    this.naatTitles = getResources().getStringArray(R.array.naat_titles);
    this.naatNames = getResources().getStringArray(R.array.naat_names);
    this.playbackState = new SettingsPrefs(this);
    this.playIntent = new Intent(this, PlayService.class);
    // Built once here and reused by onPause, which adds the title and url extras before starting
    // the service.
    this.playIntent.putExtra(PlayService.startPlayExtra, true);
    this.headerTitle = ((TextView)findViewById(R.id.header_title));
    this.backButton = ((ImageButton)findViewById(R.id.back_button));
    Typeface typeface = Typeface.createFromAsset(getAssets(), fontName);
    this.headerTitle.setTypeface(typeface);
    Collections.addAll(this.naatTitleList, this.naatTitles);
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        NaatsListActivity.this.onBackPressed();
      }
    });
    this.listView = ((ListView)findViewById(R.id.naat_list_view));
    this.naatAdapter = new NaatListAdapter(this, this.naatTitleList, this.menuItems);
    this.listView.setAdapter(this.naatAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        NaatsListActivity.this.exitingActivity = true;
        // Switches the player out of playlist mode, both in MainActivity.isPlaylistMode and in the
        // "isplaylist" preference of "mypref", with the total set to 66 naats.
        Config.totalNaats = 66;
        MainActivity.isPlaylistMode = false;
        SharedPreferences.Editor editor = NaatsListActivity.this.getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putBoolean("isplaylist", false);
        editor.apply();
        // A false flag opens the download dialog with the extras it reads, and a true flag selects
        // the naat; flags must already hold an entry for this position, or get throws.
        if (!((MainApplication)getApplication()).flags.get(position))
        {
          Intent downloadIntent = new Intent(NaatsListActivity.this, DownloadDialogActivity.class);
          downloadIntent.putExtra("SURAHNAME", naatTitles[position]);
          downloadIntent.putExtra("POSITION", position);
          downloadIntent.putExtra("ANAME", naatNames[position]);
          startActivity(downloadIntent);
        }
        else
        {
          ((MainApplication)getApplication()).selectedIndex = position;
          // selectedIndex now holds position, and the caller receives RESULT_OK with an empty
          // Intent.
          setResult(RESULT_OK, new Intent());
          NaatsListActivity.this.finish();
        }
      }
    });
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Pairs with the registration at the first onResume.
    unregisterReceiver(this.statusReceiver);
    destroyAds();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Runs only when the user didn't leave by back or an item tap and the player is playing or
    // currentPosition is 1. It then passes the title and url of downloads[selectedIndex] as
    // "sName" and "sArtist" to PlayService and finishes.
    if ((!this.exitingActivity) && (PlayerState.player != null) && ((PlayerState.player.isPlaying()) || (PlayerState.currentPosition == 1)))
    {
      this.playIntent.putExtra("sName", ((MainApplication)getApplication()).downloads.get(((MainApplication)getApplication()).selectedIndex).getTitle());
      this.playIntent.putExtra("sArtist", ((MainApplication)getApplication()).downloads.get(((MainApplication)getApplication()).selectedIndex).getUrl());
      startService(this.playIntent);
      finish();
    }
    pauseAds();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Cleared on each return so a later pause without back or an item tap can hand playback over.
    this.exitingActivity = false;
    if (!this.receiverRegistered) {
      IntentFilter intentFilter = new IntentFilter("complete_broadcast");
      // Registered once for the life of the activity; onDestroy unregisters it.
      registerReceiver(this.statusReceiver, intentFilter);
      this.receiverRegistered = true;
    }
    resumeAds();
  }
}
