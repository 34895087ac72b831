/*
 * Drives the account screens end to end under Robolectric against a stub server: login by email,
 * Facebook and phone, sign-up with SMS codes, forgotten password, terms, and the profile. Before
 * each test the login table, the CommonFunction flags and the shared preferences are reset, so
 * each test starts as a signed-out guest. Fresh phone numbers and emails come from one counter, so
 * accounts never clash on the server. Tests check three things: toasts, the next started activity,
 * and rows of the local Login_Credentials table. Helpers wait for asynchronous toasts and SMS, and
 * build real SMS_RECEIVED broadcasts.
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
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.quadero.keke_g.Activity.CurrentPlanActivity;
import com.quadero.keke_g.Activity.LoginActivity;
import com.quadero.keke_g.Activity.MainActivity;
import com.quadero.keke_g.Activity.NewLoginActivity;
import com.quadero.keke_g.Activity.NewOTPActivity;
import com.quadero.keke_g.Activity.RetrivePass;
import com.quadero.keke_g.Activity.SignupActivity;
import com.quadero.keke_g.Activity.TermsConditionActivity;
import com.quadero.keke_g.Activity.TrackRide;
import com.quadero.keke_g.Activity.UpdateProfileActivity;
import com.quadero.keke_g.Activity.sms_code_verify_Activity;
import com.quadero.keke_g.DataBase.DataBaseHelper;
import com.quadero.keke_g.Supports.CommonFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubserver.StubServer;

/** Account jobs: email, Facebook and phone login, sign-up, forgotten password, terms, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Starts from the clock modulo 10,000,000, so values differ between runs as well as within
     * one; each helper that uses it increments it first. For example, a start of 4200000 gives the
     * first nigerian() call "804200001".
     */
    private static long seq = System.currentTimeMillis() % 10000000L;
    /**
     * JUnit makes a new rule instance for each test; tests use its open to start a screen and next
     * to follow the screen that was started after it.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Runs before every test so that it starts signed out: Facebook is logged out, the local login
     * table is emptied, the login and sign-up flags are zeroed, and the shared preferences are
     * cleared.
     */
    @Before
    public void signedOutGuest() {
        TestServer.get();
        LoginManager.getInstance().logOut();
        // The table is created before the delete on the next line, which would fail on a missing
        // table.
        new DataBaseHelper(app()).CreateTable(2);
        DataBaseHelper.salamtaxi_customer.execSQL("delete from Login_Credentials");
        CommonFunction.chk_login = 0;
        CommonFunction.chk_signup = 0;
        CommonFunction.init(app());
        // The clear runs after CommonFunction.init, on the editor that the tests use afterwards
        // for the plan-screen prefs.
        CommonFunction.toEdit.clear().commit();
    }

    // ------------------------------------------------------------------ email login

    @Test
    public void emailLoginFromGuestPromptShowsTheUserInTheDrawer() throws Exception {
        String phone = "234" + nigerian(), email = email();
        String id = register(phone, email, null);
        MainActivity guest = screens.open(MainActivity.class, null);
        // A guest opening ride history gets a sign-in prompt; its signinbtn leads to the email
        // login screen.
        drawer(guest, R.id.nav_Ride_History);
        ShadowDialog.getLatestDialog().findViewById(R.id.signinbtn).performClick();
        LoginActivity login = screens.next(LoginActivity.class);

        type(login, R.id.et_username, email);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        MainActivity main = screens.next(MainActivity.class);

        // status "1" in the local row is how these tests tell that the user is logged in.
        assertEquals("1", column(id, "status"));
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Ada", text(nav.getHeaderView(0), R.id.nameTvId));
        assertEquals(email, text(nav.getHeaderView(0), R.id.emailTvId));
    }

    @Test
    public void emailLoginRefusesMissingOrShortInputAndShowsTheServersRefusal() throws Exception {
        String email = email();
        register("234" + nigerian(), email, null);
        LoginActivity login = screens.open(LoginActivity.class, null);
        // Each row holds the username, the password and the name of the string resource expected
        // as the toast. A single space counts as a missing password.
        String[][] cases = {{"", "secret1", "pleaseenteremailid"}, {email, " ", "pleaseenterpassword"},
                {email, "12345", "passwordmustbeatlease6characters"}};
        for (String[] c : cases) {
            type(login, R.id.et_username, c[0]);
            type(login, R.id.et_password, c[1]);
            login.findViewById(R.id.btnlogin).performClick();
            assertEquals(string(c[2]), ShadowToast.getTextOfLatestToast());
        }
        // The email from the last case is still in the field, and the six-character wrong password
        // passes the local checks, so the server's refusal is what gets shown.
        type(login, R.id.et_password, "wrong12");
        login.findViewById(R.id.btnlogin).performClick();
        toast("Invalid email or password");
        assertNull(startedActivity());
        // The refused login must leave no local row.
        assertEquals(0, rows());
    }

    // ------------------------------------------------------------------ Facebook login

    @Test
    public void facebookProfileLogsInAKnownIdAndShowsTheServersMessageForAnUnknownOne() throws Exception {
        String fbId = "fb" + (++seq);
        String id = register("234" + nigerian(), email(), fbId);
        LoginActivity login = screens.open(LoginActivity.class, null);

        // Setting the current Facebook profile is what drives the Facebook path on the open login
        // screen; no button is clicked.
        Profile.setCurrentProfile(new Profile("fb-unknown-" + seq, "Eve", null, "Obi", "Eve Obi", null));
        toast("Facebook account not registered, please sign up");
        assertEquals(0, rows());

        Profile known = new Profile(fbId, "Ada", null, "Obi", "Ada Obi", null);
        Profile.setCurrentProfile(known);
        screens.next(MainActivity.class);
        assertEquals("1", column(id, "status"));
        // The stored image is the profile picture URI at 100 by 100.
        assertEquals(known.getProfilePictureUri(100, 100).toString(), column(id, "fbimage"));
        assertTrue(ShadowToast.showedToast(string("successfullylogin")));
    }

    @Test
    public void emailAndFacebookLoginSayWhenTheServerFails() throws Exception {
        LoginActivity login = screens.open(LoginActivity.class, null);
        // Both the email request and the Facebook request below meet the stopped server; failed()
        // resets the toasts between them so each failure is seen on its own.
        serverDown();
        type(login, R.id.et_username, email());
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btnlogin).performClick();
        failed();
        Profile.setCurrentProfile(new Profile("fb" + (++seq), "Ada", null, "Obi", "Ada Obi", null));
        failed();
        assertEquals(0, rows());
        assertNull(startedActivity());
    }

    // ------------------------------------------------------------------ sign-up

    @Test
    public void signUpFromTheRegisterLinkTakesTheCodeFilledByMessageReceiver() throws Exception {
        String local = nigerian(), phone = "234" + local, email = email();
        LoginActivity login = screens.open(LoginActivity.class, null);
        login.findViewById(R.id.register).performClick();
        SignupActivity signup = screens.next(SignupActivity.class);
        fillSignup(signup, "Ada", "Obi", email, "secret1", "0" + local);
        sms_code_verify_Activity verify = screens.next(sms_code_verify_Activity.class);
        // key "1" marks the code screen opened from a plain sign-up; the plan-screen path in the
        // next test gives "2".
        assertEquals("1", verify.getIntent().getStringExtra("key"));

        StubServer.Sms sms = smsTo(phone, string("tv_msgotpbegin"));
        // The caught SMS fills the code box on its own, as the following assertion shows; only
        // submit is clicked.
        smsArrives(sms.text());
        assertEquals(sms.text(), text(verify, R.id.et_smscode));
        verify.findViewById(R.id.btnsubmit).performClick();
        screens.next(MainActivity.class);

        String id = columnByEmail(email, "userid");
        assertEquals("1", column(id, "status"));
        assertEquals(phone, column(id, "phonenum"));
        assertNotNull(smsTo(phone, string("tv_msgreg")));
        // The account must exist on the server as well, not only in the local table.
        assertEquals("1", post("login.php", "email", email, "pwd", "secret1").getString("success"));
    }

    @Test
    public void signUpWithFacebookFromThePlanScreenBooksThePendingRide() throws Exception {
        String local = nigerian(), phone = "234" + local, email = email(), fbId = "fb" + (++seq);
        Profile fb = new Profile(fbId, "Ada", null, "Obi", "Ada Obi", null);
        Profile.setCurrentProfile(fb);
        // The pickup and drop points, with the static booking type and car type set next, make up
        // the pending ride that the plan screen books.
        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, "Allen Avenue, Ikeja")
                .putString(CommonFunction.TAG_SHARED_PICK_LAT, "6.6018").putString(CommonFunction.TAG_SHARED_PICK_LNG, "3.3515")
                .putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, "Lekki Phase 1")
                .putString(CommonFunction.TAG_SHARED_DROP_LAT, "6.4478").putString(CommonFunction.TAG_SHARED_DROP_LNG, "3.4723").commit();
        MainActivity.str_bookType = "now";
        MainActivity.str_carType = "C";
        CurrentPlanActivity plan = screens.open(CurrentPlanActivity.class, null);
        plan.findViewById(R.id.btn_confirm).performClick();
        // The first dialog is dismissed with cancelbtn, and the one after it offers signupbtn.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.signupbtn).performClick();
        SignupActivity signup = screens.next(SignupActivity.class);
        // The sign-up form is prefilled from the current Facebook profile.
        assertEquals("Ada", text(signup, R.id.et_signup_fname));
        assertEquals("Obi", text(signup, R.id.et_signup_lname));

        fillSignup(signup, "Ada", "Obi", email, "secret1", local);
        sms_code_verify_Activity verify = screens.next(sms_code_verify_Activity.class);
        assertEquals("2", verify.getIntent().getStringExtra("key"));
        // Here the code is typed in rather than caught from an SMS.
        type(verify, R.id.et_smscode, code(smsTo(phone, string("tv_msgotpbegin")).text()));
        verify.findViewById(R.id.btnsubmit).performClick();

        Dialog done = congratulated(verify);
        done.findViewById(R.id.okbtn).performClick();
        // The main looper is drained so the track screen start posted after okbtn is recorded.
        ShadowLooper.idleMainLooper();
        Intent track = started(TrackRide.class);

        String id = columnByEmail(email, "userid");
        // On this path the image is stored at 200 by 200.
        assertEquals(fb.getProfilePictureUri(200, 200).toString(), column(id, "fbimage"));
        JSONObject current = post("checkcurrentbooking.php", "userid", id);
        assertEquals("1", current.getString("success"));
        // The track screen gets the reference id of the user's current booking on the server.
        assertEquals(current.getJSONArray("product").getJSONObject(0).getString("referanceid"), track.getStringExtra("rid"));
        assertEquals("1", post("fb_login.php", "facebookid", fbId).getString("success"));
    }

    @Test
    public void signUpRefusesBadFormsWrongCodesAndAnEmailAlreadyRegistered() throws Exception {
        String taken = email(), local = nigerian(), phone = "234" + local;
        register("234" + nigerian(), taken, null);
        SignupActivity signup = screens.open(SignupActivity.class, null);
        // Too short a password is refused before the phone number is checked.
        fillSignup(signup, "Ada", "Obi", taken, "12345", local);
        assertEquals(string("passwordmustbeatlease6characters"), ShadowToast.getTextOfLatestToast());
        fillSignup(signup, "Ada", "Obi", taken, "secret1", "80a1");
        assertEquals(string("pleaseenterphonenumber"), ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves the form.
        assertNull(startedActivity());

        fillSignup(signup, "Ada", "Obi", taken, "secret1", local);
        sms_code_verify_Activity verify = screens.next(sms_code_verify_Activity.class);
        String code = code(smsTo(phone, string("tv_msgotpbegin")).text());
        // Submitting with the code box still empty counts as a mismatch.
        verify.findViewById(R.id.btnsubmit).performClick();
        assertEquals(string("smsverificationmismatched"), ShadowToast.getTextOfLatestToast());
        // The wrong code is always one that differs from the real one: "2222" when the real code
        // is "1111", and "1111" otherwise.
        type(verify, R.id.et_smscode, code.equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.btnsubmit).performClick();
        ShadowToast.reset();
        toast(string("smsverificationmismatched"));

        type(verify, R.id.et_smscode, code);
        verify.findViewById(R.id.btnsubmit).performClick();
        screens.next(MainActivity.class);
        // The server refuses the taken email, yet the flow still moves on to the home screen, with
        // no local row written.
        assertTrue(ShadowToast.showedToast("Email id already exists"));
        assertEquals(0, rows());
    }

    @Test
    public void signUpCodeScreenSaysWhenTheServerFailsToSendOrCheckTheCode() throws Exception {
        serverDown();
        // Opening the code screen with key "1" already sends a request, and it fails on the
        // stopped server.
        sms_code_verify_Activity verify = screens.open(sms_code_verify_Activity.class, new Intent().putExtra("key", "1"));
        failed();
        type(verify, R.id.et_smscode, "1234");
        verify.findViewById(R.id.btnsubmit).performClick();
        failed();
        assertNull(startedActivity());
    }

    @Test
    public void signUpCodeScreenTurnedKeepsItsCodeAndSignsUp() throws Exception {
        String local = nigerian(), phone = "234" + local, email = email();
        fillSignup(screens.open(SignupActivity.class, null), "Ada", "Obi", email, "secret1", local);
        // Waits until the sign-up screen has started the code screen, so that started(...) below
        // has an intent to build it from.
        waitFor("code screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        ActivityController<sms_code_verify_Activity> turned = Robolectric.buildActivity(sms_code_verify_Activity.class,
                started(sms_code_verify_Activity.class)).setup();
        String code = code(smsTo(phone, string("tv_msgotpbegin")).text());
        // Recreating the activity is the turn of the screen; the code is typed only after it.
        sms_code_verify_Activity verify = turned.recreate().get();
        type(verify, R.id.et_smscode, code);
        verify.findViewById(R.id.btnsubmit).performClick();
        screens.next(MainActivity.class);
        assertEquals("1", columnByEmail(email, "status"));
    }

    @Test
    public void signUpFromThePlanScreenSaysWhenTheBookingRequestFails() throws Exception {
        String local = nigerian(), email = email();
        // Set as if sign-up began from the plan screen, so that after registration a booking
        // request follows.
        CommonFunction.chk_signup = 1;
        fillSignup(screens.open(SignupActivity.class, null), "Ada", "Obi", email, "secret1", local);
        sms_code_verify_Activity verify = screens.next(sms_code_verify_Activity.class);
        type(verify, R.id.et_smscode, code(smsTo("234" + local, string("tv_msgotpbegin")).text()));
        verify.findViewById(R.id.btnsubmit).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        // Polls the server's login for up to 750 times 20 ms, about 15 seconds, until registration
        // has gone through.
        for (int i = 0; i < 750 && !"1".equals(post("login.php", "email", email, "pwd", "secret1").getString("success")); i++) {
            // The main looper is stepped one task at a time, and only while the checking dialog is
            // still the latest. This keeps the request that follows registration from running
            // before the server is stopped.
            if (ShadowDialog.getLatestDialog() == checking && !ShadowLooper.shadowMainLooper().isIdle()) {
                ShadowLooper.shadowMainLooper().runOneTask(); // till the code is checked and the registration sent
            }
            Thread.sleep(20);
        }
        // Stopping the server here makes the request after registration fail, while the account
        // already exists.
        serverDown();
        failed();
        // Even after that failure the home screen opens and the user stays logged in locally.
        started(MainActivity.class);
        assertEquals("1", columnByEmail(email, "status"));
    }

    // ------------------------------------------------------------------ forgotten password

    @Test
    public void forgotPasswordFromTheLoginLinkSendsTheAccountsPasswordToItsPhone() throws Exception {
        String phone = "234" + nigerian(), email = email();
        register(phone, email, null);
        LoginActivity login = screens.open(LoginActivity.class, null);
        login.findViewById(R.id.forgotpassword).performClick();
        RetrivePass forgot = screens.next(RetrivePass.class);
        type(forgot, R.id.et_forgot_email, email);
        forgot.findViewById(R.id.btn_forgot_submit).performClick();

        toast("A new password has been sent to your mobile number");
        String text = smsTo(phone, "Your new password is").text();
        // The new password is the last space-separated word of the SMS.
        String password = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals("1", post("login.php", "email", email, "pwd", password).getString("success"));
        // After the reset the app returns to the email login screen.
        screens.next(LoginActivity.class);
    }

    @Test
    public void forgotPasswordRefusesAnEmptyFieldAndShowsTheServersRefusal() throws Exception {
        RetrivePass forgot = screens.open(RetrivePass.class, null);
        forgot.findViewById(R.id.btn_forgot_submit).performClick();
        assertEquals(string("pleaseenteremailid"), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_forgot_email, email());
        forgot.findViewById(R.id.btn_forgot_submit).performClick();
        // An unknown email is refused by the server and no screen is started.
        toast("Email id not registered");
        assertNull(startedActivity());
    }

    // ------------------------------------------------------------------ phone login, terms

    @Test
    public void phoneLoginAfterLogoutFillsTheNigerianCodeAndOpensHome() throws Exception {
        String local = nigerian(), phone = "234" + local, email = email();
        String id = register(phone, email, null);
        logIn(id, "Ada", email, phone);
        MainActivity main = screens.open(MainActivity.class, null);
        drawer(main, R.id.nav_logout);
        // Clicking cancelbtn in the logout dialog leads to the phone login screen with the local
        // row gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
        NewLoginActivity newLogin = screens.next(NewLoginActivity.class);
        assertEquals(0, rows());

        type(newLogin, R.id.et_mob, "0" + local);
        newLogin.findViewById(R.id.btn_join).performClick();
        NewOTPActivity otp = screens.next(NewOTPActivity.class);
        // The code comes to the OTP screen as the "sname" extra, and the four boxes are already
        // filled with it.
        String code = otp.getIntent().getStringExtra("sname");
        assertEquals(code, text(otp, R.id.et_otp1) + text(otp, R.id.et_otp2) + text(otp, R.id.et_otp3) + text(otp, R.id.et_otp4));
        screens.next(MainActivity.class);

        assertEquals("1", column(id, "status"));
        assertEquals(email, column(id, "email"));
        assertEquals("234", column(id, "ccode"));
        // No SMS may be sent to the number on this path.
        assertNull(TestServer.get().lastSmsTo(phone));
    }

    @Test
    public void phoneLoginByGatewaySmsTakesATypedCodeAfterAWrongOne() throws Exception {
        String local = "2" + (++seq), phone = "233" + local;
        NewLoginActivity newLogin = screens.open(NewLoginActivity.class, null);
        ((Spinner) newLogin.findViewById(R.id.ccp)).setSelection(1);
        type(newLogin, R.id.et_mob, local);
        newLogin.findViewById(R.id.btn_join).performClick();
        NewOTPActivity otp = screens.next(NewOTPActivity.class);
        assertTrue(ShadowToast.showedToast(string("smsverificationcodesendmobile")));
        // The screen has asked the gateway to send an SMS; the code is taken from its text.
        String code = code(smsTo(phone, string("tv_msgotpbegin")).text());

        typeCode(otp, code.equals("1111") ? "2222" : "1111");
        toast(string("smsverificationmismatched"));
        // A wrong code must not log in.
        assertEquals(0, rows());
        typeCode(otp, code);
        screens.next(MainActivity.class);
        // Looked up by phone number, since the test never learns the user id.
        assertEquals(phone, columnWhere("phonenum", phone, "phonenum"));
        assertEquals("233", columnWhere("phonenum", phone, "ccode"));
    }

    @Test
    public void phoneLoginByCaughtSmsVerifiesOnceAndResumesTheRideInProgress() throws Exception {
        String local = "2" + (++seq), phone = "233" + local;
        // The user and a ride booked now exist before the login, so the login has a ride in
        // progress to resume.
        String id = userByPhone(phone);
        JSONObject booked = post("booking.php", "userid", id, "picklatitude", "5.6037", "picklongtitude", "-0.1870",
                "picklocation", "Osu, Accra", "cartype", "C", "bktype", "now", "orderid", "NULL", "autoid", "0");
        String ref = booked.getJSONArray("product").getJSONObject(0).getString("referanceid");
        NewLoginActivity newLogin = screens.open(NewLoginActivity.class, null);
        ((Spinner) newLogin.findViewById(R.id.ccp)).setSelection(1);
        type(newLogin, R.id.et_mob, local);
        newLogin.findViewById(R.id.btn_join).performClick();
        NewOTPActivity otp = screens.next(NewOTPActivity.class);

        String text = smsTo(phone, string("tv_msgotpbegin")).text();
        smsArrives(text);
        // The caught SMS fills all four boxes with the code.
        assertEquals(code(text), text(otp, R.id.et_otp1) + text(otp, R.id.et_otp2) + text(otp, R.id.et_otp3) + text(otp, R.id.et_otp4));
        TrackRide track = screens.next(TrackRide.class);
        // The track screen resumes the ride booked above by its reference id.
        assertEquals(ref, track.getIntent().getStringExtra("rid"));
        // one SMS, one verification: filling the fourth box must not verify (and log in) again
        assertEquals(1, rows());
        assertEquals("1", column(id, "status"));
    }

    @Test
    public void phoneLoginRefusesEmptyShortLongAndLetterNumbersAndOpensTheTerms() throws Exception {
        NewLoginActivity newLogin = screens.open(NewLoginActivity.class, null);
        // An empty number, numbers too short or too long, and letters each give the same
        // phone-number toast; the bad input is the assertion message.
        for (String bad : new String[]{"", "0", "80123", "801234567890", "abcdefg"}) {
            ShadowToast.reset();
            type(newLogin, R.id.et_mob, bad);
            newLogin.findViewById(R.id.btn_join).performClick();
            assertEquals(bad, string("pleaseenterphonenumber"), ShadowToast.getTextOfLatestToast());
        }
        assertNull(startedActivity());

        newLogin.findViewById(R.id.tv_tc).performClick();
        TermsConditionActivity terms = screens.next(TermsConditionActivity.class);
        assertEquals(string("terms_text"), text(terms, R.id.tv_terms));
        // Opening the terms leaves the login screen in place underneath.
        assertFalse(newLogin.isFinishing());
    }

    @Test
    public void otpScreenIgnoresACaughtSmsWithoutACode() throws Exception {
        NewOTPActivity otp = screens.open(NewOTPActivity.class, null);
        smsArrives("Your driver is on the way");
        // Only the first and last boxes are checked; both stay empty and the screen stays open.
        assertEquals("", text(otp, R.id.et_otp1) + text(otp, R.id.et_otp4));
        assertFalse(otp.isFinishing());
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileFromTheDrawerHeaderSavesNameAndPhoneThenEmailAndPassword() throws Exception {
        String phone = "234" + nigerian(), email = email(), newPhone = "234" + nigerian(), newEmail = email();
        String id = register(phone, email, null);
        logIn(id, "Ada", email, phone);
        MainActivity main = screens.open(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_lay).performClick();
        UpdateProfileActivity profile = screens.next(UpdateProfileActivity.class);
        assertEquals("Ada", text(profile, R.id.et_profile_fname));
        assertEquals(phone, text(profile, R.id.et_profile_phone));
        assertEquals(email, text(profile, R.id.et_profile_email));

        type(profile, R.id.et_profile_fname, "Bola");
        type(profile, R.id.et_profile_phone, newPhone);
        // The first save covers name and phone; the screen then restarts itself, so the next
        // screen is a new UpdateProfileActivity.
        profile.findViewById(R.id.btn_profile_save).performClick();
        toast(string("changedsuccess"));
        profile = screens.next(UpdateProfileActivity.class);
        assertEquals("Bola", text(profile, R.id.et_profile_fname));
        assertEquals(newPhone, column(id, "phonenum"));

        type(profile, R.id.et_profile_email, newEmail);
        type(profile, R.id.et_profile_password, "newpass1");
        // The second save covers email and password, and its result is checked both locally and by
        // a server login with the new details.
        profile.findViewById(R.id.btn_profile_save_account).performClick();
        profile = screens.next(UpdateProfileActivity.class);
        assertEquals(newEmail, text(profile, R.id.et_profile_email));
        assertEquals("newpass1", column(id, "password"));
        JSONObject server = post("login.php", "email", newEmail, "pwd", "newpass1").getJSONArray("product").getJSONObject(0);
        assertEquals("Bola", server.getString("fname"));
        assertEquals(newPhone, server.getString("phone"));
    }

    @Test
    public void profileRefusesAnEmailOfAnotherUser() throws Exception {
        String taken = email(), email = email();
        register("234" + nigerian(), taken, null);
        String id = register("234" + nigerian(), email, null);
        // The phone number here is not the one registered; only the email refusal matters.
        logIn(id, "Ada", email, "2348000000000");
        UpdateProfileActivity profile = screens.open(UpdateProfileActivity.class, null);
        type(profile, R.id.et_profile_email, taken);
        type(profile, R.id.et_profile_password, "newpass1");
        profile.findViewById(R.id.btn_profile_save_account).performClick();
        toast(string("emailalreadyexitsplsprovidemobinum"));
        // The refused email leaves the local row unchanged.
        assertEquals(email, column(id, "email"));
        assertNull(startedActivity());
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String nigerian() {
        return "80" + (++seq);
    }

    private static String email() {
        return "user" + (++seq) + "@kekeg.test";
    }

    private static String string(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    private static Intent startedActivity() {
        // Idling first lets starts posted to the main looper be recorded; getNextStartedActivity
        // then consumes the intent, so a second call sees the following start or null.
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void toast(String text) throws Exception {
        // Toasts can come from background replies, so this polls through waitFor rather than
        // checking once.
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The request's progress has closed and the user is told something went wrong. */
    private static void failed() throws Exception {
        toast(string("somethingwentwrong"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reset so that a later failed() or toast() wait cannot be met by this toast.
        ShadowToast.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void fillSignup(SignupActivity s, String first, String last, String email, String pwd, String phone) {
        type(s, R.id.et_signup_fname, first);
        type(s, R.id.et_signup_lname, last);
        type(s, R.id.et_signup_email, email);
        type(s, R.id.et_signup_password, pwd);
        type(s, R.id.et_signup_phone, phone);
        s.findViewById(R.id.btn_signup).performClick();
    }

    /** Types the code digit by digit; each box hands the focus on to the next. */
    private static void typeCode(NewOTPActivity otp, String code) {
        int[] boxes = {R.id.et_otp1, R.id.et_otp2, R.id.et_otp3, R.id.et_otp4};
        // Only the first box is focused by hand; the assertion in the loop checks that the screen
        // moved focus on to each following box.
        otp.findViewById(boxes[0]).requestFocus();
        for (int i = 0; i < 4; i++) {
            assertTrue(otp.findViewById(boxes[i]).hasFocus());
            type(otp, boxes[i], code.substring(i, i + 1));
        }
    }

    /** The newest SMS to the number whose text starts so, once the gateway has it. */
    private static StubServer.Sms smsTo(String number, String start) throws Exception {
        waitFor("SMS to " + number, () -> {
            StubServer.Sms s = TestServer.get().lastSmsTo(number);
            return s != null && s.text().startsWith(start);
        });
        // Read again after the wait; the wait only checks that the newest SMS to the number begins
        // with start.
        return TestServer.get().lastSmsTo(number);
    }

    private static String code(String sms) {
        // Keeps the last four-digit word in the text, because the leading .* is greedy; "code 4821
        // sent" gives "4821". Text with no such word is returned unchanged.
        return sms.replaceAll(".*\\b(\\d{4})\\b.*", "$1");
    }

    /** The SMS reaches the phone from the gateway's sender, as an SMS_RECEIVED broadcast. */
    private static void smsArrives(String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Each PDU built here is one message part; the broadcast carries them in "pdus" with the
        // "3gpp" format so the receiver can parse them.
        intent.putExtra("pdus", new Object[]{deliverPdu("DM-KACSMS", text)});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before the caller checks the boxes.
        ShadowLooper.idleMainLooper();
    }

    /** A 3GPP SMS-DELIVER PDU, GSM 7-bit text (letters, digits, space and .!- only). */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The sender address length is counted in semi-octets of its 7-bit packed form, rounded
        // up: an 8-character sender gives (56 + 3) / 4 = 14.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0); // alphanumeric sender
        byte[] from = pack7(sender);
        pdu.write(from, 0, from.length);
        // The protocol identifier and the data coding scheme are both 0; a coding scheme of 0
        // selects the default 7-bit alphabet that pack7 produces.
        pdu.write(0);
        pdu.write(0);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x41, 0x65, 0, 0}, 0, 7); // 2026-12-17 14:56:00
        // For 7-bit text the user data length counts characters (septets), not packed bytes.
        pdu.write(text.length());
        byte[] body = pack7(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static byte[] pack7(String s) {
        // Room for seven bits per character, rounded up to whole bytes: 8 characters need (56 + 7)
        // / 8 = 7 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            // Only the low seven bits of each char are kept, and bit is where the character starts
            // in the packed stream.
            int c = s.charAt(i) & 0x7f, bit = i * 7;
            // The low part goes into the byte where the character starts, shifted up by its offset
            // in that byte.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // At offsets 0 and 1 all seven bits fit in one byte. At offset 2 and up, the high bits
            // spill into the next byte: for character 1, bit is 7, so out[0] gets its lowest bit
            // and out[1] gets c >> 1.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }

    private static int rows() {
        // The count is of all rows, not of one user; the tests use 0 for signed out and 1 for one
        // login.
        Cursor c = DataBaseHelper.salamtaxi_customer.rawQuery("select * from Login_Credentials", null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static String column(String userId, String column) {
        return columnWhere("userid", userId, column);
    }

    private static String columnByEmail(String email, String column) {
        return columnWhere("email", email, column);
    }

    private static String columnWhere(String key, String value, String column) {
        Cursor c = DataBaseHelper.salamtaxi_customer.rawQuery(
                "select " + column + " from Login_Credentials where " + key + " = ?", new String[]{value});
        try {
            // Returns the last matching row's value, or null when no row matches.
            return c.moveToLast() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
