/*
 * Decides where the app goes at launch. Without a connection it opens NetworkErrorActivity, and
 * with a connection but no stored email it waits three seconds and opens MainActivity. With a
 * stored email it signs the user in silently: getToken fetches a token, then authenticateUser
 * posts the stored email, password and that token. A successful login stores the returned
 * app_token and opens MainActivity, a rejected one shows a toast and opens LoginActivity, and a
 * request error opens NetworkErrorActivity. Every path that starts another activity also finishes
 * this one, so pressing back does not return to the splash.
 */
package com.solvolix.cashoncoupon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.ConnectionDetector;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Assigned only in the connected branch of onCreate; authenticateUser reads it and is reached
     * only through that branch, so it is set by then.
     */
    SharedPreferences mPreference = null;
    /**
     * Filled by getToken's response listener and read by authenticateUser, which does nothing
     * while this value is empty.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // initialization of class ConnectionDetector to check for internet connection
        ConnectionDetector mConnectionDetector = new ConnectionDetector(getApplicationContext());

        // condition for checking whether internet connection is available or not
        if (mConnectionDetector.isConnectingToInternet()) {
            // check for user email, if not null then authenticate user silently
            mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

            // A missing key returns the default "", which selects the delayed MainActivity path.
            String user_email = mPreference.getString("user_email", "");
            if(user_email!=null && user_email.length()>0) {
                // getting token from server
                getToken();
            } else {
                // the 3000 ms splash duration
                int SPLASH_TIME_OUT = 3000;
                // we will add runnable handler to the event queue
                // we will delay the event for 3000ms
                new Handler().postDelayed(new Runnable() {
                    // The Handler was created on the main thread in onCreate, so this runnable
                    // runs on that thread's looper about 3000 ms later.
                    @Override
                    public void run() {

                        // launching mainactivity
                        Intent intentMainActivity = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intentMainActivity);

                        // finish this activity
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }

        } else {
            // internet is not available, start NetworkErrorActivity
            Intent intentNetworkError = new Intent(this,NetworkErrorActivity.class);
            startActivity(intentNetworkError);

            finish();
        }
    }


    // sending request to server for silent authentication of user credential
    private void authenticateUser() {

        // getToken calls this only after storing a non-empty token, so on that path the guard
        // passes.
        if(token.length() > 0) {
            JSONObject postBody = new JSONObject();

            // If a put fails, the exception is only printed and the request is still sent with
            // whatever fields were added.
            try {
                postBody.put("email", mPreference.getString("user_email",""));
                postBody.put("password", mPreference.getString("user_password", ""));
                postBody.put("_token", token);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BaseUrl.postLoginUrl(), postBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A response without "status" throws JSONException, which is
                                // caught below; no activity is started then, and the splash stays
                                // on screen.
                                if(response.getString("status").equals("ok")) {

                                    SharedPreferences mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mPreference.edit();

                                    editor.putString("app_token", response.getString("app_token"));
                                    // commit writes synchronously, so app_token is stored before
                                    // MainActivity starts and reads the preferences.
                                    editor.commit();

                                    // launching MainActivity if validation is correct
                                    Intent intentMainActivity = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(intentMainActivity);
                                    finish();
                                } else {
                                    // displaying alert message for wrong input
                                    Toast.makeText(getApplication(), "Sorry, email or password is wrong! Please try again", Toast.LENGTH_SHORT).show();

                                    // launching LoginActivity again if email or password is wrong
                                    Intent intentLoginActivity = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(intentLoginActivity);
                                    finish();
                                }
                            } catch(JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Timeouts, HTTP error codes and an unreachable server all reach this listener and
                // all lead to NetworkErrorActivity.
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    // the server could not be reached, start NetworkErrorActivity
                    Intent intentNetworkError = new Intent(SplashActivity.this, NetworkErrorActivity.class);
                    startActivity(intentNetworkError);
                    finish();
                }
            });

            VolleySingleton.getVolleySingleton(SplashActivity.this).addToRequestQueue(request);
        }


    }

    // getting token from server
    private void getToken() {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, BaseUrl.getTokenUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "token" throws here and is only printed, and an
                            // empty token shows a toast; in both cases no further request is sent
                            // and no activity is started.
                            if(response.getString("token").length() > 0) {
                                token = response.getString("token");

                                // sending request to server for silent authentication
                                authenticateUser();
                            } else {
                                // displaying alert message when no token was returned
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch(JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // the server could not be reached, start NetworkErrorActivity
                Intent intentNetworkError = new Intent(SplashActivity.this, NetworkErrorActivity.class);
                startActivity(intentNetworkError);
                finish();
            }
        });

        // The request is queued asynchronously, and authenticateUser runs only from its response
        // listener, which enforces the order of token first and login second.
        VolleySingleton.getVolleySingleton(SplashActivity.this).addToRequestQueue(request);

    }

}
