// Stand-in for the channel SDK's payment request (billing service not rebuilt here).
package com.quatetia.sdk;

public class PaymentParam {
    final String productId;
    final String price;
    final String currency;
    final String custom;

    public PaymentParam(String productId, String price, String currency, String custom) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.custom = custom;
    }
}
