package com.quadero.keke_g;

import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.quadero.keke_g.DataBase.DataBaseHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the job tests share: waiting for the app's background work, users on the stub backend. */
public final class TestApp {

    private TestApp() {
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** POSTs a form to an api route of the stub backend, as the app would, and returns the reply. */
    public static JSONObject post(String route, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        String api = RuntimeEnvironment.getApplication().getString(R.string.api);
        HttpURLConnection connection = (HttpURLConnection) new URL(api + route).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Signs a phone number up on the backend the way phone login does; returns the user id. */
    public static String userByPhone(String phone) throws Exception {
        TestServer.get();
        String code = post("signup_create_sms_verfication_code.php", "mobileno", phone)
                .getJSONArray("product").getJSONObject(0).getString("result");
        post("verify_code.php", "mobileno", phone, "code", code);
        return post("newlog.php", "mobileno", phone, "ccode", "234")
                .getJSONArray("product").getJSONObject(0).getString("userid");
    }

    /** Stores the user as logged in on this device, as the app's login screens do. */
    public static void logIn(String userId, String firstName, String email, String phone) {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.CreateTable(2);
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");
        DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,ccode) VALUES (?,?,?,'1',?,?,?,?)",
                new Object[]{userId, email, "secret1", firstName, "Tester", phone, "234"});
    }

    /** The platform Geocoder of the device under test: answers from the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {

        /** What the next lookups answer, by coordinates or by name. */
        public static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(addresses);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return new ArrayList<>(addresses);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }
    }
}
