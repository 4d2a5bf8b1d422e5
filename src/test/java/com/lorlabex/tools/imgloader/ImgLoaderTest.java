/*
 * Checks that ImgLoader.load(...).into(view) decodes a picture file from a plain path or a file
 * URI and draws it at its real size, and that a missing file leaves the view with a drawable
 * holding no bitmap.
 */
package com.lorlabex.tools.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics make PNG encoding and decoding real, so the loaded bitmap keeps the 4 by 3 size
 * written below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgLoaderTest {

    @Test
    public void drawsAPictureFileAndLeavesTheViewEmptyWhenItIsMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        // a plain path and a URI (read through the content resolver)
        for (String path : new String[]{png.getPath(), Uri.fromFile(png).toString()}) {
            ImgLoader.load(path).into(view);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(4, shown.getWidth());
            assertEquals(3, shown.getHeight());

            ImgLoader.load(path.replace("pic.png", "missing.png")).into(view);
            // A missing file still leaves a BitmapDrawable in the view, only with a null bitmap,
            // so the earlier picture is not kept.
            assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        }
    }
}
