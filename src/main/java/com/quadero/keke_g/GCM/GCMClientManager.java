package com.quadero.keke_g.GCM;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages with GoogleCloudMessaging, in the background, and
 * reports the registration id (or the failure) to a handler on the main thread.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";

    /** What to do with the result of a registration. */
    public static abstract class RegistrationCompletedHandler {
        /** Called on the main thread with the id; isNewRegistration is always true. */
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /** Called on the main thread when the registration failed; logs the reason. */
        public void onFailure(String ex) {
            Log.e(TAG, "registration failed: " + ex);
        }
    }

    private final Activity activity;
    private final String projectNumber;

    /** userId and email are not used: every call registers afresh. */
    public GCMClientManager(Activity activity, String projectNumber, String userId, String email) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    /** Registers in the background and reports the new id to the handler. */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        new AsyncTask<Void, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    return gcm.register(projectNumber);
                } catch (IOException e) {
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String id) {
                if (id != null && id.length() > 0) {
                    handler.onSuccess(id, true);
                } else {
                    handler.onFailure(error != null ? error : "no registration id");
                }
            }
        }.execute();
    }
}
