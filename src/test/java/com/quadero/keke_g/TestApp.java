package com.quadero.keke_g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.Supports.CommonFunction;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the job tests share: screens, waiting for the app's background work, the device, users on the stub backend. */
public final class TestApp {

    private static final Random RANDOM = new Random();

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

    /** The screens a test opens, closed after it; the app is back at its first stage then. */
    public static class Screens extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> screen, Intent intent) {
            ActivityController<T> c = Robolectric.buildActivity(screen, intent);
            opened.add(c);
            return c.setup().get();
        }

        /** Waits until the app starts that screen, then opens it with the app's intent. */
        public <T extends Activity> T next(Class<T> screen) throws Exception {
            waitFor(screen.getSimpleName() + " started",
                    () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            return open(screen, started(screen));
        }

        public void closeLast() {
            opened.remove(opened.size() - 1).pause().stop().destroy();
        }

        @Override
        protected void after() {
            for (ActivityController<?> c : opened) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException alreadyGone) {
                    // a screen that finished itself
                }
            }
            CommonFunction.INTENT_ID = 0;
        }
    }

    /** The next screen the app started (Robolectric keeps one queue for the whole app), checked to be that one. */
    public static Intent started(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void waitForText(Activity activity, int id, String expected) throws Exception {
        waitFor("text " + expected, () -> expected.equals(text(activity, id)));
    }

    public static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The booking's "congratulations" dialog, once it shows. */
    public static Dialog congratulated(Activity activity) throws Exception {
        waitFor("congratulations", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.okbtn) != null
                    && activity.getString(R.string.adh_Congratz).equals(text(d, R.id.textView1));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the home screen's drawer, as a tap would. */
    public static void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    public static String today() {
        return date(Calendar.getInstance());
    }

    /** Sets the ride-later date and time dialog to tomorrow at that time and presses OK; tomorrow's date. */
    public static String tomorrowAt(Dialog picker, int hour, int minute) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker1);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        picker.findViewById(R.id.ok).performClick();
        return date(tomorrow);
    }

    /** A date as the app writes it. */
    private static String date(Calendar day) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /** The device may use its location and has a GPS fix there. */
    public static void gpsFix(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The device's Geocoder answers every next lookup with this one address (a null city is left out). */
    public static void geocoderFinds(String line, String city, String country, double lat, double lng) {
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setCountryName(country);
        a.setLatitude(lat);
        a.setLongitude(lng);
        DeviceGeocoder.addresses = new ArrayList<>();
        DeviceGeocoder.addresses.add(a);
    }

    /** The backend answers the app's requests with an error page until TestServer.get(), which every test starts with. */
    public static void serverDown() {
        CommonFunction.api = RuntimeEnvironment.getApplication().getString(R.string.api) + "down/";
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

    /** A Nigerian mobile number no test has used yet (most likely). */
    public static String phone() {
        return String.format(Locale.ROOT, "23481%08d", RANDOM.nextInt(100000000));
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

    /** Registers Ada Obi with e-mail and password "secret1" on the backend, as sign-up does (with a Facebook id or null); returns the user id. */
    public static String register(String phone, String email, String fbId) throws Exception {
        String code = post("signup_create_sms_verfication_code.php", "mobileno", phone)
                .getJSONArray("product").getJSONObject(0).getString("result");
        return post("rgisteration.php", "fname", "Ada", "lname", "Obi", "email", email, "pwd", "secret1",
                "phone", phone, "verifycode", code, "key", fbId == null ? "1" : "2", "facebookid", fbId == null ? "" : fbId)
                .getJSONArray("product").getJSONObject(0).getString("randamno");
    }

    /** Stores the user as logged in on this device, as the app's login screens do. */
    public static void logIn(String userId, String firstName, String email, String phone) {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.CreateTable(2);
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");
        DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,ccode) VALUES (?,?,?,'1',?,?,?,?)",
                new Object[]{userId, email, "secret1", firstName, "Tester", phone, "234"});
    }

    /** Ada, signed up by that phone and logged in on this device as ada{phone}@test.ng; returns the user id. */
    public static String loggedIn(String phone) throws Exception {
        String userId = userByPhone(phone);
        logIn(userId, "Ada", "ada" + phone + "@test.ng", phone);
        return userId;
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
