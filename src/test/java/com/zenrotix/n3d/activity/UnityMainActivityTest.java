/*
 * Robolectric tests that launch UnityMainActivity from the launcher intent and check how it passes
 * lifecycle, input and results on to the SDK manager and the UnityPlayer, both observed through
 * log lines. Several tests install a dynamic-proxy ISdkManager through SdkProxyManager.Init before
 * launch, so every manager call is logged under the tag "Manager". Other tests reach the device
 * and utility methods by changing shadow state: permissions, system properties, manufacturer,
 * telephony ids, sensors, storage state and package signatures. Many tests clear ShadowLog after
 * launch so that only the calls under test are compared.
 */
package com.zenrotix.n3d.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.tw2021.qyj.R;
import com.unity3d.player.UnityPlayer;
import com.zenrotix.n3d.ISdkManager;
import com.zenrotix.n3d.LaunchedApp;
import com.zenrotix.n3d.NotchUtil;
import com.zenrotix.n3d.sdk.SdkProxyManager;
import com.zenrotix.n3d.sdk.yyxxft.YyrhSdkApplication;
import com.zenrotix.n3d.sdk.yyxxft.YyrhSdkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base64 of a DER certificate; the test decodes it, installs it as the package signature and
 * compares getSignMD5 against its own MD5 of the bytes.
 */
public class UnityMainActivityTest extends LaunchedApp {
    private static final String CERTIFICATE = "MIIBMDCB2KADAgECAgkAkihDMzI/LjEwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAxMBdDAgFw0yNjEyMTcxODMyNTlaGA8y"
            + "MTI2MTEyMzE4MzI1OVowDDEKMAgGA1UEAxMBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLLjKYJSAw8lUtQLWW2CHfy7PSY4XGwhwFXhu"
            + "VbillP8EgfbYmnNFBkfaZb2bsiB2p1S/MCdKomdLv4PUPhtxB2jITAfMB0GA1UdDgQWBBTzJ90076r3o6Lhl5EAhvu7ChK3mDAKBggqhkjOPQQD"
            + "AgNHADBEAiBdZaVbuPFn8tGPIL1ab0SPPVeSh5uM8oQas0tzUx8HQAIgY4zlQIqKUUebS6f0F6KV473IlByWK9WV+k+BNAuu5qE=";

