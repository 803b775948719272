/*
 * Holds the ISdkManager passed to Init. Before Init is called, GetInstance returns a new
 * YyrhSdkManager on every call.
 */
package com.zenrotix.n3d.sdk;

import com.zenrotix.n3d.ISdkManager;
import com.zenrotix.n3d.sdk.yyxxft.YyrhSdkManager;

public class SdkProxyManager {
    static ISdkManager manager;

    public static void Init(ISdkManager _manager) {
        manager = _manager;
    }

    public static ISdkManager GetInstance() {
        if (manager != null) {
            return manager;
        }

        return new YyrhSdkManager();
    }
}
