/*
 * Shows one retailer's offers in a vertical list, using the retailer id and name passed as extras
 * in the launching intent. onCreate sets the toolbar title and builds the list and adapter, then
 * getRetailerOfferFeed requests that retailer's offers. The response listener parses each element
 * into an Offer, hides the progress bar and passes the list to the adapter, while the error
 * listener hides the progress bar and shows a toast. Analytics screen views are sent from
 * onResume, so each return to the activity is counted again.
 */
package com.solvolix.cashoncoupon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvolix.cashoncoupon.adapter.RetailerOfferAdapter;
import com.solvolix.cashoncoupon.model.Offer;
import com.solvolix.cashoncoupon.model.Retailer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailerOfferActivity extends AppCompatActivity {


    /**
     * Collects the offers parsed from the response; the response listener appends to this list and
     * does not create a new one.
     */
    private ArrayList<Offer> listOffers = new ArrayList<>();
    private RetailerOfferAdapter adapter;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private Tracker mTracker;

    /**
     * Pattern for created_at values: a four-digit year, month and day separated by dashes, a
     * space, then 24-hour time separated by colons. Text in another shape makes parse throw.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_offer);

        // change the custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Puts the name extra straight into the title; if that extra is absent, string
        // concatenation inserts "null".
        getSupportActionBar().setTitle("Best " + getIntent().getStringExtra("retailer_name") + " Offers  and Deals");

        // initialize progressbarand recyclerview
        mProgressBar = (ProgressBar) findViewById(R.id.retailer_offer_progress);
        mRecyclerView = (RecyclerView) findViewById(R.id.retailer_offer_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // instantiate adapters
        adapter = new RetailerOfferAdapter(getApplicationContext());
        mRecyclerView.setAdapter(adapter);

        // Runs after the adapter and progress bar are assigned, since both listeners use those
        // fields.
        getRetailerOfferFeed();


        // initialize tracker
        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        mTracker = application.getDefaultTracker();


    }


    @Override
    protected void onResume() {
        super.onResume();

        // mTracker is assigned in onCreate, which always runs before the first onResume.
        mTracker.setScreenName("Retailer Offer Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }



    // Method to get Retailer Offer Feed data
    private void getRetailerOfferFeed() {


        // The id arrives as a string extra and must be a decimal integer; otherwise parseInt
        // throws here, before any request is queued.
        final int retailer_id = Integer.parseInt(getIntent().getStringExtra("retailer_id"));

        // The id is appended to the base offer URL as text, so id 42 produces the base URL
        // followed by "42".
        JsonArrayRequest request = new JsonArrayRequest(BaseUrl.getRetailerOfferUrl() + retailer_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {



                        try {
                            for(int i = 0; i < response.length(); i++) {
                                JSONObject jObj = response.getJSONObject(i);

                                Offer offer = new Offer();

                                offer.setId(Integer.parseInt(jObj.getString("id")));
                                offer.setTitle(jObj.getString("name"));
                                // A created_at value that does not match dateformat throws
                                // ParseException, which the catch below handles, ending the loop
                                // at that element.
                                offer.setCreatedAt(dateformat.parse(jObj.getString("created_at")));
                                // Only the retailer id is available here, so the Offer gets a
                                // Retailer built from the id alone.
                                offer.setRetailer(new Retailer(Integer.parseInt(jObj.getString("retailer_id"))));

                                // add each parsed retailer offer data to our container;
                                listOffers.add(offer);
                            }
                        } catch (Exception ex) {
                            Log.d("Ex in ret offer Pars", ex.getMessage());
                        }

                        mProgressBar.setVisibility(View.GONE);
                        // When nothing was parsed, the adapter is not called and the list keeps
                        // what it showed.
                        if(listOffers != null && listOffers.size() > 0) {
                            adapter.setRetailerOfferData(listOffers);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listOffers = new ArrayList<>();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(request);


    }



}
