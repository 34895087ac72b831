package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.hbb20.CountryCodePicker;
import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

/**
 * Sign-up form: first name, last name, e-mail, password and mobile number (with its country
 * code). A valid form is stored in the CommonFunction sign-up fields and handed to
 * sms_code_verify_Activity, which sends the SMS code, checks it and registers the account.
 * The extra "key" tells that screen whether the account is a plain one ("1") or linked to the
 * Facebook profile signed in on the device ("2").
 *
 * CommonFunction.chk_signup is left as the caller set it: sms_code_verify_Activity reads it to
 * decide where to go after the registration.
 */
public class SignupActivity extends AppCompatActivity {

    /** Value of the "key" extra for a plain sign-up. */
    public static final String KEY_PLAIN = "1";
    /** Value of the "key" extra for a sign-up linked to the current Facebook profile. */
    public static final String KEY_FACEBOOK = "2";

    EditText et_fname, et_lname, et_email, et_password, et_phone;
    CountryCodePicker ccp;
    Button btn_signup;
    ActionBar actionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_signup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.scr_signup_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        et_fname = (EditText) findViewById(R.id.et_signup_fname);
        et_lname = (EditText) findViewById(R.id.et_signup_lname);
        et_email = (EditText) findViewById(R.id.et_signup_email);
        et_password = (EditText) findViewById(R.id.et_signup_password);
        ccp = (CountryCodePicker) findViewById(R.id.ccp_signup);
        et_phone = (EditText) findViewById(R.id.et_signup_phone);
        btn_signup = (Button) findViewById(R.id.btn_signup);

        prefillFromFacebook();

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }

    /**
     * Puts the first and last name of the signed-in Facebook profile, if any, into the empty
     * name fields.
     */
    private void prefillFromFacebook() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            return;
        }
        if (isEmpty(et_fname.getText().toString()) && !isEmpty(profile.getFirstName())) {
            et_fname.setText(profile.getFirstName());
        }
        if (isEmpty(et_lname.getText().toString()) && !isEmpty(profile.getLastName())) {
            et_lname.setText(profile.getLastName());
        }
    }

    /**
     * Checks the form (a toast and the field's focus for the first problem found), fills
     * CommonFunction.Fname, Lname, Email, Pwd, code_mobnum, FbId and FbImage, and starts
     * sms_code_verify_Activity with the extra "key".
     */
    private void signup() {
        String fname = et_fname.getText().toString().trim();
        String lname = et_lname.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString();
        String mobile = et_phone.getText().toString().trim().replaceAll("[\\s-]", "");

        if (fname.equals("")) {
            refuse(et_fname, getString(R.string.scr_enter_first_name));
        } else if (lname.equals("")) {
            refuse(et_lname, getString(R.string.scr_enter_last_name));
        } else if (email.equals("") || !email.contains("@")) {
            refuse(et_email, getString(R.string.pleaseenteremailid));
        } else if (password.trim().equals("")) {
            refuse(et_password, getString(R.string.pleaseenterpassword));
        } else if (password.length() < 6) {
            refuse(et_password, getString(R.string.passwordmustbeatlease6characters));
        } else if (mobile.equals("") || !mobile.matches("[0-9]+")) {
            refuse(et_phone, getString(R.string.pleaseenterphonenumber));
        } else {
            // A trunk "0" is dropped, as on NewLoginActivity: +234 and 08012345678 give
            // 2348012345678.
            if (mobile.startsWith("0")) {
                mobile = mobile.substring(1);
            }
            if (mobile.equals("")) {
                refuse(et_phone, getString(R.string.pleaseenterphonenumber));
                return;
            }

            CommonFunction.Fname = fname;
            CommonFunction.Lname = lname;
            CommonFunction.Email = email;
            CommonFunction.Pwd = password;
            CommonFunction.code_mobnum = countryCodeDigits() + mobile;

            String key = KEY_PLAIN;
            Profile profile = Profile.getCurrentProfile();
            if (profile != null && !isEmpty(profile.getId())) {
                key = KEY_FACEBOOK;
                CommonFunction.FbId = profile.getId();
                Uri picture = profile.getProfilePictureUri(200, 200);
                CommonFunction.FbImage = picture != null ? picture.toString() : null;
            } else {
                // Nothing of an earlier Facebook sign-up may go with a plain one.
                CommonFunction.FbId = null;
                CommonFunction.FbImage = null;
            }
            System.out.println("signup code_mobnum= " + CommonFunction.code_mobnum + " key= " + key);

            Intent intent = new Intent(SignupActivity.this, sms_code_verify_Activity.class);
            intent.putExtra("key", key);
            startActivity(intent);
            // sms_code_verify_Activity's back opens a new SignupActivity.
            finish();
        }
    }

    /**
     * The selected country code without its "+" (e.g. "234"), "" when none is selected.
     */
    private String countryCodeDigits() {
        String countrycode = ccp.getSelectedCountryCodeWithPlus();
        if (countrycode == null) {
            return "";
        }
        countrycode = countrycode.trim();
        if (countrycode.startsWith("+")) {
            countrycode = countrycode.substring(1);
        }
        return countrycode;
    }

    private void refuse(EditText field, String message) {
        Toast.makeText(SignupActivity.this, message, Toast.LENGTH_SHORT).show();
        field.requestFocus();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().equals("");
    }

    private void back() {
        startActivity(new Intent(SignupActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
