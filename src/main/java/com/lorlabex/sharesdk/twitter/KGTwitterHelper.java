/*
 * Implements the Twitter platform of the share SDK with plain HTTP and a WebView. share builds a
 * web intent URL, opens it with an ACTION_VIEW intent and reports to the given callback straight
 * away. auth runs OAuth 1.0a in three steps across threads: a request token POST on a worker
 * thread, a popup on the UI thread that waits for the callback URL, and a second worker POST for
 * the access token. Any failure along the way ends in deliverError. Every auth result reaches
 * KGShareSDK's callback through deliver on the UI thread, so auth itself returns before any result
 * exists.
 */
package com.lorlabex.sharesdk.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;
import com.obterex.sdk.tool.util.FPTool;
import com.obterex.sdk.tool.util.FunJson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Twitter module of the share SDK, without the Twitter app or library.
 * <p>
 * Config keys: oauth_consumer_key, oauth_consumer_secret, callback_url; api_base (OAuth
 * endpoints, default https://api.twitter.com) and web_base (share page, default
 * https://twitter.com).
 * <ul>
 * <li>share: opens the web share page &lt;web_base&gt;/intent/tweet?text=...&amp;url=... for the
 * "text" and "link" of the map.</li>
 * <li>auth: OAuth 1.0a web sign-in. Gets a request token, shows the authorize page in a popup,
 * catches the navigation to the callback url and exchanges the verifier for the access token.
 * The result goes to KGShareSDK's callback, with "platform": "twitter".</li>
 * </ul>
 */
public class KGTwitterHelper extends BaseSocial {

    private static final String PLATFORM         = "twitter";
    private static final String DEFAULT_API_BASE = "https://api.twitter.com";
    private static final String DEFAULT_WEB_BASE = "https://twitter.com";

    /**
     * Group id of the popup window. close finds the popup under this group together with the
     * popup's class name.
     */
    static final String WINDOW_GROUP_ID = KGTwitterHelper.class.getName();

    @Override
    public void share(Map<String, Object> mapParam, OnShareCallback callback) {
        Object text = mapParam.get("text");
        Object link = mapParam.get("link");
        // Missing text or link encode as empty, e.g. text "hi there" with no link gives
        // /intent/tweet?text=hi%20there&url= after web_base.
        String url = config.optString("web_base", DEFAULT_WEB_BASE) + "/intent/tweet?text="
                + encode(text == null ? "" : String.valueOf(text))
                + "&url=" + encode(link == null ? "" : String.valueOf(link));

        int result;
        try {
            // A null top activity throws here and is reported as SHARE_FAILED. SHARE_SUCCESS only
            // means the page was opened, not that a tweet was posted.
            FPTool.getTopActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            result = SHARE_SUCCESS;
        }
        catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGTwitterHelper|share]==> open share page failed", e);
            result = SHARE_FAILED;
        }
        // The callback runs exactly once, on the calling thread, whether opening the page worked
        // or not.
        callback.onShareResult(PLATFORM, result);
    }

    @Override
    public void auth(Map<String, String> mapParam) {
        // Config is read on the calling thread before the worker starts. Missing keys give empty
        // strings, except the two bases, which fall back to their defaults.
        final String apiBase        = config.optString("api_base", DEFAULT_API_BASE);
        final String consumerKey    = config.optString("oauth_consumer_key");
        final String consumerSecret = config.optString("oauth_consumer_secret");
        final String callbackUrl    = config.optString("callback_url");

        ThreadUtil.start(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("oauth_callback", callbackUrl);
                // No token secret exists yet, so the HMAC key is the encoded consumer secret
                // followed by a lone &.
                Map<String, String> token = oauthPost(apiBase + "/oauth/request_token", consumerKey, consumerSecret, params, "");

                final String requestToken  = token.get("oauth_token");
                final String requestSecret = token.get("oauth_token_secret");
                // An empty token and a missing oauth_callback_confirmed=true both count as
                // failure, so the popup never opens for a reply that ignored the callback URL.
                if (TextUtils.isEmpty(requestToken) || !"true".equals(token.get("oauth_callback_confirmed"))) {
                    throw new IOException("request token not confirmed: " + token);
                }

                // The popup is built on the UI thread because showWindow adds views and must run
                // on the main thread.
                ThreadUtil.runOnUI(() -> {
                    Activity activity = FPTool.getTopActivity();
                    if (activity == null) {
                        deliverError(KGShareSDK.ERR_TWITTER_AUTH_FAILED, "no activity");
                        return;
                    }
                    // The verifier lambda carries the request token and its secret forward to
                    // accessToken, since nothing else keeps them.
                    KGWindowManager.showWindow(WINDOW_GROUP_ID, new AuthPopup(activity,
                            apiBase + "/oauth/authorize?oauth_token=" + encode(requestToken), callbackUrl,
                            (verifier) -> accessToken(apiBase, consumerKey, consumerSecret, requestToken, requestSecret, verifier)));
                });
            }
            catch (Exception e) {
                KGLog.w(KGShareSDK._TAG, "[KGTwitterHelper|auth]==> request token failed", e);
                deliverError(KGShareSDK.ERR_TWITTER_AUTH_FAILED, "twitter auth failed");
            }
        });
    }

    private void accessToken(final String apiBase, final String consumerKey, final String consumerSecret,
                             final String requestToken, final String requestSecret, final String verifier) {
        // Runs on a worker because handle calls this from the WebView client on the main thread,
        // where Android does not allow network I/O.
        ThreadUtil.start(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("oauth_token", requestToken);
                params.put("oauth_verifier", verifier);
                // This signature uses the request token secret, so the HMAC key is the encoded
                // consumer secret, &, and the encoded request secret.
                Map<String, String> access = oauthPost(apiBase + "/oauth/access_token", consumerKey, consumerSecret, params, requestSecret);
                // Both token fields are required. user_id and screen_name are passed on without a
                // check.
                if (TextUtils.isEmpty(access.get("oauth_token")) || TextUtils.isEmpty(access.get("oauth_token_secret"))) {
                    throw new IOException("no access token: " + access);
                }

                JSONObject verifyInfo = new JSONObject();
                FunJson.put(verifyInfo, "oauth_token", access.get("oauth_token"));
                FunJson.put(verifyInfo, "oauth_token_secret", access.get("oauth_token_secret"));

                JSONObject socialInfo = new JSONObject();
                FunJson.put(socialInfo, "user_id", access.get("user_id"));
                FunJson.put(socialInfo, "screen_name", access.get("screen_name"));

                JSONObject data = new JSONObject();
                FunJson.put(data, "type", "auth");
                FunJson.put(data, "social_verify_info", verifyInfo);
                FunJson.put(data, "social_info", socialInfo);

                JSONObject result = new JSONObject();
                // Success is code 0 with message ok, while failures carry KGShareSDK's error
                // codes, so a listener can branch on code alone.
                FunJson.put(result, "code", 0);
                FunJson.put(result, "message", "ok");
                FunJson.put(result, "platform", PLATFORM);
                FunJson.put(result, "data", data);
                deliver(result);
            }
            catch (Exception e) {
                KGLog.w(KGShareSDK._TAG, "[KGTwitterHelper|auth]==> access token failed", e);
                deliverError(KGShareSDK.ERR_TWITTER_AUTH_FAILED, "twitter auth failed");
            }
        });
    }

    /**
     * Error results have no data member, only code, message and platform.
     */
    private static void deliverError(int code, String message) {
        JSONObject result = new JSONObject();
        FunJson.put(result, "code", code);
        FunJson.put(result, "message", message);
        FunJson.put(result, "platform", PLATFORM);
        deliver(result);
    }

    private static void deliver(final JSONObject result) {
        KGLog.i(KGShareSDK._TAG, "[KGTwitterHelper|deliver]==> code: " + result.optInt("code"));
        // Moved to the UI thread so listeners run on the main thread whichever worker produced the
        // result. With no callback set, the result goes no further than the log line above.
        ThreadUtil.runOnUI(() -> {
            OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
            if (callback != null) {
                callback.onShareSDKCallback(result);
            }
        });
    }

    /**
     * A POST signed with HMAC-SHA1 (OAuth 1.0a), every parameter in the Authorization header.
     * Returns the form-encoded answer as a map; an answer other than 200 throws.
     */
    private static Map<String, String> oauthPost(String url, String consumerKey, String consumerSecret,
                                                 Map<String, String> params, String tokenSecret) throws Exception {
        // TreeMap keeps the keys sorted, which gives the order OAuth needs for the signature base
        // string and is reused for the header. The params are copied, so the caller's map is left
        // unchanged.
        TreeMap<String, String> oauth = new TreeMap<>(params);
        oauth.put("oauth_consumer_key", consumerKey);
        // A 32-hex-digit nonce and a timestamp in seconds make each signed request distinct.
        oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");

        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (paramString.length() > 0) paramString.append('&');
            paramString.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        // The parameter string is encoded as a whole on top of its already encoded pairs, e.g.
        // a=b&c=d becomes a%3Db%26c%3Dd in the base string.
        String baseString = "POST&" + encode(url) + "&" + encode(paramString.toString());

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
        // The signature is added only after signing, so it is not part of its own base string but
        // does appear in the header.
        oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP));

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            // Length 6 is the "OAuth " prefix, so a comma goes before every pair except the first.
            if (header.length() > 6) header.append(", ");
            header.append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", header.toString());
            // Opening and closing the output stream sends an empty body. All parameters travel in
            // the Authorization header.
            conn.getOutputStream().close();

            int code = conn.getResponseCode();
            // For codes of 400 and above the body is in the error stream, which can be null, hence
            // the empty-string fallback in read. Any code other than 200, even 201 or a 3xx,
            // throws with the body in the message.
            String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + body);
            }

            Map<String, String> answer = new HashMap<>();
            // Turns a body such as oauth_token=a&oauth_token_secret=b into a map. A pair with
            // nothing before its = is skipped, and a repeated key keeps its last value.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    answer.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return answer;
        }
        finally {
            // disconnect runs both on success and after the throw above.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        return in == null ? "" : FPIOUtil.readString(in);
    }

    /**
     * RFC 3986 percent-encoding, as OAuth 1.0a signs it.
     */
    private static String encode(String value) {
        try {
            // URLEncoder does form encoding, so the replaces adjust it: + becomes %20, * becomes
            // %2A and ~ is restored. A null value encodes as empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
        catch (IOException e) {
            // Java requires every platform to support UTF-8, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    interface OnVerifier {
        /**
         * Receives the oauth_verifier query value, which is null when the callback URL lacks it.
         */
        void onVerifier(String verifier);
    }

    /**
     * The sign-in popup: the authorize page in a WebView and a close button. Reaching the
     * callback url closes it and hands over the verifier; the close button or a denial on the page
     * reports the user's cancel.
     */
    public static class AuthPopup extends FrameLayout {

        @SuppressLint("SetJavaScriptEnabled")
        AuthPopup(Activity activity, String authorizeUrl, final String callbackUrl, final OnVerifier onVerifier) {
            super(activity);
            setBackgroundColor(Color.WHITE);
            // Clickable so that touches on the popup do not reach the activity beneath it.
            setClickable(true);

            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Both overloads go to handle, whichever one the platform's WebView calls.
                    return handle(request.getUrl().toString());
                }

                @Override
                @SuppressWarnings("deprecation")
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handle(url);
                }

                private boolean handle(String url) {
                    // A prefix match, so a callback URL with any query string after it still
                    // counts. Any other URL loads normally.
                    if (!url.startsWith(callbackUrl)) {
                        return false;
                    }
                    // Closed first so the popup goes away whatever the outcome. A denied parameter
                    // means the user refused on the page.
                    close();
                    Uri uri = Uri.parse(url);
                    if (uri.getQueryParameter("denied") != null) {
                        deliverError(KGShareSDK.ERR_TWITTER_USER_CANCEL, "user canceled");
                    } else {
                        onVerifier.onVerifier(uri.getQueryParameter("oauth_verifier"));
                    }
                    // Returning true keeps the WebView from loading the callback URL itself.
                    return true;
                }
            });
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            ImageButton closeButton = new ImageButton(activity);
            closeButton.setImageResource(R.drawable.kg_sharesdk_twitter__close_pop);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setOnClickListener(v -> {
                close();
                deliverError(KGShareSDK.ERR_TWITTER_USER_CANCEL, "user canceled");
            });
            addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

            // Loaded last, after the client is set, so every navigation passes through handle.
            webView.loadUrl(authorizeUrl);
        }

        private void close() {
            KGWindowManager.closeWindow(WINDOW_GROUP_ID, AuthPopup.class.getName());
        }
    }
}
