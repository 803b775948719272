/*
 * Connects the game's ISdkManager calls to the Quatetia SDK. Login, logout, payment, role and
 * tracking requests become QuatetiaSDK calls, and Quatetia's account and payment callbacks go back
 * to the game through SdkUnityFunction.CBUnity. initSdk registers both listeners once. A login
 * request that arrives before initSdk is remembered and replayed at the end of initSdk. Payment,
 * role and event data arrive as JSON strings, and a JSONException while reading them is printed
 * and ends that call.
 */
package com.zenrotix.n3d.sdk.yyxxft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.zenrotix.n3d.ISdkManager;
import com.zenrotix.n3d.SdkUnityFunction;
import com.zenrotix.n3d.activity.UnityMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YyrhSdkManager implements ISdkManager {
    /**
     * Used in three places: it is passed to QuatetiaSDK.init, sent to the game as sdk_appId after
     * login, and returned by getGameChannelId.
     */
    public static final String ClientID = "YOUR_QUATETIA_CLIENT_ID";
    Bundle savedInstanceState;
    Activity activity;
    Context context;
    final static String TAG = "N3D FT";
    /**
     * Set by the first initSdk call. Later calls return at once, so each manager instance
     * registers its listeners only once.
     */
    private boolean isInit = false;
    /**
     * Set when login arrives before initSdk. initSdk checks it at its end, and doLogin clears it.
     */
    private boolean isNeedLoginAfterInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity, Context context) {
        this.savedInstanceState = savedInstanceState;
        this.activity = activity;
        this.context = context;

        UnityMainActivity.log("YyrhSdkManager  onCreate ");
    }

    @Override
    public void initSdk(Activity act, Context ctx) {
        if (isInit) {
            return;
        }
        // Set before the listeners are registered, so a second call made during registration is
        // ignored too.
        isInit = true;
        UnityMainActivity.log("YyrhSdkManager  initSdk");

        // Set account listener
        QuatetiaSDK.setAccountListener(new AccountListener() {

            // Sends the game a JSON object with keys sdk_token, sdk_appId and sdk_accountId
            // through LoginSdkCallBack. If building or sending it throws, the exception is dropped
            // and the game gets no login callback.
            @Override
            public void didLoginSuccess(SdkUser sdkUser) {
                String accountId = sdkUser.getAccountId();
                String token = sdkUser.getToken();

                try {
                    JSONObject data = new JSONObject();
                    data.put("sdk_token", token);
                    data.put("sdk_appId", ClientID);
                    data.put("sdk_accountId", accountId);
                    UnityMainActivity.log("didLoginSuccess " + accountId);
                    SdkUnityFunction.CBUnity(SdkUnityFunction.LoginSdkCallBack, data.toString());
                } catch (Exception e) {

                }
            }

            // Sends LogoutSdkCallBack with an empty payload. doExit, logoutSuccess and
            // switchAccount send the same message.
            @Override
            public void didLogout() {
                UnityMainActivity.log("didLogout ");
                SdkUnityFunction.CBUnity(SdkUnityFunction.LogoutSdkCallBack, "");
            }
        });

        // Set handler for payment
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            // Only logged; the game is not told that payment setup failed.
            @Override
            public void setupHelperFailed(String msg) {
                UnityMainActivity.log("Quatetia SDK set up payment failure " + msg);
            }

            @Override
            public void paymentStart(String msg) {
                UnityMainActivity.log("start billing： " + msg);
            }

            // Only paymentFailed and paymentSuccess reach the game, both as SDKPayResultCallBack:
            // "err" with Failure here, "suc" with Success below. Start, setup failure and finish
            // are only logged.
            @Override
            public void paymentFailed(String msg) {
                UnityMainActivity.log("Billing failure " + msg);
                SdkUnityFunction.CBUnity(SdkUnityFunction.SDKPayResultCallBack, SdkUnityFunction.GenerateString("err", SdkUnityFunction.Failure));
            }

            @Override
            public void paymentSuccess(String msg) {
                UnityMainActivity.log("Billing Success " + msg);
                SdkUnityFunction.CBUnity(SdkUnityFunction.SDKPayResultCallBack, SdkUnityFunction.GenerateString("suc", SdkUnityFunction.Success));
            }

            @Override
            public void otherPaymentFinish() {
                // Do other finish work
                UnityMainActivity.log("Billing finish");
            }
        });

        // Replays a login that login() deferred because it arrived before initialization.
        if (isNeedLoginAfterInit) {
            doLogin();
        }
    }

    /**
     * Clears the pending flag before opening the SDK login view, so the deferred login is replayed
     * only once.
     */
    private void doLogin() {
        isNeedLoginAfterInit = false;
        UnityMainActivity.log("+++++++++++++++++++++++++++ login:");
        QuatetiaSDK.showLoginView();
    }

    /**
     * Does not call the SDK. It only tells the game the account is logged out.
     */
    private void doExit() {
        UnityMainActivity.log("doExit!");
        SdkUnityFunction.CBUnity(SdkUnityFunction.LogoutSdkCallBack, "");
    }

    /**
     * loginData is not read. Before initSdk, the request is only flagged and runs when initSdk
     * finishes.
     */
    @Override
    public void login(Activity act, Context ctx, String loginData) {
        if (!isInit) {
            isNeedLoginAfterInit = true;
            return;
        }

        doLogin();
    }

    @Override
    public void exitGame() {
        doExit();
    }

    /**
     * API_TrackEvent forwards arg to trackEvent. Commands that match neither branch are ignored.
     */
    @Override
    public void api(String cmd, String arg) {
        if (SdkUnityFunction.API_SdkRealNameInfo.equals(cmd)) {

        } else if (SdkUnityFunction.API_TrackEvent.equals(cmd)) {
            trackEvent(arg);
        }
    }

    /**
     * Maps a game event of the form {"key":..., "val":...} to a Quatetia event name and value map.
     * Missing key or val default to the empty string. An unlisted key, or a listed key with an
     * unmatched val, sends nothing. Example: {"key":"getvip","val":"3"} sends event "vipLevel"
     * with map {vipLevel3=3}.
     */
    void trackEvent(String jsonString) {
        try {
            Log.d(TAG, "trackEvent " + jsonString);
            JSONObject json = new JSONObject(jsonString);
            String key = "", val = "";
            if (json.has("key")) {
                key = json.getString("key");
            }

            if (json.has("val")) {
                val = json.getString("val");
            }

            String eventName = "";
            Map<String, Object> eventValue = new HashMap<>();
            // Keys are matched case-sensitively, so "firstPurchase" would not match here and would
            // be dropped.
            if ("firstpurchase".equals(key)) {
                eventValue.put("firstPurchase", val);
                eventName = "firstPurchase";
            } else if ("getvip".equals(key)) {
                eventValue.put("vipLevel" + val, val);
                eventName = "vipLevel";
            } else if ("getmarried".equals(key)) {
                eventValue.put("getMarried", "get married");
                eventName = "getMarried";
            } else if ("joinguild".equals(key)) {
                eventValue.put("joinTheAlliance", "join the alliance");
                eventName = "joinTheAlliance";
            } else if ("onlinetime".equals(key)) {
                // val counts hours. "3" and "5" both map to onlineTime5Hour, so
                // {"key":"onlinetime","val":"3"} sends event onlineTime with {onlineTime5Hour=3}.
                // Any other val, such as "4", returns without tracking.
                if ("1".equals(val)) {
                    eventValue.put("onlineTime1Hour", val);
                } else if ("2".equals(val)) {
                    eventValue.put("onlineTime2Hour", val);
                } else if ("3".equals(val) || "5".equals(val)) {
                    eventValue.put("onlineTime5Hour", val);
                } else if ("12".equals(val)) {
                    eventValue.put("onlineTime12Hour", val);
                } else {
                    return;
                }
                eventName = "onlineTime";
            } else if ("retentedDay".equals(key)) {
                // Only days 2 and 3 are tracked. Here the event name equals the map key, unlike
                // onlinetime, where one name covers several keys.
                if ("2".equals(val)) {
                    eventValue.put("retented user 2nd day", "2nd day");
                    eventName = "retented user 2nd day";
                } else if ("3".equals(val)) {
                    eventValue.put("retented user 3rd day", "3rd day");
                    eventName = "retented user 3rd day";
                } else {
                    return;
                }
            } else if ("payment".equals(key)) {
                eventValue.put("addToPayment", "add to payment");
                eventName = "addToPayment";
            } else if ("tutorialComplete".equals(key)) {
                eventValue.put("tutorialComplete", "1");
                eventName = "tutorialComplete";
            } else if ("castleLevel".equals(key)) {
                // Like getvip, the map key carries val as a suffix: val "10" gives
                // {castleLevel10=10}.
                eventValue.put("castleLevel" + val, val);
                eventName = "castleLevel";
            }

            // Still empty only when no key branch matched, because the branches that reject a val
            // return earlier.
            if ("".equals(eventName)) {
                return;
            }

            Log.d(TAG, "Send QuatetiaSDK.trackEvent " + eventName);
            Log.d(TAG, "eventValue " + eventValue.toString());
            QuatetiaSDK.trackEvent(eventName, eventValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logoutSuccess() {
        UnityMainActivity.log("注销账号成功!");
        SdkUnityFunction.CBUnity(SdkUnityFunction.LogoutSdkCallBack, "");
    }

    @Override
    public void switchAccount(Activity act, Context ctx) {
        // Sends LogoutSdkCallBack itself right after QuatetiaSDK.logout, without waiting for the
        // account listener's didLogout.
        QuatetiaSDK.logout();
        UnityMainActivity.log("switchAccount!");
        SdkUnityFunction.CBUnity(SdkUnityFunction.LogoutSdkCallBack, "");
    }

    /**
     * Every key read with getString or getDouble must be present, or a JSONException ends the call
     * before paymentDefault is reached. Only reincarnationCount and currency are optional,
     * defaulting to "0" and "USD". The SDK receives productId, price, currency and custom.
     */
    @Override
    public void payNew(Activity act, Context ctx, String payData) {
        UnityMainActivity.log("payNew+++++" + payData);

        try {
            JSONObject data = new JSONObject(payData);

            String playerId = data.getString("playerId");
            String playerName = data.getString("playerName");
            String playerLevel = data.getString("playerLevel");
            String playerVip = data.getString("playerVip");
            String serverId = data.getString("serverId");
            String serverName = data.getString("serverName");

            double postAmount = data.getDouble("postAmount");
            String exchange = data.getString("exchange");

            String productId = data.getString("productId");
            String productName = data.getString("productName");
            String productDesc = data.getString("productDesc");
            String custom = data.getString("custom");
            String orderId = data.getString("orderId");
            String partyName = data.getString("partyName");
            String count = data.getString("count");
            String productType = data.getString("productType");
            String roleState = data.getString("roleState");
            String diamond = data.getString("diamond");
            String reincarnationCount = "0";
            if (data.has("reincarnationCount")) {
                reincarnationCount = data.getString("reincarnationCount");
            }

            String currency = "USD";
            if (data.has("currency")) {
                currency = data.getString("currency");
            }

            if (partyName == null) {
                partyName = "";
            }
            if (count == null) {
                count = "";
            }
            if (roleState == null) {
                roleState = "";
            }
            if (reincarnationCount == null) {
                reincarnationCount = "";
            }

            // postAmount is narrowed to float and then turned into text with String.valueOf. So
            // 4.99 becomes "4.99", and 5 becomes "5.0".
            float price = (float) postAmount;
            UnityMainActivity.log(" " + productId + " , " + price + " , " + currency + " , " + custom);

            PaymentParam paymentParam = new PaymentParam(productId, String.valueOf(price), currency, custom);

            QuatetiaSDK.paymentDefault(paymentParam);

            // Tracked right after paymentDefault returns, whatever the payment later reports. It
            // is the same event trackEvent sends for key "payment".
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("addToPayment", "add to payment");
            QuatetiaSDK.trackEvent("addToPayment", eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRoleLog(Activity act, Context ctx, String roleData) {
        // Type 1 is role creation; roleInfoLog uses it to pick selectGameServer plus
        // createGameRole.
        roleInfoLog(ctx, 1, roleData);
    }

    @Override
    public void roleLvUpgradeLog(Activity act, Context ctx, String roleData) {
        // Type 2 reports a level change through roleLevelUpgrade.
        roleInfoLog(ctx, 2, roleData);
    }

    @Override
    public void enterSceneLog(Activity act, Context ctx, String roleData) {
        // Type 3 is entering the game; like type 1, it selects the server first.
        roleInfoLog(ctx, 3, roleData);
    }

    /**
     * type picks the Quatetia call: 1 selects the server and creates the role, 2 reports a level
     * upgrade, 3 selects the server and enters the game. Any other value only logs. The eleven
     * fields read with getString are required. partyId and rolePower are optional.
     */
    void roleInfoLog(Context context, int type, String roleData) {
        try {
            // 解析参数
            JSONObject data = new JSONObject(roleData);
            String playerId = data.getString("playerId");
            String playerName = data.getString("playerName");
            String playerLevel = data.getString("playerLevel");
            String vipLevel = data.getString("vipLevel");
            String roleSex = data.getString("roleSex");
            String roleCTime = data.getString("roleCTime");
            String partyName = data.getString("partyName");
            String serverId = data.getString("serverId");

            String serverName = data.getString("serverName");
            String diamond = data.getString("diamond");
            String rolePower = null;
            String partyId = null;
            String roleState = data.getString("roleState");
            if (data.has("partyId")) {
                partyId = data.getString("partyId");
            }
            if (data.has("rolePower")) {
                rolePower = data.getString("rolePower");
            }
            // An absent or empty partyId or rolePower becomes "0". Both only appear in the log
            // line below.
            if (partyId == null || "".equals(partyId)) {
                partyId = "0";
            }

            if (rolePower == null || "".equals(rolePower)) {
                rolePower = "0";
            }

            // An absent or empty partyName is replaced by a fixed text before logging.
            if (partyName == null || "".equals(partyName)) {
                partyName = "暂无";
            }

            // 性别
            int sex = 0;

            if ("1".equals(roleSex)) {
                sex = 1;
            } else if ("2".equals(roleSex)) {
                sex = 0;
            }

            if (roleState == null) {
                roleState = "";
            }

            if (type == 1) {
                // 角色详情
                QuatetiaSDK.selectGameServer(serverId, serverName);
                QuatetiaSDK.createGameRole(playerId, playerName);

            } else if (type == 2) {
                // For types 2 and 3, playerLevel must be an integer string. Integer.parseInt
                // throws NumberFormatException otherwise, and only JSONException is caught here.
                QuatetiaSDK.roleLevelUpgrade(Integer.parseInt(playerLevel));
            } else if (type == 3) {
                // 角色详情
                QuatetiaSDK.selectGameServer(serverId, serverName);
                QuatetiaSDK.enterGame(playerId, playerName, Integer.parseInt(playerLevel));
            }

            // Runs after the SDK call, so it is skipped when parsing or that call throws.
            UnityMainActivity.log("uploadUserInfo+++++" + type + " playerId=" + playerId + " playerName=" + playerName + " playerLevel=" + playerLevel +
                    " serverId=" + serverId + " serverName=" + serverName + " diamond=" + diamond + " vipLevel=" + vipLevel + " rolePower=" + rolePower
                    + " partyId=" + partyId + " partyName=" + partyName + " roleCTime=" + roleCTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for every cmd.
     */
    @Override
    public String query(String cmd, String arg) {
        return "";
    }

    @Override
    public void buyItemLog(String itemData) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Logs the key code and returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        UnityMainActivity.log("onKeyDown+++++" + keyCode);
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public String getChannelParameter1() {
        return "";
    }

    @Override
    public String getChannelParameter2() {
        return "";
    }

    /**
     * Returns the Quatetia client ID as the channel ID.
     */
    @Override
    public String getGameChannelId() {
        return ClientID;
    }

    @Override
    public boolean hasSwitchAccount() {
        return false;
    }

    /**
     * logout() only calls QuatetiaSDK.logout. The game hears of it through didLogout if the SDK
     * reports that callback.
     */
    @Override
    public boolean hasLogout() {
        return true;
    }

    @Override
    public void logout(Activity act, Context ctx) {
        QuatetiaSDK.logout();
    }

    @Override
    public boolean hasExitDialog(Context context) {
        return false;
    }

    @Override
    public void showExitDialog(Context context) {
    }

    @Override
    public boolean hasChannelCenter(Context context) {
        return false;
    }

    @Override
    public void openChannelCenter(Context context) {
    }

    @Override
    public void onLoginVerifyed(Activity act, String verifyStr) {
    }

    /**
     * Not part of the interface methods above. It sends ApiResultCallBack with API_KEY set to
     * API_SdkRealNameInfo, isIssm as "1" or "0", and the birthday text.
     */
    public void onLoadRealNameMsg(boolean isIssm, String birthday) {
        SdkUnityFunction.CBUnity(SdkUnityFunction.ApiResultCallBack, SdkUnityFunction.GenerateJson(SdkUnityFunction.API_KEY, SdkUnityFunction.API_SdkRealNameInfo, "isIssm", isIssm ? "1" : "0", "birthday", birthday));
    }
}
