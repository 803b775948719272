package com.zenrotix.n3d.sdk.yyxxft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetia.sdk.QuatetiaSDK;
import com.zenrotix.n3d.LaunchedApp;
import com.zenrotix.n3d.sdk.SdkProxyManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class YyrhSdkManagerTest extends LaunchedApp {
    private static final String ROLE = "{\"playerId\":\"p1\",\"playerName\":\"Ann\",\"playerLevel\":\"12\",\"vipLevel\":\"3\","
            + "\"roleSex\":\"1\",\"roleCTime\":\"1600000000\",\"partyName\":\"\",\"serverId\":\"s1\",\"serverName\":\"East\","
            + "\"diamond\":\"50\",\"roleState\":\"1\"}";
    private static final String PAY = "{\"playerId\":\"p1\",\"playerName\":\"Ann\",\"playerLevel\":\"12\",\"playerVip\":\"3\","
            + "\"serverId\":\"s1\",\"serverName\":\"East\",\"postAmount\":4.99,\"exchange\":\"1\",\"productId\":\"gem_1\","
            + "\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"custom\":\"order-7\",\"orderId\":\"7\",\"partyName\":\"\","
            + "\"count\":\"1\",\"productType\":\"1\",\"roleState\":\"1\",\"diamond\":\"50\"}";

    private static List<String> sdkCalls() {
        return logged(QuatetiaSDK.TAG, "");
    }

    @Test
    public void loginSendsTheGuestToUnity() throws Exception {
        launch();

        activity.loginSdk("info");

        String guest = logged(QuatetiaSDK.TAG, "showLoginView guest ").get(0);
        JSONObject sent = new JSONObject(sentToUnity("LoginSdkCallBack").get(0));
        assertEquals(guest, sent.getString("sdk_accountId") + " " + sent.getString("sdk_token"));
        assertEquals(YyrhSdkManager.ClientID, sent.getString("sdk_appId"));
    }

    @Test
    public void aLoginAskedBeforeInitFiresOnceAfterIt() {
        SdkProxyManager.GetInstance().login(null, null, "early");
        assertEquals(0, logged(QuatetiaSDK.TAG, "showLoginView").size());

        launch();
        activity.initSdk();

        assertEquals(1, sentToUnity("LoginSdkCallBack").size());
    }

    @Test
    public void logoutSwitchAndExitTellUnity() {
        launch();

        activity.logout();
        assertEquals(Arrays.asList(""), sentToUnity("LogoutSdkCallBack"));
        activity.switchAccount();
        assertEquals(3, sentToUnity("LogoutSdkCallBack").size());
        activity.exitGame();
        assertEquals(Collections.nCopies(4, ""), sentToUnity("LogoutSdkCallBack"));
        assertEquals(2, logged(QuatetiaSDK.TAG, "logout").size());
    }

    @Test
    public void channelFactsAreTheManagers() {
        launch();

        assertTrue(activity.hasLogout());
        assertFalse(activity.hasSwitchAccount());
        assertFalse(activity.hasExitDialog());
        assertFalse(activity.hasChannelCenter());
        assertEquals(YyrhSdkManager.ClientID, activity.getGameChannelId());
        assertEquals("", activity.getChannelParameter1());
        assertEquals("", activity.getChannelParameter2());
        assertEquals("", activity.Query("anything", "{}"));
        int before = sdkCalls().size();
        activity.showExitDialog();
        activity.openChannelCenter();
        activity.onLoginVerifyed("{}");
        activity.buyItemLog("{}");
        activity.API("SdkRealNameInfo", "{}");
        assertEquals(before, sdkCalls().size());
        assertEquals(0, sentToUnity("APICallback").size());
    }

    @Test
    public void unpaidPaymentFailsAndIsTracked() {
        launch();

        activity.payNew(PAY);

        assertEquals(Arrays.asList("paymentDefault gem_1 4.99 USD order-7", "trackEvent addToPayment {addToPayment=add to payment}"),
                sdkCalls().subList(1, 3));
        assertEquals(Arrays.asList("err\u0001failure"), sentToUnity("SDKPayResultCallBack"));
    }

    @Test
    public void paidPaymentSucceedsInTheGivenCurrency() throws Exception {
        launch();
        QuatetiaSDK.setPaidForTest(true);
        try {
            activity.payNew(new JSONObject(PAY).put("postAmount", 10).put("currency", "EUR").toString());
        } finally {
            QuatetiaSDK.setPaidForTest(false);
        }

        assertEquals(Arrays.asList("gem_1 10.0 EUR order-7"), logged(QuatetiaSDK.TAG, "paymentDefault "));
        assertEquals(Arrays.asList("suc\u0001success"), sentToUnity("SDKPayResultCallBack"));
    }

    @Test
    public void aPaymentLackingAKeyStartsNothing() throws Exception {
        launch();
        int before = sdkCalls().size();

        JSONObject pay = new JSONObject(PAY);
        pay.remove("diamond");
        activity.payNew(pay.toString());

        assertEquals(before, sdkCalls().size());
        assertEquals(0, sentToUnity("SDKPayResultCallBack").size());
    }

    @Test
    public void roleReportsReachTheSdk() throws Exception {
        launch();
        int before = sdkCalls().size();

        activity.CreateRoleLog(ROLE);
        activity.RoleLvUpgradeLog(ROLE);
        activity.EnterSceneLog(ROLE);
        JSONObject lacking = new JSONObject(ROLE);
        lacking.remove("roleState");
        activity.CreateRoleLog(lacking.toString());

        List<String> calls = sdkCalls();
        assertEquals(Arrays.asList("selectGameServer s1 East", "createGameRole p1 Ann", "roleLevelUpgrade 12",
                "selectGameServer s1 East", "enterGame p1 Ann 12"), calls.subList(before, calls.size()));
    }

    @Test
    public void trackEventMapsEachKey() {
        launch();
        String[][] cases = {
                {"firstpurchase", "1", "firstPurchase {firstPurchase=1}"},
                {"getvip", "5", "vipLevel {vipLevel5=5}"},
                {"getmarried", "", "getMarried {getMarried=get married}"},
                {"joinguild", "", "joinTheAlliance {joinTheAlliance=join the alliance}"},
                {"onlinetime", "1", "onlineTime {onlineTime1Hour=1}"},
                {"onlinetime", "2", "onlineTime {onlineTime2Hour=2}"},
                {"onlinetime", "3", "onlineTime {onlineTime5Hour=3}"},
                {"onlinetime", "5", "onlineTime {onlineTime5Hour=5}"},
                {"onlinetime", "12", "onlineTime {onlineTime12Hour=12}"},
                {"onlinetime", "4", null},
                {"retentedDay", "2", "retented user 2nd day {retented user 2nd day=2nd day}"},
                {"retentedDay", "3", "retented user 3rd day {retented user 3rd day=3rd day}"},
                {"retentedDay", "7", null},
                {"payment", "", "addToPayment {addToPayment=add to payment}"},
                {"tutorialComplete", "", "tutorialComplete {tutorialComplete=1}"},
                {"castleLevel", "8", "castleLevel {castleLevel8=8}"},
                {"unknown", "1", null},
        };
        for (String[] c : cases) {
            List<String> before = logged(QuatetiaSDK.TAG, "trackEvent ");
            activity.API("trackEvent", "{\"key\":\"" + c[0] + "\",\"val\":\"" + c[1] + "\"}");
            List<String> after = logged(QuatetiaSDK.TAG, "trackEvent ");
            assertEquals(c[0] + " " + c[1], c[2] == null ? before.size() : before.size() + 1, after.size());
            if (c[2] != null) {
                assertEquals(c[2], after.get(after.size() - 1));
            }
        }
    }

    @Test
    public void realNameMessageGoesToUnity() {
        launch();

        ((YyrhSdkManager) SdkProxyManager.GetInstance()).onLoadRealNameMsg(true, "2000-01-01");

        assertEquals(Arrays.asList("{\"key\":\"SdkRealNameInfo\",\"isIssm\":\"1\",\"birthday\":\"2000-01-01\"}"),
                sentToUnity("APICallback"));
    }
}
