/*
 * Checks that the app's main expansion (.obb) file is present with the expected size and MD5, and
 * opens it as a zip for resource reads. All state is static and depends on the activity stored by
 * Init, so Init must run on the singleton before any static method. Expected MD5 and size come
 * from the arguments, or from manifest meta-data when those are empty or non-positive. The
 * meta-data values are cached in static fields. IsObbExists and StartDownload rebuild the
 * one-entry file list on every call. After a successful check, IsObbExists opens the zip once and
 * caches it.
 */
package com.zenrotix.n3d;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ObbDownloadManager {
    /**
     * Created lazily on first GetInstance call.
     */
    private static ObbDownloadManager instance = null;
    private static Activity activity = null;

    private static final String LOG_TAG = "LVLDownloader";
    private static List<XAPKFile> xAPKS = new ArrayList<XAPKFile>();
    private static String obbPath=null;
    /**
     * 0 and null mean not loaded yet; the getters re-read the meta-data while they stay that way.
     */
    static long main_obb_size=0;
    static  String main_obb_md5=null;
    private StringBuffer sb = new StringBuffer();

    private int mState;
    private boolean mStatePaused;
    private boolean mCancelValidation;

    /**
     * One expected expansion file: whether it is the main file, the version code used in its name,
     * and its expected size and MD5.
     */
    private static class XAPKFile {

        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public String mFileMd5;

        XAPKFile(boolean isMain, int fileVersion, long fileSize, String fileMd5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
            mFileMd5 = fileMd5;
        }
    }

    public static ObbDownloadManager GetInstance() {
        if (instance == null) {
            instance = new ObbDownloadManager();
        }
        return instance;
    }

    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        }
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
    }

    /**
     * Every listed file must pass Helpers.isFileExist with its size and MD5. An empty list returns
     * true.
     */
    static boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(
                    activity,
                    xf.mIsMain,
                    xf.mFileVersion);
            if (!Helpers.isFileExist(activity, fileName, xf.mFileSize,xf.mFileMd5, false)) {
                return false;
            }
        }
        return true;
    }

    public void onDestroy() {
        mCancelValidation = true;
    }

    /**
     * Any failure, including a missing package, yields version code 0.
     */
    public static int getVersionCode(Activity act) {
        int versionCode = 0;
        try {
            versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }

    public void onStart() {
    }

    public void Init(final Activity a) {
        activity = a;
        Log.d(LOG_TAG,"Init Obb manager");
    }

    /**
     * A failed lookup caches an empty string. Because the cache is re-read while empty, the lookup
     * repeats on the next call.
     */
    public static String getMainObbMd5() {
        if(main_obb_md5==null||main_obb_md5.isEmpty()){
            String md5Str="";
            try {
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                md5Str = metaData.getString("unity.main-md5");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            main_obb_md5 = md5Str;
        }
        Log.d(LOG_TAG,"main_obb_md5="+main_obb_md5);
        return main_obb_md5;
    }

    public static long getMainObbSize() {
        if(main_obb_size<=0){
            long size=0;
            try {
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // The size is stored as an int in meta-data and defaults to 0, which makes the
                // next call query again.
                size = metaData.getInt("unity.main-size",0);
                Log.d(LOG_TAG,"sizeStr="+size);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            main_obb_size = size;
        }
        Log.d(LOG_TAG,"main_obb_size="+main_obb_size);
        return main_obb_size;
    }

    /**
     * The path is cached only after success. Example: version code 12 and package p give <external
     * root>/Android/obb/p/main.12.p.obb. A missing package returns "" without caching.
     */
    public static String GetObbFile(){
        if(obbPath==null){
            final  Context context=activity.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
            int versionCode = pi.versionCode;
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            obbPath = rootPath + File.separator + "Android" + File.separator + "obb" + File.separator + packageName + File.separator + "main." + versionCode + "." + packageName + ".obb";
        }
        return obbPath;
    }

    public static boolean IsObbExists(String md5,long fileSize){
        if(md5==null||md5.isEmpty()){
            md5=getMainObbMd5();
        }
        if(fileSize<=0){
            fileSize=getMainObbSize();
        }
        // Clearing first keeps exactly one entry, for the current version code.
        xAPKS.clear();
        int version = getVersionCode(activity);
        xAPKS.add(new XAPKFile(true, version, fileSize,md5));
        if(!expansionFilesDelivered()) {
            Log.d(LOG_TAG,"IsObbExists not found");
            return false;
        }
        //初始化zip文件访问
        InitLoadObbFile();
        return true;
    }

    /**
     * Stays null if opening fails, so GetExpansionFile tries again on each call.
     */
    private static ZipResourceFile expansionFile=null;
    public static ZipResourceFile GetExpansionFile(){
        if(expansionFile==null){
            InitLoadObbFile();
        }
        return  expansionFile;
    }

    public static void InitLoadObbFile(){
        if(expansionFile==null) {
            try {
                // Opened with the current version code as the main version and 0 as the patch
                // version.
                expansionFile = APKExpansionSupport.getAPKExpansionZipFile(activity.getApplicationContext(), getVersionCode(activity), 0);
                Log.d(LOG_TAG,"InitLoadObbFile "+ (expansionFile==null?"null":"ok"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves MD5 and size the same way as IsObbExists and rebuilds the list.
     */
    public static void StartDownload(String md5,long fileSize){
        if(md5==null||md5.isEmpty()){
            md5=getMainObbMd5();
        }
        if(fileSize<=0){
            fileSize=getMainObbSize();
        }

        Log.d(LOG_TAG,"StartDownload md5>"+md5+"  fileSize>"+fileSize);

        xAPKS.clear();
        int version = getVersionCode(activity);
        xAPKS.add(new XAPKFile(true,version, fileSize,md5));
        expansionFilesDelivered();
    }

    public void onStop() {
    }
}
