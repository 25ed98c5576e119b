/*
 * Shows offers as rows with a title, an age and a retailer logo, lets the user star an offer into
 * a colon-separated list of ids kept in shared preferences under "fav_ads", and opens a detail
 * screen when a row is tapped. setHotOfferData supplies the list, and onBindViewHolder fills each
 * row, choosing the star icon by looking the offer id up in strArr. strArr holds the stored string
 * split into ids. Each view holder's star listener adds the id and offers an Undo that takes it
 * back out. Both paths rewrite storage and then refresh favAds and strArr from it.
 * MobCompOfferAdapter reads the same key, but each adapter keeps its own strArr, which only its
 * own clicks refresh.
 */
package com.solvolix.cashoncoupon.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solvolix.cashoncoupon.OfferDetailActivity;
import com.solvolix.cashoncoupon.R;
import com.solvolix.cashoncoupon.model.Offer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.MyDateUtils;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;

public class HotOfferAdapter extends RecyclerView.Adapter<HotOfferAdapter.HotOfferViewHolder> {

    /**
     * favAds is the raw stored string and strArr its pieces; both are loaded here and reloaded
     * after every save and Undo so lookups match storage.
     */
    SharedPreferences mPreference;
    String favAds = "";
    String[] strArr = null;

    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imgLoader;
    private ArrayList<Offer> data = new ArrayList<>();

    public HotOfferAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mPreference = mContext.getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
        favAds = mPreference.getString("fav_ads", "");
        // Saved strings end with a colon, such as "7:3:", and split drops the trailing empty
        // piece, giving ["7","3"]; an empty store gives [""].
        strArr = favAds.split(":");

    }

    public void setHotOfferData(ArrayList<Offer> data) {
        this.data = data;
        // Keeps the given list itself rather than a copy, then redraws every row, as the row count
        // may have changed.
        notifyDataSetChanged();
    }

    @Override
    public HotOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here, because the RecyclerView attaches it itself; passing the
        // parent still lets the layout's size parameters apply.
        View view = inflater.inflate(R.layout.row_hot_offer, parent, false);
        HotOfferViewHolder viewHolder = new HotOfferViewHolder(view);
        // One listener serves every row; it finds the offer through the row's id text view, not
        // through a position.
        view.setOnClickListener(itemClickListner);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HotOfferViewHolder holder, int position) {
        Offer offer = this.data.get(position);

        // The id is written into the row so that itemClickListner can read it back for the detail
        // screen.
        holder.textViewOfferId.setText(offer.getId() + "");
        holder.textViewOfferTitle.setText(offer.getTitle());

        int retailerId = offer.getRetailer().getId();

        // A retailer id of 0 means no logo; otherwise the URL is the base plus the id and ".png",
        // so id 42 gives base + "42.png". The loader is fetched once and reused.
        if(retailerId != 0) {
            if (imgLoader == null) {
                imgLoader = VolleySingleton.getVolleySingleton(mContext).getImageLoader();
            }
            holder.imageRetailerLogo.setImageUrl(BaseUrl.getRetailerLogoUrl() + retailerId + ".png", imgLoader);
        } else {
            // a recycled row must not keep the previous retailer's logo
            holder.imageRetailerLogo.setImageUrl(null, imgLoader);
        }
        holder.textViewOfferSince.setText(MyDateUtils.getFormatedDate(offer.getCreatedAt()));

        // Whole pieces are compared, so with "13:3:" stored, offer 3 shows as starred but offer 1
        // does not.
        boolean search = Arrays.asList(strArr).contains(String.valueOf(offer.getId()));

        // Both branches set an icon, so a recycled row never shows the previous offer's star
        // state.
        if(search) {
            holder.imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_on));
        } else {
            holder.imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start_off));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Being an inner class, the holder reaches the adapter's data, preference and strArr directly.
     */
    class HotOfferViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageRetailerLogo;
        TextView textViewOfferTitle;
        TextView textViewOfferSince;
        TextView textViewOfferId;
        ImageButton imageButtonStar;

        public HotOfferViewHolder(View itemView) {
            super(itemView);

            imageRetailerLogo = (NetworkImageView) itemView.findViewById(R.id.imageview_hot_offer_retailer);
            textViewOfferTitle = (TextView) itemView.findViewById(R.id.textview_offer_title);
            textViewOfferSince = (TextView) itemView.findViewById(R.id.textview_offer_since);
            textViewOfferId = (TextView) itemView.findViewById(R.id.textview_offer_id);

            imageButtonStar = (ImageButton) itemView.findViewById(R.id.btn_offer_save);
            imageButtonStar.setOnClickListener(clickListenerImageButtonStar);
        }

        View.OnClickListener clickListenerImageButtonStar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // getAdapterPosition gives the row's index in data at click time, which may differ
                // from the position it was bound at.
                final Offer offer = data.get(getAdapterPosition());

                final String id = String.valueOf(offer.getId());

                boolean search = Arrays.asList(strArr).contains(id);

                // An id already in the list only gets a toast, and the early return also skips the
                // Snackbar.
                if (search) {

                    Toast.makeText(mContext, "Offer Already Saved!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    SharedPreferences.Editor editor = mPreference.edit();
                    // The new id goes in front with a colon after it: "3:" becomes "7:3:", and an
                    // empty store becomes "7:".
                    editor.putString("fav_ads", id + ":" + mPreference.getString("fav_ads", ""));
                    editor.commit();
                    // Storage is read back after commit so the cached string and array hold
                    // exactly what was saved.
                    favAds = mPreference.getString("fav_ads", "");
                    strArr = favAds.split(":");


                    // Only this row's icon is changed, so the list needs no redraw.
                    imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_on));


                }
                    // The Snackbar is anchored to the view with id coordinator, looked up from the
                    // clicked view's root; its Undo captures this offer's id.
                    Snackbar snack = Snackbar.make(v.getRootView().findViewById(R.id.coordinator), "Offer Saved", Snackbar.LENGTH_LONG)
                            .setAction("Undo", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    SharedPreferences.Editor editor = mPreference.edit();
                                    // Undo starts from what is stored now, not from the cache, so
                                    // saves made after this one are kept.
                                    favAds = mPreference.getString("fav_ads", "");

                                    // Its initial "" is what gets stored when no ids remain.
                                    String remainingIds = "";
                                    strArr = favAds.split(":");

                                    // first keeps a colon off the front: undoing 7 from "7:3:"
                                    // walks ["7","3"] and stores "3", with no trailing colon,
                                    // which split reads the same way.
                                    boolean first = true;

                                    // rebuild the saved list without this offer's id
                                    for (String s : strArr) {
                                        if (!id.equals(s)) {
                                            if (first) {
                                                remainingIds = s;
                                                first = false;
                                            } else {
                                                remainingIds += ":" + s;
                                            }
                                        }
                                    }
                                    editor.putString("fav_ads", remainingIds);
                                    editor.commit();
                                    // If no ids are left, this gives [""], the same as a fresh
                                    // empty store.
                                    strArr = remainingIds.split(":");

                                    imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start_off));

                                }
                            });
                    snack.show();


            }
        };

    }

    /**
     * Sends the tapped row's id text as the string extra "offer_id" to OfferDetailActivity,
     * started from the row's own context.
     */
    View.OnClickListener itemClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intentOfferDetail = new Intent(mContext, OfferDetailActivity.class);
            intentOfferDetail.putExtra("offer_id", ((TextView)v.findViewById(R.id.textview_offer_id)).getText().toString());
            v.getContext().startActivity(intentOfferDetail);
        }
    };

}