    /**
     * Checks the default wiring before any proxy is installed: the manager is the same singleton
     * SdkProxyManager returns, and launch logs player create, start and resume, then the manager's
     * onCreate and initSdk, and one OBB-manager init.
     */
    @Test
    public void startsFromTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YyrhSdkApplication);
        launch();

        assertTrue(activity.manager instanceof YyrhSdkManager);
        assertSame(SdkProxyManager.GetInstance(), activity.manager);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals(Arrays.asList("create", "start", "resume"), logged(UnityPlayer.TAG, ""));
        assertEquals(Arrays.asList("onCreate ", "initSdk"), logged(UnityMainActivity.TAG, "fnsdk: [log]: YyrhSdkManager  "));
        assertEquals(Arrays.asList("Init Obb manager"), logged("LVLDownloader", ""));
    }

    /**
     * Clearing the log first means the empty player log proves the second instance built no
     * UnityPlayer before finishing in create.
     */
    @Test
    public void aSecondInstanceFinishesAtOnceAndLeavesTheFirstAlone() {
        launch();
        ShadowLog.clear();

        ActivityController<UnityMainActivity> secondController = Robolectric.buildActivity(UnityMainActivity.class).create();
        UnityMainActivity second = secondController.get();

        assertTrue(second.isFinishing());
        assertNull(second.mUnityPlayer);
        assertEquals(Arrays.asList(), logged(UnityPlayer.TAG, ""));

        // Destroying the finished duplicate must leave the first activity working, as shown by its
        // clipboard round trip.
        secondController.destroy();
        activity.copyTextToClipboard("still here");
        assertEquals("still here", activity.getTextFromClipboard());
    }

    /** Registers a manager that logs each call under the tag "Manager" and answers the given boolean. */
    private static void recordManagerCalls(final boolean answer) {
        // Boolean methods return the given answer and all others return null, so void calls
        // succeed and key handlers either consume events or pass them on.
        SdkProxyManager.Init((ISdkManager) Proxy.newProxyInstance(UnityMainActivityTest.class.getClassLoader(),
                new Class<?>[]{ISdkManager.class}, (proxy, method, args) -> {
                    Log.i("Manager", method.getName());
                    return method.getReturnType() == boolean.class ? answer : null;
                }));
    }

    /**
     * Keeps each line only up to its first space, so UnityPlayer lines that carry arguments are
     * compared by call name alone.
     */
    private static List<String> firstWords(List<String> lines) {
        List<String> words = new ArrayList<String>();
        for (String line : lines) {
            words.add(line.split(" ")[0]);
        }
        return words;
    }

    @Test
    public void lifecycleReachesManagerAndUnity() {
        // A false answer lets every event continue to Unity.
        recordManagerCalls(false);
        launch();
        // onWindowAttributesChanged fires during launch, so it is checked before the log is
        // cleared.
        assertTrue(logged("Manager", "").contains("onWindowAttributesChanged"));
        ShadowLog.clear();

        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("next"));
        controller.saveInstanceState(new Bundle()).restoreInstanceState(new Bundle());
        controller.configurationChange(new Configuration());
        controller.windowFocusChanged(false);
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onActivityResult(1, 2, null);
        activity.onBackPressed();
        controller.pause().stop().destroy();

        // The manager sees each lifecycle call in order, including the final pause and stop, but
        // none of the memory callbacks.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onSaveInstanceState", "onRestoreInstanceState", "onConfigurationChanged", "onWindowFocusChanged",
                "onActivityResult", "onBackPressed", "onPause", "onStop", "onDestroy"), logged("Manager", ""));
        // The player sees fewer calls: stop, restart, new intent, state saving, results and back
        // press add nothing, the three memory callbacks give two lowMemory entries, and destroy
        // appears as quit.
        assertEquals(Arrays.asList("pause", "start", "resume", "configurationChanged", "windowFocusChanged",
                "lowMemory", "lowMemory", "pause", "quit"), firstWords(logged(UnityPlayer.TAG, "")));
        // onNewIntent must also replace the activity's intent, so getIntent returns the new
        // action.
        assertEquals("next", activity.getIntent().getAction());
    }

    /**
     * Matches the manager's onKeyDown trace and Unity's injectEvent lines, cut at the first comma
     * so only the event type and action are compared.
     */
    private List<String> inputSeen() {
        List<String> seen = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("onKeyDown+++++") || item.msg.startsWith("injectEvent")) {
                seen.add(item.msg.split(",")[0]);
            }
        }
        return seen;
    }

    @Test
    public void inputReachesUnityAfterTheManager() {
        launch();
        ShadowLog.clear();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);

        // The manager traces only the key-down, with code 29 for KEYCODE_A, and then every key and
        // motion event reaches Unity, including ACTION_MULTIPLE and the same touch sent both as a
        // touch and as generic motion.
        assertEquals(Arrays.asList("fnsdk: [log]: onKeyDown+++++29",
                "injectEvent KeyEvent { action=ACTION_DOWN",
                "injectEvent KeyEvent { action=ACTION_UP",
                "injectEvent KeyEvent { action=ACTION_MULTIPLE",
                "injectEvent MotionEvent { action=ACTION_DOWN",
                "injectEvent MotionEvent { action=ACTION_DOWN"), inputSeen());
    }

    @Test
    public void aKeyTheManagerTakesNeverReachesUnity() {
        // A manager that returns true consumes the key, so dispatchKeyEvent returns true and
        // nothing is injected into Unity.
        recordManagerCalls(true);
        launch();
        ShadowLog.clear();

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        assertEquals(Arrays.asList("onKeyDown"), logged("Manager", ""));
        assertEquals(Arrays.asList(), inputSeen());
    }

    @Test
    public void restartStartsTheLaunchIntentAndQuitFinishes() throws Exception {
        launch();
        // quitkApp both finishes the activity and kills the current process; the kill record is
        // cleared so the restart can be checked on its own.
        activity.quitkApp();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        activity.doRestartApp(0);
        // doRestartApp(0) does not finish the kill before returning, so the loop polls up to 250 ×
        // 20 ms, about 5 s.
        for (int i = 0; i < 250 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityMainActivity.class.getName(), started.getComponent().getClassName());
        // The restart relaunches UnityMainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void permissionChecksRequestWhatIsMissing() {
        launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String[] permissions = {RECORD_AUDIO, ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
        // The checks are paired with the permissions by index, so the two lists must stay in the
        // same order.
        List<BooleanSupplier> checks = Arrays.asList(activity::checkRecorderPermission,
                activity::checkLocationPermission, activity::checkPhonePermission, activity::checkPhotosAlbumPermission);

        for (int i = 0; i < permissions.length; i++) {
            app.denyPermissions(permissions[i]);
            assertFalse(permissions[i], checks.get(i).getAsBoolean());
            // A denied check returns false and requests exactly its own permission, and after the
            // grant the same check returns true.
            assertArrayEquals(new String[]{permissions[i]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            app.grantPermissions(permissions[i]);
            assertTrue(permissions[i], checks.get(i).getAsBoolean());
        }
        assertTrue(activity.isReadPhoneStatePermissionGranted());
        app.denyPermissions(READ_PHONE_STATE);
        assertFalse(activity.isReadPhoneStatePermissionGranted());
    }

    @Test
    public void permissionResultsToastDeniedRecordingAndAcceptAllGranted() {
        launch();

        // With RECORD_AUDIO granted and READ_PHONE_STATE denied, no toast appears, so a denied
        // phone permission is tolerated.
        activity.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO, READ_PHONE_STATE},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onRequestPermissionsResult(0, new String[]{READ_PHONE_STATE, RECORD_AUDIO},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // A denied RECORD_AUDIO shows the record_audio text and cancels the result, while an
        // all-granted answer sets RESULT_OK.
        assertEquals(activity.getString(R.string.record_audio), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void brightnessIsSetOnTheWindowAndSentBack() {
        launch();

        activity.SetSreenBrightness(0.3f);
        activity.GetSreenBrightness();
        // The brightness work is posted to the main looper, so idling it applies 0.3 to the window
        // and sends "0.3" to Unity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Arrays.asList("0.3"), sentToUnity("GetScreenBrightnessCallBack"));
    }

    @Test
    public void clipboardGivesBackTextOnly() {
        launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", activity.getTextFromClipboard());

        activity.copyTextToClipboard("hello");
        assertEquals("hello", activity.getTextFromClipboard());

        // A clip holding only an Intent reads as "", just as an empty clipboard does.
        clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent("x")));
        assertEquals("", activity.getTextFromClipboard());
    }

    @Test
    public void fringeHeightFollowsTheRomBranches() {
        launch();
        // With no vendor properties the fringe height is 0.
        assertEquals(0, activity.GetFringeHeight());

        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        Resources res = activity.getResources();
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        // With the ro.miui.* properties set, the height is the system status_bar_height dimension.
        assertEquals(statusBar, activity.GetFringeHeight());

        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The manufacturer plus the screen feature gives 80 even though the earlier properties are
        // still set, so this branch takes precedence.
        assertEquals(80, activity.GetFringeHeight());

        RuntimeEnvironment.setQualifiers("+xhdpi");
        // At xhdpi (density 2), px2dip turns 30 px into 15.
        assertEquals(15, NotchUtil.px2dip(RuntimeEnvironment.getApplication(), 30));
    }

    /**
     * Gives "" for an empty or unreadable file, so the expectations follow whatever the test host
     * provides.
     */
    private static String firstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void deviceFactsComeFromTheDevice() throws Exception {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("99000086247185");
        // The device id set without a slot feeds GetMEID, and the per-slot ids feed GetIMEI, where
        // a null slot becomes "".
        shadowOf(telephony).setDeviceId(0, "860000000000001");
        shadowOf(telephony).setDeviceId(1, null);

        assertEquals(Build.VERSION.RELEASE, activity.GetDeviceVersion());
        assertEquals("com.tw2021.qyjgp", activity.GetPackageName());
        assertEquals("99000086247185", activity.GetMEID());
        assertArrayEquals(new String[]{"860000000000001", ""}, activity.GetIMEI());
        // The expected CPU name is the text after the first colon and whitespace of the first
        // cpuinfo line, or "" when there is none.
        String[] cpu = firstLine("/proc/cpuinfo").split(":\\s+", 2);
        assertEquals(cpu.length > 1 ? cpu[1] : "", activity.getCpuName());
        assertEquals(firstLine("/sys/class/net/wlan0/address").trim(), activity.GetMAC());

        // A device with no sensors counts as an emulator, and adding a light sensor is enough to
        // turn CheckEmulator false.
        assertTrue(activity.CheckEmulator());
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("ambient light");
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
        assertFalse(activity.CheckEmulator());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(activity.CheckExternalStorage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(activity.CheckExternalStorage());

        // With no signatures the result is ""; with the certificate installed it must equal the
        // lowercase two-digit hex MD5 of the certificate bytes.
        assertEquals("", activity.getSignMD5());
        byte[] certificate = Base64.decode(CERTIFICATE, Base64.DEFAULT);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(certificate)) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), activity.getSignMD5());
    }
}
