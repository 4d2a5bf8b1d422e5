/*
 * Tests FPCrashActivity, reached by an obterex deep link, and FPCrashView, the overlay with crash
 * buttons. A link without a valid token must finish the activity at once and leave no crash, no
 * started activity and no stored token. ShowCrashView adds the view to an activity's content only
 * once, and FPCrashView.removeAll takes it off from every activity.
 */
package com.obterex.sdk.crash.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.sdk.crash_test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FPCrashActivityTest {

    @Test
    public void deepLinkWithoutValidTokenIsRefusedAndChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("obterex://com.obterex.mc?action=crash"));
        // The manifest must resolve the obterex scheme link to FPCrashActivity.
        assertEquals(FPCrashActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // no token at all, and a payload the placeholder key can't decrypt
        for (String uri : new String[]{"obterex://com.obterex.mc?action=crash&openMain=true",
                "obterex://com.obterex.mc?json=YWJjZA%3D%3D"}) {
            ActivityController<FPCrashActivity> c = Robolectric.buildActivity(FPCrashActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
            // The activity finishes during setup for both links.
            assertTrue(c.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // a posted crash would throw here
            // openMain=true in the first link still starts no activity.
            assertNull(shadowOf(c.get()).getNextStartedActivity());
            c.pause().stop().destroy();
        }
        // Neither link stored a "token" entry in the "sdk-log-crash" preferences.
        assertFalse(app.getSharedPreferences("sdk-log-crash", 0).contains("token"));
    }

    @Test
    public void crashViewShowsButtonsOncePerActivityCrashesAndRemoveAllTakesThemOff() {
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        new FPCrashActivity.ShowCrashView(a.get()).run();
        // A second run on the same activity must not add another view, so a's content keeps one
        // child.
        new FPCrashActivity.ShowCrashView(a.get()).run();
        new FPCrashActivity.ShowCrashView(b.get()).run();
        ViewGroup root = a.get().findViewById(android.R.id.content);
        assertEquals(1, root.getChildCount());
        FPCrashView view = a.get().findViewById(R.id.fp__crash_test);
        TextView crash = (TextView) view.getChildAt(0);
        assertEquals("Do Crash", crash.getText().toString());
        assertEquals("Do ANR", ((TextView) view.getChildAt(1)).getText().toString());
        // Clicking "Do Crash" throws on the calling thread, so assertThrows catches it.
        RuntimeException e = assertThrows(RuntimeException.class, crash::performClick);
        assertEquals("test crash success", e.getMessage());

        // One call clears the view from both a and b.
        FPCrashView.removeAll();
        assertNull(a.get().findViewById(R.id.fp__crash_test));
        assertNull(b.get().findViewById(R.id.fp__crash_test));
        a.pause().stop().destroy();
        b.pause().stop().destroy();
    }
}
