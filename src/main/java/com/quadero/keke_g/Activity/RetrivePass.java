/*
 * Collects an account e-mail, checks it locally, and posts it to the server in ForgotPasswordTask.
 * The submit click starts the task only when the e-mail is not empty and the device is online. The
 * task shows the progress dialog, posts the e-mail off the main thread, and reports the outcome as
 * a toast. The task also carries the server's "message" from its background step to its result
 * step. Every exit, whether the up arrow, back or a success, goes through back().
 */
package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.AsyncTask;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Forgotten password: the user types the e-mail of the account and the server
 * (api + php_FORGOT_PASSWORD, param "email") sends a new password. Its "message" is shown as a
 * toast; on success ("1") the screen goes back to LoginActivity, otherwise it stays. Started by
 * LoginActivity, which finishes itself, so back also returns to LoginActivity.
 */
public class RetrivePass extends AppCompatActivity {

    EditText et_email;
    Button btn_submit;
    ActionBar actionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrive_pass);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.scr_forgot_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow calls back() rather than finish(), so it behaves exactly like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        et_email = (EditText) findViewById(R.id.et_forgot_email);
        btn_submit = (Button) findViewById(R.id.btn_forgot_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a blank entry is refused here; unlike the sign-up form, no check for "@" is
                // made.
                String email = et_email.getText().toString().trim();
                if (email.equals("")) {
                    Toast.makeText(RetrivePass.this, getString(R.string.pleaseenteremailid), Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                } else if (!CommonFunction.IsInternetOn()) {
                    Toast.makeText(RetrivePass.this, getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                } else {
                    // A new task object is needed for each tap, because an AsyncTask instance can
                    // be executed only once.
                    new ForgotPasswordTask().execute(email);
                }
            }
        });
    }

    /**
     * POSTs the e-mail to api + php_FORGOT_PASSWORD. doInBackground returns the reply's
     * "success" (null when the call or the JSON failed) and keeps its "message";
     * onPostExecute shows the message and, on "1", goes back to LoginActivity.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {

        /**
         * This field is set in doInBackground and read in onPostExecute; AsyncTask makes the
         * background write visible to the main thread.
         */
        String str_message = "";

        @Override
        protected void onPreExecute() {
            CommonFunction.showTProgress(RetrivePass.this);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", params[0]));
                JSONObject json_data = CommonFunction.postForm(CommonFunction.php_FORGOT_PASSWORD,
                        nameValuePairs);
                // The message is read before "success", so it is kept even when the reply is a
                // failure; optString gives "" when the key is absent.
                str_message = json_data.optString("message", "");
                // A reply without "success" throws JSONException, and like any other exception it
                // ends in the catch and yields null.
                return json_data.getString("success");
            } catch (Exception e) {
                System.out.println("forgotpassword error " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the branches, so it closes on every outcome.
            CommonFunction.dismissTProgress();

            // A null result means the call or the parsing failed, while "1" means success; any
            // other value, e.g. "0", shows the server's text or the generic error and leaves the
            // user on this screen.
            if (result == null) {
                Toast.makeText(RetrivePass.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            } else if (result.trim().equals("1")) {
                String message = str_message.trim().equals("") ? getString(R.string.scr_password_sent) : str_message;
                Toast.makeText(RetrivePass.this, message, Toast.LENGTH_LONG).show();
                back();
            } else {
                String message = str_message.trim().equals("") ? getString(R.string.somethingwentwrong) : str_message;
                Toast.makeText(RetrivePass.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void back() {
        // LoginActivity is started explicitly and this screen finishes, so the login screen
        // reappears and this one leaves the stack.
        startActivity(new Intent(RetrivePass.this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
