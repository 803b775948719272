package com.zenrotix.n3d;

import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zenrotix.n3d.activity.UnityMainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the app as its host does: the manifest's application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected ActivityController<UnityMainActivity> controller;
    protected UnityMainActivity activity;

    protected void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(UnityMainActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void destroyActivity() {
        if (activity != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    /** The texts that reached Unity's "App" object through the callback, in order. */
    public static List<String> sentToUnity(String callback) {
        return logged(UnityPlayer.TAG, "UnitySendMessage App " + callback + " ");
    }

    /** A zip holding one entry of that name, with the text "inside". */
    protected static byte[] zip(String entryName) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write("inside".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The log lines of a tag that start with the prefix, without it. */
    public static List<String> logged(String tag, String prefix) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg.substring(prefix.length()));
            }
        }
        return lines;
    }
}
