/*
 * Sends the user to a Play Store page, to the in-app review flow or to another app by deep link,
 * always starting from the activity FPTool reports as topmost. The calls hold no state between
 * them, and launch failures are logged rather than thrown.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obterex.sdk.tool.util.FPTool;

public final class AppStoreUtil {

    /**
     * Limiting the intent to the store package keeps other apps that handle the same web link from
     * taking it. If the store app is absent, startActivity throws and the failure is only logged.
     */
    public static void openAppStore() {
        try {
            
            String          packageName     = FPTool.getTopActivity().getPackageName();
            Intent          intent          = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.android.vending");
                            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));

                            FPTool.getTopActivity().startActivity(intent);
        } catch (Exception e) {
            Log.w("[sdk-log]" ,"[AppStoreUtil|openStore] open Google Play failed", e);
        }
    }

    public static void openInAppReview() {

        ReviewManager reviewManager = ReviewManagerFactory.create(FPTool.getTopActivity());
                      // The review takes two asynchronous steps: requestReviewFlow yields a
                      // ReviewInfo, which launchReviewFlow then uses.
                      reviewManager.requestReviewFlow().addOnCompleteListener((task) -> {

                          if (task.isSuccessful()) {

                              ReviewInfo info = task.getResult();

                              reviewManager.launchReviewFlow(FPTool.getTopActivity(), info).addOnCompleteListener((reviewing) -> {
                                  // This runs whether or not a review was left, because the Play
                                  // review API does not report that, so the log marks only the end
                                  // of the flow.
                                  KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] in-app review complete");
                              });

                          }
                          else {
                              KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] request failed", task.getException());
                          }

                      });
    }

    public static boolean isSupportedInAppReview() {
        // Reports support in every case, without checking the device.
        return true;
    }


    public static void openAppForDeepLink(String deepLink, String packageName, boolean openInStore) {
        try {

            Intent intent = new Intent(); // 构造意图
                   intent.setData(Uri.parse(deepLink)); // 设置 URI
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动一个新任务

            FPTool.getTopActivity().startActivity(intent);
        }
        catch (Throwable e) {
            // Catching Throwable sends any failed launch to the optional store fallback.
            // packageName is used only in that fallback.
            Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open deeplink failed", e);

            if (openInStore) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                           intent.setPackage("com.android.vending");
                           intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    FPTool.getTopActivity().startActivity(intent);
                }
                catch (Throwable e2) {
                    Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open Google Play failed", e2);
                }
            }

        }

    }
}
