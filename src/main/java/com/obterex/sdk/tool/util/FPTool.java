/*
 * Holds process-wide Android state for the SDK: an application Context, the Application, and a
 * list of live activities kept in creation order. The activity list fills only after
 * setApplication runs, because the lifecycle callbacks it registers are the only code that adds or
 * removes entries. getTopActivity reads the last entry of that list. getContext returns what
 * setContext stored and otherwise falls back to the process's initial Application. The other
 * helpers check a runtime permission and read the app label, caching the label after the first
 * successful lookup.
 */
package com.obterex.sdk.tool.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.obterex.sdk.tool.log.FunLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FPTool {
    private static final String TAG = "=tool= ";
    @SuppressLint("StaticFieldLeak")
    private  static Context context;
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /**
     * A synchronized list, so single add, remove and get calls do not interleave; entries stay in
     * creation order.
     */
    private static final List<Activity> LIST_ACTIVITY = Collections.synchronizedList(new ArrayList<>());

    public static void setContext(Context context) {
        if (context != null) {
            FPTool.context = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        // Lazy fallback when setContext was never called. AppGlobals and ActivityThread are hidden
        // framework classes, so any Throwable from them is swallowed and null is returned.
        if(context==null) {
            try {
                Application app = AppGlobals.getInitialApplication();
                if (app == null) {
                    app = ActivityThread.currentApplication();
                }
                if (app != null) {
                    context = app;
                }
            } catch (Throwable ignored) {
            }
        }
        return context;
    }

    public static void setApplication(Application application) {
        if (application != null) {
            FPTool.application = application;
            // Each call registers a new callbacks object. Only created and destroyed change
            // LIST_ACTIVITY; the other callbacks only log.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    LIST_ACTIVITY.add(activity);
                    FunLog.i(TAG + "ActivityLife Created:" + activity.getClass());
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    FunLog.i(TAG + "ActivityLife Started:" + activity.getClass());
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    FunLog.i(TAG + "ActivityLife Resumed:" + activity.getClass());
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    FunLog.i(TAG + "ActivityLife Paused:" + activity.getClass());
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    FunLog.i(TAG + "ActivityLife Stopped:" + activity.getClass());
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                    FunLog.i(TAG + "ActivityLife SaveInstanceState:" + activity.getClass());
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    LIST_ACTIVITY.remove(activity);
                    FunLog.i(TAG + "ActivityLife Destroyed:" + activity.getClass());
                }
            });
        }
    }

    public static boolean hasPermission( Activity activity, String permission) {
        try {
            // Before Android 6.0 permissions are granted at install time, so they count as held.
            // Any Throwable from the check, for example with a null activity, gives false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
        }
        return false;
    }


    public static Application getApplication() {
        return application;
    }

    public static Activity getTopActivity() {
        // The last entry is the most recently created activity that is still alive.
        return LIST_ACTIVITY.isEmpty() ? null : LIST_ACTIVITY.get(LIST_ACTIVITY.size() - 1);
    }


    private static String defAppName=null;
    /**
     * A non-null label from an earlier call is returned at once; a null result is not cached, so a
     * failed lookup runs again next time.
     */
    public static String getDefAppName(Context ctx) {
        if (defAppName != null) {
            return defAppName;
        }

        // This local shadows the static field until the assignment below.
        String defAppName = null;
        try {
            Configuration config = new Configuration();
            config.locale = null;
            // The label is resolved through a Resources built from the app's assets and display
            // metrics but with a fresh Configuration that has no locale, not the context's own
            // configuration. A missing labelRes throws and leaves the result null.
            Resources res = new Resources(ctx.getResources().getAssets(), ctx.getResources().getDisplayMetrics(), config);
            defAppName = res.getString(ctx.getApplicationInfo().labelRes);
        } catch (Exception e) {
        }
        FPTool.defAppName = defAppName;
        return defAppName;
    }

}
