/*
 * Robolectric tests of the home screen's drawer jobs against the stub backend: ride history with
 * its coupon and feedback dialogs, booked rides with tracking and cancellation, customer care,
 * offers and sharing. Each test logs a user in through TestApp, often seeds rides over the same
 * HTTP routes the app uses, then opens MainActivity and picks a drawer item. It then waits on the
 * main looper until the app's background replies have filled the screen or raised a toast or
 * dialog. The asserted values are read back from the backend's own JSON, so the tests follow
 * whatever data the stub server holds.
 */
package com.quadero.keke_g;

import static com.quadero.keke_g.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.facebook.share.widget.ShareButton;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.TrackRide;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.Fragments.BookedRide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

/** The rides and support jobs of the drawer: history, coupon, feedback, booked rides, care, offers, share. */
@RunWith(RobolectricTestRunner.class)
public class RidesJobsTest {

    /** The stub server seeds a completed ride (promo SAVE200) and a cancelled one for this phone. */
    static final String RIDER = "2348099990001";

    /**
     * Set by openFromDrawer or directly by a test; screen(), waitForStart() and the drawer calls
     * all read this instance.
     */
    MainActivity activity;

    /**
     * TestServer.get() runs before each test, so a serverDown() left over from an earlier test
     * does not carry into this one. The toast shadow is reset so that waitForToast cannot match a
     * toast from a previous test.
     */
    @Before
    public void setUp() {
        TestServer.get();
        ShadowToast.reset();
    }

    /** A ride booked as the plan screen books it ("now", cash). */
    static String book(String userId, String promo) throws Exception {
        // The backend's reply is a "product" array whose first element carries the booking
        // reference; that reference is what the list rows show after "#". The empty date and time
        // fields stand for a ride booked for now.
        return post("booking.php", "userid", userId, "fname", "Ada", "lname", "Tester",
                "picklocation", "Allen Avenue, Ikeja", "picklandmark", "", "paddnotes", "",
                "droplocation", "Lekki Phase 1", "droplandmark", "", "daddnotes", "",
                "pickdate", "", "picktime", "", "numcars", "", "duration", "", "cartype", "C",
                "distance", "9.50", "far", "0", "picklatitude", "6.6018", "picklongtitude", "3.3515",
                "droplatitude", "6.4474", "droplongtitude", "3.4722", "bookingid", "null", "cusdevid", "dev",
                "orderid", "NULL", "autoid", "0", "bktype", "now", "cardtype", "CASH", "paytype", "CASH",
                "promo", promo).getJSONArray("product").getJSONObject(0).getString("referanceid");
    }

