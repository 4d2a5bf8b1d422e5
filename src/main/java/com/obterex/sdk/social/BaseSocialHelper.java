/*
 * Defines what each sign-in helper offers: initialization from a config, its platform name, login
 * state, login with a callback, and logout. The initialized flag is set from outside through
 * setInitialized. onActivityResult and onDestroy do nothing unless a helper overrides them.
 */
package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * Base of the sign-in helpers (com.obterex.sdk.social.&lt;name&gt;.Obterex&lt;Name&gt;Helper) that
 * ObterexSocial loads.
 */
public abstract class BaseSocialHelper {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject config) throws Exception;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    /**
     * ObterexSocial calls this with false for each loaded helper when the module is turned off.
     */
    public void setInitialized(boolean isInitialized) {
        helperInitialized = isInitialized;
    }

    public abstract String getPlatformName();

    public abstract boolean isUserLoggedIn();

    public abstract void login(ObterexCallback callback);

    public abstract void logout();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
