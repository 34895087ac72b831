/*
 * Reads, on construction, the user id of the first Login_Credentials row whose status is '1' and
 * returns it from getcustomeruserid. The id stays null when no row matches or the query throws.
 */
package com.quadero.keke_g.Supports;

import android.content.Context;
import android.database.Cursor;

import com.quadero.keke_g.DataBase.DataBaseHelper;

public class getDb {
    DataBaseHelper db;
    String str_userid;
    public getDb(Context con)
    {
        try {
            db = new DataBaseHelper(con);
            db.CreateTable(2);
            String s1 = "select * from " + db.Login_Credentials + " where status ='1' ";
            Cursor c = db.salamtaxi_customer.rawQuery(s1, null);

            if (c.getCount() > 0) {
                // If several rows have status '1', the first one the query returns is used.
                c.moveToFirst();
                str_userid = c.getString(c.getColumnIndex("userid"));
                System.out.println("cusid" +str_userid);
            }
            c.close();

        } catch (Exception e) {
            System.out.println("Getting details" +e.getMessage());
        }
    }

    public String getcustomeruserid() {
        return str_userid;
    }
}
