// Stand-in for the Facebook SDK's AccessToken: the stand-in sign-in makes no token, so there is never a current one.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    /** Always null: the stand-in sign-in makes no token. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
