package com.allevik.download;

public class FormatUtils {
    public String formatDuration(long ms) {
        return "0:00";
    }

    public int computePercent(long current, long total) {
        return 0;
    }

    public int progressToTime(int progress, int total) {
        return 0;
    }
}
