// Stand-in for the channel SDK's account listener (sign-in service not rebuilt here).
package com.quatetia.sdk.interf;

import com.quatetia.sdk.SdkUser;

public interface AccountListener {
    void didLoginSuccess(SdkUser sdkUser);

    void didLogout();
}
