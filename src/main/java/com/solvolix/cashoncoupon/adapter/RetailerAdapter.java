/*
 * Lists retailers with a name, cashback text and logo, and opens RetailerOfferActivity when a row
 * is tapped. setRetailerData supplies the list. onBindViewHolder writes each retailer's id into a
 * text view, and the single shared click listener reads it back together with the name to fill the
 * intent. The Volley image loader is fetched on first need and then reused for every row.
 */
package com.solvolix.cashoncoupon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solvolix.cashoncoupon.R;
import com.solvolix.cashoncoupon.RetailerOfferActivity;
import com.solvolix.cashoncoupon.model.Retailer;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.ArrayList;

public class RetailerAdapter extends RecyclerView.Adapter<RetailerAdapter.RetailerViewHolder>  {

    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imgLoader;
    private ArrayList<Retailer> data = new ArrayList<>();

    public RetailerAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setRetailerData(ArrayList<Retailer> data) {
        this.data = data;
        // Keeps the given list itself rather than a copy, then redraws every row, as the row count
        // may have changed.
        notifyDataSetChanged();
    }

    @Override
    public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_retailer, parent, false);
        RetailerViewHolder viewHolder = new RetailerViewHolder(view);
        // One listener serves all rows; it reads what it needs from the tapped row's text views,
        // so it needs no adapter position.
        view.setOnClickListener(itemClickListner);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RetailerViewHolder holder, int position) {
        Retailer retailer = this.data.get(position);

        // The id is placed in the row so the click listener can pass it on.
        holder.textViewRetailerId.setText(String.valueOf(retailer.getId()));
        holder.textViewRetailerName.setText(retailer.getName());
        holder.textViewRetailerCashback.setText(retailer.getCashback());

        int retailerId = retailer.getId();

        // Id 0 leaves the logo empty; otherwise the URL is the base plus the id plus ".png", so id
        // 42 gives base + "42.png".
        if(retailerId != 0) {
            if (imgLoader == null) {
                imgLoader = VolleySingleton.getVolleySingleton(mContext).getImageLoader();
            }
            holder.imageRetailerLogo.setImageUrl(BaseUrl.getRetailerLogoUrl() + retailerId + ".png", imgLoader);
        } else {
            // a recycled row must not keep the previous retailer's logo
            holder.imageRetailerLogo.setImageUrl(null, imgLoader);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RetailerViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageRetailerLogo;
        TextView textViewRetailerName;
        TextView textViewRetailerCashback;
        TextView textViewRetailerId;

        public RetailerViewHolder(View itemView) {
            super(itemView);

            imageRetailerLogo = (NetworkImageView) itemView.findViewById(R.id.imageview_retailer);
            textViewRetailerName = (TextView) itemView.findViewById(R.id.textview_retailer_name);
            textViewRetailerCashback = (TextView) itemView.findViewById(R.id.textview_retailer_cashback);
            textViewRetailerId = (TextView) itemView.findViewById(R.id.textview_retailerid);
        }
    }

    /**
     * Passes the row's id and name text as the string extras "retailer_id" and "retailer_name",
     * and starts the activity from the tapped view's context.
     */
    View.OnClickListener itemClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intentRetilerOffer = new Intent(v.getContext(), RetailerOfferActivity.class);
            intentRetilerOffer.putExtra("retailer_id", ((TextView)v.findViewById(R.id.textview_retailerid)).getText().toString());
            intentRetilerOffer.putExtra("retailer_name", ((TextView)v.findViewById(R.id.textview_retailer_name)).getText().toString());
            v.getContext().startActivity(intentRetilerOffer);
        }
    };

}
