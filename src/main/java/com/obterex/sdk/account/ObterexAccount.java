/*
 * The account module, created as a single eager instance. Creating it registers it with ObterexSdk
 * through the BaseModule constructor. initialize stores the config once and marks the module
 * initialized, so the SDK starts handing it lifecycle calls.
 */
package com.obterex.sdk.account;

import com.lorlabex.tools.KGLog;
import com.obterex.sdk.BaseModule;

import kg.sdk.obterex_account.Version;

import org.json.JSONObject;

/**
 * The account module. Its config holds the account settings that the sign-in helpers read, e.g.
 * "twitter_use_webview".
 */
public class ObterexAccount extends BaseModule {

    static {
        Version.print();
    }

    private static final String LOG_TAG = "ObterexAccount";
    private static final ObterexAccount instance = new ObterexAccount();

    public static ObterexAccount getInstance() {
        return instance;
    }

    private ObterexAccount() {
    }

    @Override
    public void initialize(JSONObject moduleConfig) {
        // A second call is ignored, which keeps the first config.
        if (isModuleInitialized()) {
            return;
        }
        this.moduleConfig = moduleConfig;
        moduleInitialized = true;
        KGLog.i(LOG_TAG, "Account module initialized");
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }
}
