/*
 * onCreate starts two independent authenticated GETs, one for the link text and one for the list
 * of referred users, and their replies may arrive in either order. The share button sends the
 * current contents of the link view as plain text through ACTION_SEND. The network reply is parsed
 * into Referral objects that collect in listReferrals and are then handed to the adapter. The
 * progress bar covers only the list request, and an empty result replaces the list with a
 * placeholder text.
 */
package com.solvolix.cashoncoupon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvolix.cashoncoupon.adapter.ReferralAdapter;
import com.solvolix.cashoncoupon.model.Referral;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's referral link, with a share button, and the users who signed up through it.
 */
public class ReferralActivity extends AppCompatActivity {

    private TextView txtReferralLink;
    private Button btnShare;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private TextView txtReferralNot;
    /**
     * Receives the parsed referrals in one call, after the whole reply has been read.
     */
    private ReferralAdapter adapter;

    /**
     * Entries are appended without clearing the list first; getReferralNetwork runs once, from
     * onCreate.
     */
    private ArrayList<Referral> listReferrals = new ArrayList<>();

    private SharedPreferences mPreference;

    /**
     * Parses created_at in year-month-day hour:minute:second form, using the device's default time
     * zone.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtReferralLink = (TextView) findViewById(R.id.textview_referral_link);
        btnShare = (Button) findViewById(R.id.button_referral_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                // The link is read from the view at tap time, so it is empty until
                // getReferralLink's reply sets it.
                intentShare.putExtra(Intent.EXTRA_TEXT, "" +
                        "New way to shop online and get extra cashback on each shopping.\n" +
                        "Join CashOnCoupon with my link: " + txtReferralLink.getText());
                intentShare.setType("text/plain");
                startActivity(intentShare);
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.referral_progress);
        txtReferralNot = (TextView) findViewById(R.id.textview_referral_not);
        mRecyclerView = (RecyclerView) findViewById(R.id.referral_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReferralAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // The two requests start together and touch different views, so neither depends on which
        // reply comes back first.
        getReferralLink();
        getReferralNetwork();
    }

    private void getReferralLink() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, BaseUrl.getReferralLinkUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A non-"ok" status shows a toast, but a network error on this request
                            // is only logged, so the link view simply stays empty.
                            if (response.getString("status").equals("ok")) {
                                txtReferralLink.setText(response.getString("link"));
                            } else {
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeader();
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

    private void getReferralNetwork() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, BaseUrl.getReferralNetworkUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so the bar disappears even when the reply cannot
                        // be read.
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            if (response.getString("status").equals("ok")) {
                                JSONArray referrals = response.getJSONArray("referrals");
                                // Each element becomes one Referral holding name, email and the
                                // parsed join time, added in the order the server sent them.
                                for (int i = 0; i < referrals.length(); i++) {
                                    JSONObject object = referrals.getJSONObject(i);
                                    Referral referral = new Referral();
                                    referral.setName(object.getString("name"));
                                    referral.setEmail(object.getString("email"));
                                    // The shared dateformat's layout must match the server's
                                    // created_at text, or parse throws and the catch below takes
                                    // it.
                                    referral.setDate(dateformat.parse(object.getString("created_at")));
                                    listReferrals.add(referral);
                                }
                                // Handed to the adapter once, after the loop, so all rows appear
                                // together.
                                adapter.setReferralData(listReferrals);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // "not-found" and an empty list both show the empty state
                        if (listReferrals.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            txtReferralNot.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeader();
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

    /**
     * The token is read from preferences each time Volley asks for headers, so a token saved later
     * is used by the next request.
     */
    private Map<String, String> authHeader() {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", mPreference.getString("app_token", ""));
        return headerParams;
    }

}
