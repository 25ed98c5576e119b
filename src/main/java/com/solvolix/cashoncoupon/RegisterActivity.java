/*
 * Collects a name, email, password and mobile number, checks them on the device, and posts them
 * with a form token to the registration endpoint. Validation stops at the first failing field and
 * marks only that field's layout. doRegister sends the request only once FormToken holds a value;
 * otherwise it arranges to run again when the token arrives. On a "done" status the account
 * details and the returned app token are saved to the shared preferences that other screens read,
 * and the user moves to MainActivity.
 */
package com.solvolix.cashoncoupon;

import android.app.ProgressDialog;
import android.content.Context;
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

public class RegisterActivity extends AppCompatActivity
{
    private TextInputLayout inputLayoutName, inputLayoutEmail, inputLayoutPassword, inputLayoutConfirmPassword, inputLayoutMobile;
    private EditText txtName, txtEmail, txtPassword, txtConfirmPassword, txtMobile;
    private Button btnRegister, btnLogin;
    private ProgressDialog mProgress;
    /**
     * Created last in onCreate; doRegister needs a non-empty get() from it before it will post.
     */
    private FormToken token;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayoutName = (TextInputLayout) findViewById(R.id.name_wraper);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.email_wraper);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.password_wraper);
        inputLayoutConfirmPassword = (TextInputLayout) findViewById(R.id.password_confirm_wraper);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.mobile_wraper);

        txtName = (EditText) findViewById(R.id.edittext_user_name);
        txtEmail = (EditText) findViewById(R.id.edittext_user_email);
        txtPassword = (EditText) findViewById(R.id.edittext_user_password);
        txtConfirmPassword = (EditText) findViewById(R.id.edittext_user_password_confirm);
        txtMobile = (EditText) findViewById(R.id.edittext_user_mobile);

        btnRegister = (Button) findViewById(R.id.button_register);
        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The network call starts only after every field has passed.
                if(validateInput())
                    doRegister();
            }
        });

        btnLogin = (Button) findViewById(R.id.button_login);
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intentLogin);
                RegisterActivity.this.finish();
            }
        });
        token = new FormToken(this);
    }

    /**
     * Checks email, then name, then the password pair, then mobile, and returns true only when all
     * four pass; a bad email together with a blank name shows only the email error.
     */
    private boolean validateInput()
    {
        boolean flagValidate = false;
        // Clearing all five errors first keeps a corrected field from showing its old message.
        inputLayoutMobile.setError(null);
        inputLayoutConfirmPassword.setError(null);
        inputLayoutName.setError(null);
        inputLayoutEmail.setError(null);
        inputLayoutPassword.setError(null);

        // TextUtils.isEmpty treats null and zero length as empty, and the email pattern must match
        // the whole text.
        if(TextUtils.isEmpty(txtEmail.getText()) || !Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()).matches())
        {
            inputLayoutEmail.setError("Not valid email id!");
        }
        else
        {
            if(TextUtils.isEmpty(txtName.getText()))
            {
                inputLayoutName.setError("Name can not be blank!");
            }
            else
            {
                // Both password fields must be non-empty and equal as strings; in every failing
                // case the error appears on the confirm field.
                if(TextUtils.isEmpty(txtPassword.getText()) || TextUtils.isEmpty(txtConfirmPassword.getText()) || !(txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())))
                {
                    inputLayoutConfirmPassword.setError("Password do not match!");
                }
                else
                {
                    // Only the length is tested: exactly ten characters pass, while nine or eleven
                    // fail.
                    if(TextUtils.isEmpty(txtMobile.getText()) || txtMobile.getText().toString().length() != 10)
                    {
                        inputLayoutMobile.setError("Not valid mobile no!");
                    }
                    else
                    {
                        flagValidate = true;
                    }
                }
            }
        }
        return flagValidate;
    }

    private void doRegister()
    {
        // A non-empty token is required, and it is sent in the body as "_token".
        if(token.get().length() > 0)
        {
            final ProgressDialog pDialog = ProgressDialog.show(this, "Progress", "Please wait...");
            pDialog.setCancelable(false);

            JSONObject postBody = new JSONObject();
            try
            {
                postBody.put("name", txtName.getText().toString());
                postBody.put("email", txtEmail.getText().toString());
                postBody.put("password", txtPassword.getText().toString());
                postBody.put("mobile", txtMobile.getText().toString());
                postBody.put("_token", token.get());
            }
            catch (Exception e) {
            }

            // POST with the JSON body; Volley parses the reply as a JSON object.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    BaseUrl.postRegisterUrl(), postBody,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try {
                                // Dismissed before status is read, so the dialog closes even when
                                // "status" is missing and JSONException is thrown.
                                pDialog.dismiss();
                                // There are three outcomes: "done" stores the account and opens
                                // the main screen, "email-duplicate" asks for another email, and
                                // any other status shows a generic error.
                                if(response.getString("status").equals("done"))
                                {
                                    // This is the same preference file OfferDetailActivity reads,
                                    // and its Activate button treats a non-empty "app_token" as
                                    // logged in.
                                    SharedPreferences preferences = getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("user_email", txtEmail.getText().toString());
                                    editor.putString("user_password", txtPassword.getText().toString());
                                    editor.putString("user_name", txtName.getText().toString());
                                    // If "app_token" is absent this throws before commit, so none
                                    // of the four values is saved and no toast appears.
                                    editor.putString("app_token", response.getString("app_token"));
                                    // commit writes synchronously, so the values are stored before
                                    // MainActivity starts.
                                    editor.commit();

                                    Toast.makeText(RegisterActivity.this.getApplication(), "Congratulation! You are successfully registered", Toast.LENGTH_LONG).show();

                                    Intent intentMain = new Intent(RegisterActivity.this, MainActivity.class);
                                    startActivity(intentMain);
                                    // finish stops Back from returning to the filled-in form.
                                    RegisterActivity.this.finish();
                                }
                                else if(response.getString("status").equals("email-duplicate"))
                                {
                                    Toast.makeText(RegisterActivity.this.getApplication(), "Sorry, EmailId is already in use! Please try different EmailId", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(RegisterActivity.this.getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    pDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(RegisterActivity.this.getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                }
            });
            VolleySingleton.getVolleySingleton(this).addToRequestQueue(jsonObjectRequest);
        }
        else
        {
            // the token request has not answered yet, so try again shortly
            token.waitFor(new Runnable()
            {
                @Override
                public void run()
                {
                    // doRegister checks the token again, so if it is still empty it waits once
                    // more rather than posting.
                    doRegister();
                }
            });
        }
    }

}
