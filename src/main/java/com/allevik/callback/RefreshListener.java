package com.allevik.callback;

/**
 * Told when the stored downloads have changed.
 */
public interface RefreshListener {
    /**
     * Called at the end of Downloader.reset, on the thread that ran it.
     */
    void refresh();
}
