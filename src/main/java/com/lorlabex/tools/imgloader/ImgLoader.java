package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;

import java.io.InputStream;

/**
 * Loads a picture into an ImageView with BitmapFactory: ImgLoader.load(path).into(imageView).
 * The path is a file path or a URI (content://, file://). The picture is decoded on the calling
 * thread.
 */
public final class ImgLoader {
    private static final String TAG = "[sdk-log]";

    private final String path;

    private ImgLoader(String path) {
        this.path = path;
    }

    public static ImgLoader load(String path) {
        return new ImgLoader(path);
    }

    /**
     * Shows the decoded picture; when it cannot be read or decoded the view is left empty.
     */
    public void into(ImageView imageView) {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.parse(path);
            if (uri.getScheme() != null) {
                try (InputStream in = imageView.getContext().getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            KGLog.w(TAG, "[ImgLoader|into]==> load failed: " + path + " ", e.toString());
        }
        imageView.setImageBitmap(bitmap);
    }
}
