package com.quadero.keke_g.DataBase;

import android.content.Context;

/**
 * Helper for the state/county reference data. LoginActivity creates one but asks nothing of
 * it, so it holds nothing; no database is opened.
 */
public class DataBaseHelper_statecounty {

    public DataBaseHelper_statecounty(Context context) {
    }
}
