/*
 * Shows server-sent offers in a vertical RecyclerView. onCreateView builds the list views, starts
 * the fetch and records an analytics screen view. The Volley response listener parses each JSON
 * entry into an Offer and saves the first entry's id in shared preferences. It then hides the
 * progress bar and hands the list to the adapter. A network error hides the progress bar and shows
 * a toast instead. Both listeners use mPreference, mProgressBar and adapter, so getHotOfferFeed
 * must run only after onCreateView has set them.
 */
package com.solvolix.cashoncoupon;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.solvolix.cashoncoupon.adapter.HotOfferAdapter;
import com.solvolix.cashoncoupon.model.Offer;
import com.solvolix.cashoncoupon.model.Retailer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotOfferFragment extends Fragment {

    private SharedPreferences mPreference;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;

    private HotOfferAdapter adapter;

    /**
     * Each response and each error assigns a fresh list to this field instead of clearing the old
     * one, so a list already handed to the adapter is not changed here.
     */
    private ArrayList<Offer> listOffers = new ArrayList<>();

    /**
     * Parses each entry's "since" field; a value that does not fit this pattern throws
     * ParseException, which the catch in onResponse absorbs.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Tracker mTracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_offers, container, false);

        mPreference = getActivity().getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.hot_offer_progress);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.hot_offer_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new HotOfferAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // The request is asynchronous, so the view is returned before any offers arrive and the
        // progress bar stays visible until one of the listeners hides it.
        getHotOfferFeed();

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Hot Offer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    /**
     * Send Api request and get offer feed
     *
     */
    public void getHotOfferFeed(){

        JsonArrayRequest request = new JsonArrayRequest(BaseUrl.getHotOfferUrl(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        boolean lastViewSaved = false;
                        // a recreated view fetches again: start from an empty list
                        listOffers = new ArrayList<>();

                        try{
                            // Any failing entry (missing key, non-numeric id or retailer_id, badly
                            // formed date) throws out of the loop, so entries parsed before it
                            // stay in listOffers and the rest are dropped.
                            for(int i=0; i<response.length(); i++){
                                JSONObject obj = response.getJSONObject(i);

                                Offer p = new Offer();

                                // The id arrives as a string and is parsed, e.g. "12" gives 12; a
                                // non-numeric id throws NumberFormatException before the offer is
                                // added.
                                p.setId(Integer.parseInt(obj.getString("id")));
                                p.setTitle(obj.getString("title"));
                                p.setCreatedAt(dateformat.parse(obj.getString("since")));
                                p.setRetailer(new Retailer(Integer.parseInt(obj.getString("retailer_id"))));

                                listOffers.add(p);

                                // Remember the id of the first (latest) offer as last viewed
                                if(!lastViewSaved){
                                    SharedPreferences.Editor editor = mPreference.edit();
                                    editor.putString("last_view_ad_id", obj.getString("id"));
                                    // commit writes synchronously before the loop moves on.
                                    editor.commit();

                                    lastViewSaved = true;
                                }

                            }
                        }catch (Exception e){
                            // Parse failures are only logged; whatever was parsed before the
                            // failure is still shown below.
                            Log.d("Ex in getHotOffer Pars", e.getMessage());
                        }

                        mProgressBar.setVisibility(View.GONE);
                        // An empty result leaves the adapter's previous data in place rather than
                        // clearing it.
                        if(listOffers != null && listOffers.size() > 0){
                            adapter.setHotOfferData(listOffers);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listOffers = new ArrayList<>();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mProgressBar.getContext(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        });

        // The shared queue is reached through the application context.
        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(request);
    }

}
