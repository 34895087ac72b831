package com.quadero.keke_g.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages with GoogleCloudMessaging. The registration id is
 * kept with the app version and the user it was made for; registerIfNeeded reports the kept
 * id when both still match, and registers again in the background otherwise.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";
    private static final String PREFS = "gcm_registration";
    private static final String KEY_REG_ID = "registration_id";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_USER = "user_id";

    /** What to do with the result of a registration. */
    public static abstract class RegistrationCompletedHandler {
        /** Called on the main thread with the id; isNewRegistration is false for a kept id. */
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /** Called on the main thread when the registration failed; logs the reason. */
        public void onFailure(String ex) {
            Log.e(TAG, "registration failed: " + ex);
        }
    }

    private final Activity activity;
    private final String projectNumber;
    private final String userId;
    private final String email;

    public GCMClientManager(Activity activity, String projectNumber, String userId, String email) {
        this.activity = activity;
        this.projectNumber = projectNumber;
        this.userId = userId;
        this.email = email;
    }

    /** Reports the kept registration id, or registers in the background when there is none. */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        String regId = storedRegistrationId();
        if (regId.length() > 0) {
            handler.onSuccess(regId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    String id = gcm.register(projectNumber);
                    Log.d(TAG, "registered " + email + " as " + id);
                    return id;
                } catch (IOException e) {
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String id) {
                if (id != null && id.length() > 0) {
                    storeRegistrationId(id);
                    handler.onSuccess(id, true);
                } else {
                    handler.onFailure(error != null ? error : "no registration id");
                }
            }
        }.execute();
    }

    /** The kept id, or "" when there is none or it was made for another version or user. */
    private String storedRegistrationId() {
        SharedPreferences prefs = preferences();
        String regId = prefs.getString(KEY_REG_ID, "");
        if (regId.length() == 0) {
            return "";
        }
        if (prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE) != appVersion()) {
            return "";
        }
        if (!String.valueOf(userId).equals(prefs.getString(KEY_USER, null))) {
            return "";
        }
        return regId;
    }

    private void storeRegistrationId(String regId) {
        preferences().edit()
                .putString(KEY_REG_ID, regId)
                .putInt(KEY_APP_VERSION, appVersion())
                .putString(KEY_USER, String.valueOf(userId))
                .commit();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** versionCode of the installed app, 0 when unknown. */
    private int appVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
