/*
 * Robolectric tests of FunFileUtil: asset reading, folder and file handling, copying, saving an
 * image to the system album through MediaStore, media scanning and quiet closing. Files are made
 * under the test application's files directory. The album is checked by querying the Images
 * content provider after the saves.
 */
package com.obterex.sdk.tool.util;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class FunFileUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * createOrExistsFile has to make the missing parent folders, because a path such as a/b/f.txt
     * needs them before Files.write.
     */
    private File write(File f, String text) throws IOException {
        FunFileUtil.createOrExistsFile(f);
        return Files.write(f.toPath(), text.getBytes()).toFile();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void assetTextIsReadAndAMissingAssetGivesEmpty() throws Exception {
        AssetManager assets = mock(AssetManager.class);
        // The asset holds a non-ASCII character encoded as UTF-8, so getting equal text back shows
        // the content is decoded as UTF-8.
        when(assets.open("cfg.json")).thenReturn(new ByteArrayInputStream("{\"a\":\"é\"}".getBytes("UTF-8")));
        ContextWrapper ctx = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        assertEquals("{\"a\":\"é\"}", FunFileUtil.getAssetsFileContent(ctx, "cfg.json"));
        // The real asset manager has no such file, and the failed open gives an empty string
        // rather than an exception.
        assertEquals("", FunFileUtil.getAssetsFileContent(app, "missing.json"));
    }

    @Test
    public void foldersAreMadeEmptiedAndCopiedInto() throws Exception {
        File dir = FunFileUtil.getFilesCacheDir(app, "c");
        // While external storage is not mounted, the folder is made under the internal files
        // directory. Once it is mounted, the external files directory is used.
        assertEquals(new File(app.getFilesDir(), "c"), dir);
        assertTrue(dir.isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(app.getExternalFilesDir("c"), FunFileUtil.getFilesCacheDir(app, "c"));

        File nested = write(new File(dir, "a/b/f.txt"), "x");
        File top = write(new File(dir, "g.txt"), "y");
        // Each create call answers false when the path already exists as the other kind: a file
        // where a folder is asked for, and the reverse.
        assertFalse(FunFileUtil.createOrExistsDir(top));
        assertFalse(FunFileUtil.createOrExistsFile(nested.getParentFile()));
        FunFileUtil.deleteFolder(dir);
        assertFalse(nested.exists() || top.exists());
        // deleteFolder removes the files at every depth but keeps the folders themselves.
        assertTrue(nested.getParentFile().isDirectory());
        // A folder that cannot be listed (missing, or a file) is left as it is.
        FunFileUtil.deleteFolder(new File(dir, "none"));
        File file = write(top, "keep");
        FunFileUtil.deleteFolder(file);
        assertEquals("keep", read(file));

        File copy = write(new File(dir, "copy.txt"), "longer old text");
        // The target held longer text, so reading back exactly "keep" shows the copy truncates the
        // target rather than writing over its start.
        assertTrue(FunFileUtil.copyFile(file, copy));
        assertEquals("keep", read(copy));
        File fresh = new File(dir, "n/new.txt");
        assertFalse(FunFileUtil.copyFile(new File(dir, "none"), fresh));
        // A missing source fails the copy. A length of 0 means the target is either absent or
        // empty.
        assertEquals(0, fresh.length());
    }

    @Test
    public void imageIsSavedToTheAlbumThroughMediaStore() throws Exception {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        File image = FunFileUtil.bytesToImageFile(app, new byte[]{1, 2, 3});
        // The bytes land at the fixed path share/1.png under the files directory.
        assertEquals(new File(app.getFilesDir(), "share/1.png"), image);
        assertTrue(FunFileUtil.saveImageToSystemAlbum(c.get(), image));
        // A source that cannot be read removes the half-made entry.
        assertFalse(FunFileUtil.saveImageToSystemAlbum(c.get(), new File(app.getFilesDir(), "none.png")));

        // There is one row only, so the failed save above left no entry behind. The row is named
        // after the package plus digits with a .jpg ending, sits in DCIM, is no longer pending and
        // holds the three bytes written.
        try (Cursor row = app.getContentResolver().query(images, new String[]{"_id", "_display_name", "relative_path", "is_pending"}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertTrue(row.getString(1).matches("com\\.obterex\\.mc-\\d+\\.jpg"));
            assertEquals(Environment.DIRECTORY_DCIM, row.getString(2));
            assertEquals(0, row.getInt(3));
            try (InputStream saved = app.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                assertArrayEquals(new byte[]{1, 2, 3}, saved.readAllBytes());
            }
        }

        // The fixed path is overwritten by the next call.
        assertEquals(image, FunFileUtil.bytesToImageFile(app, new byte[]{9}));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(image.toPath()));
        // The scan is recorded with the file's path and the image/jpeg type, even though the file
        // was written as .png.
        FunFileUtil.scanFileToSystemDcim(app, image, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/jpeg"));
        c.pause().stop().destroy();
    }

    @Test
    public void closeIOSkipsNullsAndSwallowsCloseErrors() throws Exception {
        ByteArrayInputStream in = mock(ByteArrayInputStream.class);
        // A null array and a null element are both skipped, the other streams are closed, and an
        // IOException thrown by close is swallowed.
        FunFileUtil.closeIO((Closeable[]) null);
        FunFileUtil.closeIO(null, in);
        org.mockito.Mockito.verify(in).close();
        FunFileUtil.closeIO(() -> {
            throw new IOException("close failed");
        });
    }
}