    /** Starts the app for the logged-in user and picks the drawer item, as a tap would. */
    void openFromDrawer(int item) {
        // setup() runs create, start and resume. Idling the main looper then lets start-up work
        // post its results before the drawer item is picked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes one queued start per call, so this empty loop drains the
        // queue. A later waitForStart() then only sees activities started by the drawer screen.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // forget what the start-up opened
        }
        drawer(activity, item);
        idle();
    }

    /**
     * Advances the main looper's clock by 50 ms, so delayed posts such as list expansion and
     * fragment changes run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The fragment currently shown in R.id.frame. Its view is null until the transaction has run,
     * which is why callers idle first.
     */
    View screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /**
     * The list fills only after the backend's reply is posted back, so this waits for both an
     * adapter and at least one laid-out row.
     */
    ExpandableListView rides() throws Exception {
        final ExpandableListView list = (ExpandableListView) screen().findViewById(R.id.expandableListView);
        waitFor("the rides", () -> list.getExpandableListAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Taps the group row at position, which expands it, and returns its detail row (holding id). */
    static View expand(final ExpandableListView list, int group, final int id) throws Exception {
        // Maps a group index to its flat position among visible rows. For example, with group 0
        // expanded and two children, group 1 sits at flat position 3.
        final int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Clicking the group's row view, offset by the first visible position, is what toggles
        // expansion, as a tap would.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        waitFor("the details", () -> {
            // An expanded group's first child is the row right after it, so flat + 1 holds the
            // detail layout. The wait ends only once that row contains the requested view.
            View row = list.getChildAt(flat + 1 - list.getFirstVisiblePosition());
            return row != null && row.findViewById(id) != null;
        });
        return list.getChildAt(flat + 1 - list.getFirstVisiblePosition());
    }

    /** The latest dialog once it shows the view id. */
    static Dialog waitForDialog(final int id) throws Exception {
        // A dialog that exists but has not shown the view yet is not enough. Both isShowing and
        // isShown must hold, since the app may build a dialog before its content is visible.
        waitFor("dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d == null || !d.isShowing() ? null : d.findViewById(id);
            return v != null && v.isShown();
        });
        return ShadowDialog.getLatestDialog();
    }

    Intent waitForStart() throws Exception {
        // A one-element array lets the lambda keep the intent it popped. getNextStartedActivity
        // consumes the entry, so a second call would return null.
        final Intent[] started = new Intent[1];
        waitFor("an activity start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * ListView recycles rows, and getChildAt counts from the first visible row, so the adapter
     * position is offset by it.
     */
    View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    // ---- ride history, coupon, feedback

    @Test
    public void rideHistoryShowsPastRidesAndTheirDetails() throws Exception {
        // RIDER's seeded rides are fetched first, so the expected values come from the same data
        // the app loads.
        String userId = loggedIn(RIDER);
        JSONArray rides = post("get_ride_history_list_datas.php", "userid", userId).getJSONArray("product");
        openFromDrawer(R.id.nav_Ride_History);
        ExpandableListView list = rides();

        // Each ride must become exactly one group, in the same order as the JSON array.
        assertEquals(rides.length(), list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < rides.length(); i++) {
            JSONObject ride = rides.getJSONObject(i);
            // With every earlier group collapsed, group i's flat position is i. The collapse at
            // the end of each loop pass keeps this true for the next pass.
            View group = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)));
            assertEquals(activity.getString(R.string.tv_BookingIdHash) + " " + ride.getString("referanceid"), text(group, R.id.TextView01));
            assertEquals(activity.getString(R.string.tv_Date) + " : " + ride.getString("pickdate") + " "
                    + activity.getString(R.string.tv_Time) + " : " + ride.getString("picktime"), text(group, R.id.date));
            assertEquals(activity.getString(R.string.tv_Amt) + " : " + ride.getString("total") + " SAR", text(group, R.id.TextView02));
            View detail = expand(list, i, R.id.pickdeta);
            assertEquals(ride.getString("picklocation"), text(detail, R.id.pickdeta));
            assertEquals(ride.getString("droplocation"), text(detail, R.id.dropdeta));
            // An empty distance, duration or waiting time from the server is shown as "0".
            assertEquals(ride.getString("totdistance").isEmpty() ? "0" : ride.getString("totdistance"), text(detail, R.id.distance));
            assertEquals(ride.getString("totduration").isEmpty() ? "0" : ride.getString("totduration"), text(detail, R.id.duration));
            assertEquals(ride.getString("waitingtime").isEmpty() ? "0" : ride.getString("waitingtime"), text(detail, R.id.waitingtime));
            assertEquals(ride.getString("total") + " SAR", text(detail, R.id.tv_total));
            // The server writes a missing promo as the literal string "null". Only then is the
            // promo layout gone; otherwise the coupon details and dialog are checked.
            boolean promo = !"null".equals(ride.getString("promo_code"));
            assertEquals(promo ? View.VISIBLE : View.GONE, detail.findViewById(R.id.promolayout).getVisibility());
            if (promo) {
                assertEquals("SAVE200", text(detail, R.id.tv_promo));
                assertEquals("200 SAR", text(detail, R.id.tv_discount));
                // the coupon's text from the server in a dialog
                detail.findViewById(R.id.lay_pro_coupon).performClick();
                // The coupon dialog is recognised by its OK button. Pressing OK must close it
                // before the loop moves on.
                Dialog coupon = waitForDialog(R.id.okbtn);
                assertEquals(activity.getString(R.string.adh_Coupon), text(coupon, R.id.textView1));
                assertEquals("Save 200 on each of up to 5 rides", text(coupon, R.id.textView3));
                coupon.findViewById(R.id.okbtn).performClick();
                assertFalse(coupon.isShowing());
            }
            // Collapsing and idling keeps later groups at predictable flat positions for the next
            // pass.
            list.collapseGroup(i);
            idle();
        }
    }

    @Test
    public void rideHistoryWithoutRidesShowsTheServersMessage() throws Exception {
        // A fresh random phone has no rides, so the server's "No rides yet" message arrives as a
        // toast.
        loggedIn(phone());
        openFromDrawer(R.id.nav_Ride_History);
        waitForToast("No rides yet");
    }

    @Test
    public void rideHistorySaysWhyNothingLoadsAlsoAfterTheUserLeftOrWhenTheServerIsDown() throws Exception {
        // The history request is started and the user switches to Share before it returns. The
        // toast must still appear after the fragment is gone.
        loggedIn(phone());
        openFromDrawer(R.id.nav_Share);
        drawer(activity, R.id.nav_Ride_History);
        activity.getSupportFragmentManager().executePendingTransactions();
        drawer(activity, R.id.nav_Share);
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForToast("No rides yet");

        // With the api pointing at the error route, a second history load must show the generic
        // error toast. The progress dialog must then be closed rather than left up.
        serverDown();
        drawer(activity, R.id.nav_Ride_History);
        waitForToast(activity.getString(R.string.somethingwentwrong));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackIsRefusedForACancelledRideAndRatesACompletedOneThenShowsItReadOnly() throws Exception {
        String userId = loggedIn(RIDER);
        JSONArray rides = post("get_ride_history_list_datas.php", "userid", userId).getJSONArray("product");
        // RIDER has exactly two seeded rides, one completed and one cancelled. If the first is
        // "Completed", done is 0 and cancelled is 1; otherwise the other way round.
        int done = "Completed".equals(rides.getJSONObject(0).getString("tracking")) ? 0 : 1;
        int cancelled = "Cancelled".equals(rides.getJSONObject(0).getString("tracking")) ? 0 : 1;
        openFromDrawer(R.id.nav_Ride_History);
        ExpandableListView list = rides();
        View detail = expand(list, cancelled, R.id.btn_feedback);

        detail.findViewById(R.id.btn_feedback).performClick();
        // lay_feed is the editable feedback form. lay_disfeed, used further down, is the read-only
        // view of a rating already given.
        Dialog form = waitForDialog(R.id.lay_feed);
        ((RatingBar) form.findViewById(R.id.feed_rate1)).setRating(2f);
        form.findViewById(R.id.btn_ok).performClick();
        // The server refuses to rate a cancelled ride, and its refusal is shown as the toast.
        waitForToast("Only completed rides can be rated");
        list.collapseGroup(cancelled);
        idle();

        detail = expand(list, done, R.id.btn_feedback);
        detail.findViewById(R.id.btn_feedback).performClick();
        form = waitForDialog(R.id.lay_feed);
        ((RatingBar) form.findViewById(R.id.feed_rate1)).setRating(4f);
        form.findViewById(R.id.btn_ok).performClick();
        // A successful rating shows the thanks toast and closes the form.
        waitForToast(activity.getString(R.string.thanksforvaluablefeedback));
        assertFalse(form.isShowing());

        // A second tap on the same ride opens the read-only dialog with the stored 4-star rating,
        // not the form.
        detail.findViewById(R.id.btn_feedback).performClick();
        Dialog rated = waitForDialog(R.id.lay_disfeed);
        assertFalse(rated.findViewById(R.id.lay_feed).isShown());
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.disfeed_rate1)).getRating(), 0f);
        rated.findViewById(R.id.btn_disok).performClick();
        assertFalse(rated.isShowing());
    }

    // ---- booked rides, cancellation

    @Test
    public void bookedRidesShowUpcomingRidesAndTrackOpensTrackRide() throws Exception {
        // Two fresh bookings for a new user. The first is sent to the booking api's newbooking
        // route, after which the backend reports driver details for it; the second stays without a
        // driver.
        String userId = loggedIn(phone());
        String withDriver = book(userId, "");
        new URL(RuntimeEnvironment.getApplication().getString(R.string.booking_api) + "newbooking?bookingId=" + withDriver
                + "&latitude=6.6018&longitude=3.3515").openStream().close();
        String waiting = book(userId, "");
        // The backend lists the later booking first, so index 0 is the waiting ride and index 1
        // the one with the driver.
        JSONArray booked = post("get_booked_ride_list_datas.php", "userid", userId).getJSONArray("product");
        try {
            // The try/finally ends by posting a cancellation for the first booking.
            openFromDrawer(R.id.nav_Booked_Ride);
            ExpandableListView list = rides();
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());
            JSONObject ride = booked.getJSONObject(0);
            assertEquals(waiting, ride.getString("referanceid"));
            assertEquals(activity.getString(R.string.tv_BookingIdHash) + " " + waiting, text(list.getChildAt(0), R.id.TextView01));
            assertEquals(activity.getString(R.string.tv_Date) + " : " + ride.getString("pickdate") + " "
                    + activity.getString(R.string.tv_Time) + " : " + ride.getString("picktime"), text(list.getChildAt(0), R.id.date));

            // no driver yet: the status line shows, driver and vehicle are blank
            View detail = expand(list, 0, R.id.track);
            assertEquals("Allen Avenue, Ikeja", text(detail, R.id.TextView04));
            assertEquals("Lekki Phase 1", text(detail, R.id.TextView05));
            assertEquals(activity.getString(R.string.tv_DriverName) + " : ", text(detail, R.id.drivername));
            // A ride without a driver shows status 0 and an empty driver name after the label.
            assertEquals(activity.getString(R.string.tv_Status) + " : 0", text(detail, R.id.TextView06));

            detail.findViewById(R.id.track).performClick();
            // Track opens TrackRide, passing the ride's reference, status, pickup and fare as
            // string extras. driverid is empty while no driver is assigned.
            Intent track = waitForStart();
            assertEquals(new ComponentName(activity, TrackRide.class), track.getComponent());
            assertEquals(waiting, track.getStringExtra("rid"));
            assertEquals("0", track.getStringExtra("bstatus"));
            assertEquals("6.6018", track.getStringExtra("plat"));
            assertEquals("Allen Avenue, Ikeja", track.getStringExtra("piclocate"));
            assertEquals(ride.getString("far"), track.getStringExtra("fare"));
            assertEquals("", track.getStringExtra("driverid"));

            // The list is looked up again after the TrackRide start; it is waited for anew before
            // group 0 is collapsed.
            list = rides();
            list.collapseGroup(0);
            JSONObject driven = booked.getJSONObject(1);
            // With group 0 collapsed, group 1 expands. Its row shows the driver name and vehicle
            // number that the backend returned.
            detail = expand(list, 1, R.id.track);
            assertEquals("Lekki Phase 1", text(detail, R.id.TextView05));
            assertEquals(activity.getString(R.string.tv_DriverName) + " : " + driven.getString("drivername"), text(detail, R.id.drivername));
            assertEquals(activity.getString(R.string.tv_VehicleNo) + " : " + driven.getString("vehicleno"), text(detail, R.id.vehicleno));
        } finally {
            post("cancel_ride.php", "userid", userId, "referanceid", withDriver, "cancel", "test over");
        }
    }

    @Test
    public void bookedRidesWithoutRidesSayNoBookingAndAnUnknownUserGoesHome() throws Exception {
        // A user with no bookings gets the nobooking toast.
        loggedIn(phone());
        openFromDrawer(R.id.nav_Booked_Ride);
        waitForToast(activity.getString(R.string.nobooking));

        // An id the backend does not know makes it reply "Unknown user". The app then restarts
        // MainActivity and finishes the current one.
        logIn("no-such-user", "Ada", "", phone());
        openFromDrawer(R.id.nav_Booked_Ride);
        waitForToast("Unknown user");
        assertEquals(new ComponentName(activity, MainActivity.class), waitForStart().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookedRidesShowAgainWhenTheScreenIsRecreated() throws Exception {
        String ref = book(loggedIn(phone()), "");
        // The controller is kept so that recreate() can rebuild the activity as a configuration
        // change would.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
        drawer(activity, R.id.nav_Booked_Ride);
        idle();
        rides();
        // recreate() returns a new MainActivity instance. The booked-rides screen must reload and
        // show the same booking again.
        activity = home.recreate().get();
        assertEquals(activity.getString(R.string.tv_BookingIdHash) + " " + ref, text(rides().getChildAt(0), R.id.TextView01));
    }

    @Test
    public void aCancellationThatFailsSaysSoAndKeepsTheRide() throws Exception {
        String userId = loggedIn(phone());
        // The booking is made while the server is up. Only the cancellation request meets the
        // error route.
        book(userId, "");
        openFromDrawer(R.id.nav_Booked_Ride);
        expand(rides(), 0, R.id.cancellayout).findViewById(R.id.cancellayout).performClick();
        // The confirm dialog's cancel button opens the reason form. chk_1 then picks one reason,
        // so the form's own check passes.
        waitForDialog(R.id.cancelbtn).findViewById(R.id.cancelbtn).performClick();
        Dialog form = waitForDialog(R.id.chk_1);
        form.findViewById(R.id.chk_1).performClick();
        // The server goes down only after the dialogs are shown, so only the cancellation request
        // fails.
        serverDown();
        form.findViewById(R.id.btn_ok).performClick();
        waitForToast(activity.getString(R.string.somethingwentwrong));
        // The backend still lists the single booking, so the failed request left the ride in
        // place.
        assertEquals(1, post("get_booked_ride_list_datas.php", "userid", userId).getJSONArray("product").length());
    }

    @Test
    public void cancellingABookedRideTakesReasonsAndMovesItToTheHistory() throws Exception {
        String userId = loggedIn(phone());
        String ref = book(userId, "");
        openFromDrawer(R.id.nav_Booked_Ride);
        View detail = expand(rides(), 0, R.id.cancellayout);

        detail.findViewById(R.id.cancellayout).performClick();
        Dialog confirm = waitForDialog(R.id.cancelbtn);
        assertEquals(activity.getString(R.string.adh_confirm), text(confirm, R.id.textView1));
        assertEquals(activity.getString(R.string.msg_cancel), text(confirm, R.id.textView3));
        confirm.findViewById(R.id.cancelbtn).performClick();

        Dialog form = waitForDialog(R.id.chk_1);
        // With no reason ticked, OK shows a toast at once and keeps the form open. No request is
        // sent.
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.pleaseselectanyonereason), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        form.findViewById(R.id.chk_2).performClick();
        form.findViewById(R.id.chk_4).performClick();
        ((EditText) form.findViewById(R.id.et_cancel)).setText("Driver too far");
        form.findViewById(R.id.btn_ok).performClick();
        assertFalse(form.isShowing());
        // BookedRide.can_result holds the ticked reasons' strings joined by spaces, with the free
        // text after " 5.. ". Here that is reason 2, then reason 4, then " 5.. Driver too far".
        assertEquals(activity.getString(R.string.cancellation_reason2) + " " + activity.getString(R.string.cancellation_reason4)
                + " 5.. Driver too far", BookedRide.can_result);
        // After the cancellation the user has no booked rides left, so the nobooking toast
        // follows.
        waitForToast(activity.getString(R.string.nobooking));

        drawer(activity, R.id.nav_Ride_History);
        idle();
        ExpandableListView history = rides();
        assertEquals(1, history.getExpandableListAdapter().getGroupCount());
        assertEquals(activity.getString(R.string.tv_BookingIdHash) + " " + ref, text(history.getChildAt(0), R.id.TextView01));
        // The cancelled ride appears in the history as the only group, with an amount of 0 SAR.
        assertEquals(activity.getString(R.string.tv_Amt) + " : 0 SAR", text(history.getChildAt(0), R.id.TextView02));
    }

    // ---- customer care

    @Test
    public void customerCareSendsAComplaintAlsoForAnEmailLoginWithoutCountryCode() throws Exception {
        String phone = phone();
        String userId = userByPhone(phone);
        // This stands in for an e-mail login. The row is written without the ccode column, unlike
        // TestApp.logIn, so the complaint must be sent without a stored country code.
        new DataBaseHelper(RuntimeEnvironment.getApplication()).CreateTable(2);
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");
        DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Login_Credentials (userid,email,password,status,firstname,lastname,phonenum,cardtype,cardnumber,cardexpiry,cardvalidity,cvv,deviceid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{userId, "ada@example.com", "secret1", "1", "Ada", "Obi", phone, "", "", "", "", "", "dev"});
        openFromDrawer(R.id.nav_Customer_Care);

        EditText complaint = (EditText) screen().findViewById(R.id.customeredit);
        complaint.setText("The driver was late");
        screen().findViewById(R.id.btnsubmit).performClick();
        waitForToast(activity.getString(R.string.yourfeedbackhasbeensuccesssubmit));
        // A successful submit clears the text box and then restarts MainActivity.
        assertEquals("", complaint.getText().toString());
        assertEquals(new ComponentName(activity, MainActivity.class), waitForStart().getComponent());
    }

    @Test
    public void customerCareConfirmsAComplaintAlsoAfterTheUserLeft() throws Exception {
        loggedIn(phone());
        openFromDrawer(R.id.nav_Customer_Care);
        ((EditText) screen().findViewById(R.id.customeredit)).setText("The driver was late");
        screen().findViewById(R.id.btnsubmit).performClick();
        // The user leaves for Share before the reply arrives. The confirmation toast and the
        // restart of MainActivity must still happen.
        drawer(activity, R.id.nav_Share);
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForToast(activity.getString(R.string.yourfeedbackhasbeensuccesssubmit));
        assertEquals(new ComponentName(activity, MainActivity.class), waitForStart().getComponent());
    }

    @Test
    public void customerCareRefusesEmptyTextClearsAndCallsOnlyAfterAsking() throws Exception {
        loggedIn(phone());
        openFromDrawer(R.id.nav_Customer_Care);
        View care = screen();

        // An empty complaint is refused at once with a toast, before any request is made.
        care.findViewById(R.id.btnsubmit).performClick();
        assertEquals(activity.getString(R.string.pleaseenterfeedback), ShadowToast.getTextOfLatestToast());
        EditText complaint = (EditText) care.findViewById(R.id.customeredit);
        complaint.setText("Lost my bag");
        care.findViewById(R.id.btnclear).performClick();
        assertEquals("", complaint.getText().toString());

        // The call icon only asks first. No activity starts until the dialog's cancelbtn, which
        // serves as the confirm button, is pressed.
        care.findViewById(R.id.iv_call).performClick();
        Dialog ask = waitForDialog(R.id.cancelbtn);
        assertEquals(activity.getString(R.string.doyouwantcallcustomercare), text(ask, R.id.textView3));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ask.findViewById(R.id.cancelbtn).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(activity.getString(R.string.customercare_tel), call.getDataString());
    }

    // ---- offers, share

    @Test
    public void offersShowEachOfferAndNothingForAUsedUpOne() throws Exception {
        String userId = loggedIn(phone());
        // Booking with WELCOME10 uses that offer once. The loop below expects at least one offer
        // to come back used up.
        book(userId, "WELCOME10");
        JSONArray offers = post("get_offer_details.php", "userid", userId, "emailid", "").getJSONArray("product");
        openFromDrawer(R.id.nav_Offers);
        final ListView list = (ListView) screen().findViewById(R.id.listView);
        waitFor("the offers", () -> list.getAdapter() != null && list.getChildCount() > 0);

        assertEquals(offers.length(), list.getAdapter().getCount());
        boolean usedUp = false;
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            // An offer is still open while usecount < totalcount. For example, usecount 1 with
            // totalcount 1 counts as used up, and its row shows empty title and message.
            boolean open = offer.getInt("usecount") < offer.getInt("totalcount");
            usedUp |= !open;
            // The selection scrolls row i into view, so row() can find its laid-out view.
            list.setSelection(i);
            idle();
            // The title is the offer's msg read as HTML and turned into plain text.
            assertEquals(open ? Html.fromHtml(offer.getString("msg")).toString() : "", text(row(list, i), R.id.tv_title));
            assertEquals(open ? offer.getString("prodesc") : "", text(row(list, i), R.id.tv_message));
        }
        assertTrue(usedUp);
    }

    @Test
    public void offersOfflineSayThereIsNoInternet() throws Exception {
        loggedIn(phone());
        openFromDrawer(R.id.nav_Share);
        // A null active network is how the app sees no internet. Set after start-up, it affects
        // only the offers screen, which shows its message instead of the list.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        drawer(activity, R.id.nav_Offers);
        idle();
        assertEquals(activity.getString(R.string.ab_NoInterNet), text(screen(), R.id.tv_msg));
        assertTrue(screen().findViewById(R.id.tv_msg).isShown());
    }

    @Test
    public void shareHoldsTheAppLinkAndSendsToWhatsAppOnlyWhenInstalled() throws Exception {
        loggedIn(phone());
        openFromDrawer(R.id.nav_Share);
        assertEquals("http://www.app-site.example/",
                ((ShareButton) screen().findViewById(R.id.share_button)).getShareContent().getContentUrl().toString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as a real device does. This is how "not installed" is produced here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen().findViewById(R.id.btn_whatsapp).performClick();
        assertEquals("please install whatsapp application on your device", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Registering a WhatsApp activity that accepts ACTION_SEND of text/plain makes the intent
        // resolve. The second tap therefore starts it instead of showing the toast.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        screen().findViewById(R.id.btn_whatsapp).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.content_whatsapp), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
