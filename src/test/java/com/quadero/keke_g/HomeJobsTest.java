/*
 * Tests of the home screen, MainActivity: ride now and ride later, the pin address after map
 * drags, nearby-driver markers, place search, car types, the drawer header and items, the update
 * prompt, the back key and the saved-places tabs. Before each test, reset() clears the static
 * booking state in MainActivity and CommonFunction, empties the preferences and the login and
 * recent-place tables, and places both the geocoder and the device fix at the Lagos address. Tests
 * open screens through the Screens rule, drive views directly and read results from preferences,
 * static fields, started intents, the database and the map's private marker fields. Because this
 * state is static, a test sets INTENT_ID before it opens a screen to choose between the pickup
 * stage and the drop stage.
 */
package com.quadero.keke_g;

import static com.quadero.keke_g.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quadero.keke_g.Activity.CurrentPlanActivity;
import com.quadero.keke_g.Activity.LoginActivity;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.NewLoginActivity;
import com.quadero.keke_g.Activity.SearchTabActivity;
import com.quadero.keke_g.Activity.SignupActivity;
import com.quadero.keke_g.Activity.UpdateProfileActivity;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.Fragments.BookedRide;
import com.quadero.keke_g.Fragments.CustomerCareFragment;
import com.quadero.keke_g.Fragments.NewRideFragment;
import com.quadero.keke_g.Fragments.OffersFragment;
import com.quadero.keke_g.Fragments.RideHistory;
import com.quadero.keke_g.Fragments.ShareFragment;
import com.quadero.keke_g.Supports.CommonFunction;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs of the home screen (MainActivity) and the saved-places tabs it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.DeviceGeocoder.class)
public class HomeJobsTest {
    /**
     * The address line expected for the reset() geocoder result: its parts are joined by commas
     * with no spaces. The text in tv_add and the stored pickup and drop addresses are compared
     * against it.
     */
    private static final String LAGOS = "12 Marina Road,Lagos,Nigeria";
    @Rule
    public final Screens screens = new Screens();
    private Application app;

    @Before
    public void reset() {
        // Runs first, so the backend is up before any screen opens or any post(...) call is made.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        CommonFunction.INTENT_ID = 0;
        MainActivity.str_carType = "";
        MainActivity.str_bookType = "";
        // Built before the static toEdit is used on the next line. The clear is committed so no
        // preference from an earlier test leaks into this one.
        new CommonFunction(app);
        CommonFunction.toEdit.clear().commit();
        DataBaseHelper db = new DataBaseHelper(app);
        // Both tables are created before the deletes below, because deleting from a table that
        // does not exist makes SQLite throw.
        db.CreateTable(2);
        db.CreateTable(4);
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Recent_Credentials");
        // The geocoder and the fix share one point, so the first home screen's pin resolves to
        // LAGOS.
        geocoderFinds("12 Marina Road", "Lagos", "Nigeria", 6.52, 3.37);
        gpsFix(6.52, 3.37);
    }

    // ---- ride now, from the pin at the device fix

