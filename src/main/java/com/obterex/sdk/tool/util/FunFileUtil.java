/*
 * File helpers built on java.io and MediaStore: reading asset text, emptying a folder tree,
 * resolving cache directories, copying files and writing images to the DCIM album.
 * saveImageToSystemAlbum is the main composite path. It names the picture with createPictureName.
 * Before Android 10 it copies the file through copyFile into the public DCIM folder and asks the
 * media scanner to index it. On 10 and later it streams the bytes into a pending MediaStore row
 * and then publishes it. Streams are closed through closeIO, and both copy loops use sBufferSize.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obterex.sdk.tool.log.FunLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FunFileUtil {

    /**
     * Returns an empty string when the asset cannot be opened or read, so a missing asset looks
     * the same as an empty one.
     */
    public static String getAssetsFileContent(Context ctx, String fileName) {
        try {
            InputStream inputStream = ctx.getAssets().open(fileName);
            return FPIOUtil.readString(inputStream);
        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
            return "";
        }
    }

    public static void deleteFolder(File folder) {
        try {
            // listFiles returns null when folder is not a directory or cannot be listed; that case
            // only logs and returns.
            File[] files = folder.listFiles();
            if (files == null) {
                FunLog.i("[FileUtil|deleteFolder] {0} is empty", folder);
                return;
            }
            // Only regular files are deleted. Subdirectories are recursed into and emptied, but
            // neither they nor folder itself are removed.
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    if (!file.delete()) {
                        FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", file);
                    }
                }
            }
        } catch (Throwable e) {
            FunLog.w("[FileUtil|deleteFolder] delete folder failed", e);
        }
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted, else a
     * subdirectory of internal files. getExternalFilesDir can return null, which is passed back
     * unchanged.
     */
    public static File getFilesCacheDir(Context ctx, String dirName) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalFilesDir(dirName);
        } else {
            File filesDir = ctx.getFilesDir();
            dir = new File(filesDir, dirName);
        }
        if(dir!=null&&(!dir.exists()||!dir.isDirectory())) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * 创建文件夹
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回 true，是文件则返回 false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * 判断文件是否存在，不存在则创建
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // 如果存在，是文件则返回 true，是目录则返回 false
        if (file.exists()) return file.isFile();
        // A bare name such as new File("a.txt") has a null parent, which createOrExistsDir treats
        // as failure, so such a file is not created here.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        // dest is created before copying. FileOutputStream then truncates it, so an existing dest
        // is overwritten. If src cannot be opened, false is returned and the empty dest stays
        // behind.
        if (!createOrExistsFile(dest)) return false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest), sBufferSize);
            // sBufferSize is 512 * 1024 = 524288 bytes, used both as the output stream's buffer
            // size and as the read chunk.
            byte[] buf = new byte[sBufferSize];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeIO(bis, bos);
        }
    }

    public static void scanFileToSystemDcim(Context ctx, File file ,MediaScannerConnection.MediaScannerConnectionClient callback) {
        // The MIME type is fixed to image/jpeg whatever the file holds; the callback receives the
        // scan result asynchronously.
        MediaScannerConnection.scanFile(ctx, new String[]{file.getPath()}, new String[]{"image/jpeg"}, callback);
    }

    public static boolean saveImageToSystemAlbum(Activity ctx,File file) {
        // The name has the form <package>-<millis>.jpg, e.g. pkg-1234.jpg when the clock reads
        // 1234 ms.
        String pictureName = createPictureName(ctx);
        boolean isSuccess=false;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {//android 10 以下
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); //获取系统提供的公共DCIM目录
           File desFile=new File(dcim,pictureName);
             // On this path the result is the copy result alone; the scan is started, but its
             // empty callback means completion is not awaited.
             isSuccess = FunFileUtil.copyFile(file,desFile);
            if(isSuccess){
                FunFileUtil.scanFileToSystemDcim(ctx, desFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            }
        }else{ //android 10 以上
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri external;
            // Falls back to the internal images collection when external storage is not mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // IS_PENDING = 1 keeps the new row hidden while the bytes are written. It is set back
            // to 0 below only after a full copy.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = ctx.getContentResolver().insert(external, values);
            if (uri == null) {
                return false;
            }
            OutputStream os = null;
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // If openOutputStream returns null, the write throws, the catch leaves isSuccess
                // false, and the row is deleted below.
                os = ctx.getContentResolver().openOutputStream(uri);
                byte[] buf = new byte[sBufferSize];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                // values is cleared so the update changes only IS_PENDING and does not write name,
                // type or path again.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                ctx.getContentResolver().update(uri, values, null, null);
                isSuccess =true;
            } catch (Exception e) {

            } finally {
                FunFileUtil.closeIO(is, os);
            }
            if (!isSuccess) {
                ctx.getContentResolver().delete(uri, null, null); //失败的话，把过程中产生的不完整的uri删除
                return false;
            }
        }
        return isSuccess;
    }


    private static final int sBufferSize = 512 * 1024;

    /**
     * Always writes to files/share/1.png, so each call overwrites the previous image; synchronized
     * keeps two calls from writing that path at once. A null array or a failed write returns null.
     */
    public synchronized static File  bytesToImageFile(Context ctx,byte[] bfile) {
        FileOutputStream fos = null;
        File file = null;
        try {
            String dir=ctx.getFilesDir()+"/share/";
            File destDir = new File(dir);
            if (!destDir.exists()) {
                // mkdir creates only the last level, which is enough because getFilesDir creates
                // the files directory.
                boolean createSuccessful = destDir.mkdir();
                if (!createSuccessful) {
                    return null;
                }
            }
            file = new File(dir + "1.png");
            fos = new FileOutputStream(file);
            fos.write(bfile, 0, bfile.length);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            closeIO(fos);
            return null;
        }
        return file;
    }
    public static String createPictureName(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getPackageName())
                .append("-")
                .append(System.currentTimeMillis())
                .append(".jpg");
        return stringBuilder.toString();
    }

    public static void closeIO(Closeable... closeables) {
        // Null entries are skipped. The first IOException is logged and ends the loop, so
        // closeables after it are not closed.
        if (closeables == null) return;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w("[FunFileUtil|closeIO]==> close stream failed", e);
        }
    }
}
