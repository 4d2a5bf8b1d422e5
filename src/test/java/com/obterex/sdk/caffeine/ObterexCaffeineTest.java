/*
 * Tests that ObterexCaffeine loads the push adapters named in its config and forwards the app
 * lifecycle and user login to them. The singleton is switched off before each test, and the config
 * names the "gcm" adapter and gives it its own sub-object. One test replaces the GCM helper's
 * factory with a Mockito static mock; the other uses the real helper and reads its BI log output.
 */
package com.obterex.sdk.caffeine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.content.Intent;

import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObterexCaffeineTest {
    private final ObterexCaffeine caffeine = ObterexCaffeine.getInstance();
    private final JSONObject config = new JSONObject();

    @Before
    public void reset() throws Exception {
        caffeine.setModuleInitialized(false);
        ContextUtils.setCurrentUser(null);
        // The "adapters" array names each adapter, and the object under that same name is what the
        // adapter receives in initialize.
        config.put("adapters", new org.json.JSONArray("[\"gcm\"]")).put("gcm", new JSONObject("{\"k\":1}"));
    }

    @Test
    public void gcmAdapterIsLoadedByNameAndGetsTheAppLifecycle() throws Exception {
        // Inside this block ObterexGcmHelper.getInstance returns the mock, so the module hands its
        // config and events to it.
        try (MockedStatic<ObterexGcmHelper> factory = mockStatic(ObterexGcmHelper.class)) {
            ObterexGcmHelper gcm = mock(ObterexGcmHelper.class);
            factory.when(ObterexGcmHelper::getInstance).thenReturn(gcm);
            caffeine.initialize(config);
            verify(gcm).initialize(config.getJSONObject("gcm"));

            ActivityController<UnityPlayerActivity> game =
                    Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            // verify defaults to times(1), so starting the launcher must forward onStart exactly
            // once.
            verify(gcm).onStart();
            ObterexSdk.onUserLogin("u7");
            verify(gcm).onUserLogin("u7");

            caffeine.setModuleInitialized(false);
            verify(gcm).setModuleInitialized(false);
            game.pause().stop().start();
            // Still one call in total, so the restart after the module was switched off forwards
            // no second onStart.
            verify(gcm).onStart();
            game.pause().stop().destroy();
        } finally {
            ContextUtils.setCurrentUser(null);
        }
    }

    @Test
    public void gcmHelperReportsItsTokenAndUnknownAdapterLeavesModuleOff() throws Exception {
        ObterexGcmHelper gcm = ObterexGcmHelper.getInstance();
        caffeine.initialize(config);
        assertTrue(caffeine.isModuleInitialized());
        assertTrue(gcm.isHelperInitialized());
        gcm.fcmTokenRefresh("tok");
        ObterexSdk.onUserLogin("u7");
        ContextUtils.setCurrentUser(null);
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdk-log-bi")) {
            // Only a report made after the login can hold "u7", since the current user is null
            // when the token arrives; exactly one such report must carry both values.
            reports += item.msg.contains("push_token") && item.msg.contains("tok") && item.msg.contains("u7") ? 1 : 0;
        }
        assertEquals(1, reports);

        caffeine.setModuleInitialized(false);
        assertFalse(gcm.isHelperInitialized());
        // An adapter name the module does not know leaves it uninitialized.
        caffeine.initialize(new JSONObject("{\"adapters\":[\"nope\"],\"nope\":{}}"));
        assertFalse(caffeine.isModuleInitialized());
    }
}
