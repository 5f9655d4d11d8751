/*
 * Extracts the downloaded archive into the storage folder on a background thread and reports the
 * outcome to an UnzipListener on the main thread. unzip catches its own exceptions and stores the
 * outcome in the static succeeded flag, so notifyResult passes that flag rather than the
 * doInBackground result. setCallback must be called before the task finishes, because
 * onPostExecute dereferences the callback. Entries that would land outside the storage folder
 * abort the extraction.
 */
package com.allevik.util;

import android.os.AsyncTask;
import android.util.Log;

import com.allevik.callback.UnzipListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Shared by every instance; it holds the outcome of the most recent unzip call.
     */
    private static boolean succeeded;

    private UnzipListener callback;

    public static void unzip() {
        // With the defaults, this is AlleVik/temp_naat-collection-full.zip under external storage.
        String archivePath = Config.storageFolder.getAbsolutePath() + "/temp_" + Config.archiveName;
        try (FileInputStream fis = new FileInputStream(archivePath);
             ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                Log.e("Decompress", "Unzipping " + ze.getName());

                File target = entryFile(new File(Config.storageFolder.getAbsolutePath()), ze.getName());

                // Files already present in the storage folder are kept as they are.
                if (target.exists()) {
                    zis.closeEntry();
                } else {
                    try (FileOutputStream fout = new FileOutputStream(target)) {
                        byte[] bytesIn = new byte[8 * 1024];
                        int read = 0;
                        while ((read = zis.read(bytesIn)) != -1) {
                            fout.write(bytesIn, 0, read);
                        }
                    } catch (IOException e) {
                        // A partly written file would be kept as present by the next extraction.
                        target.delete();
                        // Rethrowing ends the whole extraction; the outer catch then records
                        // failure and the archive is kept.
                        throw e;
                    }
                }
            }
            zis.close();
            // The archive is deleted only after every entry succeeds, so a failed run leaves it in
            // place.
            succeeded = true;
            File file = new File(archivePath);
            if (file.exists()) {
                file.delete();
            }
        } catch(Exception e) {
            Log.e("Decompress", "Exception " + e.toString());
            succeeded = false;
        }
    }

    private static File entryFile(File base, String name) throws IOException {
        // Canonical paths resolve ".." and symbolic links. For example, the entry "../x.mp3"
        // resolves to the parent of the storage folder and fails the prefix test.
        File file = new File(base, name);
        String basePath = base.getCanonicalPath() + File.separator;
        // Adding the separator stops a sibling folder such as "AlleVik2" from passing the
        // prefix test.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Zip entry outside target folder: " + name);
        }
        return file;
    }

    protected Boolean unzipInBackground(String... params) {
        Boolean result = false;

        try {
            unzip();
            // Reached whenever unzip returns, which is every call, since unzip catches Exception
            // itself.
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    public void setCallback(UnzipListener callback) {
        this.callback = callback;
    }

    protected void notifyResult(Boolean result) {
        // Reports the static flag, not result, and throws NullPointerException if no callback was
        // set.
        callback.onUnzipFinished(succeeded);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs on a worker thread; onPostExecute then runs on the main thread.
        return unzipInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
