/*
 * Robolectric tests that drive the booking plan screen the way a user reaches it: each test opens
 * MainActivity, waits for the pin's pickup address, taps ride now, and takes the
 * CurrentPlanActivity that follows from the Screens rule. Tests then click the plan's views,
 * dialogs and popups, and check the results in three places: the views, the shared preferences,
 * and the test server's ride records fetched with post(). The @Before step resets static fields,
 * preferences and the login table, because statics outlive a test in the same JVM and would carry
 * one test's car type, flags or user into the next. Helpers at the end wrap the click sequences
 * the tests repeat. Several of them read static fields of CurrentPlanActivity, such as listvalue,
 * so they only work after the matching popup has been opened.
 */
package com.quadero.keke_g;

import static com.quadero.keke_g.TestApp.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quadero.keke_g.Activity.CurrentPlanActivity;
import com.quadero.keke_g.Activity.LoginActivity;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.SignupActivity;
import com.quadero.keke_g.Activity.TrackRide;
import com.quadero.keke_g.Activity.sms_code_verify_Activity;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.Supports.CommonFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs of the booking plan screen (CurrentPlanActivity), started from MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.DeviceGeocoder.class)
public class PlanJobsTest {

    /**
     * Pickup point used both as the GPS fix and as the geocoder's answer in reset(), so the home
     * pin resolves to PICKUP; the track ride test also compares the map camera's latitude with
     * PICK_LAT.
     */
    static final double PICK_LAT = 6.5244, PICK_LNG = 3.3792;
    /**
     * Address text expected from the three geocoder parts joined with commas; the plan view, the
     * server's picklocation and the Recent_Credentials row are all compared against it.
     */
    static final String PICKUP = "12 Allen Avenue,Ikeja,Nigeria";

    /**
     * Gives the tests the activities the app starts: screens.open launches one directly, and
     * screens.next returns the next one started of the given class.
     */
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void reset() {
        TestServer.get();
        // The fix and the geocoder answer name the same point, so home() can wait for the exact
        // text PICKUP on the home screen.
        gpsFix(PICK_LAT, PICK_LNG);
        geocoderFinds("12 Allen Avenue", "Ikeja", "Nigeria", PICK_LAT, PICK_LNG);
        // These static flags are asserted after clicks: INTENT_ID becomes 1 when the drop-off
        // choice reopens MainActivity, and chk_login or chk_signup becomes 1 from the guest
        // prompt. Zeroing them here keeps a value left by an earlier test from passing a later
        // assertion.
        CommonFunction.INTENT_ID = 0;
        CommonFunction.laterbuttonclick = 0;
        CommonFunction.chk_login = 0;
        CommonFunction.chk_signup = 0;
        // Static car and booking types on MainActivity would otherwise carry a car choice into
        // rideNow(0), which relies on no car type having been picked.
        MainActivity.str_carType = "";
        MainActivity.str_bookType = "";
        // commit() writes synchronously, so the pick, drop and coupon keys that tests read back
        // with null defaults are gone before any screen opens.
        prefs().edit().clear().commit();
        new DataBaseHelper(RuntimeEnvironment.getApplication()).CreateTable(2);
        // An empty Login_Credentials table means each test starts as a guest until it logs a user
        // in; booked() later reads the row with status '1' from this same table.
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");
    }

    // ---- pickup, drop, distance and fare

    @Test
    public void planShowsPickupDropDistanceAndFare() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        assertEquals(PICKUP, text(plan, R.id.tv_pickAdd));
        // Today's date on a ride-now plan; the time matches forms such as "9:45AM" or "10:30PM",
        // with one or two hour digits.
        assertEquals(today(), text(plan, R.id.tv_pickdate));
        assertTrue(text(plan, R.id.tv_picktime).matches("\\d{1,2}:\\d\\d[AP]M"));
        // With no drop chosen, the distance field shows the first dropoff_items entry, the same
        // text guide() returns.
        assertEquals(guide(plan), text(plan, R.id.tv_distance));
        // The fare comes back from the server later, hence the wait; 500 SAR is the economy price
        // with no drop distance.
        waitForText(plan, R.id.tv_fare, "500 SAR");
        assertEquals(1, markers(plan).size());

