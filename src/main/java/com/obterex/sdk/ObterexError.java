/*
 * Lists the errors the SDK reports, each pairing a numeric code with a fixed message that callers
 * read through the two getters. The codes are grouped by range: 21xx Google sign-in, 22xx Twitter,
 * 30xx Google in-app billing and 31xx the payment server.
 */
package com.obterex.sdk;

/**
 * Errors that the SDK hands to its callers: a code and a message.
 */
public enum ObterexError {
    GooglePlusConnectionFailed(2101, "Google sign-in connection failed"),
    GooglePlusCurrentPersonIsNull(2102, "Google user is not signed in"),
    TwitterGetUserDataFailed(2201, "Twitter failed to get user data"),
    TwitterUserCanceledAction(2202, "Twitter user canceled"),
    InitGoogleIabFailed(3001, "Google IAB initialize failed"),
    GoogleIabFailedToBuy(3002, "Google IAB failed to buy"),
    GoogleIabFailedToConsume(3003, "Google IAB failed to consume"),
    GoogleIabAlreadyOwned(3004, "Google IAB item already owned"),
    GoogleIabUserCanceled(3005, "Google IAB user canceled"),
    GoogleIabItemUnavailable(3006, "Google IAB item unavailable"),
    FailedToConnectPaymentServer(3101, "Failed to connect payment server"),
    UnsuccessfulPaymentResponsedata(3102, "Unsuccessful payment response data");

    /**
     * Callers compare this code, not the ordinal, so reordering the constants does not change it.
     */
    private final int intValue;
    private final String errorMsg;

    ObterexError(int intValue, String errorMsg) {
        this.intValue = intValue;
        this.errorMsg = errorMsg;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
