/*
 * Lazily created process-wide singleton that keeps the application context and one Downloader. It
 * registers itself as the Downloader's refresh listener and forwards each refresh to its own
 * listener when one is set.
 */
package com.allevik.manager;

import android.content.Context;

import com.allevik.callback.RefreshListener;

public class DownloadManager2 implements RefreshListener {
    private static DownloadManager2 instance;

    private Context context;

    private RefreshListener listener;
    private Downloader downloader;

    private DownloadManager2(Context context) {
        // The application context is kept so the singleton never holds an Activity.
        this.context = context.getApplicationContext();

        downloader = new Downloader(this.context);
        downloader.setListener(this);
    }

    public static DownloadManager2 getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new DownloadManager2(context);
        }

        return instance;
    }

    public void resetDownloads() {
        downloader.reset(false);
    }

    public void openDatabase() {
        downloader.open();
    }

    @Override
    public void refresh() {
        // Refreshes are dropped while no listener is set.
        if (listener != null) {
            listener.refresh();
        }
    }
}
