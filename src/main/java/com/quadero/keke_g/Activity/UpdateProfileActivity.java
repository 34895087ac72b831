package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;
import com.quadero.keke_g.Supports.ProfileUpdateTask;

/**
 * The profile screen of the signed-in user, opened from the drawer header. It shows the
 * Login_Credentials row loaded by CommonFunction.getDb and offers two saves, each through
 * ProfileUpdateTask: name and phone (php_UPDATE_PROFILE, apitype "1") and e-mail and password
 * (php_UPDATE_EMAIL_PASSWORD, apitype "2"). On success ProfileUpdateTask updates the row and
 * reopens this screen, which then shows the new values. Back goes to MainActivity.
 */
public class UpdateProfileActivity extends AppCompatActivity {

    CommonFunction cf;
    EditText et_fname, et_lname, et_phone, et_email, et_password;
    Button btn_save_profile, btn_save_account;
    ActionBar actionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        cf = new CommonFunction(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.scr_profile_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        et_fname = (EditText) findViewById(R.id.et_profile_fname);
        et_lname = (EditText) findViewById(R.id.et_profile_lname);
        et_phone = (EditText) findViewById(R.id.et_profile_phone);
        et_email = (EditText) findViewById(R.id.et_profile_email);
        et_password = (EditText) findViewById(R.id.et_profile_password);
        btn_save_profile = (Button) findViewById(R.id.btn_profile_save);
        btn_save_account = (Button) findViewById(R.id.btn_profile_save_account);

        showProfile();

        btn_save_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNameAndPhone();
            }
        });

        btn_save_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmailAndPassword();
            }
        });
    }

    /**
     * Loads the signed-in row (CommonFunction.getDb) and puts its values into the fields. The
     * password field starts empty: a new password is typed there.
     */
    private void showProfile() {
        cf.getDb(this);
        et_fname.setText(text(CommonFunction.Str_fname));
        et_lname.setText(text(CommonFunction.Str_lname));
        et_phone.setText(text(CommonFunction.Str_phone));
        et_email.setText(text(CommonFunction.Str_email));
        et_password.setText("");
    }

    /**
     * Sends first name, last name and phone (first name and phone required) as apitype "1".
     */
    private void saveNameAndPhone() {
        String fname = et_fname.getText().toString().trim();
        String lname = et_lname.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();

        if (fname.equals("")) {
            refuse(et_fname, getString(R.string.scr_enter_first_name));
        } else if (phone.equals("")) {
            refuse(et_phone, getString(R.string.pleaseenterphonenumber));
        } else {
            new ProfileUpdateTask(this).inputs(CommonFunction.php_UPDATE_PROFILE, "1",
                    CommonFunction.Str_userId, fname, lname, phone);
        }
    }

    /**
     * Sends the e-mail and the new password (both required, the password at least 6
     * characters) as apitype "2".
     */
    private void saveEmailAndPassword() {
        String email = et_email.getText().toString().trim();
        String pass = et_password.getText().toString();

        if (email.equals("") || !email.contains("@")) {
            refuse(et_email, getString(R.string.pleaseenteremailid));
        } else if (pass.trim().equals("")) {
            refuse(et_password, getString(R.string.pleaseenterpassword));
        } else if (pass.length() < 6) {
            refuse(et_password, getString(R.string.passwordmustbeatlease6characters));
        } else {
            new ProfileUpdateTask(this).inputs(CommonFunction.php_UPDATE_EMAIL_PASSWORD, "2",
                    CommonFunction.Str_userId, pass, email, null);
        }
    }

    private void refuse(EditText field, String message) {
        Toast.makeText(UpdateProfileActivity.this, message, Toast.LENGTH_SHORT).show();
        field.requestFocus();
    }

    /** The stored value for display: null and "null" read as "". */
    private static String text(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    private void back() {
        startActivity(new Intent(UpdateProfileActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
