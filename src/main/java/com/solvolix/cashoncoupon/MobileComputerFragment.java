/*
 * Shows a list of offers, fetched from the server as a JSON array, in a RecyclerView, and hides a
 * progress bar when the reply or an error arrives. onCreateView builds the list and its adapter
 * before it starts getMobCompOfferFeed, so the adapter exists before any Volley callback hands it
 * data. Each array element becomes an Offer with an id, title, creation date and retailer id. The
 * list replaces the adapter's data only when at least one offer was parsed. A screen view is also
 * reported to the application's analytics tracker.
 */
package com.solvolix.cashoncoupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvolix.cashoncoupon.adapter.MobCompOfferAdapter;
import com.solvolix.cashoncoupon.model.Offer;
import com.solvolix.cashoncoupon.model.Retailer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileComputerFragment extends Fragment
{
    /**
     * Replaced with a new list on every response or error rather than appended to, so repeated
     * fetches never duplicate offers.
     */
    private ArrayList<Offer> listOffers = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MobCompOfferAdapter adapter;
    private Tracker mTracker;
    private ProgressBar mProgressBar;
    /**
     * Reads the "since" field as year-month-day followed by 24-hour time with seconds; a value in
     * any other shape throws ParseException, which ends the parsing loop below.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MobileComputerFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mobile_computer_offers, container, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.mc_offer_progress);

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.mc_offer_recycler_view);
        // Without a layout manager the RecyclerView lays out no rows, so this must be set before
        // data arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MobCompOfferAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // Called only after setAdapter, so the response listener always finds a non-null adapter;
        // the request is asynchronous and the view is returned before any data comes back.
        getMobCompOfferFeed();

        // The cast assumes the application class is AnalyticsApplication; any other class makes it
        // throw ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Mobile Computer Offer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    public void getMobCompOfferFeed() {

        JsonArrayRequest request = new JsonArrayRequest(BaseUrl.getMobCompOfferUrl(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // a recreated view fetches again: start from an empty list
                        listOffers = new ArrayList<>();

                        try
                        {
                            for(int i = 0; i < response.length(); i++)
                            {
                                JSONObject jsonObj = response.getJSONObject(i);
                                Offer offer = new Offer();
                                // getString also accepts a JSON number, so "7" and 7 both parse to
                                // id 7; a non-numeric value throws NumberFormatException.
                                offer.setId(Integer.parseInt(jsonObj.getString("id")));
                                offer.setTitle(jsonObj.getString("title"));
                                offer.setCreatedAt(dateformat.parse(jsonObj.getString("since")));
                                offer.setRetailer(new Retailer(Integer.parseInt(jsonObj.getString("retailer_id"))));
                                listOffers.add(offer);
                            }
                        } catch (Exception e) {
                            // Any failure stops the loop, but the offers added before it stay in
                            // the list and are still handed to the adapter below.
                            Log.d("Ex in MobCo Pars", e.getMessage());
                        }

                        mProgressBar.setVisibility(View.GONE);
                        // An empty result, from an empty array or from a failure on the first
                        // element, leaves the adapter showing whatever it already had.
                        if(listOffers != null && listOffers.size() > 0)
                        {
                            adapter.setMobCompOfferData(listOffers);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listOffers = new ArrayList<Offer>();
                mProgressBar.setVisibility(View.GONE);
                // The toast takes the progress bar's context because the fragment has no context
                // argument at hand inside the listener.
                Toast.makeText(mProgressBar.getContext(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(request);
    }

}
