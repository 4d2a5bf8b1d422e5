/*
 * Exercises KGShareSDK's share flow on a Robolectric UnityPlayerActivity where only the twitter
 * module is set up, so any other type has no module. A share either goes straight to one platform
 * or opens a KGShareView panel of buttons on the activity's content view. A click on a button
 * starts an ACTION_VIEW intent to the twitter web page and answers the caller once with a success
 * result. The tests also fix the one-second gap between shares, and the rule that an open panel
 * blocks every further share until closeShareWindow arrives.
 */
package com.lorlabex.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlabex.tools.KGWindowManager;
import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.social.ObterexSocial;
import com.obterex.sdk.tool.util.FPTool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KGShareSDKTest {
    private static final String SHARE_URL = "https://web.test/intent/tweet?text=Join%20me&url=https%3A%2F%2Fg.test%2Fp";

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private final Map<String, Object> map = new HashMap<>();
    /**
     * Tests pass first::add or second::add as the result callback, so a list's size counts how
     * many answers that share got.
     */
    private final List<JSONObject> first = new ArrayList<>();
    private final List<JSONObject> second = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ((List<?>) ReflectionHelpers.getStaticField(FPTool.class, "LIST_ACTIVITY")).clear();
        ReflectionHelpers.setStaticField(KGShareSDK.class, "INSTANCE", null);
        // Moves the shadow clock forward before any share, so the first share of a test does not
        // fall inside the one-second gap checked in sharesWithinOneSecondAreDropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        ObterexSocial.getInstance().setModuleInitialized(false);
        // Only the twitter adapter is listed, which is why vk later gets no button and answers
        // SHARE_FAILED.
        ObterexSocial.getInstance().initialize(new JSONObject(
                "{adapters:['twitter'],twitter:{web_base:'https://web.test'}}"));
        map.put("text", "Join me");
        map.put("link", "https://g.test/p");
    }

    @After
    public void tearDown() {
        // Closes any panel a test left open while the activity still exists.
        KGShareSDK.getInstance().sendMessageToSdk("{\"method\":\"closeShareWindow\"}");
        controller.pause().stop().destroy();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The panel's buttons: one per platform with a module, then the close button. */
    private ViewGroup buttons() {
        KGShareView panel = KGWindowManager.getNativeWindow(KGShareView.class);
        // The panel must sit directly on the activity's content view; its child 0 holds the
        // buttons.
        assertSame(content(), panel.getParent());
        return (ViewGroup) panel.getChildAt(0);
    }

    private void assertShared(List<JSONObject> results) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SHARE_URL, intent.getDataString());
        // JSONObject has no value equality, so the expected result is compared through toString.
        assertEquals(1, results.size());
        assertEquals(KGShareSDK.buildShareResultJson("twitter", BaseSocial.SHARE_SUCCESS).toString(),
                results.get(0).toString());
    }

    @Test
    public void panelSharesThroughTheChosenPlatform() throws Exception {
        int children = content().getChildCount();
        KGShareSDK.getInstance().share(new JSONArray("['twitter','vk']"), map, first::add);

        ViewGroup buttons = buttons();
        // twitter and vk were asked for, but only twitter has a module: one platform button plus
        // the close button makes two.
        assertEquals(2, buttons.getChildCount());
        assertEquals("twitter", ((Button) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();

        assertNull(KGWindowManager.getNativeWindow(KGShareView.class));
        // The click removes the panel, so the content view is back to its child count from before
        // the share.
        assertEquals(children, content().getChildCount());
        assertShared(first);
    }

    @Test
    public void directShareOpensTheSharePage() {
        KGShareSDK.getInstance().share("twitter", map, first::add);
        assertShared(first);
    }

    @Test
    public void typeWithoutModuleAnswersFailedAndDoesNotHoldTheNextShare() {
        KGShareSDK.getInstance().share("vk", map, first::add);
        assertEquals(1, first.size());
        assertEquals(KGShareSDK.buildShareResultJson("vk", BaseSocial.SHARE_FAILED).toString(), first.get(0).toString());
        // There is no clock advance here: a type refused for lack of a module does not start the
        // one-second gap, so this share goes through.
        KGShareSDK.getInstance().share("twitter", map, second::add);
        assertShared(second);
    }

    @Test
    public void sharesWithinOneSecondAreDropped() throws Exception {
        KGShareSDK sdk = KGShareSDK.getInstance();
        sdk.share("twitter", map, first::add);
        assertShared(first);

        // 900 ms after the first share, both a direct share and a panel share are dropped without
        // starting anything or answering second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        sdk.share("twitter", map, second::add);
        sdk.share(new JSONArray("['twitter']"), map, second::add);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(KGWindowManager.getNativeWindow(KGShareView.class));

        // Reaching 1000 ms in total lets the share through; assertShared's size check shows the
        // dropped calls added nothing to second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        sdk.share("twitter", map, second::add);
        assertShared(second);
    }

    @Test
    public void openPanelBlocksSharesUntilCloseShareWindow() throws Exception {
        KGShareSDK sdk = KGShareSDK.getInstance();
        sdk.share(new JSONArray("['twitter']"), map, first::add);
        int children = content().getChildCount();
        // Two seconds clears the one-second gap, so only the open panel can be blocking these
        // shares.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        sdk.share(new JSONArray("['twitter']"), map, second::add);
        sdk.share("twitter", map, second::add);
        assertEquals(children, content().getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        sdk.sendMessageToSdk("{\"method\":\"closeShareWindow\"}");
        assertNull(KGWindowManager.getNativeWindow(KGShareView.class));
        // closeShareWindow takes the panel off the content view, leaving one child fewer than
        // while it was open.
        assertEquals(children - 1, content().getChildCount());

        sdk.share(new JSONArray("['twitter']"), map, second::add);
        buttons().getChildAt(0).performClick();
        assertShared(second);
        // Closing the panel by message rather than by a button gives the first caller no answer at
        // all.
        assertTrue(first.isEmpty());
    }
}
