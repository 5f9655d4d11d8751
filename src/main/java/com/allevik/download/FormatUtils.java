package com.allevik.download;

/**
 * Time texts and seek bar positions for the player.
 */
public class FormatUtils {

    /**
     * "m:ss" for a track position in milliseconds, "h:mm:ss" from an hour on.
     */
    public String formatDuration(long ms) {
        // E.g. 3725000 ms is 3725 s, which gives "1:02:05". 65000 ms gives "1:05".
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return hours + ":" + pad(minutes) + ":" + pad(seconds);
        }
        return minutes + ":" + pad(seconds);
    }

    private String pad(long value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * The seek bar's 0 to 100 progress of current in total; 0 while the total is unknown.
     */
    public int computePercent(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        // The multiplication is done in long. A current past the total gives more than 100.
        return (int) (current * 100 / total);
    }

    /**
     * Turns a 0 to 100 progress back into milliseconds of a track of total milliseconds.
     */
    public int progressToTime(int progress, int total) {
        // progress is widened to long first, because progress * total overflows int once total
        // passes 21474836 ms. E.g. 50 of 240000 gives 120000.
        return (int) ((long) progress * total / 100);
    }
}
