/*
 * Receives the outcome of a user-data request: the signed-in user on success, or an error.
 */
package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

/**
 * Answer of ObterexGoogleplusHelper.getUserData.
 */
public interface OnGoogleplusGetUserDataListener {

    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
