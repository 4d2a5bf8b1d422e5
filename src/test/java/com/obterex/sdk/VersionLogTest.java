/*
 * Checks that every SDK module writes its version line under the "sdk-log-version" log tag once
 * its code is loaded. Some modules are triggered by class loading or construction, others by
 * calling their Version.print directly; the collected messages are normalized and sorted, then
 * compared with one expected line per module.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// Its own sandbox (another instrumentation config), so the module classes are first loaded here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dw.sdk")
public class VersionLogTest {

    @Test
    public void eachModuleLogsItsVersionLineWhenLoaded() throws Exception {
        // Class.forName initializes each class and runs its static initializers, which is where
        // these modules are expected to log.
        for (String module : new String[]{"ObterexSdk", "account.ObterexAccount", "payment.BasePaymentHelper", "bi.ObterexBi"}) {
            Class.forName("com.obterex.sdk." + module);
        }
        Class.forName("com.obterex.notification.FPLocalPush");
        new com.obterex.sdk.social.twitter.ObterexTwitterHelper();
        dw.sdk.payment.google_iab.Version.print();
        dw.sdk.rum.Version.print();
        kg.sdk.cms.Version.print();
        kg.sdk.community.Version.print();
        kg.sdk.obterex_account.res_std.Version.print();

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdk-log-version")) {
            // Drops a trailing "; gcid: " plus 40 lowercase hex digits, so the expected lines need
            // not carry that value.
            lines.add(item.msg.replaceAll("; gcid: [0-9a-f]{40}$", ""));
        }
        // A null comparator sorts by natural String order, so the result does not depend on the
        // order in which modules logged.
        lines.sort(null);
        assertEquals(List.of("module: obterex-account-res-std; sdkVersion: 25.2.0",
                "module: obterex-account; sdkVersion: 25.9.0",
                "module: sdk-bi; sdkVersion: 25.9.0-beta",
                "module: sdk-cms; sdkVersion: 24.13.0",
                "module: sdk-community; sdkVersion: 24.12.0",
                "module: sdk-core; sdkVersion: 25.9.1-beta",
                "module: sdk-notification; sdkVersion: local-build",
                "module: sdk-payment-googleiab; sdkVersion: 25.9.1-beta",
                "module: sdk-payment; sdkVersion: 25.9.1-beta",
                "module: sdk-rum; sdkVersion: 25.9.1-beta",
                "module: sdk-social-twitter; sdkVersion: 24.7.1"), lines);
    }
}