    @Test
    public void rideNowTakesThePinAddressAndNowToThePlan() throws Exception {
        MainActivity home = homeWithAddress();
        click(home, R.id.btn_ridenow);

        started(CurrentPlanActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(LAGOS, pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
        assertEquals("6.52", pref(CommonFunction.TAG_SHARED_PICK_LAT));
        assertEquals("3.37", pref(CommonFunction.TAG_SHARED_PICK_LNG));
        assertEquals("now", MainActivity.str_bookType);
        assertEquals(today(), MainActivity.cur_Date);
        // Accepts 12-hour times with no leading zero on the hour, such as "7:05AM" or "12:30PM",
        // and rejects "07:05AM" and "13:00PM".
        assertTrue(MainActivity.cur_Time, MainActivity.cur_Time.matches("(1[0-2]|[1-9]):[0-5]\\d(AM|PM)"));
        assertEquals("", MainActivity.later_Date);
    }

    @Test
    public void rideNowAtTheDropStageStoresTheDropAndWaitsForAnAddress() throws Exception {
        // Set before the screen opens, so this screen runs at the drop stage; only the drop keys
        // get written, which is why the pick address stays null.
        CommonFunction.INTENT_ID = 1;
        MainActivity home = homeWithAddress();
        // Dragging to the same point still starts a fresh lookup. The button is clicked while
        // tv_add still shows the loading text, and at that point nothing may start.
        dragTo(home, 6.52, 3.37, 16);
        // while the address loads the button does nothing
        assertEquals(home.getString(R.string.tv_AddressisLoading), text(home, R.id.tv_add));
        click(home, R.id.btn_ridenow);
        // getNextStartedActivity removes the intent it returns from the queue, so null here means
        // no screen was started.
        assertNull(shadowOf(home).getNextStartedActivity());

        waitForText(home, R.id.tv_add, LAGOS);
        click(home, R.id.btn_ridenow);
        started(CurrentPlanActivity.class);
        assertEquals(LAGOS, pref(CommonFunction.TAG_SHARED_DROP_ADDRESS));
        assertEquals("6.52", pref(CommonFunction.TAG_SHARED_DROP_LAT));
        assertNull(pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
    }

    @Test
    public void rideNowAfterLeavingAndComingBackTakesThePinNotTheDevice() throws Exception {
        MainActivity home = homeWithAddress();
        geocoderFinds("5 Allen Avenue", "Ikeja", "Nigeria", 6.60, 3.35);
        dragTo(home, 6.60, 3.35, 17);
        waitForText(home, R.id.tv_add, "5 Allen Avenue,Ikeja,Nigeria");
        // A pause and resume through Instrumentation. Afterwards the pickup must be the dragged
        // pin (6.6), not the device fix (6.52).
        Instrumentation device = new Instrumentation();
        device.callActivityOnPause(home);
        device.callActivityOnResume(home);
        click(home, R.id.btn_ridenow);
        started(CurrentPlanActivity.class);
        assertEquals("5 Allen Avenue,Ikeja,Nigeria", pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
        // "6.6", not "6.60": the latitude is stored as the string form of a double.
        assertEquals("6.6", pref(CommonFunction.TAG_SHARED_PICK_LAT));
    }

    // ---- pin address after a drag

    @Test
    public void releasingADragShowsTheAddressOfTheNewPin() throws Exception {
        MainActivity home = homeWithAddress();
        geocoderFinds("5 Allen Avenue", "Ikeja", "Nigeria", 6.60, 3.35);
        // The camera moves before the touch events, so the release at ACTION_UP sees the new
        // target. During ACTION_MOVE the function bar is hidden as INVISIBLE, and it comes back
        // once the address arrives.
        MainActivity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.60, 3.35), 17));
        touchMap(home, MotionEvent.ACTION_MOVE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.func_layout).getVisibility());
        touchMap(home, MotionEvent.ACTION_UP);

        waitForText(home, R.id.tv_add, "5 Allen Avenue,Ikeja,Nigeria");
        assertEquals(View.VISIBLE, home.findViewById(R.id.func_layout).getVisibility());
        assertTrue(home.findViewById(R.id.Lay_add).isEnabled());
        click(home, R.id.Lay_add);
        assertEquals("6.6", pref(CommonFunction.TAG_SHARED_PICK_LAT));
    }

