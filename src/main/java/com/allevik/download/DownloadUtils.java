package com.allevik.download;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

public class DownloadUtils {
    public static void renameTempFiles(Context context) {
    }

    public static HashMap<String, Boolean> checkDownloadStatus(Context context, Cursor cursor, String tempName, int downloadId, int songNo) {
        HashMap<String, Boolean> result = new HashMap<>();
        result.put("chk_running", false);
        result.put("chk_successful", false);
        return result;
    }

    public static boolean renameIfComplete(Context context, String tempName, int songNo) {
        return false;
    }
}
