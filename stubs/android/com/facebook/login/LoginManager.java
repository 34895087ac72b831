// Stand-in for the Facebook SDK's LoginManager: logOut clears the current Profile (its trackers are told).
package com.facebook.login;

import com.facebook.Profile;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
