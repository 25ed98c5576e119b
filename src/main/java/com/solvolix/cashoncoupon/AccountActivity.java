/*
 * Shows the signed-in user's profile, bank details and earning totals, all filled from one
 * authenticated JSON request sent at the end of onCreate. onCreate binds every view and wires the
 * three buttons before getAccountDetails runs, because the response listener writes straight into
 * those fields. The toolbar name and the Authorization token both come from the
 * "preference_cashoncoupon" shared preferences. A non-cancelable progress dialog stays up until
 * Volley calls either the success or the error listener. Each resume reports a screen view to the
 * analytics tracker.
 */
package com.solvolix.cashoncoupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {

    /**
     * Assigned at the end of onCreate and read in onResume, which always runs after onCreate, so
     * it is set by then.
     */
    private Tracker mTracker;

    private CollapsingToolbarLayout collapsingToolbar;

    private TextView txtUserName;
    private TextView txtUserEmail;
    private TextView txtUserMobileNo;
    private Button btnChangePassword;
    private TextView txtBank;
    private TextView txtAcHolderName;
    private TextView txtAcNo;
    private TextView txtBankBranch;
    private TextView txtIfsc;
    private Button btnBankDetailEdit;
    /**
     * The response handler hides one card of this pair: the nil card when the bank object parses
     * fully, this card when "bank" is absent or any of its fields fails.
     */
    private CardView cardBankInformation;
    private CardView cardBankNil;
    private Button btnBankDetail;

    /**
     * Same pairing as the bank cards: a non-empty "earning" array hides the nil card, an empty one
     * hides this card.
     */
    private CardView cardEarning;
    private TextView txtEarning;
    private TextView txtPaid;
    private TextView txtPending;
    private TextView txtConfirm;
    private TextView txtReferral;
    private CardView cardEarningNil;

    private SharedPreferences mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Keys read from this file are "user_name" for the title and "app_token" for the request
        // header.
        mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_offer_detail);
        // With no saved name the title is just "Welcome ".
        collapsingToolbar.setTitle("Welcome " + mPreference.getString("user_name", ""));

        txtUserName = (TextView) findViewById(R.id.textview_account_name);
        txtUserEmail = (TextView) findViewById(R.id.textview_account_email);
        txtUserMobileNo = (TextView) findViewById(R.id.textview_account_mobile);

        btnChangePassword = (Button) findViewById(R.id.button_account_change_password);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentChangePassword = new Intent(AccountActivity.this, ChangePasswordActivity.class);
                startActivity(intentChangePassword);

            }
        });


        cardBankInformation = (CardView) findViewById(R.id.layout_bank_information);
        txtBank = (TextView) findViewById(R.id.textview_bank);
        txtAcHolderName = (TextView) findViewById(R.id.textview_bank_ac_holder_name);
        txtAcNo = (TextView) findViewById(R.id.textview_bank_ac_no);
        txtBankBranch = (TextView) findViewById(R.id.textview_bank_branch);
        txtIfsc = (TextView) findViewById(R.id.textview_bank_ifsc);

        btnBankDetailEdit = (Button) findViewById(R.id.button_bank_detail_edit);
        btnBankDetailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentBank = new Intent(AccountActivity.this, BankDetailActivity.class);
                // Passes "edit" under "bank_extra", while the button for missing details passes
                // "create".
                intentBank.putExtra("bank_extra", "edit");
                startActivity(intentBank);
                // finish() removes this screen from the back stack.
                finish();

            }
        });

        cardBankNil = (CardView) findViewById(R.id.layout_bank_information_nil);
        btnBankDetail = (Button) findViewById(R.id.button_bank_detail);
        btnBankDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentBank = new Intent(AccountActivity.this, BankDetailActivity.class);
                intentBank.putExtra("bank_extra", "create");
                startActivity(intentBank);
                finish();

            }
        });

        cardEarning = (CardView) findViewById(R.id.layout_earning_summary);
        txtEarning = (TextView) findViewById(R.id.textview_earning);
        txtPaid = (TextView) findViewById(R.id.textview_paid);
        txtPending = (TextView) findViewById(R.id.textview_pending);
        txtConfirm = (TextView) findViewById(R.id.textview_confirm);
        txtReferral = (TextView) findViewById(R.id.textview_referral);
        cardEarningNil = (CardView) findViewById(R.id.layout_earning_summary_not_found);

        // Must come after all view lookups above, since the listener fills these fields when the
        // reply arrives.
        getAccountDetails();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("Account Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Volley sends the request asynchronously and calls the listeners later on the main thread, so
     * this method returns right after queueing it.
     */
    private void getAccountDetails() {


        // Display progress
        final ProgressDialog pDialog = ProgressDialog.show(this, "Progress", "Please wait...");
        // The user cannot dismiss it; only the success or error listener closes it.
        pDialog.setCancelable(false);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(BaseUrl.getAcccountDetailsUrl(), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Stop Progress
                pDialog.dismiss();

                // A missing "status", "user", "name", "email", "mobile" or "earning" throws
                // JSONException here, which is only printed, leaving later fields and cards
                // unchanged.
                try {
                    
                    // Any status other than "ok" shows the toast and leaves every field empty.
                    if (response.getString("status").equals("ok")) {

                        Log.d("resp", response.toString());

                        JSONObject objectUser = response.getJSONObject("user");
                        txtUserName.setText(objectUser.getString("name"));
                        txtUserEmail.setText(objectUser.getString("email"));
                        txtUserMobileNo.setText(objectUser.getString("mobile"));


                        // Separate try so a missing or incomplete bank object only hides the bank
                        // card and still lets the earnings be read.
                        try {
                            JSONObject objectBank = objectUser.getJSONObject("bank");
                            if (objectBank != null) {

                                txtBank.setText(objectBank.getString("name"));
                                txtBankBranch.setText(objectBank.getString("branch"));
                                txtAcHolderName.setText(objectBank.getString("ac_holder_name"));
                                txtAcNo.setText(objectBank.getString("ac_number"));
                                txtIfsc.setText(objectBank.getString("ifsc"));
                                cardBankNil.setVisibility(View.GONE);
                            } else {
                                cardBankInformation.setVisibility(View.GONE);
                            }
                        } catch(Exception e2) {
                            cardBankInformation.setVisibility(View.GONE);
                        }

                        // Not optional: without "earning" the outer catch skips the whole summary.
                        JSONArray arrEarnings = objectUser.getJSONArray("earning");
                        if (arrEarnings.length() > 0){

                            double totalEarning = 0;
                            double totalPaid = 0;
                            double totalConfirm = 0;
                            double totalPending = 0;
                            double totalRef = 0;

                            // Each entry adds to exactly one bucket plus the total, so the total
                            // equals the four buckets summed. Any status not listed falls into the
                            // referral bucket. Example: PENDING 10, PROCESSING 5, CONFIRM 20, PAID
                            // 30 and REFERRAL 2.5 give pending 15, confirm 20, paid 30, referral
                            // 2.5 and total 67.5.
                            for (int i=0; i < arrEarnings.length(); i++) {

                                JSONObject earning = arrEarnings.getJSONObject(i);

                                if (earning.getString("status").equals("PENDING") ||
                                        earning.getString("status").equals("PROCESSING")){

                                    totalPending += earning.getDouble("amount");

                                } else if (earning.getString("status").equals("CONFIRM")){

                                    totalConfirm += earning.getDouble("amount");

                                } else if (earning.getString("status").equals("PAID")){

                                    totalPaid += earning.getDouble("amount");

                                } else {

                                    totalRef += earning.getDouble("amount");

                                }

                                totalEarning += earning.getDouble("amount");

                            }

                            // String.valueOf on a double always shows a decimal part, so 30 is
                            // shown as "30.0".
                            txtEarning.setText(String.valueOf(totalEarning));
                            txtPaid.setText(String.valueOf(totalPaid));
                            txtPending.setText(String.valueOf(totalPending));
                            txtConfirm.setText(String.valueOf(totalConfirm));
                            txtReferral.setText(String.valueOf(totalRef));

                            cardEarningNil.setVisibility(View.GONE);

                        } else {

                            cardEarning.setVisibility(View.GONE);

                        }


                    } else {

                        Toast.makeText(getApplication(), "Something went wrong, Please try again!", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Only closes the dialog: no message is shown and both card pairs stay as laid out.
            @Override
            public void onErrorResponse(VolleyError error) {

                // Stop Progress
                pDialog.dismiss();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerParams = new HashMap<String, String>();
                // Sends the stored token as the whole header value; if none is saved the header is
                // empty.
                headerParams.put("Authorization", mPreference.getString("app_token",""));
                return headerParams;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(jsonObjectRequest);

    }


}
