package com.lorlabex.sharesdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.sdk.tool.util.FPTool;

import java.util.Map;

import org.json.JSONArray;

/**
 * The share panel: a window over the current activity with a button for each configured platform
 * and a close button. Choosing a platform closes the panel and shares through that platform; its
 * result goes to KGShareSDK's current callback.
 */
public class KGShareView extends FrameLayout {

    /**
     * config lists the platform types (e.g. "twitter"). A type with no platform module gets no
     * button.
     */
    public static void show(final JSONArray config, final Map<String, Object> mapParam) {
        final Activity activity = FPTool.getTopActivity();
        if (activity == null) {
            KGLog.w(KGShareSDK._TAG, "[KGShareView|show]==> no activity");
            return;
        }
        activity.runOnUiThread(() -> KGWindowManager.showWindow(KGShareSDK.WINDOW_GROUP_ID,
                new KGShareView(activity, config, mapParam)));
    }

    KGShareView(Activity activity, JSONArray config, final Map<String, Object> mapParam) {
        super(activity);
        setBackgroundColor(0x99000000);
        // Touches outside the panel stay in the window.
        setClickable(true);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        for (int i = 0; i < config.length(); i++) {
            final String socialType = config.optString(i);
            final BaseSocial social = KGShareSDK.getInstance().getSocialInstance(socialType);
            if (social == null) {
                continue;
            }

            Button button = new Button(activity);
            button.setText(socialType);
            button.setOnClickListener(v -> {
                close();
                social.share(mapParam, (platform, result) -> KGShareSDK.getInstance().getCallback()
                        .onShareSDKCallback(KGShareSDK.buildShareResultJson(platform, result)));
            });
            panel.addView(button);
        }

        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> close());
        panel.addView(closeButton);

        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void close() {
        KGWindowManager.closeWindow(KGShareSDK.WINDOW_GROUP_ID, KGShareView.class.getName());
    }
}
