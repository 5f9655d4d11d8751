/*
 * Shows a persistent notification for the naat being played and keeps it current. onCreate creates
 * a low-importance channel on API 26 and later and registers a receiver for "play_song"
 * broadcasts. onStartCommand puts the service in the foreground when the start flag is set, and
 * the receiver re-posts under the same id. Both paths take the title and text from the received
 * intent's extras through buildNotification, and onDestroy unregisters the receiver and removes
 * the notification.
 */
package com.allevik.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;
import com.sellerex.naats.MainActivity;

/**
 * The notification of the naat that goes on playing in PlayerState.player while the player is not
 * on screen. Started with startPlayExtra true and the extras sName (title) and sArtist (file name);
 * a "play_song" broadcast with the same extras shows the next naat.
 */
public class PlayService extends Service {
    public static final String startPlayExtra = "start_play";
    private static final String CHANNEL_ID = "naat_playback";
    /**
     * Shared by startForeground and the receiver's notify, so each "play_song" broadcast replaces
     * the shown notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    private final BroadcastReceiver playSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, buildNotification(intent));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Playing naat",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(playSongReceiver, new IntentFilter("play_song"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the flag, or with a null intent, leaves the service running with no
        // foreground status and no notification.
        if (intent != null && intent.getBooleanExtra(startPlayExtra, false)) {
            startForeground(NOTIFICATION_ID, buildNotification(intent));
        }
        // The naat plays in this process, so a killed process leaves nothing to show.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(Intent intent) {
        Intent playerIntent = new Intent(this, MainActivity.class);
        // Together these flags bring back a running MainActivity when the notification is tapped,
        // instead of stacking a new one on top of it.
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, playerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(R.drawable.btn_play_hover_file)
                .setContentTitle(intent.getStringExtra("sName"))
                .setContentText(intent.getStringExtra("sArtist"))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(playSongReceiver);
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
