/*
 * Login screen: once both fields pass validation, it posts the email, password and a form token as
 * JSON through Volley. A response whose status is "ok" stores the credentials, the returned app
 * token and the user name in the shared preferences that MainActivity reads, then opens
 * MainActivity and finishes. Any other status, a missing field or a network failure shows a toast
 * instead. If the FormToken has no value yet when login is pressed, doLogin passes itself to
 * token.waitFor and runs again from there. The register and forgot-password buttons open their
 * screens and finish this one.
 */
package com.solvolix.cashoncoupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class LoginActivity extends AppCompatActivity {

    private Button btnLogin, btnRegister, btnForgotPassword;
    private EditText txtEmail, txtPassword;

    private TextInputLayout inputLayoutEmail, inputLayoutPassword;

    private ProgressDialog mProgress;

    /**
     * Created at the end of onCreate; doLogin reads it on every attempt and treats a zero-length
     * value as not yet available.
     */
    private FormToken token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayoutEmail = (TextInputLayout) findViewById(R.id.email_wraper);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.password_wraper);

        txtEmail = (EditText) findViewById(R.id.edittext_user_email);
        txtPassword = (EditText) findViewById(R.id.edittext_user_password);

        btnLogin = (Button) findViewById(R.id.button_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network call is made only when validateInput accepts a well-formed email and
                // a non-empty password.
                if(validateInput()){
                    doLogin();
                }
            }
        });

        btnRegister = (Button) findViewById(R.id.button_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRegister = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intentRegister);
                // Finishing removes the login screen from the back stack, so going back from the
                // next screen does not return here.
                finish();
            }
        });

        btnForgotPassword = (Button) findViewById(R.id.button_forgot_password);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentForgotPassword = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivity(intentForgotPassword);
                finish();
            }
        });

        token = new FormToken(this);
    }

    private void doLogin(){

        // The request is sent only once the form token has a value, because it is included in the
        // post body as "_token".
        if(token.get().length() > 0){
            // The dialog cannot be cancelled and is dismissed in both listeners, so it stays up
            // until the request ends either way.
            final ProgressDialog pDialog = ProgressDialog.show(LoginActivity.this,"Progress","Please wait...");
            pDialog.setCancelable(false);

            JSONObject postBody = new JSONObject();

            // The keys are literals and the values are strings, so put is not expected to throw
            // here; the catch only satisfies the checked exception.
            try {
                postBody.put("email", txtEmail.getText().toString());
                postBody.put("password", txtPassword.getText().toString());
                postBody.put("_token", token.get());
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BaseUrl.postLoginUrl(), postBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                pDialog.dismiss();

                                // A response without a "status" key makes getString throw, which
                                // ends in the generic error toast below.
                                if(response.getString("status").equals("ok")){
                                    SharedPreferences preferences = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("user_email", txtEmail.getText().toString());
                                    editor.putString("user_password", txtPassword.getText().toString());
                                    // If "app_token" or "name" is missing, getString throws before
                                    // commit, so none of the four values is saved and the generic
                                    // toast shows.
                                    editor.putString("app_token", response.getString("app_token"));
                                    editor.putString("user_name", response.getString("name"));
                                    editor.commit();

                                    // MainActivity judges login state by a non-empty user_email,
                                    // so the drawer will show the logged-in menu.
                                    Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intentMain);
                                    finish();
                                }else {
                                    Toast.makeText(getApplication(), "Sorry, email or password is wrong! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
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
                    doLogin();
                }
            });
        }
    }

    /**
     * Validate input
     *
     * @return true if email and password are valid
     */
    private boolean validateInput(){

        // Both errors are cleared first so that messages from an earlier attempt disappear.
        inputLayoutPassword.setError(null);
        inputLayoutEmail.setError(null);

        boolean status = true;

        // The else-if shows at most one error at a time: the password is checked only once the
        // email is valid, so with both fields blank only the email error appears.
        if (TextUtils.isEmpty(txtEmail.getText()) || !Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()).matches()) {
            inputLayoutEmail.setError("Not valid email id!");
            status = false;
        }
        else if(TextUtils.isEmpty(txtPassword.getText())){
            inputLayoutPassword.setError("Password can not be blank!");
            status = false;
        }

        return status;
    }

}
