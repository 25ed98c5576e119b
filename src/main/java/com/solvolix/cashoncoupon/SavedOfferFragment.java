/*
 * Shows the offers the user saved, whose identifiers are kept in shared preferences under
 * "fav_ads". getSavedOffer reads that string; if it is empty, it skips the network and shows the
 * no-saved image. Otherwise it appends the string to the saved offer URL and requests the matching
 * offers. The response listener parses each offer, then either hands the list to the adapter or,
 * when nothing was parsed, replaces the list with the same image; the error listener hides the
 * progress bar and shows a toast. A screen view is sent each time the view is created.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvolix.cashoncoupon.adapter.SavedOfferAdapter;
import com.solvolix.cashoncoupon.model.Offer;
import com.solvolix.cashoncoupon.model.Retailer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SavedOfferFragment extends Fragment {


    private ArrayList<Offer> listOffers = new ArrayList<>();
    private SavedOfferAdapter adapter;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private SharedPreferences mPreference;
    /**
     * Image shown in place of the list when there are no saved offers to display.
     */
    private ImageView mImageviewNoSaved;

    private Tracker mTracker;

    public SavedOfferFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_offers, container, false);

        // Must be assigned before getSavedOffer runs, since that method reads fav_ads from this
        // preference file.
        mPreference = getActivity().getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);

        mImageviewNoSaved = (ImageView) view.findViewById(R.id.imageview_no_saved);

        // initialize progressbarand recyclerview
        mProgressBar = (ProgressBar) view.findViewById(R.id.hot_saved_offer_progress);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.hot_saved_offer_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SavedOfferAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // Called only after every view it touches has been found, because the empty branch changes
        // their visibility immediately.
        getSavedOffer();


        // App tracking code
        // initialize tracker
        AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Saved Offer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        return view;
    }


    // request to server for getting details of each saved offer
    private void getSavedOffer() {

        // The stored value is appended to the URL unchanged, so its format is whatever the saved
        // offer endpoint accepts; a missing key yields "" and takes the empty branch.
        String fav_offer_params = mPreference.getString("fav_ads", "");

        if(fav_offer_params.length() > 0) {

            JsonArrayRequest request = new JsonArrayRequest(BaseUrl.getSavedOfferUrl() + fav_offer_params,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // a recreated view fetches again: start from an empty list
                            listOffers = new ArrayList<>();

                            try {
                                for(int i = 0; i < response.length(); i++) {
                                    JSONObject jObj = response.getJSONObject(i);

                                    Offer offer = new Offer();

                                    offer.setId(Integer.parseInt(jObj.getString("id")));
                                    // Saved offers use the key "title" for the offer name, where
                                    // the retailer offer feed uses "name".
                                    offer.setTitle(jObj.getString("title"));
                                    offer.setRetailer(new Retailer(Integer.parseInt(jObj.getString("retailer_id"))));

                                    // add each parsed saved offer data to our container;
                                    listOffers.add(offer);
                                }
                            } catch (Exception ex) {
                                Log.d("Ex in SavedOffer Pars", ex.getMessage());
                            }

                            mProgressBar.setVisibility(View.GONE);
                            // Zero parsed offers, including a failure on the first element, hides
                            // the list and shows the no-saved image, just as when nothing is
                            // stored.
                            if(listOffers != null && listOffers.size() > 0) {
                                adapter.setSavedOfferData(listOffers);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mImageviewNoSaved.setVisibility(View.VISIBLE);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the recycler stays visible but empty, and only
                    // the toast reports the failure.
                    listOffers = new ArrayList<>();
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mProgressBar.getContext(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                }
            });

            VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).addToRequestQueue(request);


        } else {
            // No request is sent on this path, so the progress bar is hidden here rather than in a
            // listener.
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mImageviewNoSaved.setVisibility(View.VISIBLE);
        }

    }


}
