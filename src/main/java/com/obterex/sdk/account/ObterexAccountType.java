package com.obterex.sdk.account;

/**
 * The account platforms a user signs in with.
 */
public enum ObterexAccountType {
    Twitter,
    GooglePlus
}
