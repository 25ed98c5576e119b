package com.solvolix.cashoncoupon.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token that the login, register and forgot-password posts carry as _token. It is asked for
 * when the screen opens; a failed request is shown, and asked again by the next wait.
 */
public class FormToken {

    private final Activity activity;
    private String token = "";
    private boolean failed = false;
    private boolean waiting = false;

    public FormToken(Activity activity) {
        this.activity = activity;
        request();
    }

    /** The token, or "" while it has not arrived. */
    public String get() {
        return token;
    }

    /**
     * Runs retry in a second, unless the token failed or the screen is closing by then; one wait
     * at a time.
     */
    public void waitFor(final Runnable retry) {
        if(waiting)
            return;
        if(failed)
            request();
        waiting = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waiting = false;
                if(!activity.isFinishing() && !failed)
                    retry.run();
            }
        }, 1000);
    }

    private void request() {
        failed = false;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, BaseUrl.getTokenUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("token").length() > 0){
                                token = response.getString("token");
                            }else{
                                fail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                fail();
            }
        });

        VolleySingleton.getVolleySingleton(activity).addToRequestQueue(request);
    }

    private void fail() {
        failed = true;
        Toast.makeText(activity.getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
    }
}
