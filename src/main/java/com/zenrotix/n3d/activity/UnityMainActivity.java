/*
 * Hosts a Unity player as the game's single activity and connects it to a channel SDK reached
 * through ISdkManager, an OBB download manager and device helpers. Lifecycle, input,
 * configuration, permission and activity-result callbacks are forwarded to the manager and, where
 * relevant, to the UnityPlayer. Public methods called by the game wrap login, payment, logging,
 * account and query calls to the manager, with fixed defaults when it is null. A static
 * mainActivity reference keeps one live instance: a second onCreate finishes itself, and only the
 * live instance tears down the shared managers. Brightness reads and writes pass through a
 * Handler, and reads report back through SdkUnityFunction.CBUnity.
 */
package com.zenrotix.n3d.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.tw2021.qyj.R;
import com.unity3d.player.UnityPlayer;
import com.zenrotix.n3d.DeviceInfo;
import com.zenrotix.n3d.ISdkManager;
import com.zenrotix.n3d.MD5Util;
import com.zenrotix.n3d.NotchUtil;
import com.zenrotix.n3d.ObbDownloadManager;
import com.zenrotix.n3d.PermissionsChecker;
import com.zenrotix.n3d.SdkUnityFunction;
import com.zenrotix.n3d.sdk.SdkProxyManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UnityMainActivity extends Activity  {

    public static final String TAG = "UnityMainActivityTag";

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案


    Context mContext = null;

    private static final String version = "1.0.0";

    protected UnityPlayer mUnityPlayer;

    /**
     * Fetched at construction and fetched again in onCreate if still null; every forwarding method
     * checks it for null and then skips the call or returns a default.
     */
    ISdkManager manager = SdkProxyManager.GetInstance();

    // Logging stays on until Unity turns it off through Showlog.
    private static boolean showLog = true;

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码

    ObbDownloadManager obbDownloadManager = null;
    /**
     * Reset to false in each onCreate and set by showMissingPermissionDialog, so that method acts
     * at most once per created instance.
     */
    private boolean isShowMissing = false;

    //---------------------背光管理
    private static final int GetBrightness = 0;
    private static final int SetBrightness = 1;
    @SuppressLint({"NewApi", "HandlerLeak"})
    private Handler screenBrightnessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int iKey = msg.what;
            UnityMainActivity.log("handleMessage light what:" + iKey + " screenBrightness:" + params.screenBrightness + " obj:" + msg.obj);
            switch (iKey) {
                case GetBrightness:
                    // screenBrightness is a float where a negative value means the window follows
                    // the system setting and 0 to 1 is an override, so a value of 0.5f is reported
                    // as the string "0.5".
                    SdkUnityFunction.CBUnity(SdkUnityFunction.GetScreenBrightnessCallBack, Float.valueOf(params.screenBrightness).toString());
                    break;
                case SetBrightness:
                    // The float set by SetSreenBrightness arrives autoboxed in msg.obj, so the
                    // cast always matches messages sent by that method.
                    Float f = (Float) msg.obj;
                    params.screenBrightness = f;
                    getWindow().setAttributes(params);
                    break;
            }
        }

    };


    @Override
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        // super.onCreate runs first, as the platform requires, even for an extra instance that
        // immediately finishes; such an instance never creates a UnityPlayer, so mUnityPlayer
        // stays null for it.
        if (mainActivity != null) {
            finish();
            return;
        }
        mainActivity = this;

        mContext = this;
        if (manager == null) {
            manager = SdkProxyManager.GetInstance();
        }

        // The manager gets onCreate before any view is set up, and initSdk is called last, once
        // the Unity view and permission checker exist.
        manager.onCreate(bundle, mainActivity, mContext);
        obbDownloadManager = ObbDownloadManager.GetInstance();
        obbDownloadManager.Init(this);

        // requestWindowFeature must be called before setContentView, otherwise the platform
        // throws, so this step has to stay ahead of the UnityPlayer being installed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        NotchUtil.openFullScreenModel(mainActivity);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        mPermissionsChecker = new PermissionsChecker(this);
        isShowMissing = false;
        initSdk();
    }

    public void initSdk()
    {
        if (manager != null) {
            manager.initSdk(this,mContext);
        }
    }

    /**
     * The caller's string is copied into a final local so the Runnable can capture it; login runs
     * on the UI thread whichever thread called this.
     */
    public void loginSdk(String customInfo)
    {
        final String info = customInfo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.login(UnityMainActivity.this,mContext,info);
                }
            }
        });
    }

    public void onLoginVerifyed(String result)
    {
        if (manager!=null) {
            manager.onLoginVerifyed(this,result);
        }
    }



    public void Showlog(boolean bShowLog){
        showLog = bShowLog;
    }

    /**
     * finish is followed by killing the process, so any lifecycle callbacks that have not run yet
     * may never arrive.
     */
    public void quitkApp(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("QuitkApp");
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public void switchAccount() {
        if (manager!=null) {
            manager.switchAccount(this,mContext);
        }
    }

    public boolean hasSwitchAccount() {
        if (manager!=null) {
            return manager.hasSwitchAccount();
        }
        return false;
    }

    public boolean hasLogout() {
        if (manager!=null) {
            return manager.hasLogout();
        }
        return false;
    }

    public void logout() {
        if (manager!=null) {
            manager.logout(this,mContext);
        }
    }

    public boolean hasExitDialog() {
        if (manager!=null) {
            return manager.hasExitDialog(mContext);
        }
        return false;
    }

    /**
     * Without a manager the channel id falls back to "0", while the channel parameters below fall
     * back to an empty string.
     */
    public String getGameChannelId() {
        if (manager!=null) {
            return manager.getGameChannelId();
        }
        return "0";
    }

    public String getChannelParameter1() {
        if (manager!=null) {
            return manager.getChannelParameter1();
        }
        return "";
    }

    public String getChannelParameter2() {
        if (manager!=null) {
            return manager.getChannelParameter2();
        }
        return "";
    }

    public void showExitDialog() {
        if (manager!=null) {
            manager.showExitDialog(mContext);
        }
    }

    public boolean hasChannelCenter() {
        if (manager!=null) {
            return manager.hasChannelCenter(mContext);
        }
        return false;
    }

    public void openChannelCenter() {
        if (manager!=null) {
            manager.openChannelCenter(mContext);
        }
    }

    public void payNew(String payNews)
    {
        if (manager!= null) {
            manager.payNew(this, mContext, payNews);
        }
    }

    public void CreateRoleLog(String roleinfo){
        if (manager!= null) {
            manager.createRoleLog(this, mContext, roleinfo);
        }
    }

    public void RoleLvUpgradeLog(String roleinfo){
        if (manager!= null) {
            manager.roleLvUpgradeLog(this, mContext, roleinfo);
        }
    }

    public void EnterSceneLog(String sceneinfo){
        if (manager!= null) {
            manager.enterSceneLog(this, mContext, sceneinfo);
        }
    }

    public void buyItemLog(String itemInfo){
        if (manager!= null) {
            manager.buyItemLog(itemInfo);
        }
    }


    public void exitGame(){
        if (manager != null) {
            manager.exitGame();
        }
    }

    public String GetDeviceVersion() {
        return (Build.VERSION.RELEASE);
    }

    public boolean CheckExternalStorage() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String GetMAC() {
        return DeviceInfo.GetMAC(mContext);
    }

    public boolean CheckEmulator(){
        return DeviceInfo.CheckEmulator(mContext);
    }

    public String GetMEID()
    {
        return DeviceInfo.GetMEID(mContext);
    }

    /**
     * Null entries are replaced in place with "", so the caller receives an array with no null
     * elements.
     */
    public String[] GetIMEI() {
        String strIMEI[] = DeviceInfo.GetIMEI(mContext);
        for (int i = 0; i < strIMEI.length; i++) {
            if (strIMEI[i] == null) {
                strIMEI[i] = "";
            }
        }
        return strIMEI;
    }

    public String GetPackageName() {
        return DeviceInfo.GetPackageName(mContext);
    }

    public String getCpuName(){
        return DeviceInfo.getCpuName();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (manager != null) {
            manager.onStart();
        }

        // Unity is started here and resumed in onResume, and its pause happens in onPause rather
        // than onStop.
        if (mUnityPlayer != null) {
            mUnityPlayer.start();
        }

        if (obbDownloadManager != null) {
            obbDownloadManager.onStart();
        }
        log("version:"+version);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (manager != null) {
            manager.onStop();
        }
        if (obbDownloadManager != null) {
            obbDownloadManager.onStop();
        }
    }

    // Destroy Unity
    @Override
    public void onDestroy() {
        // The player is quit before super.onDestroy; an extra instance finished in onCreate has a
        // null player and skips this.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }

        super.onDestroy();
        // A later instance that closed in onCreate leaves the live one's manager and reference alone.
        if (mainActivity != this) {
            return;
        }
        if (manager!= null) {
            manager.onDestroy();
        }
        if (obbDownloadManager != null) {
            obbDownloadManager.onDestroy();
        }
        // Clearing the static reference lets a later onCreate become the live instance instead of
        // finishing.
        mainActivity = null;
    }

    // Resume Unity
    @Override
    public void onResume() {
        super.onResume();
        if (manager!=null) {
            manager.onResume();
        }
        if(mUnityPlayer!=null){
            mUnityPlayer.resume();
        }

    }

    // 检测权限
    public boolean checkRecorderPermission() {
        // Returning false means a request has just been made and the answer arrives later in
        // onRequestPermissionsResult; the caller has to check again after that. This check has no
        // SDK level test, but requestPermissions itself only asks on API 23 and above.
        if (mPermissionsChecker.lacksPermissions(Manifest.permission.RECORD_AUDIO)){
            requestPermissions(Manifest.permission.RECORD_AUDIO);
            return false;
        }else {
            return true;
        }

    }

    public boolean checkLocationPermission() {

        // Below API 23 permissions are granted at install time, so these checks report true
        // without consulting the checker.
        if(Build.VERSION.SDK_INT >= 23)
        {
            if (mPermissionsChecker.lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION)){
                requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                return false;
            }else {
                return true;
            }
        }
        else{
            return true;
        }

    }

    public boolean checkPhonePermission() {

        if(Build.VERSION.SDK_INT >= 23)
        {
            if (mPermissionsChecker.lacksPermissions(Manifest.permission.READ_PHONE_STATE)){
                requestPermissions(Manifest.permission.READ_PHONE_STATE);
                return false;
            }else {
                return true;
            }
        }
        else{
            return true;
        }

    }

    public boolean checkPhotosAlbumPermission() {

        if(Build.VERSION.SDK_INT >= 23)
        {
            if (mPermissionsChecker.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return false;
            }else {
                return true;
            }
        }
        else{
            return true;
        }

    }


    /**
     * 请求权限
     */
    public void requestPermissions(final String... permissions) {
        // On API 23 and above all requests use PERMISSION_REQUEST_CODE, which is how
        // onRequestPermissionsResult picks out results that belong to this class.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    private void allPermissionsGranted(){
        setResult(Activity.RESULT_OK);
    }

    /**
     * A null result array counts as granted, and so does an empty one, because the loop never
     * runs; only an explicit PERMISSION_DENIED makes it false. The permission names are not
     * examined.
     */
    private boolean hasAllPermissionsGranted(String[] permissions, int[] grantResults) {
        if (grantResults == null) {
            return true;
        }
        for (int grantResult: grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return  true;
    }

    //检查系统权限READ_PHONE_STATE
    public boolean isReadPhoneStatePermissionGranted(){

        boolean granted = true;
        if (mPermissionsChecker.lacksPermissions(Manifest.permission.READ_PHONE_STATE)) {
            granted = false;
        }else{
            granted = true;
        }


        return granted;
    }




    private void showMissingPermissionDialog() {

        if (isShowMissing) {
            return;
        }
        isShowMissing = true;
    }




    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI such as "package:" followed by this app's package name, which opens the
        // system details page for this app where the user can change its permissions.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }



    /**
     * Passes an arbitrary key and parameter string straight to the manager; with no manager the
     * call does nothing.
     */
    public void API(String key, String param) {
        if(manager!=null){
            manager.api(key, param);
        }
    }

    /**
     * Returns the manager's answer for a query string, or an empty string when there is no
     * manager.
     */
    public String Query(String what, String para) {
        if(manager!=null){
            return manager.query(what, para);
        }
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (manager!=null) {
            manager.onPause();
        }
        if(mUnityPlayer!=null){
            mUnityPlayer.pause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (manager!=null) {
            manager.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first so that later getIntent calls, including from the manager, see the
        // new intent rather than the one that launched the activity.
        setIntent(intent);
        super.onNewIntent(intent);
        if (manager!=null) {
            manager.onNewIntent(intent);
        }
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mUnityPlayer!=null){
            mUnityPlayer.lowMemory();
        }
    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity as low memory; all other trim levels
        // go only to the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if(mUnityPlayer!=null){
                mUnityPlayer.lowMemory();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are passed to the manager only; the superclass is not called.
        if (manager!=null) {
            manager.onActivityResult(requestCode, resultCode, intent);
        }



    }


    // Pass configuration changes to Unity
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (manager!=null) {
            manager.onConfigurationChanged(newConfig);
        }
        if(mUnityPlayer!=null){
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (manager!=null) {
            manager.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (manager!=null) {
            manager.onRestoreInstanceState(savedInstanceState);
        }
    }


    // Pass Window Focus change to Unity
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (manager!=null) {
            manager.onWindowFocusChanged(hasFocus);
        }
        if(mUnityPlayer!=null){
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // ACTION_MULTIPLE events carry repeated keys or character strings and go straight to
            // Unity. Other events take the normal dispatch path, which reaches onKeyDown and
            // onKeyUp below.
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE){
                return mUnityPlayer.injectEvent(event);
            }
            return super.dispatchKeyEvent(event);


        }catch(Exception e)
        {
            // Any exception is logged and the event is reported as not handled by returning false.
            Log.e(TAG, "dispatchKeyEvent error : " + e.getMessage());
        }
        return false;


    }


    // Pass on Key Up (i.e. hardware back button in touch-enabled devices)
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            return mUnityPlayer.injectEvent(event);
        } catch (Exception ex) {
            Log.e(TAG, "onKeyUp error : " + ex.getMessage());
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The manager gets the first chance at each key press, and a key it consumes never
            // reaches Unity. A null manager throws here, which the catch turns into a false
            // return.
            if(manager.onKeyDown(keyCode,event))
                return true;
            else
                return mUnityPlayer.injectEvent(event);
        } catch (Exception ex) {
            Log.e(TAG, "onKeyDown error : " + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if(mUnityPlayer!=null){
                return mUnityPlayer.injectEvent(event);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onTouchEvent error : " + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        try{
            if(mUnityPlayer!=null){
                return mUnityPlayer.injectEvent(event);
            }
        }catch(Exception ex) {
            Log.e(TAG, "onGenericMotionEvent error : " + ex.getMessage());
        }
        return false;

    }



    /**
     * Forwarded to the manager only; Unity is not told about window attribute changes, including
     * the brightness changes made by the handler above.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if (manager!=null) {
            manager.onWindowAttributesChanged(params);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // The manager sees every permission result, including ones for its own request codes,
        // before this class handles results for PERMISSION_REQUEST_CODE.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (manager!=null) {
            manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (hasAllPermissionsGranted(permissions, grantResults)){
                allPermissionsGranted();
            }else {
                // i walks permissions in step with grantResults. For example, permissions
                // [RECORD_AUDIO, READ_PHONE_STATE] with results [DENIED, GRANTED] shows the
                // record-audio toast once, and a denied permission of any other kind shows
                // nothing.
                int i=0;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        if(permissions[i].equals(Manifest.permission.RECORD_AUDIO))
                            Toast.makeText(this, R.string.record_audio, Toast.LENGTH_SHORT).show();
                    }
                    i=i+1;
                }

            }
        }
        log("+++++++++++++++++++++++++++ onRequestPermissionsResult:");
    }

    /**
     * Shared by all instances and set only in onCreate and cleared only in onDestroy, so it refers
     * to the one live activity or is null.
     */
    private static Activity mainActivity = null;

    public static void log(String msg) {
        if (showLog) {
            // Each newline gets the prefix repeated, so "a\nb" is logged as "fnsdk: [log]: a" and
            // "fnsdk: [log]: b" on separate lines; a null message logs as "null".
            String text = (msg == null) ? "null" : msg.replace("\n", "\nfnsdk: [log]: ");
            Log.i(TAG, "fnsdk: [log]: "+text);
        }
    }



    @SuppressLint({"NewApi"})
    public void doRestartApp(int timeDelayMS) {
        log("=======++++++++++++++++++++++++=doRestartApp " + timeDelayMS);
        // The thread asks the system to launch the package's launcher activity with
        // FLAG_ACTIVITY_CLEAR_TOP and only then kills this process, so the launch request is
        // already handed over before the process dies. finish runs on the calling thread while the
        // thread is still working.
        Thread th = new Thread(){
            public void run() {
                Intent launchIntent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(mContext.getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(launchIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        th.start();
        finish();

    }


    /**
     * The result is not returned here: it reaches the game later through the handler's
     * GetScreenBrightnessCallBack message.
     */
    public void GetSreenBrightness(){
        Message msgLevel = new Message();
        msgLevel.what = GetBrightness;
        screenBrightnessHandler.sendMessage(msgLevel);
    }

    /**
     * The float is autoboxed into msg.obj and applied to the window attributes on the handler's
     * thread.
     */
    public void SetSreenBrightness(float toBrightness){
        Message msgLevel = new Message();
        msgLevel.what = SetBrightness;
        msgLevel.obj = toBrightness;
        screenBrightnessHandler.sendMessage(msgLevel);
    }

    /**
     * Returns 0 unless NotchUtil reports a notch, in which case its size is returned; it relies on
     * mainActivity having been set in onCreate.
     */
    public int GetFringeHeight()
    {
        int FringeHeight = 0;
        if(NotchUtil.hasNotchInScreen(mContext,mainActivity)){
            FringeHeight = NotchUtil.getNotchSize(mContext);
        }
        return FringeHeight;
    }

    /**
     * Takes only the first signing certificate, parses its bytes as X.509 and hashes the encoded
     * certificate. An empty signature array or any exception, which is silently caught, leaves the
     * result as an empty string.
     */
    public String getSignMD5() {
        String MD5Val = "";
        try{

            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if(signatures.length > 0)
            {
                Signature signature = signatures[0];
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

                MD5Val = MD5Util.getBytesMD5String(x509Cert.getEncoded());
            }
        }catch (Exception e){
        }
        return MD5Val;
    }

    public void copyTextToClipboard(String text) {
        try {
            // Goes through the static mainActivity; if no instance is live the resulting exception
            // is caught and printed, and nothing is copied.
            ClipboardManager clipboard = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getTextFromClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Text is read only when the primary clip is plain text. Only its first item is
            // returned, and any other content or failure yields an empty string.
            if (clipboard != null
                    && clipboard.hasPrimaryClip()
                    && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                return item.getText().toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so a back press does not finish the activity by itself;
        // only the manager reacts to it.
        if (manager!=null) {
            manager.onBackPressed();
        }

    }
}
