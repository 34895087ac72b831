/*
 * Registers a push-notification player id for the logged-in customer by sending a GET request as
 * soon as the object is constructed. The constructor reads the customer id through getDb and
 * builds the query-string URL. It then adds a Volley StringRequest to the application's shared
 * request queue. The reply is parsed only for logging, and errors are ignored.
 */
package com.quadero.keke_g.Supports;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g.DataBase.DataBaseHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class senduserid {

    String JSON_URL_USERID = "";
    String userid = "";
    String driverid = "";
    DataBaseHelper db;
    CommonFunction cf;
    getDb gdb;

    public senduserid(String userid, Context context){

        db = new DataBaseHelper(context);

        cf = new CommonFunction(context);
        // The value passed as userid is sent as the playerId query parameter.
        this.userid = userid;

        gdb = new getDb(context);
        String cusid=gdb.getcustomeruserid();
        System.out.println("idcustomer"+cusid);

        Locale.getDefault().getDisplayLanguage();
        // The display language is only logged and takes no part in the request.
        String currentlocale= Locale.getDefault().getDisplayLanguage();
        System.out.println("local lang"+Locale.getDefault().getDisplayLanguage());
        System.out.println("language"+currentlocale);

        // getcustomeruserid is read again here; if no logged-in row was found it is null, and
        // string concatenation puts the text "null" into customrId.
        JSON_URL_USERID = CommonFunction.onesingnal+"customer_device_id?playerId="+this.userid+"&customrId="+gdb.getcustomeruserid();
        System.out.println("userid URL " + JSON_URL_USERID);

        StringRequest strReg = new StringRequest(Request.Method.GET, JSON_URL_USERID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        System.out.println("userid resp" + result.toString());
                        try {

                            JSONObject jObj = new JSONObject(result);
                            String Strerrorcode = jObj.getString("errorCode");
                            // errorCode 0 is logged as success and 1 as failure; other codes are
                            // ignored, and a reply that is not JSON or has no errorCode ends in
                            // the JSONException log.
                            if (Integer.parseInt(Strerrorcode) == 0) {
                                System.out.println("userid SUCCES 0 " + jObj.getString("message").toString());

                            } else if (Integer.parseInt(Strerrorcode) == 1) {
                                System.out.println("userid SFAILURE" + jObj.getString("message").toString());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("userid Excep " + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley error, including a missing connection, is dropped without any
                // action or log.
                if (error instanceof NoConnectionError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // This header is sent with a GET request that carries no body.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // The request is queued under the tag "req_start".
        TaxiMyApplication.getInstance().addToRequestQueue(strReg,
                "req_start");
    }
}
