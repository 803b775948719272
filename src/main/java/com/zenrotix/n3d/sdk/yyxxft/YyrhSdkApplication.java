/*
 * Runs at process start. It stores itself as the static instance, starts the Quatetia SDK with
 * YyrhSdkManager.ClientID, and registers a YyrhSdkManager with SdkProxyManager so that later
 * GetInstance calls share that one manager.
 */
package com.zenrotix.n3d.sdk.yyxxft;

import android.app.Application;
import android.util.Log;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.InitializeListener;
import com.zenrotix.n3d.sdk.SdkProxyManager;

public class YyrhSdkApplication extends Application {
    static YyrhSdkApplication instance;
    final static String TAG = "N3D FT";

    /**
     * Returns null until onCreate has run.
     */
    public static YyrhSdkApplication GetInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d(TAG, "YyrhSdkApplication OnCrate");

        QuatetiaSDK.init(this, YyrhSdkManager.ClientID, new InitializeListener() {

            @Override
            public void onInitializeSuccess() {
                // Initialize success
                Log.e(TAG, "Quatetia SDK init success");
            }


            @Override
            public void onInitializeFailure(String errorMsg) {
                Log.e(TAG, "Quatetia SDK init failure");
            }
        });

        // This runs no matter which init callback fires, so the manager is registered even when
        // initialization reports failure.
        SdkProxyManager.Init(new YyrhSdkManager());
    }
}
