/*
 * Robolectric tests of FPTool's activity tracking, permission check and app-name lookup. FPTool
 * keeps this state in statics, so it is cleared before each test; otherwise one test's activities
 * or label would leak into the next.
 */
package com.obterex.sdk.tool.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.obterex.mc.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FPToolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStatics() {
        ReflectionHelpers.<List<?>>getStaticField(FPTool.class, "LIST_ACTIVITY").clear();
        ReflectionHelpers.setStaticField(FPTool.class, "defAppName", null);
    }

    @Test
    public void launcherIsTrackedFromMainStartUntilDestroyed() {
        // Once the launcher is set up, it is expected to be the top activity, and both the
        // application and the context are the test application.
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertSame(first.get(), FPTool.getTopActivity());
        assertSame(app, FPTool.getApplication());
        assertSame(app, FPTool.getContext());

        // A re-created launcher must not register the tracking twice.
        ActivityController<UnityPlayerActivity> second = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertSame(second.get(), FPTool.getTopActivity());
        // Destroying the newer launcher drops it from tracking and uncovers the first one.
        // Destroying the first one leaves nothing, so getTopActivity gives null.
        second.pause().stop().destroy();
        assertSame(first.get(), FPTool.getTopActivity());
        first.pause().stop().destroy();
        assertNull(FPTool.getTopActivity());
    }

    @Test
    public void hasPermissionAnswersGrantedDeniedAndNullActivity() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_IMAGES");
        assertTrue(FPTool.hasPermission(c.get(), "android.permission.CAMERA"));
        assertFalse(FPTool.hasPermission(c.get(), "android.permission.READ_MEDIA_IMAGES"));
        // A null activity gives false rather than an exception.
        assertFalse(FPTool.hasPermission(null, "android.permission.CAMERA"));
        c.pause().stop().destroy();
    }

    @Test
    public void defAppNameIsTheLabelAndAFailedLookupIsRetried() {
        int label = app.getApplicationInfo().labelRes;
        // With labelRes 0 the lookup fails and gives null. Because that null is not kept, the next
        // call after the label is restored finds the app's name.
        app.getApplicationInfo().labelRes = 0;
        assertNull(FPTool.getDefAppName(app));
        app.getApplicationInfo().labelRes = label;
        assertEquals("Obterex MC", FPTool.getDefAppName(app));
    }
}
