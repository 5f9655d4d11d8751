package com.sellerex.naats;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.application.MainApplication;
import com.allevik.database.DownloadDatabase;
import com.allevik.services.DownloadService;
import com.allevik.util.Config;

import java.util.HashMap;

public class DownloadDialogActivity
  extends Activity
{
  /**
   * Any non-null "complete_broadcast" closes this dialog. The receiver is registered at the first
   * onResume and unregistered in onDestroy if it was registered.
   */
  private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      if (paramIntent != null) {
        DownloadDialogActivity.this.finish();
      }
    }
  };
  private boolean receiverRegistered = false;
  private String surahName = "";
  private int position;
  private String naatName = "";
  private Button singleNaatButton;
  private Button allNaatsButton;
  /**
   * The same package name is used to check the enabled state and to open that package's settings
   * page.
   */
  private String downloadsPackageName = "com.android.providers.downloads";
  
  private void showEnableDownloadDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Download Manager is Off");
    builder.setMessage("\nDo you want to enable download manager?\n");
    // Opens the download provider's app details page first. If no activity handles that, it falls
    // back to the app list, and only that path dismisses the dialog.
    builder.setPositiveButton("Enable", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        try
        {
          Intent localIntent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
          localIntent2.setData(Uri.parse("package:" + downloadsPackageName));
          DownloadDialogActivity.this.startActivity(localIntent2);
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          Intent localIntent1 = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
          DownloadDialogActivity.this.startActivity(localIntent1);
          paramAnonymousDialogInterface.dismiss();
        }
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        paramAnonymousDialogInterface.dismiss();
      }
    });
    builder.create().show();
  }
  
  /**
   * Checks the download rows for the current naat or the archive. Each row's id is checked with
   * DownloadManager, and if DownloadManager no longer knows the id, renameIfComplete decides.
   */
  public void updateDownloadButtons()
  {
    HashMap localHashMap = new HashMap();
    DownloadDatabase localDownloadDatabase = new DownloadDatabase(this);
    localDownloadDatabase.open();
    Cursor localCursor = localDownloadDatabase.queryDownloads();
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
      {
        boolean bool = false;
        do
        {
          int i = localCursor.getInt(localCursor.getColumnIndex("download_id"));
          int j = localCursor.getInt(localCursor.getColumnIndex("song_no"));
          String str1 = localCursor.getString(localCursor.getColumnIndex("song_name"));
          String str2 = localCursor.getString(localCursor.getColumnIndex("temp_name"));
          // Rows for other naats are skipped. The archive row is matched too, so the all-naats
          // button reflects it.
          if ((str1.equals(naatName)) || (str1.equals(Config.archiveName)))
          {
            localHashMap = new HashMap();
            bool = false;
            try
            {
              DownloadManager.Query localQuery = new DownloadManager.Query();
              localQuery.setFilterById(new long[] { i });
              Cursor localCursor2 = DownloadService.downloadManager.query(localQuery);
              if (localCursor2.moveToFirst()) {
                // The map is replaced only when DownloadManager still has the id. Otherwise it
                // stays empty, the unboxing of "chk_running" below throws NullPointerException,
                // and the catch block handles that case.
                localHashMap = com.allevik.download.DownloadUtils.checkDownloadStatus(this, localCursor2, str2, i, j);
              } else {
                bool = com.allevik.download.DownloadUtils.renameIfComplete(this, str2, j);
              }
              localCursor2.close();
              if (((Boolean)localHashMap.get("chk_running")).booleanValue())
              {
                Button localButton;
                // A name containing ".mp3" marks a single naat. Any other matched name is the
                // archive.
                if (str1.contains(".mp3"))
                {
                  singleNaatButton.setEnabled(false);
                  singleNaatButton.setText("Downloading Naat in progress...");
                  localButton = singleNaatButton;
                }
                else
                {
                  allNaatsButton.setEnabled(false);
                  allNaatsButton.setText("Downloading all Naats in progress...");
                  localButton = allNaatsButton;
                }
                localButton.setBackgroundResource(R.drawable.back_round_red);
              }
              if ((bool) || (((Boolean)localHashMap.get("chk_successful")).booleanValue())) {
                if (str1.contains(".mp3"))
                {
                  Intent localIntent = new Intent();
                  // Result code -1 is RESULT_OK. The caller is told the single naat is already
                  // present.
                  setResult(-1, localIntent);
                  finish();
                }
                else
                {
                  allNaatsButton.setEnabled(false);
                  allNaatsButton.setText("Already Downloaded!");
                }
              }
            }
            catch (NullPointerException localNullPointerException)
            {
              localNullPointerException.printStackTrace();
              bool = com.allevik.download.DownloadUtils.renameIfComplete(this, str2, j);
              // Boolean.TRUE.equals copes with a missing "chk_successful" key, where unboxing
              // would throw.
              if ((bool) || (Boolean.TRUE.equals(localHashMap.get("chk_successful")))) {
                if (str1.contains(".mp3"))
                {
                  setResult(-1, new Intent());
                  finish();
                }
                else
                {
                  allNaatsButton.setEnabled(false);
                  allNaatsButton.setText("Already Downloaded");
                }
              }
            }
          }
        } while (localCursor.moveToNext());
      }
      // The cursor is closed only when it exists, but the database is closed in every case.
      localCursor.close();
    }
    localDownloadDatabase.close();
  }
  
  public void showToast(String paramString)
  {
    // 0 is the short duration and gravity 17 centres the toast.
    Toast localToast = Toast.makeText(getBaseContext(), paramString, 0);
    localToast.setGravity(17, 0, 0);
    localToast.show();
  }
  
  public boolean isDownloadManagerEnabled()
  {
    // 0 (default) and 1 (enabled) count as enabled.
    int i = getPackageManager().getApplicationEnabledSetting(downloadsPackageName);
    // 2, 3 and 4 are the disabled states of a package
    return (i != 2) && (i != 3) && (i != 4);
  }
  
  public boolean isNetworkAvailable()
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
    // Returns false when there is no active network at all.
    return (localNetworkInfo != null) && (localNetworkInfo.isConnected()) && (localNetworkInfo.isAvailable());
  }
  
  public void onCancel(View paramView)
  {
    finish();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // 1024 makes the window full screen. requestWindowFeature(1) drops the title and must run
    // before setContentView.
    getWindow().setFlags(1024, 1024);
    requestWindowFeature(1);
    setContentView(R.layout.layout_download_dialog);
    setFinishOnTouchOutside(false);
    // Missing extras overwrite the "" defaults with null, and a missing position becomes -1.
    surahName = getIntent().getStringExtra("SURAHNAME");
    position = getIntent().getIntExtra("POSITION", -1);
    naatName = getIntent().getStringExtra("ANAME");
    singleNaatButton = ((Button)findViewById(R.id.download_single_naat_button));
    allNaatsButton = ((Button)findViewById(R.id.download_all_naats_button));
    // The buttons are only checked against stored downloads when the download manager is enabled.
    if (isDownloadManagerEnabled()) {
      updateDownloadButtons();
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (receiverRegistered) {
      unregisterReceiver(downloadCompleteReceiver);
    }
  }
  
  public void onDownloadFull(View paramView)
  {
    if (!isDownloadManagerEnabled())
    {
      showEnableDownloadDialog();
      return;
    }
    if (isNetworkAvailable())
    {
      if (!((MainApplication)getApplication()).isDownloadServiceRunning())
      {
        Intent localIntent2 = new Intent(this, DownloadService.class);
        localIntent2.putExtra("NAME", "All Naat Collection");
        localIntent2.putExtra("POSITION", 67);
        localIntent2.putExtra("ANAME", Config.archiveName);
        startService(localIntent2);
      }
      else
      {
        Intent localIntent1 = new Intent("downloading_broadcast");
        localIntent1.putExtra("NAME", "All Naat Collection");
        localIntent1.putExtra("POSITION", 67);
        localIntent1.putExtra("ANAME", Config.archiveName);
        sendBroadcast(localIntent1);
      }
      ((MainApplication)getApplication()).downloading = true;
      finish();
    }
    else
    {
      showToast("No Network Connection");
    }
  }
  
  public void onDownloadSong(View paramView)
  {
    if (!isDownloadManagerEnabled())
    {
      showEnableDownloadDialog();
      return;
    }
    if (isNetworkAvailable())
    {
      if (!((MainApplication)getApplication()).isDownloadServiceRunning())
      {
        Intent localIntent2 = new Intent(this, DownloadService.class);
        localIntent2.putExtra("NAME", surahName);
        localIntent2.putExtra("POSITION", position);
        localIntent2.putExtra("ANAME", naatName);
        startService(localIntent2);
      }
      else
      {
        Intent localIntent1 = new Intent("downloading_broadcast");
        localIntent1.putExtra("NAME", surahName);
        localIntent1.putExtra("POSITION", position);
        localIntent1.putExtra("ANAME", naatName);
        sendBroadcast(localIntent1);
      }
    }
    else
    {
      showToast("No Network Connection");
    }
    // Unlike onDownloadFull, this closes the dialog even when offline.
    finish();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (!receiverRegistered) {
      IntentFilter localIntentFilter = new IntentFilter("complete_broadcast");
      registerReceiver(downloadCompleteReceiver, localIntentFilter);
      receiverRegistered = true;
    }
  }
}
