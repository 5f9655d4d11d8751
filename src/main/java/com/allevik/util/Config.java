/*
 * Static app-wide settings. serverBaseUrl and zipUrl stay null until
 * MainApplication.configureServerUrls sets them; the rest fixes the track count, the audio
 * extension, the archive name and the external storage folder.
 */
package com.allevik.util;

import android.os.Environment;

import java.io.File;

public class Config {
    public static String serverBaseUrl;
    public static String zipUrl;

    public static int totalNaats = 66;
    public static String audioExtension = ".mp3";
    public static String archiveName = "naat-collection-full.zip";
    public static String folderName = "AlleVik/";
    public static File storageFolder = new File(Environment.getExternalStorageDirectory(), folderName);
}
