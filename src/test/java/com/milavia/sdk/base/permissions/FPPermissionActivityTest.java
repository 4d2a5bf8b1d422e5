/*
 * Tests FPPermissionActivity, the screen that FunPermissionsUtil.requestPermissions starts to ask
 * for several permission types one after another. ask builds that screen from the started intent.
 * answer feeds a system reply back and idles the main looper so the screen's next step runs.
 * Storage is asked with request code 101 and camera with 102 whatever their order, and the caller
 * gets one map from type to result: 1 granted, 0 refused while a rationale may be shown, -1
 * refused for good. Types already granted, or answered by the type itself, are not asked.
 */
package com.milavia.sdk.base.permissions;

import static com.milavia.sdk.base.permissions.FPermissionType.PERMISSION_CAMERA;
import static com.milavia.sdk.base.permissions.FPermissionType.PERMISSION_STORAGE;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.milavia.sdk.base.utils.FunPermissionsUtil;
import com.obterex.mc.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FPPermissionActivityTest {
    private final List<Map<FPermissionType, Integer>> results = new ArrayList<>();
    /**
     * Robolectric does not follow startActivity, so the permission screen is built by hand in ask
     * and destroyed with the launcher.
     */
    private ActivityController<UnityPlayerActivity> launcher;
    private ActivityController<FPPermissionActivity> screen;

    @Before
    public void launch() {
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
        launcher.pause().stop().destroy();
    }

    /** The game's call: starts the permission screen, which then runs. */
    private FPPermissionActivity ask(FPermissionType... types) {
        // The caller's callback is results::add, so each delivered map, or null, becomes one
        // entry.
        FunPermissionsUtil.requestPermissions(launcher.get(), new FPPermissionParam(types), results::add);
        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        screen = Robolectric.buildActivity(FPPermissionActivity.class, started).setup();
        return screen.get();
    }

    private PermissionsRequest answer(FPPermissionActivity screen, int code, int... grants) {
        // The code the screen used must match the expected one before the reply is given.
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        screen.onRequestPermissionsResult(code, asked.requestedPermissions, grants);
        // Runs work the screen posts after the reply, such as asking the next type or finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    @Test
    public void eachTypeIsAskedInTurnAndTheCallerGetsTheMapOnce() {
        // Camera may show a rationale, so its refusal below maps to 0; storage has none set.
        shadowOf(launcher.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        FPPermissionActivity screen = ask(PERMISSION_STORAGE, PERMISSION_CAMERA);
        // Storage's two permissions are both granted, yet nothing is delivered while camera is
        // still to be asked.
        answer(screen, 101, 0, 0);
        assertTrue(results.isEmpty());
        String[] camera = answer(screen, 102, -1).requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, camera);
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(1), results.get(0).get(PERMISSION_STORAGE));
        assertEquals(Integer.valueOf(0), results.get(0).get(PERMISSION_CAMERA));
        assertTrue(screen.isFinishing());
        screen.onRequestPermissionsResult(102, camera, new int[]{-1}); // a late answer calls back no more
        // Idling a full second shows no delayed callback arrives either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
    }

    @Test
    public void grantedTypesAreSkippedEmptyAnswersRetriedRefusalWithoutRationaleIsForGood() {
        // Camera is already granted, so it is skipped, and the first request is storage's 101 even
        // though camera comes first.
        shadowOf(launcher.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FPPermissionActivity screen = ask(PERMISSION_CAMERA, PERMISSION_STORAGE);
        PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
        assertEquals(101, first.requestCode);
        // An empty reply, as when a request is interrupted, is asked again after a delay; 600 ms
        // of idling lets that retry happen.
        screen.onRequestPermissionsResult(101, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The retry is a new request object; refusing both storage permissions with no rationale
        // gives -1.
        assertNotSame(first, answer(screen, 101, -1, -1));
        assertEquals(Integer.valueOf(1), results.get(0).get(PERMISSION_CAMERA));
        assertEquals(Integer.valueOf(-1), results.get(0).get(PERMISSION_STORAGE));
    }

    @Test
    public void typeAnsweredAtOnceLetsTheNextTypeBeAsked() {
        FPermissionType storage = spy(PERMISSION_STORAGE);
        // The type answers -1 itself without a dialog, so the next request seen is camera's 102.
        doReturn(-1).when(storage).requestPermissions(any(Activity.class));
        FPPermissionActivity screen = ask(storage, PERMISSION_CAMERA);
        answer(screen, 102, 0);
        // The map is keyed by the spy, the object that was passed in.
        assertEquals(Integer.valueOf(-1), results.get(0).get(storage));
        assertEquals(Integer.valueOf(1), results.get(0).get(PERMISSION_CAMERA));
    }

    @Test
    public void emptyParameterAnswersNullAtOnce() {
        // With no types, the caller gets null at once and the screen finishes without asking
        // anything.
        FPPermissionActivity screen = ask();
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(screen.isFinishing());
    }
}
