package com.allevik.callback;

public interface UnzipListener {
    void onUnzipFinished(boolean success);
}
