/*
 * Drives rider screens that no user flow reaches, starting each activity under Robolectric with
 * the intent extras its code reads and running it against the local StubServer. Every test first
 * resets shared static state (the server address, the payment switch, the preference draft,
 * INTENT_ID, the customer reference), so tests do not depend on run order. Helpers build a booking
 * draft in shared preferences, open the saved-cards and payment screens, replay the hosted payment
 * page's redirect, and read back the booked ride from the server by the reference shown in the
 * confirmation dialog. Server answers arrive asynchronously, so most checks poll with waitFor.
 */
package com.quadero.keke_g;

import static com.quadero.keke_g.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.RideLaterActivity;
import com.quadero.keke_g.Activity.RideNowActivity;
import com.quadero.keke_g.Activity.SavedCardsActivity;
import com.quadero.keke_g.Activity.TrackRide;
import com.quadero.keke_g.Activity.payment_webview;
import com.quadero.keke_g.Supports.CommonFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Screens no flow reaches, each started with the extras its own code reads:
 * saved cards and card payment, ride-now driver search, ride-later confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    /**
     * User id of the seed's saved-VISA owner; null until cardsUser first registers it, then reused
     * for the rest of the JVM.
     */
    private static String cardsUser;

    @Before
    public void reset() {
        // Starts the server on first use and points CommonFunction.api at it, so it must run
        // before any screen or request.
        TestServer.get();
        // Payments are declined unless a test switches approval on.
        StubServer.paymentApproved = () -> false;
        // Creates CommonFunction for the application before its static preference editor is
        // cleared on the next line.
        new CommonFunction(RuntimeEnvironment.getApplication());
        CommonFunction.toEdit.clear().commit();
        // Set to a non-zero value so assertClosedToMain can see the screens drop it back to 0.
        CommonFunction.INTENT_ID = 2;
        CommonFunction.str_cusrefid = "";
    }

    @After
    public void unpaid() {
        // Restores declined payments even when the test failed midway, so an approval cannot leak
        // into the next test.
        StubServer.paymentApproved = () -> false;
    }

    // ---------------------------------------------------------------- saved cards

    @Test
    public void savedCardBooksTheRide() throws Exception {
        // The only user whose saved-card list holds exactly one VISA card.
        String uid = cardsUser();
        // Without a pickup in the draft the server refuses the booking, as the next test shows.
        pickupInDraft();
        SavedCardsActivity cards = savedCards(uid);
        ListView list = (ListView) cards.findViewById(R.id.lv_savedcards);
        // The adapter is set only once the server's card list has arrived.
        waitFor("saved cards", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("VISA", text(row, R.id.tv_brand));
        assertEquals("XXXX XXXX XXXX 1111", text(row, R.id.tv_cardNumber));

        // Tapping a card row opens the booking confirmation dialog.
        list.performItemClick(row, 0, 0);
        assertEquals("Do you want to confirm booking?", text(ShadowDialog.getLatestDialog(), R.id.textView3));
        // On this dialog the button with id cancelbtn is the one that goes ahead with the booking.
        click(ShadowDialog.getLatestDialog(), R.id.cancelbtn);
        String ref = congratulationsThenTrackRide(cards);
        // The server-side record of the shown reference carries an order id, proving the card
        // booking reached the server.
        assertTrue(booked(uid, ref, "orderid").startsWith("ORD"));
    }

    @Test
    public void noCardsAndRefusedBookingShowWhy() throws Exception {
        // A user with no saved cards gets the message and no adapter at all, not an empty one.
        SavedCardsActivity none = savedCards(userByPhone("2348091000101"));
        TextView msg = (TextView) none.findViewById(R.id.tv_msg);
        waitFor("no-cards message", () -> msg.getVisibility() == View.VISIBLE);
        assertNull(((ListView) none.findViewById(R.id.lv_savedcards)).getAdapter());

        // No pickup in the booking draft: the server refuses the booking.
        SavedCardsActivity cards = savedCards(userByPhone("2348099990001"));
        // This user's seeded card is a MasterCard; the draft was cleared in reset, so no pickup is
        // set.
        ListView list = (ListView) cards.findViewById(R.id.lv_savedcards);
        waitFor("saved cards", () -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MasterCard", text(row, R.id.tv_brand));
        list.performItemClick(row, 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.cancelbtn);
        // The refusal finishes the activity, so isFinishing marks that the answer has arrived.
        waitFor("refusal", cards::isFinishing);
        assertEquals("Pickup location not known, please choose it again", ShadowToast.getTextOfLatestToast());
        assertClosedToMain(cards);
    }

    @Test
    public void aCardWithoutNameAndWithASpacedBrandListsAsSaved() throws Exception {
        // A fresh phone, so the added card is this user's only one.
        String phone = "2348091000106";
        String uid = userByPhone(phone);
        // Reaches into the running server's seed and appends a saved card by its first declared
        // constructor, with arguments in declaration order: an empty field and a brand containing
        // a space.
        Constructor<?> card = Class.forName("stubserver.Seed$SavedCard").getDeclaredConstructors()[0];
        card.setAccessible(true);
        ReflectionHelpers.<List<Object>>getField(ReflectionHelpers.getField(TestServer.get(), "seed"), "savedCards")
                .add(card.newInstance(phone, "Master Card", "C3", "", "01/30", "2222", "3"));
        SavedCardsActivity cards = savedCards(uid);
        ListView list = (ListView) cards.findViewById(R.id.lv_savedcards);
        waitFor("saved cards", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Binds again with the row as convertView, so the recycled-view path must also show the
        // spaced brand unchanged.
        assertEquals("Master Card", text(list.getAdapter().getView(0, row, list), R.id.tv_brand));
    }

    @Test
    public void recreatedCardAndPaymentScreensBookWithTheirDetails() throws Exception {
        String uid = cardsUser();
        pickupInDraft();
        // recreate() tears the screen down and builds it again from the same intent, so the
        // booking below proves the extras survive recreation.
        SavedCardsActivity cards = Robolectric.buildActivity(SavedCardsActivity.class, savedCards(uid).getIntent()).setup().recreate().get();
        ListView list = (ListView) cards.findViewById(R.id.lv_savedcards);
        waitFor("saved cards", () -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.cancelbtn);
        // The "time" extra (9:30AM) is what the server stores as picktime.
        assertEquals("9:30AM", booked(uid, congratulationsThenTrackRide(cards), "picktime"));

        String payer = userByPhone("2348091000107");
        pickupInDraft();
        // Approval is switched on before the payment page is fetched, so its redirect reports
        // success.
        StubServer.paymentApproved = () -> true;
        payment_webview pay = Robolectric.buildActivity(payment_webview.class, payWithNewCard(payer).getIntent()).setup().recreate().get();
        redirectFromPayPage(pay);
        assertEquals("9:30AM", booked(payer, congratulationsThenTrackRide(pay), "picktime"));
    }

    // ---------------------------------------------------------------- new card and payment

    @Test
    public void unreachablePaymentAnswerSaysSomethingWentWrong() throws Exception {
        payment_webview pay = payWithNewCard(userByPhone("2348091000108"));
        WebView web = (WebView) pay.findViewById(R.id.webView1);
        // Hands the client a page under the api address whose answer cannot be read; the screen
        // must answer with the generic error toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay.getString(R.string.api) + "down/pay_exception.php");
        waitForToast(pay.getString(R.string.somethingwentwrong));
    }

    @Test
    public void newCardPaidOnHostedPageBooksTheRide() throws Exception {
        String uid = userByPhone("2348091000102");
        pickupInDraft();
        // Approved, so the redirect leads to the success toast and then the booking dialog.
        StubServer.paymentApproved = () -> true;
        payment_webview pay = payWithNewCard(uid);
        redirectFromPayPage(pay);
        assertEquals(pay.getString(R.string.tst_YourPaySuccess), ShadowToast.getTextOfLatestToast());
        String ref = congratulationsThenTrackRide(pay);
        assertTrue(booked(uid, ref, "orderid").startsWith("ORD"));
    }

    @Test
    public void backAsksAndUnpaidPageCancelsTheBooking() throws Exception {
        String uid = userByPhone("2348091000103");
        pickupInDraft();
        payment_webview pay = payWithNewCard(uid);

        // Back does not leave the payment page; it asks first.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.adh_ClosePayment), text(ask, R.id.textView1));
        assertEquals(pay.getString(R.string.ad_wantCancelPayment), text(ask, R.id.textView3));
        // okbtn only dismisses the question; the page stays open.
        click(ask, R.id.okbtn);
        assertFalse(ask.isShowing());
        assertFalse(pay.isFinishing());

        // Payment is still declined here, so the redirect cancels the booking.
        redirectFromPayPage(pay);
        assertEquals(pay.getString(R.string.tst_yourPayCanceld), ShadowToast.getTextOfLatestToast());
        assertClosedToMain(pay);
        // The cancelled payment leaves no booked ride for this user.
        assertEquals(0, post("get_booked_ride_list_datas.php", "userid", uid).getJSONArray("product").length());

        payment_webview again = payWithNewCard(uid);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On the back question, cancelbtn leaves the payment screen for home.
        click(ShadowDialog.getLatestDialog(), R.id.cancelbtn);
        assertClosedToMain(again);
    }

    // ---------------------------------------------------------------- ride now

    @Test
    public void rideNowFindsADriverAndOpensTrackRide() throws Exception {
        // Books on the server first, because RideNowActivity searches drivers for an existing
        // reference.
        String ref = bookNow(userByPhone("2348091000104"), "9.0700", "7.4000");
        RideNowActivity now = rideNow(ref, "9.0700", "7.4000", "9.0500", "7.4900").get();
        assertEquals("Wuse II, Abuja", text(now, R.id.picklocation));
        assertEquals("Garki, Abuja", text(now, R.id.droplocation));
        GoogleMap map = ((MapFragment) now.getFragmentManager().findFragmentById(R.id.mapView)).getMap();
        // Two markers for pickup and drop, and three circles drawn around them.
        assertEquals(2, ReflectionHelpers.<List<?>>getField(map, "markers").size());
        assertEquals(3, ReflectionHelpers.<List<?>>getField(map, "circles").size());

        Intent track = startedAfterSearch(now);
        assertEquals(TrackRide.class.getName(), track.getComponent().getClassName());
        // Asks the server for the driver directly so the values the activity passed on can be
        // compared.
        JSONObject driver = post("ridenowdriver.php", "lat", "9.07", "long", "7.40", "booking_id", ref);
        assertEquals(driver.getString("drivername"), track.getStringExtra("drivername"));
        assertEquals(driver.getString("mob"), track.getStringExtra("drivernumber"));
        assertEquals(driver.getString("vehnum"), track.getStringExtra("vehiclenum"));
        // The ride is handed to TrackRide with status 3.
        assertEquals("3", track.getStringExtra("bstatus"));
        assertEquals(ref, track.getStringExtra("rid"));
        TrackRide ride = Robolectric.buildActivity(TrackRide.class, track).setup().get();
        assertEquals(driver.getString("drivername"), text(ride, R.id.tv_track_drivername));
    }

    @Test
    public void rideNowWithNoDriverGoesHomeWithTheMessage() throws Exception {
        // A pickup for which the server finds no driver.
        String ref = bookNow(userByPhone("2348091000105"), "-33.9200", "18.4200");
        // Drop given as 0.0,0.0, which leaves only the pickup marker on the map.
        RideNowActivity now = rideNow(ref, "-33.9200", "18.4200", "0.0", "0.0").get();
        GoogleMap map = ((MapFragment) now.getFragmentManager().findFragmentById(R.id.mapView)).getMap();
        assertEquals(1, ReflectionHelpers.<List<?>>getField(map, "markers").size());

        Intent home = startedAfterSearch(now);
        assertEquals("No drivers available now", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home after no driver also resets INTENT_ID from the 2 set in reset.
        assertEquals(0, CommonFunction.INTENT_ID);
    }

    @Test
    public void rideNowIsStartedAsStartedAndItsTimerEndsWithIt() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every lifecycle callback the application receives.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        String ref = bookNow(userByPhone("2348091000109"), "-33.9200", "18.4200");
        ActivityController<RideNowActivity> now = rideNow(ref, "-33.9200", "18.4200", "0.0", "0.0");
        // After setup the screen must be started and not yet stopped; the recorded names appear in
        // the failure message.
        assertTrue(calls.toString(), calls.contains("onActivityStarted") && !calls.contains("onActivityStopped"));
        startedAfterSearch(now.get());
        now.pause().stop().destroy();
        // Once destroyed, no message with what 0 may remain queued on the screen's handler, so its
        // timer ends with it.
        assertFalse(ReflectionHelpers.<Handler>getField(now.get(), "handler").hasMessages(0));
    }

    // ---------------------------------------------------------------- ride later

    @Test
    public void rideLaterExitsClearTheBookingAndGoHome() {
        // Runs the three exits in turn: the got-it text, the close image, and back.
        for (int exit = 0; exit < 3; exit++) {
            // Each exit clears these values, so they are set again before every round.
            CommonFunction.INTENT_ID = 2;
            CommonFunction.FAR = "700";
            MainActivity.str_bookType = "later";
            pickupInDraft();
            RideLaterActivity later = Robolectric.buildActivity(RideLaterActivity.class).setup().get();
            if (exit == 0) {
                later.findViewById(R.id.tv_gotit).performClick();
            } else if (exit == 1) {
                later.findViewById(R.id.img_close).performClick();
            } else {
                later.onBackPressed();
            }
            assertClosedToMain(later);
            assertEquals("", CommonFunction.FAR);
            assertEquals("", MainActivity.str_bookType);
            // The exit also removes the pickup from the stored draft.
            assertFalse(CommonFunction.sh_Pref.contains(CommonFunction.TAG_SHARED_PICK_LAT));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The booking draft the plan screen leaves: pickup in Lagos, drop in Lekki. */
    private static void pickupInDraft() {
        // Prepares the shared preferences before toEdit is used.
        CommonFunction.SharedPreference();
        // Pickup and drop coordinates, both near Lagos, with their addresses.
        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, "Allen Avenue, Ikeja")
                .putString(CommonFunction.TAG_SHARED_PICK_LAT, "6.5244")
                .putString(CommonFunction.TAG_SHARED_PICK_LNG, "3.3792")
                .putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, "Lekki Phase 1")
                .putString(CommonFunction.TAG_SHARED_DROP_LAT, "6.4474")
                .putString(CommonFunction.TAG_SHARED_DROP_LNG, "3.4700").commit();
    }

    /** Started as LoginActivity's chk_login 2 branch starts it. */
    private static SavedCardsActivity savedCards(String userId) {
        // Fare, date, time, car type and booking type are what the card and payment screens later
        // send with the booking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedCardsActivity.class)
                .putExtra("distance", "9.80").putExtra("fare", "1").putExtra("date", "17/12/2026")
                .putExtra("time", "9:30AM").putExtra("cartype", "C").putExtra("bktype", "now")
                .putExtra("paytype", "CARD").putExtra("userid", userId);
        return Robolectric.buildActivity(SavedCardsActivity.class, intent).setup().get();
    }

    /** Saved cards, "add new", MasterCard from the card types: the payment page it opens. */
    private static payment_webview payWithNewCard(String userId) throws Exception {
        SavedCardsActivity cards = savedCards(userId);
        // The progress bar hides once the card list answer is in, so the add-new button can be
        // used.
        waitFor("saved cards", () -> cards.findViewById(R.id.pb_savedcard).getVisibility() == View.GONE);
        // The card-type list is static; clearing it stops the next wait from seeing one left by an
        // earlier test.
        SavedCardsActivity.listvalue = null;
        cards.findViewById(R.id.btn_addnew).performClick();
        waitFor("card types", () -> SavedCardsActivity.listvalue.getAdapter() != null);
        ListView types = SavedCardsActivity.listvalue;
        assertTrue(SavedCardsActivity.popupWindow.isShowing());
        // Three card types, Verve third; index 1 is MasterCard, the one tapped.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Verve", text(types.getAdapter().getView(2, null, types), R.id.tv_categoryname));
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);

        // Choosing a type starts payment_webview instead of booking directly.
        Intent intent = shadowOf(cards).getNextStartedActivity();
        assertEquals(payment_webview.class.getName(), intent.getComponent().getClassName());
        assertEquals("MasterCard", intent.getStringExtra("cardtype"));
        assertEquals("CARD", intent.getStringExtra("paytype"));
        payment_webview pay = Robolectric.buildActivity(payment_webview.class, intent).setup().get();
        String page = shadowOf((WebView) pay.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The loaded page must be on the payment api and carry the chosen brand as a query
        // parameter.
        assertTrue(page, page.startsWith(CommonFunction.pay_api) && page.contains("&CARD.BRAND=MasterCard&"));
        return pay;
    }

    /**
     * Does what the browser does with the pay page the activity loaded: fetches it, and hands
     * its redirect to the WebViewClient, which loads the target and reads its answer.
     */
    private static void redirectFromPayPage(payment_webview pay) throws Exception {
        WebView web = (WebView) pay.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();
        // Signals the page start as the browser would before it fetches the page.
        client.onPageStarted(web, page, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed so the 302 and its Location target can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String target = connection.getHeaderField("Location");
        connection.disconnect();
        // The client must take over the redirect, returning true and loading the target itself.
        assertTrue(client.shouldOverrideUrlLoading(web, target));
        assertEquals(target, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, target, null);
        client.onPageFinished(web, target);
        // The activity reads the target's answer in the background and reports it with a toast.
        waitFor("payment answer", () -> ShadowToast.shownToastCount() > 0);
    }

    /** Waits for the booking reference dialog, presses OK: TrackRide for that ride. */
    private static String congratulationsThenTrackRide(Activity from) throws Exception {
        // congratulated waits for the confirmation dialog that follows a successful booking.
        Dialog done = congratulated(from);
        String shown = text(done, R.id.textView3);
        // Pulls the reference after " = "; (?s) lets the pattern span lines, so "Your ride id =
        // KG12\nThanks" gives "KG12"; with no match the whole text stays and the next check fails
        // showing it.
        String ref = shown.replaceAll("(?s).* = (KG\\d+).*", "$1");
        assertTrue(shown, ref.startsWith("KG"));
        click(done, R.id.okbtn);
        Intent track = started(TrackRide.class);
        assertEquals(ref, track.getStringExtra("rid"));
        // Pressing OK also finishes the screen it came from.
        assertTrue(from.isFinishing());
        return ref;
    }

    /**
     * Scans the user's booked rides for the one with this reference and returns one field of it;
     * fails the test if the reference is absent.
     */
    private static String booked(String userId, String ref, String key) throws Exception {
        JSONArray rides = post("get_booked_ride_list_datas.php", "userid", userId).getJSONArray("product");
        for (int i = 0; i < rides.length(); i++) {
            if (ref.equals(rides.getJSONObject(i).getString("referanceid"))) {
                return rides.getJSONObject(i).getString(key);
            }
        }
        throw new AssertionError("no booked ride " + ref);
    }

    /** A ride booked "now" on the server, with the snapshot the booking leaves in CommonFunction. */
    private static String bookNow(String userId, String lat, String lng) throws Exception {
        // Books straight on the server with no order id, then takes the reference of the first
        // product returned.
        String ref = post("booking.php", "userid", userId, "picklatitude", lat, "picklongtitude", lng,
                "cartype", "C", "bktype", "now", "orderid", "NULL", "autoid", "0")
                .getJSONArray("product").getJSONObject(0).getString("referanceid");
        // These statics are the snapshot RideNowActivity expects after a booking; rideNow copies
        // PLs and DLs into the intent.
        CommonFunction.str_cusrefid = ref;
        CommonFunction.PLs = "Wuse II, Abuja";
        CommonFunction.DLs = "Garki, Abuja";
        return ref;
    }

    private static ActivityController<RideNowActivity> rideNow(String ref, String plat, String plong, String dlat, String dlong) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideNowActivity.class)
                .putExtra("plat", plat).putExtra("plong", plong).putExtra("rid", ref)
                .putExtra("dlat", dlat).putExtra("dlong", dlong)
                .putExtra("piclocate", CommonFunction.PLs).putExtra("droplocate", CommonFunction.DLs);
        // setup() runs create, start and resume, so the driver search begins at once.
        return Robolectric.buildActivity(RideNowActivity.class, intent).setup();
    }

    private static Intent startedAfterSearch(RideNowActivity now) throws Exception {
        // The screen finishes once the driver search has an answer, either way.
        waitFor("driver search", now::isFinishing);
        // Returns the one activity started after the search: TrackRide or MainActivity.
        return shadowOf(now).getNextStartedActivity();
    }

    /**
     * Checks the standard exit: MainActivity started with FLAG_ACTIVITY_CLEAR_TOP, the screen
     * finishing, and INTENT_ID reset to 0.
     */
    private static void assertClosedToMain(Activity activity) {
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertEquals(0, CommonFunction.INTENT_ID);
    }

    /** A user with the seed's saved VISA card (cards@example.com), signed up once per JVM. */
    private static synchronized String cardsUser() throws Exception {
        // Registered once, since the same phone and email cannot sign up twice on one server;
        // synchronized keeps concurrent callers from both registering.
        if (cardsUser == null) {
            cardsUser = register("2348091000100", "cards@example.com", null);
        }
        return cardsUser;
    }

    /**
     * Clicks a view inside a dialog by id; the view must exist, or this throws.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