        // Choosing a drop in Lekki adds the drop address, a distance and a second marker to the
        // plan.
        plan = dropOnMap(plan, "Lekki Phase 1", 6.4474, 3.4720);
        assertEquals("Lekki Phase 1", text(plan, R.id.tv_dropAdd));
        double km = km(plan);
        // The fare is checked against the displayed distance itself: with "13.6 KM",
        // Math.round(500 + 100 * 13.6) gives 1860, so "1860 SAR" is expected.
        assertTrue("km " + km, km > 13 && km < 14.5);
        waitForText(plan, R.id.tv_fare, Math.round(500 + 100 * km) + " SAR");
        assertEquals(2, markers(plan).size());
    }

    @Test
    public void distanceIsAPlainNumberInAnyDeviceLanguage() throws Exception {
        // Under a German default locale, 13.6 would be formatted "13,6". km() uses
        // Double.parseDouble, which only accepts a dot, so this test fails if the distance is
        // written with the device locale.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CurrentPlanActivity plan = dropOnMap(rideNow(R.id.btn_economy), "Lekki Phase 1", 6.4474, 3.4720);
            waitForText(plan, R.id.tv_fare, Math.round(500 + 100 * km(plan)) + " SAR");
        } finally {
            // Restored in finally so later tests in the same JVM don't run under the German
            // locale, even when the assertion fails.
            Locale.setDefault(device);
        }
    }

    // ---- drop-off choice (with the car type choice: the fare is asked again only once a car type is shown)

    @Test
    public void guideTheDriverClearsTheDropAndAsksTheFareAgain() throws Exception {
        // No car button is pressed, so no car type is shown, and the fare is only asked for once
        // SUV is chosen below.
        CurrentPlanActivity plan = rideNow(0);
        plan.findViewById(R.id.tv_dropAdd).performClick();
        // Row 1 of the drop-off menu reopens MainActivity at its drop-off stage; row 0 is the
        // guide-the-driver entry that guide() reads.
        chooseRow(1);
        MainActivity main = screens.next(MainActivity.class);
        assertEquals(1, CommonFunction.INTENT_ID);
        assertEquals(main.getString(R.string.ab_DropoffLoc), main.getSupportActionBar().getTitle());
        plan = searchDrop(main, "Lekki Phase 1", 6.4474, 3.4720);
        double km = km(plan);
        choose(plan, R.id.lay_car_type, "SUV");
        // SUV pricing: with 13.6 km shown, the expected fare is Math.round(800 + 200 * 13.6) =
        // 3520 SAR.
        waitForText(plan, R.id.tv_fare, Math.round(800 + 200 * km) + " SAR");

        plan.findViewById(R.id.tv_dropAdd).performClick();
        // Choosing the guide entry undoes the drop: both text fields show the guide text, the
        // stored drop latitude becomes "0.0", the drop marker goes, and the fare falls back to the
        // SUV base of 800.
        chooseRow(0);
        assertEquals(guide(plan), text(plan, R.id.tv_dropAdd));
        assertEquals(guide(plan), text(plan, R.id.tv_distance));
        assertEquals("0.0", prefs().getString(CommonFunction.TAG_SHARED_DROP_LAT, null));
        assertEquals(1, markers(plan).size());
        waitForText(plan, R.id.tv_fare, "800 SAR");
    }

    // ---- pickup details

    @Test
    public void pickupDetailsAreShownAndStoredForTheBooking() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        plan.findViewById(R.id.lay_pick_extraDetails).performClick();
        // The details dialog is the latest one shown, since the click on the details row opened
        // it.
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.cf_et_landmark)).setText("Blue gate");
        ((EditText) details.findViewById(R.id.cf_et_notes)).setText("Call on arrival");
        details.findViewById(R.id.cf_btn_save).performClick();

        assertFalse(details.isShowing());
        // The plan joins landmark and notes with ", " in one line, and stores each part under its
        // own preference key.
        assertEquals("Blue gate, Call on arrival", text(plan, R.id.tv_pickAdditional));
        assertEquals("Blue gate", prefs().getString(CommonFunction.TAG_SHARED_PICK_LANDMARK, null));
        assertEquals("Call on arrival", prefs().getString(CommonFunction.TAG_SHARED_PICK_NOTES, null));
    }

    // ---- pickup date and time, now or later

    @Test
    public void laterTakesOnlyAFutureTimeAndNowRestoresToday() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        waitForText(plan, R.id.tv_fare, "500 SAR");
        ((TextView) plan.findViewById(R.id.tv_fare)).setText("");
        plan.findViewById(R.id.toggleButton).performClick();
        Dialog later = ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) later.findViewById(R.id.timePicker1);
        // The picker is set to the plan's own current hour and minute, which is not in the future,
        // so OK must be refused with a toast and the dialog stays open.
        time.setCurrentHour(CurrentPlanActivity.hour);
        time.setCurrentMinute(CurrentPlanActivity.min);
        later.findViewById(R.id.ok).performClick();
        assertEquals(plan.getString(R.string.enterfuturetime), ShadowToast.getTextOfLatestToast());
        assertTrue(later.isShowing());

        // tomorrowAt returns tomorrow's date string, and 22:30 must appear in 12-hour form as
        // "10:30PM".
        String tomorrow = tomorrowAt(later, 22, 30);
        assertFalse(later.isShowing());
        assertEquals(tomorrow, text(plan, R.id.tv_pickdate));
        assertEquals("10:30PM", text(plan, R.id.tv_picktime));
        waitForText(plan, R.id.tv_fare, "500 SAR");

        ((TextView) plan.findViewById(R.id.tv_fare)).setText("");
        // A second toggle click switches back to now: today's date and the plan's stored cur_Time
        // return, and the fare is fetched again.
        plan.findViewById(R.id.toggleButton).performClick();
        assertEquals(today(), text(plan, R.id.tv_pickdate));
        assertEquals(CurrentPlanActivity.cur_Time, text(plan, R.id.tv_picktime));
        waitForText(plan, R.id.tv_fare, "500 SAR");
    }

    @Test
    public void laterChosenOnThePlanIsBookedForThenAndItsPickerKeepsToTheToggle() throws Exception {
        // loggedIn returns the user id, which ride() uses to read this user's booking back from
        // the server.
        String user = loggedIn(phone());
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        plan.findViewById(R.id.toggleButton).performClick();
        String tomorrow = tomorrowAt(ShadowDialog.getLatestDialog(), 22, 30);
        confirm(plan);
        JSONObject ride = ride(user);
        assertEquals(tomorrow, ride.getString("pickdate"));
        assertEquals("10:30PM", ride.getString("picktime"));

        // The next ride: the date and time row opens no picker while the toggle is off.
        plan = rideNow(R.id.btn_economy);
        // The dialog last shown is kept, so the assertion below proves that clicking the date row
        // while the toggle is off opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        plan.findViewById(R.id.lay_datetime).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    // ---- car types

    @Test
    public void carTypesComeWithNamesAndPicturesAndTheChoiceIsPriced() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        waitForText(plan, R.id.tv_fare, "500 SAR");
        // The adapter is filled from the server, which is why popup() waits before counting rows.
        ListView list = popup(plan, R.id.lay_car_type);
        assertEquals(3, list.getAdapter().getCount());
        final List<ImageView> pictures = new ArrayList<>();
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            names[i] = ((TextView) row.findViewById(R.id.tv_categoryname)).getText().toString();
            pictures.add((ImageView) row.findViewById(R.id.img_categoryimg));
        }
        // Server order is kept as is: BUSINESS, SUV, ECONOMY.
        assertArrayEquals(new String[]{"BUSINESS", "SUV", "ECONOMY"}, names);
        shown(pictures);
        // Row 0 is BUSINESS, whose fare with no drop is 1000 SAR.
        shadowOf(list).performItemClick(0);
        assertEquals("BUSINESS", text(plan, R.id.tv_carType));
        waitForText(plan, R.id.tv_fare, "1000 SAR");
    }

    @Test
    public void carTypeWithAnEmptyLastNameIsPricedAndAFailedRequestSaysSo() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        waitForText(plan, R.id.tv_fare, "500 SAR");
        // Reflection reaches the test server's seed list of car types and appends a fourth type
        // whose second string is empty. The popup then lists it at index 3, and picking it must
        // still give a fare of 600 SAR.
        List<Object> types = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(TestServer.get(), "backend"), "seed"), "carTypes");
        java.lang.reflect.Constructor<?> type = Class.forName("stubserver.Seed$CarType").getDeclaredConstructors()[0];
        type.setAccessible(true);
        types.add(type.newInstance("D", "", 600d, 150d, "car_C.png"));
        try {
            ListView list = popup(plan, R.id.lay_car_type);
            shadowOf(list).performItemClick(3);
            assertEquals("", text(plan, R.id.tv_carType));
            waitForText(plan, R.id.tv_fare, "600 SAR");
        } finally {
            // Removing the added type in finally leaves the shared seed list with the three types
            // the other tests count on.
            types.remove(3);
        }
        // Once the server is down, opening the car type popup must end in the generic failure
        // toast.
        serverDown();
        plan.findViewById(R.id.lay_car_type).performClick();
        waitForToast(plan.getString(R.string.somethingwentwrong));
    }

    // ---- pay types

    @Test
    public void payTypesComeFromTheServerAndTheChoiceIsShown() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        ListView list = popup(plan, R.id.lay_pay_type);
        assertEquals(3, list.getAdapter().getCount());
        // rowText builds row 2 through the adapter and reads its name field.
        assertEquals("(POS) CARD SWIPE", rowText(list, 2));
        shadowOf(list).performItemClick(1);
        assertEquals("CARD", text(plan, R.id.tv_pay_mode));
    }

    // ---- promo codes

    @Test
    public void validPromoShowsTheDiscountedFareAndRemoveClearsIt() throws Exception {
        loggedIn(phone());
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        waitForText(plan, R.id.tv_fare, "500 SAR");
        // WELCOME10 takes ten percent off: 500 becomes 450, shown in the separate discount field.
        Dialog promo = promo(plan, "WELCOME10");
        waitForText(plan, R.id.tv_discountfare, "450 SAR");
        assertFalse(promo.isShowing());
        assertEquals("WELCOME10", text(plan, R.id.btn_promocode));
        assertEquals(plan.getString(R.string.msg_promosuccess), text(promo, R.id.textView2));
        // Index 2 of getCompoundDrawables is the right-hand drawable, which the code field shows
        // once the code is accepted.
        assertNotNull(((EditText) promo.findViewById(R.id.ed_prcode)).getCompoundDrawables()[2]);

        plan.findViewById(R.id.btn_promocode).performClick();
        // Row 1 of the promo menu removes the code: the button label, the discount text and the
        // stored coupon all go back to empty.
        chooseRow(1);
        assertEquals(plan.getString(R.string.btn_promocode), text(plan, R.id.btn_promocode));
        assertEquals("", text(plan, R.id.tv_discountfare));
        assertNull(prefs().getString(CommonFunction.TAG_SHARED_COUPON, null));
    }

    @Test
    public void promoRefusalsShowTheirMessages() throws Exception {
        String user = loggedIn(phone());
        // An earlier ride used up WELCOME10 (one use per user).
        post("booking.php", "userid", user, "picklatitude", "6.5", "picklongtitude", "3.3", "promo", "WELCOME10");
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        // A single space counts as no code and only raises a toast, so the loop below starts by
        // cancelling this still-open dialog.
        Dialog promo = promo(plan, " ");
        assertEquals(plan.getString(R.string.pleaseentercode), ShadowToast.getTextOfLatestToast());
        String[][] answers = {{"NOPE1", plan.getString(R.string.msg_promoinvalid)},
                {"XMAS2020", plan.getString(R.string.msg_promoexpiry)}, {"WELCOME10", "You have crossed your limits"}};
        for (String[] a : answers) {
            promo.findViewById(R.id.cancelbtn).performClick();
            // The dialog is copied to a final local because the lambda below cannot capture promo,
            // which is reassigned on every pass.
            final Dialog shown = promo = promo(plan, a[0]);
            waitFor(a[0], () -> text(shown, R.id.textView2).equals(a[1]));
            // A refused code leaves the dialog open with the refusal message in textView2.
            assertTrue(shown.isShowing());
        }
    }

    // ---- booking, sign-in on the way, track ride

    @Test
    public void confirmedBookingReachesTheServerAndOpensTrackRide() throws Exception {
        String user = loggedIn(phone());
        CurrentPlanActivity plan = dropOnMap(rideNow(R.id.btn_economy), "Lekki Phase 1", 6.4474, 3.4720);
        double km = km(plan);
        choose(plan, R.id.lay_car_type, "BUSINESS");
        String fare = Math.round(1000 + 250 * km) + "";
        waitForText(plan, R.id.tv_fare, fare + " SAR");
        promo(plan, "WELCOME10");
        long f = Long.parseLong(fare);
        // The discounted fare is the full fare minus a tenth rounded: for f = 3460,
        // Math.round(346.0) = 346 is taken off, giving "3114 SAR".
        waitForText(plan, R.id.tv_discountfare, (f - Math.round(f / 10.0)) + " SAR");

        Dialog done = confirm(plan);
        // str_fare holds the undiscounted fare, and the server's "far" field below holds the same
        // value.
        assertEquals(fare, CurrentPlanActivity.str_fare);
        // Takes the token after "= " up to the line break in the congratulation text as the
        // booking reference; the server record and TrackRide are both checked against it.
        String ref = text(done, R.id.textView3).replaceAll("(?s).*= (\\S+)\n.*", "$1");
        assertEquals(plan.getString(R.string.adh_Congratz), text(done, R.id.textView1));
        JSONObject ride = ride(user);
        assertEquals(ref, ride.getString("referanceid"));
        assertEquals(PICKUP, ride.getString("picklocation"));
        assertEquals("Lekki Phase 1", ride.getString("droplocation"));
        assertEquals(today(), ride.getString("pickdate"));
        assertEquals(fare, ride.getString("far"));
        // The server's promo check for this user is read back after the booking that used
        // WELCOME10.
        assertEquals("3", post("check_valid_promocodes.php", "userid", user, "procode", "WELCOME10").getString("success"));
        // The driver's name is filled in only once dispatch has handled the ride, so this polls
        // the server record until it appears.
        waitFor("dispatch", () -> ride(user).getString("drivername").length() > 0);
        // The booking also writes the pickup into the local Recent_Credentials table under the
        // user's id.
        Cursor recent = DataBaseHelper.salamtaxi_customer.rawQuery(
                "select picklocation from Recent_Credentials where userid = ?", new String[]{user});
        assertTrue(recent.moveToFirst());
        assertEquals(PICKUP, recent.getString(0));
        recent.close();

        // OK on the congratulation dialog opens TrackRide and finishes the plan.
        done.findViewById(R.id.okbtn).performClick();
        TrackRide track = screens.next(TrackRide.class);
        assertTrue(plan.isFinishing());
        assertEquals(ref, text(track, R.id.tv_track_ref));
        assertEquals(track.getString(R.string.scr_status_booked), text(track, R.id.tv_track_status));
        assertEquals(PICKUP, text(track, R.id.tv_track_pickup));
        assertEquals("Lekki Phase 1", text(track, R.id.tv_track_drop));
        assertEquals(today(), text(track, R.id.tv_track_date));
        // The driver block stays hidden while the status still reads booked.
        assertEquals(View.GONE, track.findViewById(R.id.lay_track_driver).getVisibility());
        // Idling the main looper lets pending map work run before the camera target is read.
        ShadowLooper.idleMainLooper();
        GoogleMap map = ((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map_track)).getMap();
        assertEquals(PICK_LAT, map.getCameraPosition().target.latitude, 1e-6);
        track.onBackPressed();
        started(MainActivity.class);
    }

    @Test
    public void laterBookingTakesTheMainScreensDateAndTime() throws Exception {
        String user = loggedIn(phone());
        MainActivity main = home();
        // Ride later on the home screen opens the date and time picker; once a future time is
        // accepted, the plan opens with that date and time.
        main.findViewById(R.id.btn_ridelater).performClick();
        String tomorrow = tomorrowAt(ShadowDialog.getLatestDialog(), 9, 45);
        CurrentPlanActivity plan = screens.next(CurrentPlanActivity.class);

        confirm(plan);
        JSONObject ride = ride(user);
        assertEquals(tomorrow, ride.getString("pickdate"));
        assertEquals("9:45AM", ride.getString("picktime"));
        // The later ride has no driver name on the server.
        assertEquals("", ride.getString("drivername"));
    }

    @Test
    public void bookingThatFailsOnTheWayIsToldAndThePlanKept() throws Exception {
        loggedIn(phone());
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        waitForText(plan, R.id.tv_fare, "500 SAR");
        // The first failure is for a ride-now booking; the second, after switching to a later
        // time, checks the same path for a later booking.
        failsOnTheWay(plan);
        ((TextView) plan.findViewById(R.id.tv_fare)).setText("");
        plan.findViewById(R.id.toggleButton).performClick();
        tomorrowAt(ShadowDialog.getLatestDialog(), 22, 30);
        waitForText(plan, R.id.tv_fare, "500 SAR");
        failsOnTheWay(plan);
        // After both failures the stored pickup address is still there, because the plan was kept.
        assertEquals(PICKUP, prefs().getString(CommonFunction.TAG_SHARED_PICK_ADDRESS, null));
    }

    @Test
    public void unknownUserMayNotUsePromosAndIsRefusedBooking() throws Exception {
        // A local login whose first value is built by changing the fresh number's leading digits,
        // paired with details the server has no account for.
        logIn("990" + phone().substring(5), "Ghost", "ghost@example.com", phone());
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        final Dialog promo = promo(plan, "SAVE200");
        waitFor("must log in", () -> text(promo, R.id.textView2).equals(plan.getString(R.string.dearcustomerplseloginfurther)));
        promo.findViewById(R.id.cancelbtn).performClick();

        // The booking is refused with a sign-in toast, the plan finishes back to MainActivity, and
        // the stored pickup is cleared.
        plan.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        waitForToast("Please sign in to book a ride");
        assertTrue(plan.isFinishing());
        started(MainActivity.class);
        assertNull(prefs().getString(CommonFunction.TAG_SHARED_PICK_ADDRESS, null));
    }

    @Test
    public void guestIsAskedToSignInOrUpAndThenBooked() throws Exception {
        CurrentPlanActivity plan = rideNow(R.id.btn_economy);
        plan.findViewById(R.id.btn_promocode).performClick();
        // A guest tapping the promo button only gets a sign-in toast; no dialog opens.
        assertEquals(plan.getString(R.string.pleaselogin), ShadowToast.getTextOfLatestToast());
        String email = "guest" + phone() + "@example.com", phone = phone();
        // Creates the server account that the login screen signs into below.
        register(phone, email, null);
        Dialog prompt = ask(plan);
        prompt.findViewById(R.id.signinbtn).performClick();
        LoginActivity login = screens.next(LoginActivity.class);
        assertEquals(1, CommonFunction.chk_login);
        ((EditText) login.findViewById(R.id.et_username)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btnlogin).performClick();
        // The pending economy ride is booked as soon as the login succeeds, at the 500 fare.
        booked(login, "500");

        // A second reset mid-test logs the first user out and clears state, so the sign-up path
        // starts again as a guest.
        reset();
        plan = rideNow(R.id.btn_suv);
        ask(plan).findViewById(R.id.signupbtn).performClick();
        SignupActivity signup = screens.next(SignupActivity.class);
        assertEquals(1, CommonFunction.chk_signup);
        // A fresh number for the new account; the phone field takes it without its first three
        // characters.
        phone = phone();
        ((EditText) signup.findViewById(R.id.et_signup_fname)).setText("Chi");
        ((EditText) signup.findViewById(R.id.et_signup_lname)).setText("Eze");
        ((EditText) signup.findViewById(R.id.et_signup_email)).setText("new" + phone + "@example.com");
        ((EditText) signup.findViewById(R.id.et_signup_password)).setText("secret1");
        ((EditText) signup.findViewById(R.id.et_signup_phone)).setText(phone.substring(3));
        signup.findViewById(R.id.btn_signup).performClick();
        Activity verify = screens.next(sms_code_verify_Activity.class);
        final String number = phone;
        waitFor("code sms", () -> TestServer.get().lastSmsTo(number) != null);
        // The verification code is the first four-digit group on its own in the last SMS sent to
        // the number.
        Matcher code = Pattern.compile("\\b\\d{4}\\b").matcher(TestServer.get().lastSmsTo(number).text());
        assertTrue(code.find());
        ((EditText) verify.findViewById(R.id.et_smscode)).setText(code.group());
        verify.findViewById(R.id.btnsubmit).performClick();
        // After verification the pending SUV ride is booked at 800.
        booked(verify, "800");
    }

    @Test
    public void trackRideShowsTheDriverOnceAssigned() throws Exception {
        String user = loggedIn(phone());
        // A ride in Kano, handed to dispatch as booking() does; the driver is then on the booked-rides list.
        String ref = post("booking.php", "userid", user, "picklatitude", "12.0022", "picklongtitude", "8.5920",
                "picklocation", "Kofar Mata, Kano", "cartype", "C").getJSONArray("product").getJSONObject(0).getString("referanceid");
        // The booking API's newbooking call dispatches the posted ride, so a driver is on the ride
        // record read next.
        new URL(RuntimeEnvironment.getApplication().getString(R.string.booking_api) + "newbooking?bookingId=" + ref
                + "&latitude=12.0022&longitude=8.5920").openStream().close();
        JSONObject ride = ride(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackRide.class);
        // Pairs each TrackRide extra name with the server field that fills it; TrackRide is opened
        // directly with these extras instead of from a booking.
        String[][] extras = {{"driverid", "driverid"}, {"plat", "picklatitude"}, {"plong", "picklongtitude"},
                {"rid", "referanceid"}, {"vehiclenum", "vehicleno"}, {"drivername", "drivername"}, {"bstatus", "bstatus"},
                {"drivernumber", "phonenum"}, {"image", "image"}, {"fare", "far"}, {"picdate", "pickdate"},
                {"pictime", "picktime"}, {"piclocate", "picklocation"}, {"droplocate", "droplocation"}};
        for (String[] e : extras) {
            intent.putExtra(e[0], ride.getString(e[1]));
        }
        final TrackRide track = screens.open(TrackRide.class, intent);
        // A ride that already has a driver opens with the assigned status and the driver's name,
        // number and vehicle shown.
        assertEquals(track.getString(R.string.scr_status_assigned), text(track, R.id.tv_track_status));
        assertTrue(ride.getString("drivername").length() > 0);
        assertEquals(ride.getString("drivername"), text(track, R.id.tv_track_drivername));
        assertEquals(ride.getString("phonenum"), text(track, R.id.tv_track_drivernumber));
        assertEquals(ride.getString("vehicleno"), text(track, R.id.tv_track_vehicle));
        assertEquals("500", text(track, R.id.tv_track_fare));
        // The driver picture loads asynchronously, so shown() waits for its drawable.
        shown(Arrays.asList((ImageView) track.findViewById(R.id.img_track_driver)));
    }

    // ---- helpers: the app's own way there

    /** MainActivity at the pickup stage with the pin's address shown. */
    private MainActivity home() throws Exception {
        // Opened with no intent, as a fresh launch; the wait covers the geocoder lookup of the GPS
        // pin.
        MainActivity main = screens.open(MainActivity.class, null);
        waitForText(main, R.id.tv_add, PICKUP);
        return main;
    }

    /** Car type button (or 0) and ride now on the home screen; the plan screen it opens. */
    private CurrentPlanActivity rideNow(int carButton) throws Exception {
        MainActivity main = home();
        // 0 means no car button is pressed, which leaves the car type unset.
        if (carButton != 0) {
            main.findViewById(carButton).performClick();
        }
        main.findViewById(R.id.btn_ridenow).performClick();
        // Ride now starts the plan screen, which screens.next hands back.
        return screens.next(CurrentPlanActivity.class);
    }

    /** "Choose the drop point on the map", then the place search of MainActivity's drop-off stage. */
    private CurrentPlanActivity dropOnMap(CurrentPlanActivity plan, String name, double lat, double lng) throws Exception {
        plan.findViewById(R.id.tv_dropAdd).performClick();
        // Row 1 of the drop-off menu reopens MainActivity, whose place search then picks the drop.
        chooseRow(1);
        return searchDrop(screens.next(MainActivity.class), name, lat, lng);
    }

    private CurrentPlanActivity searchDrop(MainActivity main, String name, double lat, double lng) throws Exception {
        // The geocoder is primed before the search so the typed name resolves to the given point.
        geocoderFinds(name, null, "Nigeria", lat, lng);
        // The autocomplete fragment's view holds the text field at child 0 and the search control
        // at child 1.
        ViewGroup search = (ViewGroup) main.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        ((EditText) search.getChildAt(0)).setText(name);
        search.getChildAt(1).performClick();
        // A completed search returns to a new plan screen carrying the drop.
        return screens.next(CurrentPlanActivity.class);
    }

    /** Opens the car or pay type popup and waits for its list. */
    static ListView popup(CurrentPlanActivity plan, int field) throws Exception {
        plan.findViewById(field).performClick();
        // listvalue is a static on CurrentPlanActivity, and its adapter is set only when the
        // server's list arrives, hence the wait.
        waitFor("popup list", () -> CurrentPlanActivity.listvalue.getAdapter() != null);
        return CurrentPlanActivity.listvalue;
    }

    static void choose(CurrentPlanActivity plan, int field, String name) throws Exception {
        ListView list = popup(plan, field);
        // Finds the row by its displayed name and clicks the first match; if no row matches, the
        // test fails with the missing name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).equals(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no row " + name);
    }

    static String rowText(ListView list, int i) {
        // Builds the row view through the adapter rather than reading a view on screen.
        return text(list.getAdapter().getView(i, null, list), R.id.tv_categoryname);
    }

    /** Types the code into the promo dialog and applies it; the dialog. */
    static Dialog promo(CurrentPlanActivity plan, String code) {
        plan.findViewById(R.id.btn_promocode).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.ed_prcode)).setText(code);
        // The dialog is returned whether or not it closes, so callers can read its message on
        // refusal.
        promo.findViewById(R.id.okbtn).performClick();
        return promo;
    }

    /** Confirm, "Yes": the congratulations dialog once the booking is made. */
    static Dialog confirm(CurrentPlanActivity plan) throws Exception {
        plan.findViewById(R.id.btn_confirm).performClick();
        // The confirm question's cancelbtn is the "Yes" answer that goes ahead with the booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        return congratulated(plan);
    }

    /** Confirm, "Yes" while the backend answers "Not found": the failure toast, and the plan stays. */
    static void failsOnTheWay(CurrentPlanActivity plan) throws Exception {
        serverDown();
        // Old toasts are cleared so the wait can only be met by the toast this booking raises.
        ShadowToast.reset();
        plan.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        waitForToast(plan.getString(R.string.somethingwentwrong));
        // TestServer.get() is called again after the failed booking.
        TestServer.get();
        assertFalse(plan.isFinishing());
    }

    /** Confirm, "Yes" as a guest: the sign-up / sign-in prompt. */
    static Dialog ask(CurrentPlanActivity plan) {
        plan.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        // For a guest, the "Yes" answer opens a second dialog, the register prompt, whose title
        // this checks.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(plan.getString(R.string.adh_Register), text(prompt, R.id.textView1));
        return prompt;
    }

    /** The pending ride was booked for the user now logged in: dialog, server, TrackRide. */
    private void booked(Activity from, String fare) throws Exception {
        Dialog done = congratulated(from);
        // Finds the user who is logged in now; after sign-in or sign-up this is the new account,
        // not one set up by the test.
        Cursor c = DataBaseHelper.salamtaxi_customer.rawQuery("select userid from Login_Credentials where status = '1'", null);
        assertTrue(c.moveToFirst());
        JSONObject ride = ride(c.getString(0));
        c.close();
        assertEquals(fare, ride.getString("far"));
        // The reference in the dialog text must match the server's referanceid, with "= " before
        // it and a line break after it.
        assertTrue(text(done, R.id.textView3).contains(" = " + ride.getString("referanceid") + "\n"));
        done.findViewById(R.id.okbtn).performClick();
        assertEquals(ride.getString("referanceid"), text(screens.next(TrackRide.class), R.id.tv_track_ref));
    }

    /** Clicks a row of the list in the latest dialog. */
    static void chooseRow(int position) {
        // Every menu dialog here uses the same list_menu list, so one helper serves the drop-off
        // and promo menus.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_menu);
        shadowOf(list).performItemClick(position);
    }

    /** Waits for Picasso to put the pictures in (its dispatcher batches results 200 ms on the clock). */
    static void shown(final List<ImageView> pictures) throws Exception {
        waitFor("pictures", () -> {
            // Each poll moves the clock 250 ms, past Picasso's 200 ms batching, then checks
            // whether every image has a drawable.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            for (ImageView p : pictures) {
                if (p.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The user's first open ride on the server. */
    static JSONObject ride(String user) throws Exception {
        // Reads the first entry of the product array from the server's booked-ride list for the
        // user.
        return post("get_booked_ride_list_datas.php", "userid", user).getJSONArray("product").getJSONObject(0);
    }

    static SharedPreferences prefs() {
        // The same preference file the app writes, read through the test application context.
        return RuntimeEnvironment.getApplication().getSharedPreferences(CommonFunction.PREF_FILE, Context.MODE_PRIVATE);
    }

    static List<?> markers(CurrentPlanActivity plan) {
        GoogleMap map = ((SupportMapFragment) plan.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        // Reads the map's markers field by reflection; tests count its entries to tell pickup-only
        // from pickup plus drop.
        return ReflectionHelpers.getField(map, "markers");
    }

    static double km(CurrentPlanActivity plan) {
        // Takes the number from the distance text, e.g. "13.6 KM" gives 13.6; it fails while the
        // field still shows the guide text.
        return Double.parseDouble(text(plan, R.id.tv_distance).replace(" KM", ""));
    }

    static String guide(Context context) {
        // First entry of the drop-off menu array, which the plan shows as its drop and distance
        // text when no drop is set.
        return context.getResources().getStringArray(R.array.dropoff_items)[0];
    }
}
