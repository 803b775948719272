/*
 * Tests how ObbDownloadManager finds and opens the main expansion file at GetObbFile's path. A
 * file is accepted only when both its length and its MD5 match. An empty or null MD5 together with
 * a size of 0 or -1 makes it use the manifest's values instead. The shared LaunchedApp launch runs
 * before each test.
 */
package com.zenrotix.n3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class ObbDownloadManagerTest extends LaunchedApp {
    /** What an empty zip holds; the manifest's unity.main-md5 and unity.main-size describe it. */
    private static final byte[] EMPTY_ZIP = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private File obb;

    @Before
    public void launchWithNoOpenedObb() {
        // Each test has its own external storage, so the paths and zip cached by an earlier test go.
        ReflectionHelpers.setStaticField(ObbDownloadManager.class, "obbPath", null);
        ReflectionHelpers.setStaticField(ObbDownloadManager.class, "expansionFile", null);
        launch();
        // Fresh external storage may lack the obb folder, so it is created before tests write into
        // it.
        obb = new File(ObbDownloadManager.GetObbFile());
        obb.getParentFile().mkdirs();
    }

    @Test
    public void anObbOfTheGivenSizeAndMd5IsFoundAndOpened() throws Exception {
        String pkg = "com.tw2021.qyjgp";
        // The path is external storage/Android/obb/<package>/main.<version>.<package>.obb, the
        // same name Helpers.getExpansionAPKFileName builds for version 40.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + pkg
                + "/main.40." + pkg + ".obb", obb.getPath());
        Files.write(obb.toPath(), zip("assets/data.unity3d"));
        String md5 = MD5Util.getFileMD5String(obb);

        // A length off by one fails, and a wrong MD5 with the right length fails; only both
        // correct succeeds and opens the expansion file.
        assertFalse(ObbDownloadManager.IsObbExists(md5, obb.length() + 1));
        assertFalse(ObbDownloadManager.IsObbExists("0123456789abcdef0123456789abcdef", obb.length()));
        assertTrue(ObbDownloadManager.IsObbExists(md5, obb.length()));
        assertNotNull(ObbDownloadManager.GetExpansionFile());
        // After deletion the check fails again, so an earlier success does not stick.
        assertTrue(obb.delete());
        assertFalse(ObbDownloadManager.IsObbExists(md5, obb.length()));
    }

    @Test
    public void emptyMd5AndSizeFallBackToTheManifest() throws Exception {
        // With no file present, even the manifest fallback cannot succeed.
        assertFalse(ObbDownloadManager.IsObbExists("", 0));
        Files.write(obb.toPath(), EMPTY_ZIP);

        assertTrue(ObbDownloadManager.IsObbExists("", 0));
        assertTrue(ObbDownloadManager.IsObbExists(null, -1));
        assertNotNull(ObbDownloadManager.GetExpansionFile());
        // Empty arguments make StartDownload log the manifest's MD5 and a size of 22, which is
        // EMPTY_ZIP's length.
        ObbDownloadManager.StartDownload("", 0);
        assertEquals(Arrays.asList("76cdb2bad9582d23c1f6f4d868218d6c  fileSize>22"), logged("LVLDownloader", "StartDownload md5>"));
    }
}
