// Stand-in for the channel SDK's payment listener (billing service not rebuilt here).
package com.quatetia.sdk.interf;

public interface PaymentListener {
    void setupHelperFailed(String msg);

    void paymentStart(String msg);

    void paymentFailed(String msg);

    void paymentSuccess(String msg);

    void otherPaymentFinish();
}
