/*
 * Shows mobile and computer offers with a title, age and retailer logo, stars them into the
 * colon-separated "fav_ads" list in shared preferences, and opens OfferDetailActivity on a row
 * tap. setMobCompOfferData supplies the list, and onBindViewHolder binds each row against the
 * cached strArr. The holder's star listener writes storage first and then reloads favAds and
 * strArr, and its Snackbar Undo removes the id again. HotOfferAdapter reads the same key, but each
 * adapter's strArr is refreshed only by its own clicks.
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

public class MobCompOfferAdapter extends RecyclerView.Adapter<MobCompOfferAdapter.MobCompOfferViewHolder> {

    /**
     * strArr is the stored string split on ":", kept so binding can check ids without reading
     * storage for every row.
     */
    SharedPreferences mPreference;
    String favAds = "";
    String[] strArr = null;

    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imgLoader;
    private ArrayList<Offer> data = new ArrayList<>();

    public MobCompOfferAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mPreference = mContext.getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
        favAds = mPreference.getString("fav_ads", "");
        // "5:2:" splits to ["5","2"] because the trailing empty piece is dropped; an empty store
        // yields [""].
        strArr = favAds.split(":");

    }

    public void setMobCompOfferData(ArrayList<Offer> data) {
        this.data = data;
        // Keeps the given list itself rather than a copy, then redraws every row, as the row count
        // may have changed.
        notifyDataSetChanged();
    }

    @Override
    public MobCompOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_mobile_computer_offer, parent, false);
        MobCompOfferViewHolder viewHolder = new MobCompOfferViewHolder(view);
        // The shared click listener reads the offer id from the tapped row's views, so it needs no
        // position.
        view.setOnClickListener(itemClickListner);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MobCompOfferViewHolder holder, int position) {
        Offer offer = this.data.get(position);

        // Written into the row because itemClickListner takes the id from this text view.
        holder.textViewOfferId.setText(offer.getId() + "");
        holder.textViewOfferTitle.setText(offer.getTitle());

        int retailerId = offer.getRetailer().getId();

        // Id 0 leaves the logo empty; otherwise the logo comes from the base URL plus id plus
        // ".png", and the loader is fetched only on first need.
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

        // Matches whole ids only: with "25:5:" stored, offer 5 is starred but offer 2 is not.
        boolean search = Arrays.asList(strArr).contains(String.valueOf(offer.getId()));

        // An icon is set either way so a reused row drops the earlier offer's star.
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

    class MobCompOfferViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageRetailerLogo;
        TextView textViewOfferTitle;
        TextView textViewOfferSince;
        TextView textViewOfferId;
        ImageButton imageButtonStar;

        public MobCompOfferViewHolder(View itemView) {
            super(itemView);

            imageRetailerLogo = (NetworkImageView) itemView.findViewById(R.id.imageview_mc_offer_retailer);
            textViewOfferTitle = (TextView) itemView.findViewById(R.id.textview_mc_offer_title);
            textViewOfferSince = (TextView) itemView.findViewById(R.id.textview_mc_offer_since);
            textViewOfferId = (TextView) itemView.findViewById(R.id.textview_mc_offer_id);

            imageButtonStar = (ImageButton) itemView.findViewById(R.id.btn_mc_offer_save);
            imageButtonStar.setOnClickListener(clickListenerImageButtonStar);
        }

        View.OnClickListener clickListenerImageButtonStar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the row's current index in data when the click happens.
                final Offer offer = data.get(getAdapterPosition());

                final String id = String.valueOf(offer.getId());

                // Already-saved offers get only a toast; the return below also skips the Snackbar.
                boolean search = Arrays.asList(strArr).contains(id);

                if (search) {

                    Toast.makeText(mContext, "Offer Already Saved!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    SharedPreferences.Editor editor = mPreference.edit();
                    // Prepends the id and a colon, so "2:" becomes "5:2:" and an empty store
                    // becomes "5:".
                    editor.putString("fav_ads", id + ":" + mPreference.getString("fav_ads", ""));
                    editor.commit();
                    // The cache is reloaded from storage after commit so both hold the same list.
                    favAds = mPreference.getString("fav_ads", "");
                    strArr = favAds.split(":");


                    imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_on));


                }
                // The Undo action keeps the final id from this click, so it removes exactly the
                // offer just saved.
                Snackbar snack = Snackbar.make(v.getRootView().findViewById(R.id.coordinator), "Offer Saved", Snackbar.LENGTH_LONG)
                        .setAction("Undo", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                SharedPreferences.Editor editor = mPreference.edit();
                                // Rebuilds from current storage rather than the cache, keeping any
                                // ids saved since.
                                favAds = mPreference.getString("fav_ads", "");

                                // Its initial "" is what gets stored when no ids remain.
                                String remainingIds = "";
                                strArr = favAds.split(":");

                                // Joins the kept ids with no leading colon: undoing 5 from "5:2:"
                                // stores "2".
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
                                // Refresh the cache; an empty result splits to [""].
                                strArr = remainingIds.split(":");

                                imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start_off));

                            }
                        });
                snack.show();


            }
        };

    }

    /**
     * Starts OfferDetailActivity with the row's id text as the string extra "offer_id".
     */
    View.OnClickListener itemClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intentOfferDetail = new Intent(mContext, OfferDetailActivity.class);
            intentOfferDetail.putExtra("offer_id", ((TextView)v.findViewById(R.id.textview_mc_offer_id)).getText().toString());
            v.getContext().startActivity(intentOfferDetail);
        }
    };

}
