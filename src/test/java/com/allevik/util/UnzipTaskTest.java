/*
 * Checks that UnzipTask refuses an archive with an entry whose path resolves outside the storage
 * folder. The callback reports false, nothing is written beside the folder, and the temp archive
 * stays in place.
 */
package com.allevik.util;

import static com.allevik.DownloadHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {
    /** "../AlleVik2/" shares the folder's name as a prefix but lies outside it. */
    @Test
    public void entryLeavingTheFolderFailsTheUnzip() throws Exception {
        setUp();
        Files.write(file("temp_" + Config.archiveName).toPath(), zip("naat_1.mp3", "../AlleVik2/naat_2.mp3"));
        // A one-slot array lets the lambda record the result; it stays null until the callback
        // fires.
        Boolean[] reported = {null};
        UnzipTask task = new UnzipTask();
        task.setCallback(success -> reported[0] = success);
        // get() waits for the background part; the following idle delivers the callback on the
        // main looper.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reported[0]);
        assertFalse(new java.io.File(Config.storageFolder.getParentFile(), "AlleVik2/naat_2.mp3").exists());
        assertTrue(file("temp_" + Config.archiveName).exists());
    }
}
