/*
 * Checks AppStoreUtil's store and deep-link launches and its in-app review request on a
 * Robolectric activity. Launches are read back from the application's started-activity list. One
 * test turns on activity checking so that unresolved intents fail, which shows when the store
 * fallback is used and that a missing store does not throw. The review test polls the log until
 * the failure of the review request is written.
 */
package com.lorlabex.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.obterex.mc.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStoreUtilTest {
    /**
     * Store page prefix: the expected data URL is this plus a package name, aimed at the
     * com.android.vending package.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=";
    private ActivityController<UnityPlayerActivity> launcher;

    @Before
    public void launch() {
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void close() {
        launcher.pause().stop().destroy();
    }

    private Intent started() {
        // AppStoreUtil's launches are recorded on the application, so they are read from there.
        return shadowOf(launcher.get().getApplication()).getNextStartedActivity();
    }

    private void assertStore(Intent intent, String packageName) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(STORE + packageName, intent.getDataString());
    }

    @Test
    public void storePageAndDeepLinkAreOpened() {
        AppStoreUtil.openAppStore();
        // With no argument, the store page is for this app's own package, com.obterex.mc.
        assertStore(started(), "com.obterex.mc");
        AppStoreUtil.openAppForDeepLink("obterex://com.obterex.mc", "com.other", true);
        Intent link = started();
        assertEquals("obterex://com.obterex.mc", link.getDataString());
        // The deep link is started as a new task, and the null that follows shows no store page
        // was opened as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(started());
    }

    @Test
    public void unhandledLinkFallsBackToTheStoreOnlyWhenAskedAndAMissingStoreIsOnlyLogged() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(launcher.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(STORE + "com.other")).setPackage("com.android.vending"), store);
        // From here on, an intent with no resolving activity fails to start instead of being
        // recorded.
        shadowOf(launcher.get().getApplication()).checkActivities(true);
        AppStoreUtil.openAppForDeepLink("nobody://x", "com.other", false);
        AppStoreUtil.openAppStore(); // this app's page: no store installed to show it
        // Neither the refused link without fallback nor the unresolvable store page started
        // anything, and no exception escaped.
        assertNull(started());
        AppStoreUtil.openAppForDeepLink("nobody://x", "com.other", true);
        assertStore(started(), "com.other");
    }

    @Test
    public void inAppReviewRequestRunsAndLogsItsFailure() throws Exception {
        ShadowLog.clear();
        assertTrue(AppStoreUtil.isSupportedInAppReview());
        AppStoreUtil.openInAppReview();
        // Up to 100 rounds, each idling the main looper 50 ms and sleeping 20 ms, until the first
        // "[sdk-log]" entry appears.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("[sdk-log]").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("[sdk-log]").get(0);
        assertEquals("[AppStoreUtil|openInAppReview] request failed", item.msg);
        // The test environment has no Play Store, so the review request fails and its error is
        // logged with the throwable.
        assertTrue(item.throwable.getMessage().contains("PLAY_STORE_NOT_FOUND"));
    }
}
