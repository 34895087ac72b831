// Stand-in for the Facebook SDK's entry point: the sign-in stand-in needs no set-up, so sdkInitialize does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
