/*
 * Tests ObterexGoogleplusHelper's sign-in, user data, logout and failure paths, with the sign-in
 * result delivered through the launcher activity. setUp initializes the social module with the
 * googleplus adapter, waits for the real client's connect attempt to fail, then swaps in a spy
 * that reports a connection. Login must start the sign-in activity with request code 9001 and a
 * server client id taken from the channel mapping.
 */
package com.obterex.sdk.social.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalAnswers.returnsFirstArg;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.ObterexSocial;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Google sign-in on the real play-services-auth. There are no Play services under Robolectric: the
 * client's connect fails (SERVICE_INVALID), so after that failure the client is spied as connected
 * (login's clearDefaultAccountAndReconnect and logout's execute need a connection).
 */
@RunWith(RobolectricTestRunner.class)
public class ObterexGoogleplusHelperTest {
    /**
     * Collects success strings and error names in the order the callback receives them.
     */
    private final List<String> got = new ArrayList<>();
    private final ObterexCallback callback = new ObterexCallback() {
        public void onSuccess(String result) { got.add(result); }
        public void onError(ObterexError error) { got.add(error.name()); }
    };
    /**
     * The helper is a singleton, so each test switches the social module off again before it ends.
     */
    private final ObterexGoogleplusHelper helper = ObterexGoogleplusHelper.getInstance();
    private ActivityController<UnityPlayerActivity> controller;
    private ShadowActivity launcher;
    private GoogleApiClient client;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        launcher = shadowOf(controller.get());
        // Gives the app a package_channel meta-data value of "ch1".
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo("com.obterex.mc")
                .applicationInfo.metaData.putString("package_channel", "ch1");
        // Maps channel ch1 to "channel-id"; it is set only for initialize, and startedSignIn
        // expects that id rather than the config's "config-id".
        ObterexSdk.googleClientIdJobj = new JSONObject("{ch1:'channel-id'}");
        ObterexSocial.getInstance().setModuleInitialized(false);
        ObterexSocial.getInstance().initialize(new JSONObject("{adapters:['googleplus'],googleplus:{client_id:'config-id'}}"));
        ObterexSdk.googleClientIdJobj = null;

        Field field = ObterexGoogleplusHelper.class.getDeclaredField("googleApiClient");
        field.setAccessible(true);
        // Reads the helper's own client, which initialize has already started connecting.
        GoogleApiClient real = (GoogleApiClient) field.get(helper);
        assertTrue(real.isConnecting());
        // Waits up to 200 rounds of 25 ms, about 5 s, idling the main looper until the connect
        // attempt ends.
        for (int i = 0; i < 200 && real.isConnecting(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertFalse(real.isConnecting() || real.isConnected());
        client = spy(real);
        doReturn(true).when(client).isConnected();
        doReturn(null).when(client).clearDefaultAccountAndReconnect();
        doAnswer(returnsFirstArg()).when(client).execute(any()); // calls to Play services stay pending
        // The spy replaces the helper's client, so later calls go through the stubs above.
        field.set(helper, client);
    }

    private Intent startedSignIn() {
        helper.login(callback);
        ShadowActivity.IntentForResult started = launcher.getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        // The sign-in options travel as a parcel inside the "config" bundle; zba() returns the
        // options holding the server client id.
        SignInConfiguration config = started.intent.getBundleExtra("config").getParcelable("config");
        assertEquals("channel-id", config.zba().getServerClientId());
        return started.intent;
    }

    @Test
    public void signInResultComesBackThroughTheLauncher() throws Exception {
        // Builds through zaa a signed-in account with id "g1", an id token, email, name and photo
        // URL.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g1", "id-token", "ann@example.com", "Ann",
                null, null, Uri.parse("https://example.com/ann.png"), 0L, "g1", new HashSet<>());
        // The launcher receives the result and forwards it to the helper, which calls back with
        // the user as JSON.
        launcher.receiveResult(startedSignIn(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        assertEquals(1, got.size());
        JSONObject user = new JSONObject(got.get(0));
        assertEquals("g1", user.getString("id"));
        assertEquals("Ann", user.getString("name"));
        assertEquals("ann@example.com", user.getString("email"));
        assertEquals("https://example.com/ann.png", user.getString("photo_url"));
        assertEquals("id-token", user.getString("token"));
        // The first AccountEagle log line records the login as successful.
        assertTrue(ShadowLog.getLogsForTag(AccountEagle.LOG_TAG).get(0).msg.contains("\"success\":true"));
        OnGoogleplusGetUserDataListener userData = new OnGoogleplusGetUserDataListener() {
            public void onSuccess(SocialUser u) { got.add(u == null ? null : u.toJson()); }
            public void onError(ObterexError error) { got.add(error.name()); }
        };
        helper.getUserData(userData);
        // getUserData hands back the same user JSON that login returned.
        assertEquals(got.get(0), got.get(1));

        // Stores an account so logout has one to clear.
        Storage.getInstance(controller.get()).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        helper.logout();
        assertNull(GoogleSignIn.getLastSignedInAccount(controller.get()));
        helper.getUserData(userData);
        // After logout getUserData gives a null user.
        assertNull(got.get(2));

        controller.pause().stop().destroy();
        // Destroying the launcher disconnects the client.
        verify(client).disconnect();
        ObterexSocial.getInstance().setModuleInitialized(false);
    }

    @Test
    public void failedResultAndConnectionFailureGiveConnectionFailed() {
        // A cancelled result with status 12501 is reported as GooglePlusConnectionFailed, and so
        // is a connection failure.
        launcher.receiveResult(startedSignIn(), Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        helper.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_INVALID));
        assertEquals(List.of("GooglePlusConnectionFailed", "GooglePlusConnectionFailed"), got);
        // The second AccountEagle line carries code 2101.
        assertTrue(ShadowLog.getLogsForTag(AccountEagle.LOG_TAG).get(1).msg.contains("\"code\":2101"));

        ObterexSocial.getInstance().setModuleInitialized(false);
        // Switching the module off disconnects the client before the launcher is destroyed.
        verify(client).disconnect();
        controller.pause().stop().destroy();
    }

    @Test
    public void loginBeforeTheClientIsConnectedStillOpensSignIn() {
        // With the client reported as not connected and the real clearDefaultAccountAndReconnect
        // in place, startedSignIn's checks must still pass.
        doReturn(false).when(client).isConnected();
        doCallRealMethod().when(client).clearDefaultAccountAndReconnect();
        startedSignIn();
        ObterexSocial.getInstance().setModuleInitialized(false);
        controller.pause().stop().destroy();
    }
}
