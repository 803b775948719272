/*
 * Builds one FileInfo per request, with the temp path set to the final path plus ".temp", and
 * appends it to a synchronized list that the worker thread drains.
 */
package com.zenrotix.n3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queue of files for the single DownloadThread, which is started by the first DownloadFile call.
 */
public class DownloadManager {
    public static List<FileInfo> downloadList = Collections.synchronizedList(new ArrayList<FileInfo>());
    private static Thread downloadThread = null;

    /**
     * Synchronized on the class, so two early calls cannot both see a null thread and start two
     * workers.
     */
    public static synchronized void DownloadFile(String url, String path, String fullPath, String md5, boolean unzip) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.url = url;
        fileInfo.path = path;
        fileInfo.fullPath = fullPath;
        fileInfo.tempPath = fullPath + ".temp";
        fileInfo.md5 = md5;
        fileInfo.unzip = unzip;
        downloadList.add(fileInfo);

        // Nothing in this class clears downloadThread, so every later call only adds to the list.
        if (downloadThread == null) {
            downloadThread = new Thread(new DownloadThread(), "DownloadThread");
            downloadThread.start();
        }
    }
}