    @Test
    public void pinOutsideTheServiceOrTooFarOutOrOfflineShowsWhy() throws Exception {
        final MainActivity home = homeWithAddress();
        // a null locality is left out of the address
        geocoderFinds("Road 5", null, "India", 12.97, 77.59);
        dragTo(home, 12.97, 77.59, 16);
        // Here the null locality gives "Road 5,India", not "Road 5,null,India".
        waitForText(home, R.id.tv_add, "Road 5,India");

        geocoderFinds("1 Rue de Rivoli", "Paris", "France", 48.86, 2.35);
        dragTo(home, 48.86, 2.35, 16);
        // An address outside the service area hides the function bar as GONE, unlike the INVISIBLE
        // used during a drag.
        waitForSnackbar(home, home.getString(R.string.sb_serviceCity));
        assertEquals(View.GONE, home.findViewById(R.id.func_layout).getVisibility());

        geocoderFinds("12 Marina Road", "Lagos", "Nigeria", 6.52, 3.37);
        // The same Lagos point at zoom 10 instead of 16 gets sb_wecant, so the zoom alone decides
        // this case.
        dragTo(home, 6.52, 3.37, 10);
        waitForSnackbar(home, home.getString(R.string.sb_wecant));

        // With no active network, the next drag reports the offline message. This step comes last
        // because nothing after it needs the network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dragTo(home, 6.52, 3.37, 16);
        waitForSnackbar(home, home.getString(R.string.pleaseenableinternetconnection));
    }

    // ---- nearby drivers

    @Test
    public void nearbyDriversAreDrawnAsCarsEverySecondUntilADrawerItemOpens() throws Exception {
        Thread.sleep(1200); // polling threads of earlier screens end
        // Asks the backend directly how many drivers it returns for the same point; the map must
        // end up with one car marker per driver.
        JSONArray near = post("show_nearest_drivers.php", "latitude", "6.52", "longitude", "3.37").getJSONArray("product");
        assertTrue(near.length() > 0);
        MainActivity home = homeWithAddress();
        final GoogleMap map = MainActivity.map;
        // Marker ids keep counting up across refreshes while the marker list keeps only the
        // current batch, so a last id of at least twice the marker count means a later refresh has
        // replaced the first batch. With 3 cars the wait needs a last id of 6 or more, which the
        // first batch of 3 ids cannot reach.
        waitFor("a refresh of the cars", () -> lastMarkerId(map) >= 2 * markers(map).size() && !markers(map).isEmpty());
        List<Object> cars = markers(map);
        assertEquals(near.length(), cars.size());
        LatLng first = getField(cars.get(0), "position");
        assertEquals(near.getJSONObject(0).getDouble("latitude"), first.latitude, 1e-9);
        assertEquals(near.getJSONObject(0).getDouble("longitude"), first.longitude, 1e-9);
        // The marker's icon is read by reflection, and its resource id must be the car drawable.
        assertEquals(R.drawable.car, (int) getField(getField(cars.get(0), "icon"), "resourceId"));

        // Opening a drawer item must stop the refresh; the second half checks that closing the
        // screen stops it as well.
        drawer(home, R.id.nav_call);
        assertPollingStops(map);

        homeWithAddress();
        final GoogleMap map2 = MainActivity.map;
        waitFor("cars", () -> !markers(map2).isEmpty());
        screens.closeLast();
        assertPollingStops(map2);
    }

    // ---- place search

    @Test
    public void placeSearchMovesThePickupAndAtTheDropStageOpensThePlan() throws Exception {
        MainActivity home = homeWithAddress();
        geocoderFinds("Ikeja City Mall", "Ikeja", "Nigeria", 6.61, 3.36);
        searchPlace(home, "Ikeja City Mall");
        // The search centres the camera exactly on the geocoded point at zoom 18.
        assertEquals(new LatLng(6.61, 3.36), MainActivity.map.getCameraPosition().target);
        assertEquals(18f, MainActivity.map.getCameraPosition().zoom, 0f);
        waitForText(home, R.id.tv_add, "Ikeja City Mall,Ikeja,Nigeria");
        // At the pickup stage, searching only moves the pin and starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        CommonFunction.INTENT_ID = 1;
        MainActivity drop = home();
        waitForText(drop, R.id.tv_add, "Ikeja City Mall,Ikeja,Nigeria");
        searchPlace(drop, "Ikeja City Mall");
        started(CurrentPlanActivity.class);
        // At the drop stage, the stored drop address is the searched name itself, not the geocoded
        // line shown in tv_add.
        assertEquals("Ikeja City Mall", pref(CommonFunction.TAG_SHARED_DROP_ADDRESS));
        assertEquals("6.61", pref(CommonFunction.TAG_SHARED_DROP_LAT));
        assertEquals("3.36", pref(CommonFunction.TAG_SHARED_DROP_LNG));
    }

