package com.obterex.mc;

import android.content.Intent;

import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The engine's activity with its lifecycle handed to the SDK (ObterexSdk → its modules → their
 * helpers).
 */
public class KGLifecycleUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onStart() {
        super.onStart();
        ObterexSdk.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ObterexSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        ObterexSdk.onDestroy();
        super.onDestroy();
    }
}
