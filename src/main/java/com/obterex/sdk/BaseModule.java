package com.obterex.sdk;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Base of the SDK modules. Each module registers itself with ObterexSdk when it is created, and
 * ObterexSdk hands the lifecycle only to the modules that are initialized.
 */
public abstract class BaseModule {

    protected JSONObject moduleConfig;
    protected boolean moduleInitialized;

    protected BaseModule() {
        ObterexSdk.addModule(this);
    }

    public abstract void initialize(JSONObject moduleConfig) throws Exception;

    public abstract boolean isUserLoginRequired();

    public JSONObject getModuleConfig() {
        return moduleConfig;
    }

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public void setModuleInitialized(boolean moduleInitialized) {
        this.moduleInitialized = moduleInitialized;
    }

    public void onStart() {
    }

    public void onUserLogin(String userId) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
