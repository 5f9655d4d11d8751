package com.allevik.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlayService extends Service {
    public static final String startPlayExtra = "start_play";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
