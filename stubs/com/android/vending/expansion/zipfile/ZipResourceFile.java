// Small working replacement for the expansion zip library: the app's expansion files opened as zips.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<ZipFile> zipFiles = new ArrayList<ZipFile>();

    public ZipResourceFile(List<String> zipFileNames) throws IOException {
        for (String zipFileName : zipFileNames) {
            zipFiles.add(new ZipFile(zipFileName));
        }
    }
}
