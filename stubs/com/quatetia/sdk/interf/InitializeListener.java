// Stand-in for the channel SDK's init listener (SDK service not rebuilt here).
package com.quatetia.sdk.interf;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure(String errorMsg);
}
