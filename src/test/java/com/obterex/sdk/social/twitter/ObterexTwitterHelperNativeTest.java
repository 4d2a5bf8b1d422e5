/*
 * Robolectric tests of Twitter sign-in on the native path. A login starts the Twitter sign-in
 * activity for result from the launcher activity. The test feeds the result back through the
 * launcher's shadow and checks what reaches the callback and the AccountEagle log. Each test
 * builds a fresh launcher, clears the helper's useTwitterSdk field and sets up the account and
 * social modules again, because their singletons outlive a test.
 */
package com.obterex.sdk.social.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.social.ObterexSocial;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Twitter sign-in through the Twitter Kit (native path): the result comes back through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ObterexTwitterHelperNativeTest {
    /**
     * Each outcome is appended in order, a success as its result string and an error as its enum
     * name, so the tests can check both the count and the content.
     */
    private final List<String> got = new ArrayList<>();
    private final ObterexCallback callback = new ObterexCallback() {
        public void onSuccess(String result) { got.add(result); }
        public void onError(ObterexError error) { got.add(error.name()); }
    };
    private ActivityController<UnityPlayerActivity> controller;
    private ShadowActivity launcher;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        launcher = shadowOf(controller.get());
        // The helper is a singleton, so whatever a previous test left in useTwitterSdk is set back
        // to null before the modules are set up.
        resetNativeChoice();
        // Clearing the initialized flag before each initialize keeps one test's module state from
        // carrying into the next.
        ObterexAccount.getInstance().setModuleInitialized(false);
        ObterexAccount.getInstance().initialize(new JSONObject()); // no twitter_use_webview
        ObterexSocial.getInstance().setModuleInitialized(false);
        // The consumer key 'ck' given here is what startedSignIn later expects as the consumer_key
        // extra of the sign-in intent.
        ObterexSocial.getInstance().initialize(new JSONObject("{adapters:['twitter'],twitter:"
                + "{oauth_consumer_key:'ck',oauth_consumer_secret:'cs',callback_url:'twittersdk://'}}"));
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        ObterexSocial.getInstance().setModuleInitialized(false);
        resetNativeChoice();
    }

    private static void resetNativeChoice() throws Exception {
        Field f = ObterexTwitterHelper.class.getDeclaredField("useTwitterSdk");
        f.setAccessible(true);
        f.set(ObterexTwitterHelper.getInstance(), null);
    }

    private Intent startedSignIn() {
        ShadowActivity.IntentForResult started = launcher.getNextStartedActivityForResult();
        assertEquals("com.twitter.android.SIGN_IN", started.intent.getAction());
        assertEquals("ck", started.intent.getStringExtra("consumer_key"));
        // receiveResult matches a result to a started intent, so callers pass the intent returned
        // here back to it.
        assertEquals(140, started.requestCode);
        return started.intent;
    }

    @Test
    public void signInResultReachesTheCallbackThroughTheLauncher() throws Exception {
        ObterexTwitterHelper.getInstance().login(callback);
        startedSignIn();
        // A second login while the first is pending restarts the sign-in.
        ObterexTwitterHelper.getInstance().login(callback);
        Intent signIn = startedSignIn();
        // Only the second sign-in gets a result. The test expects one callback call, with the user
        // id 42 (passed as a long) coming back as the string "42", and the token as Base64 of a
        // JSON object holding the oauth token and secret.
        launcher.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("tk", "tok")
                .putExtra("ts", "sec").putExtra("user_id", 42L).putExtra("screen_name", "jack"));

        assertEquals(1, got.size());
        JSONObject user = new JSONObject(got.get(0));
        assertEquals("42", user.getString("id"));
        assertEquals("jack", user.getString("name"));
        JSONObject token = new JSONObject(new String(Base64.decode(user.getString("token"), Base64.NO_WRAP)));
        assertEquals("tok", token.getString("oauth_token"));
        assertEquals("sec", token.getString("oauth_token_secret"));
        // The first AccountEagle log line is expected to record the success.
        assertTrue(ShadowLog.getLogsForTag(AccountEagle.LOG_TAG).get(0).msg.contains("\"success\":true"));
    }

    @Test
    public void cancelledOrEmptyResultGivesGetUserDataFailed() {
        ObterexTwitterHelper.getInstance().login(callback);
        // A cancelled result with no data and an OK result with an empty intent must each end in
        // TwitterGetUserDataFailed. Each is logged, and the second log line carries code 2201.
        launcher.receiveResult(startedSignIn(), Activity.RESULT_CANCELED, null);
        ObterexTwitterHelper.getInstance().login(callback);
        launcher.receiveResult(startedSignIn(), Activity.RESULT_OK, new Intent());

        assertEquals(List.of("TwitterGetUserDataFailed", "TwitterGetUserDataFailed"), got);
        assertEquals(2, ShadowLog.getLogsForTag(AccountEagle.LOG_TAG).size());
        assertTrue(ShadowLog.getLogsForTag(AccountEagle.LOG_TAG).get(1).msg.contains("\"code\":2201"));
    }
}
