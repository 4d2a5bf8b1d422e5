/*
 * Builds a semi-transparent overlay with two buttons that call FPCrashActivity.doCrash or doANR
 * when tapped. Each instance adds itself to a static set when attached to a window and leaves it
 * when detached. removeAll walks that set to take every overlay off screen. Instances count as
 * equal when they share a context, so the set holds at most one per activity.
 */
package com.obterex.sdk.crash.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class FPCrashView extends RelativeLayout implements View.OnClickListener {
    private static final Set<FPCrashView> SHOW_LIST = new HashSet<>();
    private final TextView tvCrash;
    private final TextView tvAnr;

    public FPCrashView(@NonNull Context context, int scWidth, int scHeight) {
        super(context);

        // Pixel values: 50 for the side margins, and 20 by 15 for the horizontal and vertical text
        // padding.
        int gap = 50, paddingWidth = 20, paddingHeight = 15;

        // For example, a screen height of 1920 puts both buttons 960 pixels from the top.
        int top = scHeight / 2;

        tvCrash = new TextView(context);
        tvCrash.setId(View.generateViewId());
        tvCrash.setGravity(Gravity.START);
        // White at an alpha of 50 out of 255 gives a faint, mostly see-through background.
        tvCrash.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvCrash.setText("Do Crash");
        tvCrash.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = top;
        layoutParams.leftMargin = gap;
        layoutParams.rightMargin = gap;
        addView(tvCrash, layoutParams);

        tvAnr = new TextView(context);
        tvAnr.setId(View.generateViewId());
        tvAnr.setGravity(Gravity.START);
        tvAnr.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvAnr.setText("Do ANR");
        tvAnr.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
        LayoutParams anrLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the ANR button right after the crash button on the same row. This needs the
        // generated id set on tvCrash first.
        anrLayoutParams.addRule(END_OF, tvCrash.getId());
        anrLayoutParams.topMargin = top;
        anrLayoutParams.leftMargin = gap;
        anrLayoutParams.rightMargin = gap;
        addView(tvAnr, anrLayoutParams);

        tvCrash.setOnClickListener(this);
        tvAnr.setOnClickListener(this);

    }

    public static void removeAll() {
        // Iterates over a copy because removeView detaches each view, and onDetachedFromWindow
        // then removes it from SHOW_LIST during the loop.
        for (FPCrashView crashView : SHOW_LIST.toArray(new FPCrashView[0])) {
            if (crashView.getParent() instanceof ViewGroup) {
                ((ViewGroup) crashView.getParent()).removeView(crashView);
            }
        }
        // Also drops entries whose parent is no longer a ViewGroup and which were therefore not
        // removed above.
        SHOW_LIST.clear();
    }

    @Override
    public void onClick(View view) {
        // Clicks run on the UI thread, so the crash is thrown and the sleep blocks right there.
        if (view == tvCrash) {
            FPCrashActivity.doCrash();
        } else if (view == tvAnr) {
            FPCrashActivity.doANR();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof FPCrashView))
            return false;

        FPCrashView that = (FPCrashView) o;

        // Equality rests only on the context, so two overlays in one activity count as one entry
        // in SHOW_LIST.
        return Objects.equals(getContext(), that.getContext());
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals so that HashSet finds entries by context.
        return Objects.hash(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SHOW_LIST.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SHOW_LIST.remove(this);
    }
}
