// Small working replacement for the expansion zip library: opens the app's main and patch expansion
// files from <external storage>/Android/obb/<package>, the folder ObbDownloadManager.GetObbFile names.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /** Null when neither file is there. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        String packageName = context.getPackageName();
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        List<String> files = new ArrayList<String>();
        if (mainVersion > 0) {
            addIfExists(files, new File(folder, "main." + mainVersion + "." + packageName + ".obb"));
        }
        if (patchVersion > 0) {
            addIfExists(files, new File(folder, "patch." + patchVersion + "." + packageName + ".obb"));
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }

    private static void addIfExists(List<String> files, File file) {
        if (file.isFile()) {
            files.add(file.getPath());
        }
    }
}
