package com.allevik.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    public static DownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
