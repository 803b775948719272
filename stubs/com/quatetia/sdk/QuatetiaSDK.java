// Stand-in for the channel's sign-in, billing and analytics SDK, which is not rebuilt here. It keeps
// the listeners it is given: init answers success, the login view signs in a guest at once, logout
// answers didLogout, payment answers unpaid unless a test's own call set it paid, and reports and
// events are written to the Android log (tag QuatetiaSDK) with their values.
package com.quatetia.sdk;

import android.content.Context;
import android.util.Log;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.Map;
import java.util.UUID;

public class QuatetiaSDK {
    public static final String TAG = "QuatetiaSDK";
    private static final String guestAccountId = "guest-" + UUID.randomUUID();
    private static AccountListener accountListener;
    private static PaymentListener paymentListener;
    private static boolean paid = false;

    public static void init(Context context, String clientId, InitializeListener listener) {
        Log.i(TAG, "init " + clientId);
        listener.onInitializeSuccess();
    }

    public static void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public static void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    /** Only a test's own call sets this; the billing stand-in answers unpaid otherwise. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static void showLoginView() {
        SdkUser user = new SdkUser(guestAccountId, UUID.randomUUID().toString());
        Log.i(TAG, "showLoginView guest " + user.getAccountId() + " " + user.getToken());
        if (accountListener != null) {
            accountListener.didLoginSuccess(user);
        }
    }

    public static void logout() {
        Log.i(TAG, "logout");
        if (accountListener != null) {
            accountListener.didLogout();
        }
    }

    public static void paymentDefault(PaymentParam param) {
        Log.i(TAG, "paymentDefault " + param.productId + " " + param.price + " " + param.currency + " " + param.custom);
        if (paymentListener == null) {
            return;
        }
        paymentListener.paymentStart(param.productId);
        if (paid) {
            paymentListener.paymentSuccess(param.productId);
        } else {
            paymentListener.paymentFailed("unpaid");
        }
    }

    public static void trackEvent(String eventName, Map<String, Object> eventValue) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValue);
    }

    public static void selectGameServer(String serverId, String serverName) {
        Log.i(TAG, "selectGameServer " + serverId + " " + serverName);
    }

    public static void createGameRole(String playerId, String playerName) {
        Log.i(TAG, "createGameRole " + playerId + " " + playerName);
    }

    public static void roleLevelUpgrade(int level) {
        Log.i(TAG, "roleLevelUpgrade " + level);
    }

    public static void enterGame(String playerId, String playerName, int level) {
        Log.i(TAG, "enterGame " + playerId + " " + playerName + " " + level);
    }
}
