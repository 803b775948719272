package com.zenrotix.n3d;

import android.content.Context;

import java.io.File;

/**
 * Names and checks the expansion files in the folder that ObbDownloadManager.GetObbFile uses.
 */
public class Helpers {

    public static String getExpansionAPKFileName(Context context, boolean isMain, int version) {
        return (isMain ? "main." : "patch.") + version + "." + context.getPackageName() + ".obb";
    }

    /**
     * True when the file exists with that size and, when md5 is not empty, that MD5; a file that
     * fails the check is deleted when deleteOnMismatch is set.
     */
    public static boolean isFileExist(Context context, String fileName, long size, String md5, boolean deleteOnMismatch) {
        File file = new File(new File(ObbDownloadManager.GetObbFile()).getParent(), fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == size && (md5 == null || md5.isEmpty() || md5.equals(MD5Util.getFileMD5String(file)))) {
            return true;
        }
        if (deleteOnMismatch) {
            file.delete();
        }
        return false;
    }
}
