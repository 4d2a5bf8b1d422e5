/*
 * Supports an Android crash-reporting test flow: setFullScreen hides an activity's system bars,
 * getParameters reads an RSA-encrypted JSON payload from a URI's json query parameter, and
 * startMain opens the host app's launcher activity. getParameters decrypts with decryptByPrivate
 * and the embedded privateKey, then stores the accepted token in the sdk-log-crash shared
 * preferences, so a token matching the last accepted one is refused. The other helpers run RSA
 * with PKCS#1 padding in both key directions, with Base64 text in and out, and read keys from a
 * JKS keystore file.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class Util {

    /**
     * Base64 text of a PKCS#8 RSA private key, decoded by decryptByPrivate when getParameters
     * reads the json parameter.
     */
    private static final String privateKey = "YOUR_RSA_PRIVATE_KEY_BASE64";

    /**
     * Any exception is swallowed, so on failure the activity keeps its current window state.
     */
    static void setFullScreen(Activity activity) {

        try {

            Window window = activity.getWindow();

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            //刘海屏全屏显示FLAG

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

                // The attributes must be written back to the window for the cutout mode to take
                // effect.
                window.setAttributes(layoutParams);
            }

            // The AndroidX path has its own try so that a missing class or method throws here and
            // the flag-based path below still runs.
            try {
                Class.forName("androidx.core.view.WindowCompat");
                if (WindowCompat.class.getMethod("setDecorFitsSystemWindows", Window.class, boolean.class) != null
                        && WindowCompat.class.getMethod("getInsetsController", Window.class, View.class) != null) {
                    WindowCompat.setDecorFitsSystemWindows(window, false);

                    // The insets controller hides the status and navigation bars together through
                    // systemBars().
                    final WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window, activity.findViewById(android.R.id.content));

                    windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());

                }
            } catch (Exception e) {

            }
            View decorView = window.getDecorView();

            // The current visibility flags are ORed in so flags already set are kept.
            // IMMERSIVE_STICKY lets a swipe show the bars only for a moment.
            final int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | decorView.getSystemUiVisibility();

            // Whenever the system changes the bar visibility, for example after a swipe shows the
            // bars, the same flags are applied again to hide them.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(uiVisibility);
                }
            });

            decorView.setSystemUiVisibility(uiVisibility);
        } catch (Exception e) {
        }


    }

    /**
     * Returns an empty JSONObject on null input, a payload that fails to decrypt or parse, an
     * empty or missing token, or a token equal to the stored one. Otherwise it returns the
     * decrypted object and records its token.
     */
    static JSONObject getParameters(Uri uri, Application application) {
        JSONObject result = new JSONObject();
        if (uri == null || application == null) {
            return result;
        }
        String json;
        json = uri.getQueryParameter("json");
        if (!TextUtils.isEmpty(json)) {
            try {
                String data = decryptByPrivate(json, privateKey);
                result = new JSONObject(data);
            } catch (Exception e) {
                return result;
            }
        }

        // optString gives an empty string for a missing token, which also covers a URI with no
        // json parameter, since result is still empty then.
        String token = result.optString("token");
        if (TextUtils.isEmpty(token)) {
            result = new JSONObject();
            Log.e("sdk-log-crash", "token is empty");
            return result;
        }
        SharedPreferences sharedPreferences = application.getSharedPreferences("sdk-log-crash", Context.MODE_PRIVATE);

        String beforeToken = sharedPreferences.getString("token", "");

        // Only the last accepted token is kept, so tokens A, then B, then A again are accepted on
        // the third call.
        if (beforeToken.equals(token)) {
            result = new JSONObject();
            Log.e("sdk-log-crash", "token is repeat");
            return result;
        }

        // apply writes to disk in the background but updates the in-memory value at once, so an
        // immediate second call already sees this token.
        sharedPreferences.edit().putString("token", token).apply();

        return result;
    }

    /**
     * Loads a JKS keystore from a file path, opened with the password of the whole store.
     */
    private static KeyStore getKeyStore(String keyStorePath, String keyStorePass)
            throws Exception {
        FileInputStream is = new FileInputStream(keyStorePath);
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(is, keyStorePass.toCharArray());
        is.close();
        return ks;
    }

    /**
     * certificatePass is the password of the key entry itself and may differ from keyStorePass. An
     * entry that holds a non-private key makes the cast throw.
     */
    private static PrivateKey getPrivateKey(String keyStorePath, String alias,
                                            String keyStorePass, String certificatePass) throws Exception {
        KeyStore ks = getKeyStore(keyStorePath, keyStorePass);
        PrivateKey key = (PrivateKey) ks.getKey(alias,
                certificatePass.toCharArray());
        return key;
    }

    /**
     * Takes the public key from the certificate stored under alias.
     */
    private static PublicKey getPublicKey(String keyStorePath, String alias,
                                          String keyStorePass) throws Exception {
        KeyStore ks = getKeyStore(keyStorePath, keyStorePass);
        Certificate cert = ks.getCertificate(alias);
        PublicKey key = cert.getPublicKey();
        return key;
    }

    /**
     * Decodes the Base64 ciphertext and the Base64 PKCS#8 key, then decrypts one RSA block.
     * Ciphertext that is not exactly one key-sized block makes doFinal throw. The text is built
     * with the platform default charset.
     */
    public static String decryptByPrivate(String data, String key)
            throws Exception {
        byte[] datas = Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP);
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(datas));
    }

    /**
     * With PKCS#1 padding, a 2048-bit key takes at most 256 - 11 = 245 UTF-8 bytes per call.
     * Longer input makes doFinal throw. Output is Base64 with no line breaks.
     */
    public static String encryptBuPublic(String data, String key)
            throws Exception {
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                publicKey);
        byte[] datas = cipher.doFinal(data.getBytes("UTF-8"));
        return new String(Base64.encode(datas, Base64.NO_WRAP));
    }

    /**
     * Counterpart of encryptByPrivate: decrypts Base64 ciphertext with an X.509-encoded public
     * key.
     */
    public static String decryptByPublic(String data, String key)
            throws Exception {
        byte[] datas = Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP);
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                publicKey);
        return new String(cipher.doFinal(datas));
    }

    /**
     * Pairs with decryptByPublic and has the same single-block size limit as encryptBuPublic.
     */
    public static String encryptByPrivate(String data, String key)
            throws Exception {
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        byte[] datas = cipher.doFinal(data.getBytes("UTF-8"));
        return new String(Base64.encode(datas, Base64.NO_WRAP));
    }

    public static void startMain(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.e("sdk-log-crash", "openApp start");
        // Resolves the launcher activity of the app's own package. The intent can be null if the
        // package declares no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(intent);
        Log.e("sdk-log-crash", "openApp success");
    }
}
