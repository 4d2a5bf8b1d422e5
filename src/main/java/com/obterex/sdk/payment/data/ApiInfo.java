package com.obterex.sdk.payment.data;

import org.json.JSONObject;

/**
 * One verification request to the payment server: where it goes, what it sends, the AES key and
 * IV of its answer, and the order it is about.
 */
public class ApiInfo {

    public final String payChannel;

    public String apiUrl;
    public JSONObject params;
    public String secretKey;
    public byte[] ivBytes;

    public String payAppId;
    public String productId;
    public String payload;
    public String amount;
    public String currency;
    public String iapOrderInfo;

    public ApiInfo(String payChannel) {
        this.payChannel = payChannel;
    }
}
