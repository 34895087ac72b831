package com.quadero.keke_g.Supports;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;

/**
 * The application object (manifest android:name). It keeps itself for the static getters,
 * loads the CommonFunction settings once at start, and hands Volley requests to the one request
 * queue of VolleySingleton.
 */
public class TaxiMyApplication extends Application {

    public static final String TAG = TaxiMyApplication.class.getSimpleName();

    /** Push player id of this device; null until a push service reports one. */
    public static String txuserid;

    private static TaxiMyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        CommonFunction.init(this);
    }

    /** The application instance. */
    public static synchronized TaxiMyApplication getInstance() {
        return mInstance;
    }

    /** The application context, set in onCreate. */
    public static Context getContext() {
        return mInstance;
    }

    /** Called by MainActivity once its screen is set up; only logs the push player id. */
    public void someMethod() {
        System.out.println("TaxiMyApplication player id " + txuserid);
    }

    /** Tags the request (TAG when tag is empty) and adds it to the app's one request queue. */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }
}
