/*
 * Shows one offer's details, loaded from the server by the "offer_id" string extra, and lets the
 * user share, save or activate it. onCreate wires the buttons and sets the save star from the
 * stored favourites. It then calls offerDetail, whose Volley callback fills in the title,
 * description, coupon code, count and two images. Favourites are kept in the shared preferences as
 * one colon-separated string of ids, and strArr mirrors it in memory. Activating sends the stored
 * app token as the Authorization header and opens the returned URL; without a token the user
 * chooses between logging in and continuing as a guest.
 */
package com.solvolix.cashoncoupon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private NetworkImageView imageLogo;
    private NetworkImageView imageCategory;
    private TextView offerTitle;
    private TextView offerDescription;
    private Button btnshare, btnSave;
    private SharedPreferences mPreference;
    /**
     * Raw "fav_ads" value with the newest id first: saving 7 and then 12 gives "12:7:".
     */
    String favAds = "";
    String[] strArr = null;
    private ProgressDialog mProgress;
    private TextView txtCouponCode;
    private Button btnActivateDeal;
    private TextView txtCount;
    /**
     * Filled from "app_token" on each Activate press and read later by getHeaders; it stays empty
     * on the guest path.
     */
    private String authToken = "";
    private ImageLoader imgLoader;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPreference = getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_offer_detail);
        collapsingToolbar.setTitle("Best Offer For You");

        imageCategory = (NetworkImageView) findViewById(R.id.imageview_offer_category);
        imageLogo = (NetworkImageView) findViewById(R.id.imageview_offer_retailer);
        offerTitle = (TextView) findViewById(R.id.textview_offer_detail_title);
        offerDescription = (TextView) findViewById(R.id.textview_offer_detail_desc);

        btnshare = (Button) findViewById(R.id.btn_offer_detail_share);
        btnshare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mTracker is assigned at the end of onCreate, before any click can be delivered,
                // so it is set when this runs.
                mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Share")
                                .setLabel("Offer Shared From Offer Details")
                                .build());

                Intent intentShare= new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                String couponPart = "";
                // A coupon line is added only when the coupon view holds text, so the message is
                // the title, an optional coupon line, then a link ending in the offer id.
                if(txtCouponCode.getText().toString().length() > 0)
                    couponPart = "\nCoupon Code: " + txtCouponCode.getText().toString();

                intentShare.putExtra(Intent.EXTRA_TEXT, "CashOnCoupon Best deal for you\n" + offerTitle.getText() + couponPart + "\nURL--  http://deals.example/ads/" + getIntent().getStringExtra("offer_id"));
                intentShare.setType("text/plain");
                startActivity(intentShare);
            }
        });

        btnSave = (Button) findViewById(R.id.btn_offer_save);

        favAds = mPreference.getString("fav_ads", "");
        // Loaded once here; the save handler refreshes strArr after every write.
        strArr = favAds.split(":");

        // An exact string match against the stored ids decides which star drawable is shown.
        boolean isSaved = Arrays.asList(strArr).contains(getIntent().getStringExtra("offer_id"));
        if(isSaved)
            btnSave.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_star_on1, 0, 0);
        else
            btnSave.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_star_off1, 0, 0);


        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A missing or non-numeric extra throws NumberFormatException here; the round trip
                // through int gives the id in the same form it is stored in.
                int offerId = Integer.parseInt(getIntent().getStringExtra("offer_id"));
                String stringOfferId = String.valueOf(offerId);

                boolean alreadySaved = Arrays.asList(strArr).contains(stringOfferId);
                if(alreadySaved)
                {
                    Toast.makeText(getApplicationContext(), "Already there", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences.Editor editor = mPreference.edit();
                    // The new id is prepended with a trailing colon: existing "7:" plus 12 gives
                    // "12:7:", and split drops the trailing empty piece.
                    editor.putString("fav_ads", stringOfferId + ":"+ mPreference.getString("fav_ads", ""));
                    // commit writes synchronously, so the read on the next lines already sees the
                    // new value.
                    editor.commit();
                    // Keeping strArr in step means a second tap reports "Already there" instead of
                    // storing the id twice.
                    strArr = mPreference.getString("fav_ads", "").split(":");

                    btnSave.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_star_on1, 0, 0);
                }
            }
        });

        txtCouponCode = (TextView) findViewById(R.id.txt_offer_detail_coupon_code);

        btnActivateDeal = (Button) findViewById(R.id.btn_offer_detail_activate_deal);
        btnActivateDeal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read again on each press; any non-empty token counts as logged in.
                authToken = mPreference.getString("app_token", "");
                if(authToken.length() > 0 )
                {
                    activateDeal();
                }
                else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(OfferDetailActivity.this);
                    alert.setTitle("Login & Get Cashback");
                    alert.setMessage("Please, Login to get cashback OR Continue as guest...");
                    alert.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intentLogin);
                            // This screen is finished, so nothing in this code reopens the offer
                            // after login.
                            OfferDetailActivity.this.finish();
                        }
                    });

                    alert.setNegativeButton("CONTINUE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The guest path calls activateDeal with authToken still empty, so the
                            // Authorization header is sent with an empty value.
                            activateDeal();
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });

        txtCount = (TextView) findViewById(R.id.textview_offer_detail_count);

        offerDetail();


        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so mTracker is already set when the screen view is sent.
        mTracker.setScreenName("Offer Details Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shows a blocking dialog and requests activation of this offer with the auth header. The
     * returned url is opened only when status is "ok" and url is non-empty; every other outcome
     * dismisses the dialog and shows the same toast.
     */
    private void activateDeal()
    {
        final ProgressDialog pDialog = ProgressDialog.show(this, "Progress", "Please wait...");
        // Back cannot close the dialog, so each callback path must dismiss it, and each one does.
        pDialog.setCancelable(false);

        int offerId = Integer.parseInt(getIntent().getStringExtra("offer_id"));

        // The base address comes from the "cashoncoupon.deals" system property, or the built-in
        // default when that property is unset; with a null body, JsonObjectRequest sends a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(System.getProperty("cashoncoupon.deals", "https://deals.example") + "/android-offer-activate/" + offerId, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        pDialog.dismiss();
                        try {
                            // A missing "status" or "url" key throws JSONException, which is
                            // handled below with the same toast.
                            if(response.getString("status").equals("ok") && (response.getString("url").length() > 0) )
                            {
                                Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("url")));
                                startActivity(intentAction);
                            }
                            else
                            {
                                Toast.makeText(OfferDetailActivity.this.getApplication(), "Something goes wrong, Please try again!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OfferDetailActivity.this.getApplication(), "Something goes wrong, Please try again!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pDialog.dismiss();
                Toast.makeText(OfferDetailActivity.this.getApplication(), "Something goes wrong, Please try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this while sending the request, so the header carries the authToken
            // value current at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headerParams = new HashMap<String, String>();
                headerParams.put("Authorization", authToken);
                return headerParams;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(jsonObjectRequest);
    }

    private void offerDetail()
    {
        // Held in a field so both callbacks can close it; the isShowing checks avoid dismissing a
        // dialog that is already closed.
        mProgress = new ProgressDialog(OfferDetailActivity.this);
        mProgress.setMessage("Loading...");
        mProgress.show();

        String offerId = getIntent().getStringExtra("offer_id");

        JsonObjectRequest request = new JsonObjectRequest(BaseUrl.getOfferDetailUrl() + offerId, null,
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    if(mProgress.isShowing())
                    { mProgress.dismiss(); }

                    // A missing field throws and is ignored, so the fields set before it keep
                    // their values and the images may not be requested.
                    try
                    {
                        offerTitle.setText(response.getString("name"));
                        offerDescription.setText(response.getString("description"));

                        // isNull covers both an absent key and a JSON null, which getString would
                        // otherwise return as the text "null"; an empty code hides the view.
                        if(!response.isNull("code") && (response.getString("code").length() > 0))
                            txtCouponCode.setText(response.getString("code"));
                        else
                            txtCouponCode.setVisibility(View.GONE);

                        txtCount.setText(response.getString("count"));

                        // The shared image loader is fetched once and reused by both image views.
                        if(imgLoader == null)
                           imgLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();

                        // Image names are built from ids: retailer_id 15 gives "15.png" under the
                        // logo base, and category_id 3 gives "category-3.png" under the category
                        // base.
                        imageLogo.setImageUrl(BaseUrl.getRetailerLogoUrl() + response.getString("retailer_id") + ".png", imgLoader);
                        imageCategory.setImageUrl(BaseUrl.getCategoryImgUrl() + "category-" + response.getString("category_id") + ".png", imgLoader);
                    }
                    catch(Exception e) {}

                }

            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(mProgress.isShowing())
            { mProgress.dismiss(); }
            Toast.makeText(OfferDetailActivity.this.getApplication(), "Something goes wrong, Please try again!", Toast.LENGTH_SHORT).show();
        }
    });
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);
    }


}
