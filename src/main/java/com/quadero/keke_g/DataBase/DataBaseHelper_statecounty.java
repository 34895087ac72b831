package com.quadero.keke_g.DataBase;

import android.content.Context;

/**
 * Helper for the state/county reference data. LoginActivity creates one but asks nothing of
 * it, so it only keeps the context; no database is opened.
 */
public class DataBaseHelper_statecounty {

    private final Context context;

    public DataBaseHelper_statecounty(Context context) {
        this.context = context;
    }
}
