/*
 * Drives the Twitter web sign-in against a local TwitterOAuthStandIn server started with consumer
 * key ck, secret cs, user id 4242 and name obterex, matching the keys handed to ObterexSocial.
 * Each test calls login and waits for the AuthPopup window holding a WebView. It then does one of
 * three things: plays the authorize page by feeding a callback URL to the WebView client, closes
 * the popup, or injects a share result. Answers reach one callback that records success strings
 * and ObterexError values in arrival order. Answers that need the server arrive later, so await
 * alternates idling the main looper with short sleeps.
 */
package com.lorlabex.sharesdk.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.twitter.stub.TwitterOAuthStandIn;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.social.ObterexSocial;
import com.obterex.sdk.social.twitter.ObterexTwitterHelper;
import com.obterex.sdk.tool.util.FPTool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The web sign-in: ObterexTwitterHelper.login -> KGShareSDK.auth -> KGTwitterHelper, against the OAuth stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KGTwitterHelperTest {
    private static final String CALLBACK = "https://game.test/twitter";

    private TwitterOAuthStandIn twitter;
    private ActivityController<UnityPlayerActivity> controller;
    /**
     * A thread-safe list, since await polls it from the test thread while answers may be added
     * from elsewhere.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final ObterexCallback callback = new ObterexCallback() {
        @Override public void onSuccess(String result) { results.add(result); }
        @Override public void onError(ObterexError error) { results.add(error); }
    };

    @Before
    public void setUp() throws Exception {
        twitter = new TwitterOAuthStandIn("ck", "cs", "4242", "obterex").start();
        ((List<?>) ReflectionHelpers.getStaticField(FPTool.class, "LIST_ACTIVITY")).clear();
        // ObterexTwitterHelper keeps a static instance; clearing it makes each login start from a
        // fresh helper.
        ReflectionHelpers.setStaticField(ObterexTwitterHelper.class, "instance", null);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ObterexAccount.getInstance().setModuleInitialized(false);
        // twitter_use_webview selects the web sign-in in the WebView popup that these tests drive.
        ObterexAccount.getInstance().initialize(new JSONObject("{twitter_use_webview:true}"));
        ObterexSocial.getInstance().setModuleInitialized(false);
        ObterexSocial.getInstance().initialize(new JSONObject("{adapters:['twitter'],twitter:{oauth_consumer_key:'ck',"
                + "oauth_consumer_secret:'cs',callback_url:'" + CALLBACK + "',api_base:'" + twitter.baseUrl() + "'}}"));
    }

    @After
    public void tearDown() {
        // Closes any popup a test left open, by the window group and the popup's class name.
        KGWindowManager.closeWindow(KGTwitterHelper.WINDOW_GROUP_ID, KGTwitterHelper.AuthPopup.class.getName());
        controller.pause().stop().destroy();
        twitter.stop();
        ReflectionHelpers.setStaticField(ObterexTwitterHelper.class, "instance", null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of about 10 ms, roughly five seconds, before the final assert fails the
        // test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs work posted to the main thread, such as opening the popup or delivering a
            // result.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Logs in and waits for the sign-in popup; returns it. */
    private KGTwitterHelper.AuthPopup login() throws InterruptedException {
        ObterexTwitterHelper.getInstance().login(callback);
        await(() -> KGWindowManager.getNativeWindow(KGTwitterHelper.AuthPopup.class) != null);
        return KGWindowManager.getNativeWindow(KGTwitterHelper.AuthPopup.class);
    }

    /** The authorize page sends the web view to the callback url with this verifier (null: the right one). */
    private void redirect(KGTwitterHelper.AuthPopup popup, String verifier) {
        WebView web = (WebView) popup.getChildAt(0);
        // The authorize page was loaded with the request token in its query; reading it back lets
        // the callback URL carry the same token.
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // With null, the verifier is the one the server issued for that token; otherwise it is the
        // given string, such as "wrong".
        String url = CALLBACK + "?oauth_token=" + token + "&oauth_verifier=" + (verifier != null ? verifier : twitter.verifierFor(token));
        // The WebView client must claim the callback URL itself by returning true, and the popup
        // must be gone at once, before any result arrives.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertNull(KGWindowManager.getNativeWindow(KGTwitterHelper.AuthPopup.class));
    }

    @Test
    public void webSignInGivesTheUserAndAccessToken() throws Exception {
        KGTwitterHelper.AuthPopup popup = login();
        // The popup first loads the server's /oauth/authorize page with a request token.
        assertTrue(shadowOf((WebView) popup.getChildAt(0)).getLastLoadedUrl().startsWith(twitter.baseUrl() + "/oauth/authorize?oauth_token="));
        redirect(popup, null);
        await(() -> !results.isEmpty());

        JSONObject user = new JSONObject((String) results.get(0));
        assertEquals("4242", user.getString("id"));
        assertEquals("obterex", user.getString("name"));
        // The token field is Base64 text, without line wraps, of a JSON object carrying the access
        // token and its secret.
        JSONObject token = new JSONObject(new String(Base64.decode(user.getString("token"), Base64.NO_WRAP)));
        // The server issues access tokens that start with the user id, here 4242-.
        assertTrue(token.getString("oauth_token").startsWith("4242-"));
        assertEquals(32, token.getString("oauth_token_secret").length());
    }

    @Test
    public void closingThePopupCancelsAndABadVerifierFails() throws Exception {
        KGTwitterHelper.AuthPopup popup = login();
        // Child 1 is the popup's close control; cancelling answers at once, with no wait.
        popup.getChildAt(1).performClick();
        assertNull(KGWindowManager.getNativeWindow(KGTwitterHelper.AuthPopup.class));
        assertEquals(List.of(ObterexError.TwitterUserCanceledAction), results);

        results.clear();
        redirect(login(), "wrong");
        await(() -> !results.isEmpty());
        // A verifier the server rejects ends as TwitterGetUserDataFailed rather than as a cancel.
        assertEquals(List.of(ObterexError.TwitterGetUserDataFailed), results);
    }

    @Test
    public void resultThatIsNoSignInEndsTheLoginWithAnError() throws Exception {
        login();
        // A share result reaching KGShareSDK's callback during a pending login fails the login
        // straight away, with no wait.
        KGShareSDK.getInstance().getCallback().onShareSDKCallback(KGShareSDK.buildShareResultJson("twitter", 0));
        assertEquals(List.of(ObterexError.TwitterGetUserDataFailed), results);

        results.clear();
        // Closes any popup left by the first login, so the next login() waits for a freshly opened
        // one.
        KGWindowManager.closeWindow(KGTwitterHelper.WINDOW_GROUP_ID, KGTwitterHelper.AuthPopup.class.getName());
        login();
        // A code 1003 result for twitter is also not taken as a sign-in and fails the same way.
        KGShareSDK.getInstance().getCallback().onShareSDKCallback(new JSONObject("{code:1003,platform:'twitter'}"));
        assertEquals(List.of(ObterexError.TwitterGetUserDataFailed), results);
    }
}
