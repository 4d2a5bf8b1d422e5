package com.android.support;

import android.app.Activity;
import android.app.Application;

import com.obterex.sdk.tool.util.FPTool;
import com.obterex.sdk.utils.ContextUtils;

/**
 * The app's start hook, called by the launcher activity before anything else in its onCreate.
 */
public class Main {

    /**
     * Hands the app to FPTool (context, and the application whose activities it tracks from then
     * on, the calling one included) and to ContextUtils' foreground tracking. The application is
     * handed over once, so a re-created launcher does not track activities twice.
     */
    public static void Start(Activity activity) {
        FPTool.setContext(activity);
        Application application = activity.getApplication();
        if (FPTool.getApplication() != application) {
            FPTool.setApplication(application);
        }
        ContextUtils.trackActivities(application);
    }
}
