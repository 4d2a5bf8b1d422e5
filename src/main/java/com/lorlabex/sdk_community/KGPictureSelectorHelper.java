/*
 * Opens the gallery picker with a media filter and a selection cap, and sends the picker's
 * permission steps and thumbnail loading through the app's own helpers. openPhotoAlbum builds the
 * picker chain. When the picker needs permissions it calls the intercept listener, which asks
 * FunPermissionsUtil and reports the answer back through the picker's callback. A refusal goes to
 * the denied listener, which answers false. Thumbnails load through the engine from
 * buildImageEngine, and picked media arrive at the caller's listener.
 */
package com.lorlabex.sdk_community;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obterex.sdk.tool.util.FPTool;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.milavia.sdk.base.utils.FunPermissionsUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class KGPictureSelectorHelper {

    /**
     * type picks the media filter: 0 means all media, 1 images and 2 video, while any other value
     * keeps the image filter set just above. maxSelectNum goes to the picker unchanged as the
     * selection cap. Example: type 5 with maxSelectNum 3 opens an image-only gallery that allows
     * three picks.
     */
    public static void openPhotoAlbum(Context context, int maxSelectNum, int type, OnResultCallbackListener<LocalMedia> listener) {
        int selectMimeType = SelectMimeType.ofImage();

        if (type == 0) {
            selectMimeType = SelectMimeType.ofAll();

        } else if (type == 2) {
            selectMimeType = SelectMimeType.ofVideo();

        } else if (type == 1) {
            selectMimeType = SelectMimeType.ofImage();

        }
        PictureSelector.create(context).openGallery(selectMimeType)
                       .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {

                           @Override
                           public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                               // This always asks for storage and camera together, whatever the
                               // selector passed in permissionArray. The array picks the types
                               // whose answer counts in the callback.
                               FPPermissionParam permissionParam = new FPPermissionParam(FPermissionType.PERMISSION_STORAGE, FPermissionType.PERMISSION_CAMERA);

                               // The prompt is tied to the current activity from FPTool, not to
                               // the selector's fragment.
                               FunPermissionsUtil.requestPermissions(FPTool.getTopActivity(), permissionParam, new FunPermissionsUtil.PermissionCallback() {
                                   @Override
                                   public void onResult(Map<FPermissionType, Integer> resultMap) {
                                       boolean denied = false;
                                       // A result other than 1 counts as a denial only for a type
                                       // that holds a permission the selector asked for. An empty
                                       // result map reports granted.
                                       for (Map.Entry<FPermissionType, Integer> entry : resultMap.entrySet()) {
                                           // Each type's own permission list is compared with the
                                           // requested array. For example, if the camera type's
                                           // permissions share none with the array, a refused
                                           // camera entry is ignored and the picker still hears
                                           // true.
                                           if (entry.getValue() != 1 && !Collections.disjoint(Arrays.asList(entry.getKey().getPermissions()), Arrays.asList(permissionArray))) {
                                               denied = true;
                                               break;
                                           }
                                       }
                                       // The picker gets back the same array it asked for,
                                       // together with the combined verdict.
                                       call.onCall(permissionArray, !denied);
                                   }
                               });
                           }

                           @Override
                           public boolean hasPermissions(Fragment fragment, String[] permissions) {
                               // Checks exactly the permissions the picker names, using the
                               // fragment's context.
                               return PermissionChecker.isCheckSelfPermission(fragment.getContext(), permissions);
                           }

                       })
                       .setPermissionDeniedListener((fragment, permissionArray, requestCode, grantResult) -> {
                           // Any denial is answered as not granted, with no further prompt from
                           // here.
                           grantResult.onCall(false);
                       })
                       .setImageEngine(buildImageEngine())
                       .setMaxSelectNum(maxSelectNum)
                       .forResult(listener);
    }


    /**
     * Each load call ignores the context and, in the sized variant, the maxWidth and maxHeight
     * hints, and passes only the path to ImgLoader. The pause and resume hooks are empty, so
     * scrolling state is never forwarded to ImgLoader.
     */
    private static ImageEngine buildImageEngine() {
        return new ImageEngine() {

            @Override
            public void loadImage(@NonNull Context context, @NonNull String path, @NonNull ImageView imageView) {
                ImgLoader.load(path).into(imageView);
            }

            @Override
            public void loadImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull String path, int maxWidth, int maxHeight) {
                ImgLoader.load(path).into(imageView);
            }

            @Override
            public void loadAlbumCover(@NonNull Context context, @NonNull String path, @NonNull ImageView imageView) {
                ImgLoader.load(path).into(imageView);
            }

            @Override
            public void loadGridImage(@NonNull Context context, @NonNull String path, @NonNull ImageView imageView) {
                ImgLoader.load(path).into(imageView);
            }

            @Override
            public void pauseRequests(Context context) {

            }

            @Override
            public void resumeRequests(Context context) {

            }
        };
    }


}
