package com.quadero.keke_g.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. The constructor opens it (creating it if needed) into the
 * static salamtaxi_customer, which every caller uses directly; all helpers share that one
 * connection. CreateTable(2) makes Login_Credentials (the signed-in user) and CreateTable(4)
 * makes Recent_Credentials (recent and favourite pickup places).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "salamtaxi_customer.db";
    private static final int DATABASE_VERSION = 1;

    /** The open database, shared by all instances. */
    public static SQLiteDatabase salamtaxi_customer;
    /** Application context the open database belongs to; a new application reopens it. */
    private static Context dbContext;

    /** Table of the signed-in user; status '1' marks the current login. */
    public String Login_Credentials = "Login_Credentials";
    /** User id of the status '1' login row, set by {@link #getuserid()}; null when none. */
    public String userid;

    /** Opens the database into salamtaxi_customer, unless it is already open. */
    public DataBaseHelper(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DATABASE_NAME, null, DATABASE_VERSION);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (DataBaseHelper.class) {
            if (salamtaxi_customer == null || !salamtaxi_customer.isOpen() || dbContext != app) {
                salamtaxi_customer = getWritableDatabase();
                dbContext = app;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(loginTableSql());
        db.execSQL(recentTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version; the tables are created if missing.
        onCreate(db);
    }

    /**
     * Creates a table if it does not exist yet: 2 = Login_Credentials, 4 = Recent_Credentials.
     * Other numbers do nothing.
     */
    public void CreateTable(int table) {
        switch (table) {
            case 2:
                salamtaxi_customer.execSQL(loginTableSql());
                break;
            case 4:
                salamtaxi_customer.execSQL(recentTableSql());
                break;
            default:
                System.out.println("CreateTable: no table " + table);
                break;
        }
    }

    /** Sets userid to the user id of the status '1' Login_Credentials row, or null. */
    public void getuserid() {
        userid = null;
        CreateTable(2);
        Cursor c = salamtaxi_customer.rawQuery(
                "select userid from " + Login_Credentials + " where status = ?",
                new String[]{"1"});
        try {
            if (c.moveToFirst()) {
                userid = c.getString(0);
            }
        } finally {
            c.close();
        }
    }

    private String loginTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + Login_Credentials + " ("
                + "userid TEXT, email TEXT, password TEXT, status TEXT, firstname TEXT, "
                + "lastname TEXT, phonenum TEXT, cardtype TEXT, cardnumber TEXT, "
                + "cardexpiry TEXT, cardvalidity TEXT, cvv TEXT, deviceid TEXT, "
                + "fbimage TEXT, ccode TEXT)";
    }

    private String recentTableSql() {
        return "CREATE TABLE IF NOT EXISTS Recent_Credentials ("
                + "picklocation TEXT, picklatitude TEXT, picklongitude TEXT, "
                + "userid TEXT, status TEXT)";
    }
}
