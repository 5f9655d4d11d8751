package com.allevik.callback;

/**
 * Told by UnzipTask, on the main thread, whether the collection's archive was extracted.
 */
public interface UnzipListener {
    /**
     * DownloadService answers this by sending the collection's result and deleting its row.
     */
    void onUnzipFinished(boolean success);
}
