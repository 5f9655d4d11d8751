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
  private ArrayList<String> naatTitleList = new ArrayList();
  private ImageButton backButton;
  private SettingsPrefs playbackState;
  /**
   * Filled from resources in onCreate. Titles and names share list positions, so index i in one
   * matches index i in the other.
   */
  public String[] naatTitles = new String[0];
  public String[] naatNames = new String[0];
  public String[] menuItems = { "", "Add to Playlist", "Set as Ringtone", "Share" };
  boolean exitingActivity = false;
  private boolean receiverRegistered = false;
  private final String fontName = "helvetica.ttf";
  private final String prefsName = "mypref";
  private final Handler handler = new Handler();
  /**
   * loadAd sets this to offlineRetryDelay (10 s) before each offline retry.
   */
  private int adRetryDelay = 3000;
  private int offlineRetryDelay = 10000;
  
  /**
   * Only a broadcast with STATUS true rebuilds the download flags and redraws the list.
   */
  private BroadcastReceiver statusReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      if ((paramAnonymousIntent != null) && (paramAnonymousIntent.getBooleanExtra("STATUS", false)))
      {
        NaatsListActivity.this.refreshDownloadStatus();
        naatAdapter.notifyDataSetChanged();
      }
    }
  };
  /**
   * loadAd reposts this runnable every 10 s while offline, so retries go on until a request is
   * sent or pauseAds removes it.
   */
  private Runnable adRetryRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      Log.v("Ads", "Recall");
      NaatsListActivity.this.loadAd();
    }
  };
  
  private boolean fileExists(String paramString)
  {
    File localFile = new File(paramString);
    if (localFile.exists()) {
      return true;
    }
    return false;
  }
  
  /**
   * Codes 0 to 3 have text. Any other code gives "".
   */
  private String getAdErrorMessage(int paramInt)
  {
    String str = "";
    switch (paramInt)
    {
    case 0:
      str = "Internal error";
      break;
    case 1:
      str = "Invalid request";
      break;
    case 2:
      str = "Network Error";
      break;
    case 3:
      str = "No fill";
      break;
    default:
      break;
    }
    return str;
  }
  
  /**
   * flags gets exactly one entry per naatNames index, which the click listener's
   * flags.get(position) relies on. indexes lists only downloaded positions, in ascending order.
   */
  private void refreshDownloadStatus()
  {
    ((MainApplication)getApplicationContext()).flags.clear();
    ((MainApplication)getApplicationContext()).indexes.clear();
    for (int i = 0; i < naatNames.length; i++) {
      // A naat counts as downloaded when folder + "/" + its file name exists.
      if (fileExists(((MainApplication)getApplicationContext()).folder + "/" + naatNames[i]))
      {
        ((MainApplication)getApplicationContext()).flags.add(Boolean.valueOf(true));
        ((MainApplication)getApplicationContext()).indexes.add(Integer.valueOf(i));
      }
      else
      {
        ((MainApplication)getApplicationContext()).flags.add(Boolean.valueOf(false));
      }
    }
  }
  
  private boolean isNetworkAvailable()
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
    return (localNetworkInfo != null) && (localNetworkInfo.isConnected()) && (localNetworkInfo.isAvailable());
  }
  
  private void setupAdView()
  {
    adView = ((AdView)findViewById(R.id.adView));
    // Starts hidden and is shown only when online. The listener later shows it on load and hides
    // it on failure.
    adView.setVisibility(8);
    int i = 8;
    if (isNetworkAvailable()) {
      i = 0;
    }
    adView.setVisibility(i);
    setupAdListener();
  }
  
  private final void loadAd()
  {
    if (isNetworkAvailable())
    {
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      return;
    }
    adRetryDelay = offlineRetryDelay;
    // Removing first keeps at most one pending retry.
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
        adView.setVisibility(0);
      }
      
      @Override
      public void onAdFailedToLoad(int errorCode)
      {
        Log.d("Ads", "onAdFailedToLoad: " + NaatsListActivity.this.getAdErrorMessage(errorCode));
        adView.setVisibility(8);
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
    // 8 is GONE and 0 is VISIBLE.
    int i = 8;
    if (isNetworkAvailable()) {
      i = 0;
    }
    adView.setVisibility(i);
    adView.resume();
    this.handler.removeCallbacks(this.adRetryRunnable);
    // A zero delay runs loadAd on the next turn of the main loop rather than inline.
    this.handler.postDelayed(this.adRetryRunnable, 0L);
  }
  
  public void pauseAds()
  {
    Log.e("Ads", "Ends");
    // Removing the callback stops the offline retry loop while paused.
    this.handler.removeCallbacks(this.adRetryRunnable);
    this.adView.pause();
  }
  
  public void destroyAds()
  {
    Log.e("Ads", "Destroy");
    this.adView.destroy();
    // adView is null after this, so no ad call may follow destroyAds.
    this.adView = null;
  }
  
  @Override
  public void onBackPressed()
  {
    // Marks a deliberate exit so onPause neither hands playback to the service nor finishes.
    this.exitingActivity = true;
    super.onBackPressed();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_naat_list);
    setupAdView();
    this.naatTitles = getResources().getStringArray(R.array.naat_titles);
    this.naatNames = getResources().getStringArray(R.array.naat_names);
    this.playbackState = new SettingsPrefs(this);
    this.playIntent = new Intent(this, PlayService.class);
    this.playIntent.putExtra(PlayService.startPlayExtra, true);
    this.headerTitle = ((TextView)findViewById(R.id.header_title));
    this.backButton = ((ImageButton)findViewById(R.id.back_button));
    Typeface localTypeface = Typeface.createFromAsset(getAssets(), "helvetica.ttf");
    this.headerTitle.setTypeface(localTypeface);
    Collections.addAll(this.naatTitleList, this.naatTitles);
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        NaatsListActivity.this.onBackPressed();
      }
    });
    this.listView = ((ListView)findViewById(R.id.naat_list_view));
    this.naatAdapter = new com.allevik.adapters.NaatListAdapter(this, this.naatTitleList, this.menuItems);
    this.listView.setAdapter(this.naatAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        NaatsListActivity.this.exitingActivity = true;
        // Leaving playlist mode is saved to prefs with apply, which writes in the background.
        Config.totalNaats = 66;
        MainActivity.isPlaylistMode = false;
        SharedPreferences.Editor localEditor = NaatsListActivity.this.getSharedPreferences("mypref", 0).edit();
        localEditor.putBoolean("isplaylist", false);
        localEditor.apply();
        // A naat not yet downloaded opens the download dialog with its title, position and file
        // name. A downloaded one is stored as selectedIndex and returned with RESULT_OK.
        if (!((MainApplication)getApplication()).flags.get(paramAnonymousInt).booleanValue())
        {
          Intent localIntent2 = new Intent(NaatsListActivity.this, DownloadDialogActivity.class);
          localIntent2.putExtra("SURAHNAME", naatTitles[paramAnonymousInt]);
          localIntent2.putExtra("POSITION", paramAnonymousInt);
          localIntent2.putExtra("ANAME", naatNames[paramAnonymousInt]);
          startActivity(localIntent2);
        }
        else
        {
          ((MainApplication)getApplication()).selectedIndex = paramAnonymousInt;
          Intent localIntent1 = new Intent();
          setResult(-1, localIntent1);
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
    // When leaving some other way while the player is playing, or PlayerState.currentPosition is
    // 1, playback moves to PlayService with the current name and artist.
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
    // Reset so a later onPause can hand off playback again.
    this.exitingActivity = false;
    if (!this.receiverRegistered) {
      IntentFilter localIntentFilter = new IntentFilter("complete_broadcast");
      registerReceiver(this.statusReceiver, localIntentFilter);
      this.receiverRegistered = true;
    }
    resumeAds();
  }
}
