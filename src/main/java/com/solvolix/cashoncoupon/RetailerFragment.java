/*
 * Fetches the retailer list as a JSON array when the fragment's view is created and shows it in a
 * three-column grid. onCreateView builds the views and adapter first, then getRetailerFeed queues
 * the request. The response listener later fills listRetailers, hides mProgressBar and hands the
 * list to the adapter, while the error listener hides the progress bar and shows a toast. A screen
 * view is sent to the analytics tracker each time the view is created.
 */
package com.solvolix.cashoncoupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.solvolix.cashoncoupon.adapter.RetailerAdapter;
import com.solvolix.cashoncoupon.model.Retailer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class RetailerFragment extends Fragment {

    /**
     * Holds the retailers parsed from the last response; each response or error callback replaces
     * it with a new list instead of clearing it.
     */
    private ArrayList<Retailer> listRetailers = new ArrayList<>();
    private RetailerAdapter adapter;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private Tracker mTracker;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_retailers, container, false);

        // initialize progressbarand recyclerview
        mProgressBar = (ProgressBar) view.findViewById(R.id.retailer_progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.retailer_recycler_view);
        // Span count 3 puts three retailer cells in each row, so eight retailers fill two full
        // rows and two cells of a third.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        adapter = new RetailerAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // Runs after the adapter and mProgressBar are assigned, because the response listener uses
        // both fields directly.
        getRetailerFeed();


        // App tracking code
        // initialize tracker
        AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Retailer View");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    // Method to get Retailer Feed data
    private void getRetailerFeed() {
        JsonArrayRequest request = new JsonArrayRequest(BaseUrl.getRetailerUrl(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // a recreated view fetches again: start from an empty list
                        listRetailers = new ArrayList<>();
                        try {

                            for(int i = 0; i < response.length(); i++) {
                                JSONObject jObj = response.getJSONObject(i);

                                Retailer ret = new Retailer();

                                // getString also accepts a JSON number and converts it to text, so
                                // an id of 17 or "17" both parse to 17; a non-numeric id throws
                                // and ends the loop in the catch below.
                                ret.setId(Integer.parseInt(jObj.getString("id")));
                                ret.setName(jObj.getString("name"));
                                // Example: a cashback value of "10%" becomes "Upto 10% Cashback".
                                ret.setCashback("Upto " + jObj.getString("cashback")+" Cashback");

                                // add each parsed retailer data to our retailer container;
                                listRetailers.add(ret);
                            }

                        } catch (Exception ex) {
                            // A failure on one element stops the loop, but retailers added before
                            // it stay in the list and are still shown; if the fourth object lacks
                            // "name", the first three appear.
                            Log.d("Ex in Retailer Pars", ex.getMessage());
                        }

                        mProgressBar.setVisibility(View.GONE);
                        // An empty response, or a failure on the first element, leaves the adapter
                        // untouched, so the grid keeps whatever it showed before.
                        if(listRetailers != null && listRetailers.size() > 0) {
                            adapter.setRetailerData(listRetailers);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listRetailers = new ArrayList<>();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mProgressBar.getContext(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(request);

    }



}
