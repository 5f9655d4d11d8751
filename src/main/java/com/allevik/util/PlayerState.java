/*
 * Static playback state shared app-wide: one MediaPlayer, its position and a playing flag.
 */
package com.allevik.util;

import android.media.MediaPlayer;

public class PlayerState {

    public static MediaPlayer player = new MediaPlayer();
    public static int currentPosition = 0;
    public static boolean isPlaying = false;
}
