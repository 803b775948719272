/*
 * Background worker that drains the shared DownloadManager.downloadList queue. Each entry is
 * fetched over HTTP to its temporary path, optionally checked against an MD5 hash, moved to its
 * final path and, if requested, unzipped. run polls forever, takes one entry at a time, and
 * retries Download up to three tries per entry. It then reports success or failure to Unity
 * through SdkUnityFunction.CBUnity, while Download reports progress through the same channel. Both
 * messages are built in one shared StringBuilder guarded by strLockObj.
 */
package com.zenrotix.n3d;

import com.zenrotix.n3d.activity.UnityMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class DownloadThread implements Runnable {

    /**
     * Makes the size check, get and remove of the queue head one step for threads running this
     * same instance.
     */
    private Object downLockObj = new Object();
    private Object strLockObj = new Object();
    /**
     * Reused buffer for callback strings; it is only touched while holding strLockObj.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    public void run() {
        while (true) {
            try {
                boolean getFileInfo = false;
                FileInfo fileInfo = null;
                boolean result = false;
                synchronized (downLockObj) {
                    if (DownloadManager.downloadList.size() > 0) {
                        fileInfo = DownloadManager.downloadList.get(0);
                        DownloadManager.downloadList.remove(0);
                        getFileInfo = true;
                    }
                }

                if (getFileInfo) {
                    // tryCnt is stored on the entry, so tries stop at three. For example, fail,
                    // fail, fail sends path, separator, "1" after the third try, while a success
                    // on the second try sends path, separator, "0" at once.
                    while (!result && fileInfo.tryCnt < 3) {
                        fileInfo.tryCnt++;
                        result = Download(fileInfo);

                        if (result || fileInfo.tryCnt >= 3) {
                        	
                        	String param;
                        	synchronized(strLockObj) {
	                        	sb.delete(0, sb.length());
	                        	sb.append(fileInfo.path);	
	            				sb.append(SdkUnityFunction.Separator);
	                        	sb.append(result ? "0" : "1");
	                        	
	                        	param = sb.toString(); 
                        	}
                        	SdkUnityFunction.CBUnity(SdkUnityFunction.DownloadFileCallBack, param );
                            break;
                        }
                        // Short pause between retries of the same entry.
                        Thread.sleep(10);
                    }
                }

                // Pause after every poll, so an empty queue is not checked in a tight loop; the
                // catch keeps the loop alive after any error.
                Thread.sleep(70);
            } catch (Exception ex) {
                UnityMainActivity.log("Runnable ex:" + ex.getMessage());
            }
        }
    }

    /**
     * Size of the read buffer used by Download.
     */
    private static final int MAX_BUFFER_SIZE = 8192;

    /**
     * Resolves each zip entry name against the folder with getCanonicalPath and returns false at
     * the first entry outside it. For example, folder /a/b with entry ../c resolves to /a/c, which
     * neither equals /a/b nor starts with /a/b/. The added trailing separator keeps /a/bc from
     * matching /a/b.
     */
    private static boolean entriesStayInside(ZipFile zFile, String folder) throws Exception {
        String base = new File(folder).getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        List<?> headers = zFile.getFileHeaders();
        if (headers != null) {
            for (Object header : headers) {
                String name = ((FileHeader) header).getFileName();
                String target = new File(folder, name).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(basePrefix)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the body was fully written, the MD5 matched if one was given, and any
     * requested unzip was allowed. Exceptions are logged and give false, and the finally block
     * closes the connection and both streams on every path.
     */
    public boolean Download(FileInfo fileInfo) {
    	InputStream is = null;
    	FileOutputStream fos = null;
    	HttpURLConnection conn = null;
    	   
    	boolean result = false;
        try {
            URL url = new URL(fileInfo.url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept","application/vnd.android.package-archive, */*");
            conn.connect();         
            is = conn.getInputStream();

            File file = new File(fileInfo.tempPath);
            
            
            // Missing parent directories are created first, because createNewFile and
            // FileOutputStream fail without them.
            String folder = file.getParent();
            if(folder != null){
            	File parent=new File(folder);
            	if(parent != null && parent.exists()==false) {
            		parent.mkdirs();
            	}
            }
            
            // Registers the temporary file for deletion when the VM exits.
            file.deleteOnExit();

            file.createNewFile();
            fos = new FileOutputStream(file);
            byte buf[] = new byte[MAX_BUFFER_SIZE];
            result = true;

            // 每读取20次回调一次本批次的下载字节数
            for(;;){
                // These counters reset on each outer pass, so each progress message carries one
                // batch's bytes, not a running total. With full 8192-byte reads, a batch is 20 ×
                // 8192 = 163840 bytes.
                int nread = 0;
                int totalNread = 0;

                int nreadCnt = 0;
                while((nread = is.read(buf)) >= 0){
                    fos.write(buf, 0, nread);
                    totalNread += nread;

                    nreadCnt++;
                    if (nreadCnt >= 20) {
                    	
                    	String param;
                    	synchronized(strLockObj) {
                        	sb.delete(0, sb.length());
                        	sb.append(fileInfo.path); 
            				sb.append(SdkUnityFunction.Separator);
                        	sb.append(totalNread);                            	
                        	
                        	param = sb.toString();      
                    	}
                    	SdkUnityFunction.CBUnity(SdkUnityFunction.DownloadFileProgressCallBack, param );
                        break;
                    }
                }

                // At end of stream, a final partial batch with bytes is reported before leaving; a
                // batch that stopped at 20 reads loops again instead.
                if(nread < 0){
                    if (totalNread > 0) {
                    	String param;
                    	synchronized(strLockObj) {
    	                	sb.delete(0, sb.length());
    	                	sb.append(fileInfo.path); 
    	    				sb.append(SdkUnityFunction.Separator);
    	                	sb.append(totalNread);                            	
    	                	
    	                	param = sb.toString(); 
                    	}
                    	SdkUnityFunction.CBUnity(SdkUnityFunction.DownloadFileProgressCallBack, param );
                    }
                    break;
                }
            }

            // Closing here, before hashing, ensures every byte written is in the file that MD5Util
            // reads.
            conn.disconnect();
            fos.flush();
            fos.close();
            is.close();

            // An empty expected hash skips the check; a mismatch or an unreadable file deletes the
            // temporary file and fails the download.
            if (fileInfo.md5.equals("") == false) {
                String md5 = MD5Util.getFileMD5String(file);
                if (md5 == null || md5.equals(fileInfo.md5) == false) {
                    file.delete();
                    result = false;
                }
            }

            File fullFile = new File(fileInfo.fullPath);
            if (result) {
                file.renameTo(fullFile);
            }

            // Extracts beside the final file only after entriesStayInside accepts every entry; a
            // refusal deletes the archive and fails the download.
            if (result && fileInfo.unzip) {
                ZipFile zFile = new ZipFile(fileInfo.fullPath);
                String destFolder = fullFile.getParent();
                if (entriesStayInside(zFile, destFolder)) {
                    zFile.extractAll(destFolder);
                } else {
                    UnityMainActivity.log("Unzip fail:" + fileInfo.fullPath + " err:entry outside " + destFolder);
                    result = false;
                    fullFile.delete();
                }
            }
        } catch (Exception ex) {
            UnityMainActivity.log("Download fail:" + fileInfo.url + " err:"+ex.getMessage());
            result = false;
        } finally {
            if (conn != null){
                conn.disconnect();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (is != null){
                try {
                  is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}
