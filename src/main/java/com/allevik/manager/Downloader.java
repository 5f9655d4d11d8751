package com.allevik.manager;

import android.content.Context;

import com.allevik.callback.RefreshListener;

public class Downloader {
    private RefreshListener listener;

    public Downloader(Context context) {
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void open() {
    }

    public void reset(boolean all) {
    }
}
