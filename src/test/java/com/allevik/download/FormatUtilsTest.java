/*
 * Checks how FormatUtils turns milliseconds into clock-style text. It also checks how it converts
 * between a play position in milliseconds and a whole percent of the track, in both directions,
 * including long tracks and a length of zero.
 */
package com.allevik.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {
    private final FormatUtils format = new FormatUtils();

    @Test
    public void formatsMinutesAndHours() {
        assertEquals("0:00", format.formatDuration(0));
        // 9999 ms shows as 0:09, so partial seconds are dropped, not rounded up.
        assertEquals("0:09", format.formatDuration(9999));
        assertEquals("6:29", format.formatDuration(389000));
        assertEquals("59:59", format.formatDuration(3599000));
        // From 3600000 ms an hours field appears; below that, minutes carry no leading zero.
        assertEquals("1:00:00", format.formatDuration(3600000));
        assertEquals("2:05:07", format.formatDuration(7507000));
    }

    @Test
    public void progressAndTimeRoundTrip() {
        // 97250 is exactly a quarter of 389000, so both directions agree with no rounding.
        assertEquals(25, format.computePercent(97250, 389000));
        assertEquals(97250, format.progressToTime(25, 389000));
        assertEquals(100, format.computePercent(389000, 389000));
        assertEquals(389000, format.progressToTime(100, 389000));
        // A track longer than 35 minutes: progress * total passes Integer.MAX_VALUE.
        assertEquals(3600000, format.progressToTime(50, 7200000));
        // Halfway through a two-hour track maps back to 50 as well.
        assertEquals(50, format.computePercent(3600000, 7200000));
        // Before the player knows the track's length.
        assertEquals(0, format.computePercent(1000, 0));
        assertEquals(0, format.progressToTime(40, 0));
    }
}
