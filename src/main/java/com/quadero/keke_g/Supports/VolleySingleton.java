package com.quadero.keke_g.Supports;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, created lazily on the application context.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final Context appContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        appContext = context;
    }

    /**
     * The singleton; a new one is made when the application context changes (a new
     * application, as between test runs), and the old queue is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.appContext != app) {
            if (mInstance != null && mInstance.mRequestQueue != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleySingleton(app);
        }
        return mInstance;
    }

    /** Adds the request to the queue, creating and starting the queue on first use. */
    public <T> void addToRequestQueue(Request<T> req) {
        synchronized (this) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(appContext);
            }
        }
        mRequestQueue.add(req);
    }
}
