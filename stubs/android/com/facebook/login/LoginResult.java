// Stand-in for the Facebook SDK's LoginResult: what a successful sign-in hands back (the current access token, possibly null).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
