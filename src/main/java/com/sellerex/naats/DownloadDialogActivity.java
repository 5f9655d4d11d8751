/*
 * Shows a dialog that lets the user download one naat or the whole archive. onCreate reads the
 * title, position and file name from the intent. When the system download manager is enabled, it
 * also checks the download database. That check can disable a busy button, mark the archive as
 * downloaded, or finish at once with RESULT_OK when the single naat is already done. Both download
 * buttons first check that the download manager is on and the network is up. They then start
 * DownloadService or, if it is already running, send the same extras in a "downloading_broadcast";
 * a "complete_broadcast" closes the dialog.
 */
package com.sellerex.naats;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.allevik.application.MainApplication;
import com.allevik.database.DownloadDatabase;
import com.allevik.download.DownloadUtils;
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
    public void onReceive(Context context, Intent intent)
    {
      if (intent != null) {
        DownloadDialogActivity.this.finish();
      }
    }
  };
  /**
   * Stops the receiver from being registered again on later onResume calls, and tells onDestroy
   * whether to unregister it, since unregistering an unknown receiver throws
   * IllegalArgumentException.
   */
  private boolean receiverRegistered = false;
  private String naatTitle = "";
  private int position;
  /**
   * Replaced in onCreate by the ANAME extra; a missing extra makes it null, so only the archive
   * row can match in updateDownloadButtons.
   */
  private String naatName = "";
  private Button singleNaatButton;
  private Button allNaatsButton;
  /**
   * The package whose enabled state is checked and whose settings page the enable dialog opens.
   */
  private String downloadsPackageName = "com.android.providers.downloads";
  
  private void showEnableDownloadDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Download Manager is Off");
    builder.setMessage("\nDo you want to enable download manager?\n");
    builder.setPositiveButton("Enable", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        try
        {
          // Opens this package's app details; if no activity handles that, it falls back to the
          // list of all apps and closes the dialog.
          Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          detailsIntent.setData(Uri.parse("package:" + downloadsPackageName));
          DownloadDialogActivity.this.startActivity(detailsIntent);
        }
        catch (ActivityNotFoundException e)
        {
          Intent listIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
          DownloadDialogActivity.this.startActivity(listIntent);
          dialog.dismiss();
        }
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }
  
  public void updateDownloadButtons()
  {
    HashMap<String, Boolean> status = new HashMap<>();
    DownloadDatabase database = new DownloadDatabase(this);
    database.open();
    Cursor cursor = database.queryDownloads();
    if (cursor != null)
    {
      if (cursor.moveToFirst())
      {
        boolean finished = false;
        do
        {
          int downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
          int songNo = cursor.getInt(cursor.getColumnIndex("song_no"));
          String songName = cursor.getString(cursor.getColumnIndex("song_name"));
          String tempName = cursor.getString(cursor.getColumnIndex("temp_name"));
          // Only rows for this naat or for the archive are examined; all other rows are skipped.
          if ((songName.equals(naatName)) || (songName.equals(Config.archiveName)))
          {
            // Reset for each matching row so a status from an earlier row can't decide this one.
            status = new HashMap<>();
            finished = false;
            try
            {
              DownloadManager.Query query = new DownloadManager.Query();
              query.setFilterById(downloadId);
              Cursor statusCursor = DownloadService.downloadManager.query(query);
              // A row the download manager still knows gets its flags from checkDownloadStatus;
              // otherwise renameIfComplete decides whether the file is already finished.
              if (statusCursor.moveToFirst()) {
                status = DownloadUtils.checkDownloadStatus(this, statusCursor, tempName, downloadId, songNo);
              } else {
                finished = DownloadUtils.renameIfComplete(this, tempName, songNo);
              }
              statusCursor.close();
              // In the else case status is still empty, so unboxing the missing chk_running value
              // throws NullPointerException and the catch below runs renameIfComplete again; a
              // null DownloadService.downloadManager ends there too.
              if (status.get("chk_running"))
              {
                Button button;
                // A name containing .mp3 marks the single naat; any other name is taken as the
                // archive.
                if (songName.contains(".mp3"))
                {
                  singleNaatButton.setEnabled(false);
                  singleNaatButton.setText("Downloading Naat in progress...");
                  button = singleNaatButton;
                }
                else
                {
                  allNaatsButton.setEnabled(false);
                  allNaatsButton.setText("Downloading all Naats in progress...");
                  button = allNaatsButton;
                }
                // Whichever button was disabled gets the red background.
                button.setBackgroundResource(R.drawable.back_round_red);
              }
              if ((finished) || (status.get("chk_successful"))) {
                if (songName.contains(".mp3"))
                {
                  // The caller is told the single naat is already present.
                  setResult(RESULT_OK, new Intent());
                  finish();
                }
                else
                {
                  allNaatsButton.setEnabled(false);
                  allNaatsButton.setText("Already Downloaded!");
                }
              }
            }
            catch (NullPointerException e)
            {
              e.printStackTrace();
              finished = DownloadUtils.renameIfComplete(this, tempName, songNo);
              // Boolean.TRUE.equals treats a missing chk_successful as false instead of throwing.
              if ((finished) || (Boolean.TRUE.equals(status.get("chk_successful")))) {
                if (songName.contains(".mp3"))
                {
                  setResult(RESULT_OK, new Intent());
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
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    // The database is opened at the start of each call and closed here before returning.
    database.close();
  }
  
  public void showToast(String message)
  {
    Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
    // Centred on screen rather than at the default toast position.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
  
  public boolean isDownloadManagerEnabled()
  {
    // The default and enabled states count as enabled.
    int state = getPackageManager().getApplicationEnabledSetting(downloadsPackageName);
    // Example: DEFAULT or ENABLED returns true, and any of the three DISABLED states returns
    // false.
    return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
        && (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
        && (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
  }
  
  public boolean isNetworkAvailable()
  {
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // No active network gives a null NetworkInfo and so false; otherwise the network must be both
    // connected and available.
    return (networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.isAvailable());
  }
  
  public void onCancel(View view)
  {
    finish();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before setContentView.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.layout_download_dialog);
    // Touches outside the window don't close the dialog.
    setFinishOnTouchOutside(false);
    naatTitle = getIntent().getStringExtra("SURAHNAME");
    // -1 marks a missing position, and onDownloadSong passes it on as is.
    position = getIntent().getIntExtra("POSITION", -1);
    naatName = getIntent().getStringExtra("ANAME");
    singleNaatButton = ((Button)findViewById(R.id.download_single_naat_button));
    allNaatsButton = ((Button)findViewById(R.id.download_all_naats_button));
    // With the download manager off, the buttons keep their layout state, and the enable dialog
    // appears only when one is tapped.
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
  
  public void onDownloadFull(View view)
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
        Intent serviceIntent = new Intent(this, DownloadService.class);
        serviceIntent.putExtra("NAME", "All Naat Collection");
        // The archive uses a fixed title, position 67 and Config.archiveName rather than the
        // intent extras.
        serviceIntent.putExtra("POSITION", 67);
        serviceIntent.putExtra("ANAME", Config.archiveName);
        startService(serviceIntent);
      }
      else
      {
        // While the service is already running, the same request goes out as a
        // "downloading_broadcast" instead of a second start.
        Intent broadcastIntent = new Intent("downloading_broadcast");
        broadcastIntent.putExtra("NAME", "All Naat Collection");
        broadcastIntent.putExtra("POSITION", 67);
        broadcastIntent.putExtra("ANAME", Config.archiveName);
        sendBroadcast(broadcastIntent);
      }
      ((MainApplication)getApplication()).downloading = true;
      // The application's downloading flag is set and the dialog closes only when a request was
      // sent; without a network the dialog stays open behind the toast.
      finish();
    }
    else
    {
      showToast("No Network Connection");
    }
  }
  
  public void onDownloadSong(View view)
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
        Intent serviceIntent = new Intent(this, DownloadService.class);
        serviceIntent.putExtra("NAME", naatTitle);
        serviceIntent.putExtra("POSITION", position);
        serviceIntent.putExtra("ANAME", naatName);
        startService(serviceIntent);
      }
      else
      {
        Intent broadcastIntent = new Intent("downloading_broadcast");
        broadcastIntent.putExtra("NAME", naatTitle);
        broadcastIntent.putExtra("POSITION", position);
        broadcastIntent.putExtra("ANAME", naatName);
        sendBroadcast(broadcastIntent);
      }
    }
    else
    {
      showToast("No Network Connection");
    }
    // Unlike onDownloadFull, this closes the dialog even when no network was found, and it doesn't
    // set the downloading flag.
    finish();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // onResume runs on every return to the dialog, but the flag keeps the receiver to a single
    // registration.
    if (!receiverRegistered) {
      IntentFilter intentFilter = new IntentFilter("complete_broadcast");
      registerReceiver(downloadCompleteReceiver, intentFilter);
      receiverRegistered = true;
    }
  }
}
