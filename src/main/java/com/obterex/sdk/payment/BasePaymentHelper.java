package com.obterex.sdk.payment;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.data.ApiInfo;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Base of the payment helpers: the configuration state and the order verification against the
 * payment server.
 */
public abstract class BasePaymentHelper {
    static {
        dw.sdk.payment.Version.print();
    }

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    protected BasePaymentHelper() {
        // Registered so that the launcher's lifecycle (onStart, onDestroy) reaches the helper.
        ObterexSdk.addPaymentHelper(this);
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public abstract boolean canMakePurchases();

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void setInitialized(boolean initialized) {
        helperInitialized = initialized;
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    /**
     * Sends every field of api.params as a form POST to api.apiUrl. The answer reaches the
     * callback as it is; decrypting it is up to the caller.
     */
    protected void verifyOrder(ApiInfo api, Callback callback) {
        Map<String, String> form = new LinkedHashMap<>();
        Iterator<String> keys = api.params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            form.put(key, api.params.optString(key));
        }
        KGHttp.post(api.apiUrl, form, callback);
    }

    /**
     * AES/CBC/PKCS5Padding. The key is the UTF-8 bytes of the key string.
     */
    protected String dec_AES_CBC(String key, byte[] ivBytes, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(ivBytes));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
}
