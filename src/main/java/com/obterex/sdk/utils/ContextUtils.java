package com.obterex.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The signed-in user, and whether the app is in the foreground.
 */
public class ContextUtils {

    /**
     * The signed-in user; its uid is null while nobody has signed in.
     */
    public static class User {
        private final String uid;

        User(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }

    private static volatile User currentUser = new User(null);

    private static Application trackedApplication;
    private static volatile int startedActivities;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String uid) {
        currentUser = new User(uid);
    }

    /**
     * True while an activity of the app is started (between its onStart and onStop). Only
     * activities started after trackActivities are counted.
     */
    public static boolean getIsAppInForeground() {
        return startedActivities > 0;
    }

    /**
     * Counts the application's started activities from now on; called once per application.
     */
    public static void trackActivities(Application application) {
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
