/*
 * Posts an email address to request a password reset. The POST must carry the form token that
 * FormToken starts fetching in onCreate. Until the token arrives, doForgotPassword hands itself to
 * the one-second wait and runs again, so one tap can poll several times before a single request
 * goes out. Unlike the signed-in screens, no Authorization header is sent; the token travels in
 * the body.
 */
package com.solvolix.cashoncoupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.FormToken;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private Button btnResetPassword;
    private EditText txtEmail;

    private TextInputLayout inputLayoutEmail;

    /**
     * Assigned at the end of onCreate. A click can only be handled after onCreate returns, so the
     * field is set before doForgotPassword can read it.
     */
    private FormToken token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayoutEmail = (TextInputLayout) findViewById(R.id.email_wraper);
        txtEmail = (EditText) findViewById(R.id.edittext_user_email);

        btnResetPassword = (Button) findViewById(R.id.button_reset_password);
        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInput()){
                    doForgotPassword();
                }
            }
        });

        // The constructor starts the token request immediately, so it is usually in flight while
        // the user is still typing.
        token = new FormToken(this);
    }

    private void doForgotPassword(){

        // An empty string means no token has arrived yet. The request is built only once get()
        // returns text.
        if(token.get().length() > 0){
            final ProgressDialog pDialog = ProgressDialog.show(ForgotPasswordActivity.this,"Progress","Please wait...");
            pDialog.setCancelable(false);

            JSONObject postBody = new JSONObject();

            try {
                postBody.put("email", txtEmail.getText().toString());
                // Sent next to the email in the JSON body under the key _token.
                postBody.put("_token", token.get());
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BaseUrl.postForgotPasswordUrl(), postBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                pDialog.dismiss();

                                // There are three outcomes. "ok" opens the login screen and closes
                                // this one. "not-found" keeps the form open for another address.
                                // Anything else shows the generic toast.
                                if(response.getString("status").equals("ok")){
                                    Toast.makeText(getApplication(), "Password reset link is sent to your email id", Toast.LENGTH_LONG).show();

                                    Intent intentLogin = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                                    startActivity(intentLogin);
                                    finish();
                                }else if(response.getString("status").equals("not-found")){
                                    Toast.makeText(getApplication(), "Sorry, this email id is not registered!", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                }
            });

            VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
        }else{
            // Token not received yet, retry in a second
            token.waitFor(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method, which checks the token again and starts another wait
                    // if it is still empty. waitFor skips this run when the token request failed
                    // or the screen is finishing.
                    doForgotPassword();
                }
            });
        }
    }

    private boolean validateInput(){

        inputLayoutEmail.setError(null);

        // Emptiness is checked first. The platform email pattern then rejects text such as "name@"
        // or "name.com".
        if (TextUtils.isEmpty(txtEmail.getText()) || !Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()).matches()) {
            inputLayoutEmail.setError("Not valid email id!");
            return false;
        }
        return true;
    }

}
