/*
 * Runs crash-reporting tests on demand from a deep link. The activity finishes at once on every
 * create or new intent, after init parses the link's URI into JSON parameters. init acts only when
 * the host starts with the app's package name. The "action" parameter then chooses between
 * toggling logging through reflection, a delayed crash, a delayed ANR, or showing or removing
 * on-screen test buttons. The static application and main-thread handler are set on first use and
 * shared with ShowCrashView and FPCrashView, which call doCrash and doANR.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obterex.sdk.crash_test.R;

import org.json.JSONObject;

public class FPCrashActivity extends Activity {
    static {
        // Runs once when the class loads and logs the module name and SDK version.
        Log.d("F+Version", "module: " + "fp.crash-test" + " * fpxVer: " + "[fpxVersion]" + " * sdkVer: " + "2.0.1" + '#' + "[commitId]");
    }
    static final String TAG = "sdk-log-crash";
    private static Application.ActivityLifecycleCallbacks callback;
    private static Application application;
    /**
     * Bound to the main looper, so posted crashes are thrown and ANRs block on the UI thread.
     */
    private static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFullScreen(this);
        Intent intent = getIntent();
        if (intent != null) {
            init(intent, getApplication());
        }
        // Finishing without a layout means the activity only handles the intent and never stays on
        // screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            init(intent, getApplication());
        }
        finish();
    }

    private void init(Intent intent, Application application) {
        if (intent == null || application == null) {
            return;
        }
        Log.e(TAG, String.valueOf(intent.getDataString()));
        // Handler and application are set together, once, by the first link that arrives. Later
        // calls reuse them.
        if (FPCrashActivity.handler == null) {
            FPCrashActivity.application = application;
            FPCrashActivity.handler = new Handler(application.getMainLooper());
        }

        final Uri uri = intent.getData();
        if (uri != null) {
            try {
                String host = uri.getHost();
                String path = uri.getPath();
                JSONObject params = Util.getParameters(uri, application);
                String action = params.optString("action");
                // startsWith also accepts hosts that extend the package name, for example package
                // a.b with host a.b.test. Any other host, or a missing action, is ignored.
                if (!TextUtils.isEmpty(host) && host.startsWith(application.getPackageName())) {
                    if (!TextUtils.isEmpty(action)) {
                        Log.e(TAG, "Action:" + action);
                        switch (action) {
                            case "log":
                                openLog(params);
                                break;
                            case "crash":
                                createCrash(params, handler);
                                break;
                            case "anr":
                                createANR(params, handler);
                                break;
                            case "crash_view":
                                crashView(params, handler, application);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "init failed: ", e);
            }
        }

    }

    // Shows the crash test buttons on the current activity, or removes them.
    private void crashView(JSONObject params, Handler handler, Application application) {
        // Empty parameters do nothing. A "remove" flag takes the buttons away; otherwise they are
        // shown on the current screen.
        if (handler == null || params == null || params.length() == 0 || application == null)
            return;
        boolean openMain = params.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable e) {
                Log.e(TAG, "startMain failed: ", e);
            }
        }
        // Removal unregisters the lifecycle callback first so that no later resume re-adds the
        // buttons, then detaches every shown view.
        if (params.optBoolean("remove", false)) {
            if (callback != null) {
                application.unregisterActivityLifecycleCallbacks(callback);
                callback = null;
            }
            FPCrashView.removeAll();
            Log.e(TAG, "remove crashView");
            return;
        }
        Activity unityActivity = null;
        try {
            // The Unity player's static currentActivity field is read through reflection. Any
            // failure leaves unityActivity null and falls through to the lifecycle callback.
            Object currentActivity = getClassLoader().loadClass("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
            if (currentActivity instanceof Activity) {
                unityActivity = (Activity) currentActivity;
            }
        } catch (Throwable e) {
        }
        if (unityActivity != null) {
            handler.post(new ShowCrashView(unityActivity));
        } else {
            // The callback is registered at most once. It then adds buttons to each activity when
            // it resumes, skipping this activity because it finishes at once.
            if (callback == null) {
                callback = new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (!(activity instanceof FPCrashActivity))
                            handler.post(new ShowCrashView(activity));
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }
                };
                application.registerActivityLifecycleCallbacks(callback);
            }
        }
    }

    private void createANR(JSONObject params, Handler handler) {
        if (handler == null || params == null || params.length() == 0)
            return;
        boolean openMain = params.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable e) {
                Log.e(TAG, "startMain failed: ", e);
            }
        }
        // Delay in milliseconds, 0 when absent, so the ANR starts on the next main-loop pass.
        long delayed = params.optLong("delayed", 0);
        Log.e(TAG, "start ANR delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doANR, delayed);
    }

    private void createCrash(JSONObject params, Handler handler) {
        if (handler == null || params == null || params.length() == 0)
            return;
        boolean openMain = params.optBoolean("openMain", false);
        if (openMain) {
            try {
                Util.startMain(this);
            } catch (Throwable e) {
                Log.e(TAG, "startMain failed: ", e);
            }
        }
        // A delay lets the app settle, for example after openMain, before the crash is thrown on
        // the main thread.
        long delayed = params.optLong("delayed", 0);
        Log.e(TAG, "start crash delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doCrash, delayed);
    }

    private void openLog(JSONObject params) {
        if (params == null || params.length() == 0)
            return;
        String cls = params.optString("class");
        String method = params.optString("method");
        // Open defaults to true. For example, class x.Y with method setLog calls the static
        // x.Y.setLog(true). The method must be public, static and take one boolean.
        boolean open = params.optBoolean("open", true);
        boolean openMain = params.optBoolean("openMain", false);
        try {
            // Unlike the other actions, openMain is only honoured once the static application has
            // been set.
            if (openMain && application != null) {
                Util.startMain(this);
            }
            Log.e(TAG, "openLog class: " + cls + ", method: " + method);
            getClassLoader().loadClass(cls).getMethod(method, Boolean.TYPE).invoke(null, open);
            Log.e(TAG, "openLog success");
        } catch (Throwable e) {
            Log.e(TAG, "openLog failed: ", e);
        }
    }

    static void doCrash() {
        if (application != null) {
            Toast.makeText(application, "Triggered a test crash", Toast.LENGTH_LONG).show();
        }
        // Thrown on whichever thread calls it: the handler's main thread, or the UI thread for a
        // button click.
        throw new RuntimeException("test crash success");
    }

    static void doANR() {
        if (application != null) {
            Toast.makeText(application, "Triggered a test ANR", Toast.LENGTH_LONG).show();
        }
        try {
            // 100,000,000 ms is about 27.8 hours, which blocks the calling thread long enough to
            // trigger an ANR.
            Thread.sleep(100000000);
        } catch (Throwable e) {
        }
    }

    /**
     * Posted to the handler so that the view is added on the main thread once the target activity
     * is ready.
     */
    static class ShowCrashView implements Runnable {

        Activity activity;

        public ShowCrashView(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // An activity that is finishing gets no buttons. Errors while building the view are
            // swallowed so that they cannot crash the app.
            if (activity == null || activity.isFinishing())
                return;
            try {
                initView(activity);
            } catch (Throwable e) {
            }
        }

        private void initView(Activity activity) {
            // The fixed id marks an activity that already has the buttons, so repeated resumes add
            // only one copy.
            View crashView = activity.findViewById(R.id.fp__crash_test);
            if (crashView != null) {
                Log.e(TAG, "already has crashView");
                return;
            }
            ViewGroup root = activity.findViewById(android.R.id.content);

            // The content root's current size is passed in so that FPCrashView can place its
            // buttons from half the height down.
            FPCrashView fpCrashView = new FPCrashView(activity, root.getWidth(), root.getHeight());
            fpCrashView.setId(R.id.fp__crash_test);
            ViewGroup.LayoutParams layoutParams = fpCrashView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            root.addView(fpCrashView, layoutParams);
        }
    }
}