    // ---- confirm the pin

    @Test
    public void confirmingThePinKeepsARecentPlaceAndStoresPickupThenDrop() throws Exception {
        String userId = loggedIn("2348166600001");
        MainActivity home = homeWithAddress();
        click(home, R.id.Lay_add);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(LAGOS, pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
        assertEquals("3.37", pref(CommonFunction.TAG_SHARED_PICK_LNG));
        // One recent row in the form address|lat|lng|userid|status. Status 0 marks a plain recent
        // place; the favourites test below inserts status 1.
        assertEquals(LAGOS + "|6.52|3.37|" + userId + "|0", recentRows());

        CommonFunction.INTENT_ID = 1;
        MainActivity drop = homeWithAddress();
        click(drop, R.id.Lay_add);
        started(CurrentPlanActivity.class);
        assertEquals(LAGOS, pref(CommonFunction.TAG_SHARED_DROP_ADDRESS));
        assertEquals("6.52", pref(CommonFunction.TAG_SHARED_DROP_LAT));
    }

    // ---- car types

    @Test
    public void carTypeButtonsChooseOneTypeAtATime() throws Exception {
        MainActivity home = home();
        // Each pair holds a visible button and its _hide twin. Choosing a type swaps its pair, and
        // the other two pairs return to their unchosen state.
        int[][] buttons = {{R.id.btn_economy, R.id.btn_economy_hide}, {R.id.btn_business, R.id.btn_business_hide}, {R.id.btn_suv, R.id.btn_suv_hide}};
        // Codes by index: economy "C", business "A", suv "B". The order 1, 0, 2 makes each choice
        // replace a different earlier one.
        String[] codes = {"C", "A", "B"};
        for (int chosen : new int[]{1, 0, 2}) {
            click(home, buttons[chosen][0]);
            assertEquals(codes[chosen], MainActivity.str_carType);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == chosen ? View.GONE : View.VISIBLE, home.findViewById(buttons[i][0]).getVisibility());
                assertEquals(i == chosen ? View.VISIBLE : View.GONE, home.findViewById(buttons[i][1]).getVisibility());
            }
        }
    }

    // ---- ride later

    @Test
    public void rideLaterRefusesANowTimeAndTakesTomorrowToThePlan() throws Exception {
        MainActivity home = homeWithAddress();
        click(home, R.id.btn_ridelater);
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker1);
        // The hour and minute that MainActivity recorded as now must be refused, and the picker
        // stays open.
        time.setCurrentHour(MainActivity.hour);
        time.setCurrentMinute(MainActivity.min);
        picker.findViewById(R.id.ok).performClick();
        assertEquals(home.getString(R.string.enterfuturetime), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Skipped in hour 0, where hour - 1 would be negative. Otherwise 59 minutes into the
        // previous hour is also refused.
        if (MainActivity.hour > 0) {
            time.setCurrentHour(MainActivity.hour - 1);
            time.setCurrentMinute(59);
            ShadowToast.reset();
            picker.findViewById(R.id.ok).performClick();
            assertEquals(home.getString(R.string.enterfuturetime), ShadowToast.getTextOfLatestToast());
        }

        // A time of 7:05 on tomorrow's date is accepted and closes the picker. The expected later
        // time "7:05AM" pads the minutes but not the hour.
        String tomorrow = tomorrowAt(picker, 7, 5);
        assertFalse(picker.isShowing());
        started(CurrentPlanActivity.class);
        assertEquals("later", MainActivity.str_bookType);
        assertEquals(tomorrow, MainActivity.later_Date);
        assertEquals("7:05AM", MainActivity.later_Time);
        // A later booking leaves the ride-now date empty, the mirror of the ride-now test, which
        // leaves later_Date empty.
        assertEquals("", MainActivity.cur_Date);
        assertEquals(LAGOS, pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
        assertEquals(1, CommonFunction.laterbuttonclick);
    }

    // ---- drawer profile

    @Test
    public void drawerHeaderShowsTheLoggedInUserAndOpensTheProfile() throws Exception {
        String userId = loggedIn("2348166600002");
        final MainActivity home = home();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ada", ((TextView) header.findViewById(R.id.nameTvId)).getText().toString());
        assertEquals("ada2348166600002@test.ng", ((TextView) header.findViewById(R.id.emailTvId)).getText().toString());
        // The header puts "+ " in front of the stored mobile number; for a guest it is empty.
        assertEquals("+ 2348166600002", ((TextView) header.findViewById(R.id.mobTvId)).getText().toString());
        final ImageView photo = (ImageView) header.findViewById(R.id.img_dp);
        // Picasso shows its own drawable only once the picture has loaded (a missing one stays a placeholder)
        waitFor("photo of dp/" + userId, () -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // Picasso delivers in timed batches
            // Compared by simple name, so the test needs no reference to Picasso's drawable class.
            return photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        header.findViewById(R.id.nav_lay).performClick();
        started(UpdateProfileActivity.class);
    }

    @Test
    public void aGuestSeesNoProfileAndTheHeaderOpensNothing() throws Exception {
        MainActivity home = home();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Guest", ((TextView) header.findViewById(R.id.nameTvId)).getText().toString());
        assertEquals("", ((TextView) header.findViewById(R.id.mobTvId)).getText().toString());
        header.findViewById(R.id.nav_lay).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- drawer items

    @Test
    public void drawerItemsOpenTheirScreensForAUser() throws Exception {
        loggedIn("2348166600003");
        MainActivity home = homeWithAddress();
        // Each entry lists the drawer item id, the fragment expected in R.id.frame and the action
        // bar title.
        Object[][] items = {{R.id.nav_Customer_Care, CustomerCareFragment.class, home.getString(R.string.ab_CustomerCare)},
                {R.id.nav_Ride_History, RideHistory.class, home.getString(R.string.ab_RideHistory)},
                {R.id.nav_Booked_Ride, BookedRide.class, "Booked rides"},
                {R.id.nav_Offers, OffersFragment.class, "Offers"},
                {R.id.nav_Share, ShareFragment.class, "Share"}};
        for (Object[] item : items) {
            drawer(home, (Integer) item[0]);
            ShadowLooper.idleMainLooper();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame);
            assertEquals(item[1], shown.getClass());
            assertEquals(item[2], home.getSupportActionBar().getTitle().toString());
            // While a drawer screen is shown, the function bar under the map is hidden as
            // INVISIBLE.
            assertEquals(View.INVISIBLE, home.findViewById(R.id.func_layout).getVisibility());
        }
        // back from a drawer screen starts a new booking
        back(home);
        assertEquals(NewRideFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
    }

    @Test
    public void drawerScreensComeBackAfterARotationAndCustomerCareStillSends() throws Exception {
        loggedIn(phone());
        // The controller is kept, so recreate() can rebuild the activity as a configuration change
        // would.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        for (int item : new int[]{R.id.nav_Ride_History, R.id.nav_Offers, R.id.nav_Share, R.id.nav_Customer_Care}) {
            drawer(home.get(), item);
            ShadowLooper.idleMainLooper();
            Class<?> shown = home.get().getSupportFragmentManager().findFragmentById(R.id.frame).getClass();
            // The fragment in R.id.frame must be the same class after the rebuild.
            home.recreate();
            ShadowLooper.idleMainLooper();
            assertEquals(shown, home.get().getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
        }
        // The loop ends on Customer Care, so the fragment now in the frame is the feedback form.
        View care = home.get().getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        ((EditText) care.findViewById(R.id.customeredit)).setText("The driver was late");
        care.findViewById(R.id.btnsubmit).performClick();
        waitForToast(home.get().getString(R.string.yourfeedbackhasbeensuccesssubmit));
        // This activity did not come through the Screens rule, so its lifecycle is ended here.
        home.pause().stop().destroy();
    }

    @Test
    public void drawerItemsAskAGuestToSignUpOrSignIn() throws Exception {
        MainActivity home = home();
        // Booked rides, offers and share take ride history's case in MainActivity
        for (int item : new int[]{R.id.nav_Customer_Care, R.id.nav_Ride_History}) {
            drawer(home, item);
            // For a guest, each of these items shows the register prompt instead of a fragment.
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals(home.getString(R.string.adh_Register), ((TextView) prompt.findViewById(R.id.textView1)).getText().toString());
            assertNull(home.getSupportFragmentManager().findFragmentById(R.id.frame));
            // Closing the prompt restarts MainActivity.
            prompt.findViewById(R.id.btn_close).performClick();
            assertFalse(prompt.isShowing());
            started(MainActivity.class);
        }
        drawer(home, R.id.nav_Offers);
        ShadowDialog.getLatestDialog().findViewById(R.id.signupbtn).performClick();
        started(SignupActivity.class);
        MainActivity again = home();
        drawer(again, R.id.nav_Share);
        ShadowDialog.getLatestDialog().findViewById(R.id.signinbtn).performClick();
        started(LoginActivity.class);
        // Going to sign-in also finishes the home screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerNewBookingCallAndLogout() throws Exception {
        loggedIn("2348166600004");
        CommonFunction.INTENT_ID = 1;
        MainActivity home = homeWithAddress();
        click(home, R.id.Lay_add);
        // A car type is set here so the test can check that New Booking clears it.
        MainActivity.str_carType = "B";
        MainActivity fresh = home();
        drawer(fresh, R.id.nav_New_Booking);
        assertEquals(0, CommonFunction.INTENT_ID);
        assertEquals("", MainActivity.str_carType);
        // New Booking empties every stored preference, including the drop stored just above, and
        // sets INTENT_ID back to 0.
        assertTrue(CommonFunction.sh_Pref.getAll().isEmpty());
        assertEquals(fresh.getString(R.string.ab_pickupLoc), fresh.getSupportActionBar().getTitle().toString());
        started(MainActivity.class);

        drawer(fresh, R.id.nav_call);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(fresh.getString(R.string.doyouwantcallcustomercare), ((TextView) ask.findViewById(R.id.textView3)).getText().toString());
        // In this dialog, cancelbtn is the button that places the call; okbtn only closes it. The
        // logout and exit dialogs below follow the same pattern.
        ask.findViewById(R.id.cancelbtn).performClick();
        Intent call = shadowOf(fresh).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+2348000000000", call.getDataString());
        ask.findViewById(R.id.okbtn).performClick();
        assertFalse(ask.isShowing());

        drawer(fresh, R.id.nav_logout);
        Dialog logout = ShadowDialog.getLatestDialog();
        logout.findViewById(R.id.okbtn).performClick();
        // okbtn keeps the login row created by loggedIn and only restarts the home screen.
        // cancelbtn deletes the row and opens NewLoginActivity.
        assertEquals(1, count("Login_Credentials"));
        started(MainActivity.class);
        drawer(fresh, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        assertEquals(0, count("Login_Credentials"));
        started(NewLoginActivity.class);
        assertTrue(fresh.isFinishing());
    }

    // ---- update prompt

    @Test
    public void anOlderAppVersionGetsTheUpdatePrompt() throws Exception {
        homeWithAddress();
        // At the installed version, no update prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Both the int and the long version code are set to 0, so the next home screen finds the
        // app older than required and shows the update message.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 0;
        info.setLongVersionCode(0);
        home();
        waitFor("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.cf_update_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- back

    @Test
    public void backAtThePickupAsksBeforeLeavingAndAtTheDropStartsANewBooking() throws Exception {
        MainActivity home = home();
        back(home);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_exit), ((TextView) ask.findViewById(R.id.textView3)).getText().toString());
        ask.findViewById(R.id.okbtn).performClick();
        // okbtn keeps the screen open; cancelbtn finishes it.
        assertFalse(home.isFinishing());
        back(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        assertTrue(home.isFinishing());

        CommonFunction.INTENT_ID = 1;
        MainActivity drop = home();
        back(drop);
        // Back at the drop stage sets INTENT_ID back to 0 and reopens the home screen at the
        // pickup stage.
        assertEquals(0, CommonFunction.INTENT_ID);
        started(MainActivity.class);
    }

    // ---- saved places

    @Test
    public void savedPlacesListRecentsAndFavouritesAndChoosingOneOpensThePlan() throws Exception {
        loggedIn("2348166600005");
        MainActivity home = homeWithAddress();
        click(home, R.id.Lay_add);
        geocoderFinds("5 Allen Avenue", "Ikeja", "Nigeria", 6.60, 3.35);
        dragTo(home, 6.60, 3.35, 17);
        waitForText(home, R.id.tv_add, "5 Allen Avenue,Ikeja,Nigeria");
        // Two confirmed pins give two recent rows for this user.
        click(home, R.id.Lay_add);

        SearchTabActivity tabs = tabs(home);
        ListView favourites = (ListView) tabs.findViewById(R.id.list_favloc);
        // The favourites list is GONE while the user has no favourites.
        assertEquals(View.GONE, favourites.getVisibility());
        showTab(tabs, 2);
        ListView recent = (ListView) tabs.findViewById(R.id.list_recentloc);
        assertEquals(2, recent.getAdapter().getCount());
        View second = row(recent, 1);
        assertEquals("5 Allen Avenue,Ikeja,Nigeria", ((TextView) second.findViewById(R.id.tv_pickloc)).getText().toString());
        // Starring a row turns it into a favourite and takes it out of the recent list: the drop
        // tabs below show only LAGOS as recent.
        second.findViewById(R.id.btnstar).performClick();

        SearchTabActivity again = tabs(home);
        favourites = (ListView) again.findViewById(R.id.list_favloc);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("5 Allen Avenue,Ikeja,Nigeria", ((TextView) row(favourites, 0).findViewById(R.id.tv_pickloc)).getText().toString());
        // A favourite is chosen by clicking the list item; a recent place is chosen by clicking
        // its tv_pickloc text.
        favourites.performItemClick(row(favourites, 0), 0, 0);
        started(CurrentPlanActivity.class);
        assertTrue(again.isFinishing());
        assertEquals("5 Allen Avenue,Ikeja,Nigeria", pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
        assertEquals("6.6", pref(CommonFunction.TAG_SHARED_PICK_LAT));

        CommonFunction.INTENT_ID = 1;
        SearchTabActivity drop = tabs(home());
        showTab(drop, 2);
        ListView recentDrop = (ListView) drop.findViewById(R.id.list_recentloc);
        assertEquals(1, recentDrop.getAdapter().getCount());
        row(recentDrop, 0).findViewById(R.id.tv_pickloc).performClick();
        started(CurrentPlanActivity.class);
        assertEquals(LAGOS, pref(CommonFunction.TAG_SHARED_DROP_ADDRESS));
        assertEquals("3.37", pref(CommonFunction.TAG_SHARED_DROP_LNG));
    }

    @Test
    public void aLastFavouriteWithoutLongitudeStillOpensThePlan() throws Exception {
        String userId = loggedIn("2348166600006");
        // Two favourites for the user. The second has an empty longitude and the name "Place "
        // with a trailing space.
        for (String lng : new String[]{"3.37", ""}) {
            DataBaseHelper.salamtaxi_customer.execSQL("INSERT INTO Recent_Credentials(picklocation, picklatitude, picklongitude,userid,status) VALUES (?, '6.52', ?, ?, '1')",
                    new Object[]{"Place " + lng, lng, userId});
        }
        ListView favourites = (ListView) tabs(homeWithAddress()).findViewById(R.id.list_favloc);
        // Row 1 is the second insert. Its empty longitude is stored as "" and the plan still
        // opens.
        favourites.performItemClick(row(favourites, 1), 1, 1);
        started(CurrentPlanActivity.class);
        assertEquals("Place ", pref(CommonFunction.TAG_SHARED_PICK_ADDRESS));
        assertEquals("", pref(CommonFunction.TAG_SHARED_PICK_LNG));
    }

    // ---- helpers

    private MainActivity home() {
        MainActivity home = screens.open(MainActivity.class, null);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Only valid while the geocoder still returns the reset() address.
     */
    private MainActivity homeWithAddress() throws Exception {
        MainActivity home = home();
        waitForText(home, R.id.tv_add, LAGOS);
        return home;
    }

    /**
     * Clicking the bottom bar starts SearchTabActivity, and screens.next picks up that started
     * screen.
     */
    private SearchTabActivity tabs(MainActivity home) throws Exception {
        click(home, R.id.Lay_bottom);
        SearchTabActivity tabs = screens.next(SearchTabActivity.class);
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    private static void showTab(SearchTabActivity tabs, int index) {
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.tabspager)).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so the list does not need to
        // be laid out. Clicks on the row reach whatever listeners the adapter set on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void waitForSnackbar(final Activity activity, final String message) throws Exception {
        waitFor("snackbar " + message, () -> shown(activity.getWindow().getDecorView(), message));
    }

    /**
     * A depth-first search for a TextView with exactly this text. Unlike AppHost.print, it does
     * not check visibility.
     */
    private static boolean shown(View view, String message) {
        if (view instanceof TextView && message.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void touchMap(MainActivity home, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (100, 100), sent to the map fragment's view and recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, 100, 0);
        home.getSupportFragmentManager().findFragmentById(R.id.mapView).getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void dragTo(MainActivity home, double lat, double lng, float zoom) {
        touchMap(home, MotionEvent.ACTION_DOWN);
        touchMap(home, MotionEvent.ACTION_MOVE);
        // The camera moves between ACTION_MOVE and ACTION_UP, so the release sees the new target
        // as a finished drag.
        MainActivity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        touchMap(home, MotionEvent.ACTION_UP);
    }

    private static void searchPlace(MainActivity home, String name) {
        // Uses the platform fragment manager, not the support one. Child 0 of the box is taken as
        // the text field and child 1 as the control that runs the search.
        View box = home.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        EditText field = (EditText) ((ViewGroup) box).getChildAt(0);
        field.setText(name);
        ((ViewGroup) box).getChildAt(1).performClick();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, then idles the looper so any dialog or restart it posts has
        // happened.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static String pref(String key) {
        // Reloads sh_Pref first. The result is null for an absent key, which the assertNull checks
        // rely on.
        CommonFunction.SharedPreference();
        return CommonFunction.sh_Pref.getString(key, null);
    }

    private static String recentRows() {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = DataBaseHelper.salamtaxi_customer.rawQuery("select * from Recent_Credentials", null)) {
            while (c.moveToNext()) {
                // Columns 0 to 4 joined by '|', with ';' between rows. For example, one pickup at
                // Lagos gives LAGOS|6.52|3.37|id|0.
                rows.append(rows.length() > 0 ? ";" : "").append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                        .append(c.getString(2)).append('|').append(c.getString(3)).append('|').append(c.getString(4));
            }
        }
        return rows.toString();
    }

    private static int count(String table) {
        try (Cursor c = DataBaseHelper.salamtaxi_customer.rawQuery("select * from " + table, null)) {
            return c.getCount();
        }
    }

    /** The map stand-in keeps its markers privately; the test reads them as the map holds them. */
    private static List<Object> markers(GoogleMap map) {
        List<Object> markers = getField(map, "markers");
        // Copied while holding the list's monitor, so the caller can iterate a snapshot while
        // refreshes go on.
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    private static int lastMarkerId(GoogleMap map) {
        // nextMarkerId - 1 is the id of the marker added last.
        return (int) getField(map, "nextMarkerId") - 1;
    }

    /**
     * The first 1.5 s lets a refresh already in flight finish before the last id is recorded.
     * After 2.5 s more, covering two or more one-second cycles, the last id must not have changed.
     */
    private static void assertPollingStops(GoogleMap map) throws Exception {
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        int stopped = lastMarkerId(map);
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(stopped, lastMarkerId(map));
    }
}
