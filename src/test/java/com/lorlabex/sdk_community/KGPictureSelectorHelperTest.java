/*
 * Robolectric tests that launch the game activity, call KGPictureSelectorHelper.openPhotoAlbum,
 * and follow the started intents into the gallery and permission activities. open is the shared
 * entry point: it moves the clock past the selector's double-call guard, clears stale intents, and
 * builds the gallery from the intent the helper started. The tests check the chosen media type,
 * the selection limit and the image engine. They then deliver the permission screen's result by
 * hand for the denied, granted and camera-refused cases, and each test tears down every controller
 * it creates.
 */
package com.lorlabex.sdk_community;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.obterex.mc.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The game opens the real PictureSelector gallery from its launcher activity; the gallery's storage
 * request goes through the app's permission screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KGPictureSelectorHelperTest {
    private ActivityController<UnityPlayerActivity> game;
    private Application app;

    @Before
    public void launch() {
        // The selector keeps its config globally, so it is reset before each launch to keep one
        // test's settings from reaching the next.
        SelectorProviders.getInstance().reset();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        game.pause().stop().destroy();
    }

    /**
     * Returns the next started intent, or null if there is none, and drops the rest, so a later
     * call sees only intents started after this one.
     */
    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    private ActivityController<PictureSelectorSupporterActivity> open(int type) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // the selector ignores calls < 600 ms apart
        // Stale intents are cleared so that next() returns the gallery intent the helper starts.
        shadowOf(app).clearNextStartedActivities();
        KGPictureSelectorHelper.openPhotoAlbum(game.get(), 3, type, mock(OnResultCallbackListener.class));
        // The gallery is built from that intent, so it receives the helper's extras.
        return Robolectric.buildActivity(PictureSelectorSupporterActivity.class, next()).setup();
    }

    @Test
    public void galleryOpensWithTheMediaTypeAskedAndDrawsWithImgLoader() throws Exception {
        // A real 2x2 PNG on disk lets the test check that the engine decodes an actual file.
        File png = new File(app.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each pair is the type passed to openPhotoAlbum and the chooseMode expected. 1 gives
        // image, 2 gives video, 0 gives all, and 5, which is not one of these, gives image.
        int[][] cases = {{1, SelectMimeType.ofImage()}, {2, SelectMimeType.ofVideo()}, {0, SelectMimeType.ofAll()}, {5, SelectMimeType.ofImage()}};
        for (int[] c : cases) {
            ActivityController<PictureSelectorSupporterActivity> gallery = open(c[0]);
            assertNotNull(gallery.get().getSupportFragmentManager().findFragmentByTag(PictureSelectorFragment.TAG));
            // This is the global config the gallery just used, so it reflects the latest open
            // call.
            SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
            assertEquals(c[1], config.chooseMode);
            assertEquals(3, config.maxSelectNum);
            ImageView thumb = new ImageView(app);
            // The drawable is set by the time loadGridImage returns, and its width of 2 matches
            // the PNG.
            config.imageEngine.loadGridImage(app, png.getPath(), thumb);
            assertEquals(2, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
            // Each gallery is torn down before the next case opens another.
            gallery.pause().stop().destroy();
        }
    }

    @Test
    public void permissionScreenAnswerReachesTheGallery() throws Exception {
        // Camera is granted up front, so only storage is left to answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[] storage = FPermissionType.PERMISSION_STORAGE.getPermissions();
        // The denied case runs first, then the granted one, each with a fresh gallery and a fresh
        // permission screen.
        for (boolean granted : new boolean[]{false, true}) {
            ActivityController<PictureSelectorSupporterActivity> gallery = open(1);
            // Opening the gallery makes it ask for storage through the app's permission screen,
            // and that intent is read here.
            Intent ask = next();
            FPPermissionParam param = ask.getParcelableExtra(FPPermissionActivity.PERMISSION_PARAM, FPPermissionParam.class);
            // storage and camera are always asked together; camera is already granted
            assertEquals("{PERMISSION_STORAGE=0, PERMISSION_CAMERA=1}", param.permissions.toString());
            // The screen is built from the ask intent, and next() then discards anything it
            // starts.
            ActivityController<FPPermissionActivity> screen = Robolectric.buildActivity(FPPermissionActivity.class, ask).setup();
            next();
            int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) shadowOf(app).grantPermissions(storage);
            // The same answer is given for every storage permission. In the granted case the
            // shadow is updated first, so later permission checks agree with the answer.
            screen.get().onRequestPermissionsResult(FPermissionType.PERMISSION_STORAGE.code, storage, new int[]{answer, answer});
            // Runs the posted callbacks so the answer reaches the gallery before the checks.
            ShadowLooper.idleMainLooper();
            assertTrue(screen.get().isFinishing());
            View empty = gallery.get().findViewById(com.luck.picture.lib.R.id.tv_data_empty);
            if (granted) {
                assertLoads(gallery);
            } else { // the selector records the denial, and is told "not granted": no settings screen, it stays open
                // The denial is recorded in the selector's own preferences under the first storage
                // permission.
                assertTrue(app.getSharedPreferences("PictureSpUtils", 0).getBoolean(storage[0], false));
                assertNull(next());
                assertFalse(gallery.get().isFinishing());
                // The empty-media label stays hidden, while in the granted case it becomes
                // visible.
                assertEquals(View.GONE, empty.getVisibility());
            }
            screen.pause().stop().destroy();
            gallery.pause().stop().destroy();
        }
    }

    /** The gallery loads the (empty) media store and says there is nothing to show. */
    private static void assertLoads(ActivityController<PictureSelectorSupporterActivity> gallery) throws InterruptedException {
        View empty = gallery.get().findViewById(com.luck.picture.lib.R.id.tv_data_empty);
        // Loading finishes asynchronously, so the loop polls up to 100 times, 50 ms apart (about 5
        // s), idling the main looper each time until the label shows.
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void albumOpensWithStorageWhenCameraIsRefused() throws Exception {
        // Storage is granted and camera refused, each delivered as a separate result with its own
        // request code.
        ActivityController<PictureSelectorSupporterActivity> gallery = open(1);
        ActivityController<FPPermissionActivity> screen = Robolectric.buildActivity(FPPermissionActivity.class, next()).setup();
        String[] storage = FPermissionType.PERMISSION_STORAGE.getPermissions();
        shadowOf(app).grantPermissions(storage);
        // {0, 0} means two PERMISSION_GRANTED answers.
        screen.get().onRequestPermissionsResult(FPermissionType.PERMISSION_STORAGE.code, storage, new int[]{0, 0});
        ShadowLooper.idleMainLooper();
        // -1 is PERMISSION_DENIED. The screen still finishes and the gallery still loads, because
        // storage was granted.
        screen.get().onRequestPermissionsResult(FPermissionType.PERMISSION_CAMERA.code, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
        assertLoads(gallery);
        screen.pause().stop().destroy();
        gallery.pause().stop().destroy();
    }
}
