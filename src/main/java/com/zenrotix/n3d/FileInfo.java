package com.zenrotix.n3d;

/**
 * One queued download: DownloadThread fetches url into tempPath, checks md5 when it is not empty,
 * renames the file to fullPath and unzips it beside itself when unzip is set. path is the name
 * reported back to Unity.
 */
public class FileInfo {
    public String url;
    public String path;
    public String tempPath;
    public String fullPath;
    public String md5;
    public boolean unzip;
    public int tryCnt;
}
