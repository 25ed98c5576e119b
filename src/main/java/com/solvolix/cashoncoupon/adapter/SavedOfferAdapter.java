/*
 * Lists saved offers in a RecyclerView with each offer's id, title, retailer logo and a discard
 * button. Discarding deletes the offer's id from the colon-separated "fav_ads" preference, the
 * same key RetailerOfferAdapter writes. It then removes the row from the list passed to
 * setSavedOfferData, so the caller's list shrinks too. No copy of the favourites is cached; each
 * discard reads the stored string fresh. Tapping a row opens OfferDetailActivity with the offer
 * id.
 */
package com.solvolix.cashoncoupon.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.ArrayList;

public class SavedOfferAdapter extends RecyclerView.Adapter<SavedOfferAdapter.SavedOfferViewHolder>{
    private LayoutInflater inflater;
    private ArrayList<Offer> data=new ArrayList<>();
    private Context mContext;
    private ImageLoader imgLoader;
    SharedPreferences mPreference;


    public SavedOfferAdapter(Context context) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        mPreference=context.getSharedPreferences("preference_cashoncoupon",Context.MODE_PRIVATE);
    }

    /**
     * The list is kept by reference, and the same list is edited when a row is discarded. Every
     * row is redrawn, as the row count may have changed.
     */
    public void setSavedOfferData(ArrayList<Offer> data){
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public SavedOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.row_saved_offer,parent,false);
        SavedOfferViewHolder viewHolder=new SavedOfferViewHolder(view);
        // One listener serves every row; it finds the tapped offer from the id text inside the
        // clicked row.
        view.setOnClickListener(itemClickListner);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SavedOfferViewHolder holder, int position) {
        Offer offer=data.get(position);
        // The id is written as text so the item click listener can read it back from the row.
        holder.textViewOfferId.setText(""+offer.getId());
        holder.textViewOfferTitle.setText(offer.getTitle());
        int retailerId=offer.getRetailer().getId();
        // A nonzero retailer id loads base URL + id + ".png", fetching the image loader on first
        // use. Id 0 sets a null URL, so a recycled row drops the old logo.
        if(retailerId!=0){
            if(imgLoader==null){
                imgLoader= VolleySingleton.getVolleySingleton(mContext).getImageLoader();
            }
            holder.imageRetailerLogo.setImageUrl(BaseUrl.getRetailerLogoUrl() + retailerId + ".png",imgLoader);
        }
        else
            holder.imageRetailerLogo.setImageUrl(null,imgLoader);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class SavedOfferViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView imageRetailerLogo;
        TextView textViewOfferTitle;
        TextView textViewOfferId;
        ImageButton imageButtonDiscard;
        public SavedOfferViewHolder(View itemView){
            super(itemView);
            imageRetailerLogo=(NetworkImageView)itemView.findViewById(R.id.imageview_saved_offer_retailer);
            textViewOfferTitle=(TextView)itemView.findViewById(R.id.textview_saved_offer_title);
            textViewOfferId=(TextView)itemView.findViewById(R.id.textview_saved_offer_id);
            imageButtonDiscard=(ImageButton)itemView.findViewById(R.id.btn_offer_discard);
            imageButtonDiscard.setOnClickListener(clickListenerImageButtonDiscard);
        }

        View.OnClickListener clickListenerImageButtonDiscard=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is resolved at click time, after any earlier removals. A row already
                // being removed has none.
                if(getAdapterPosition()==RecyclerView.NO_POSITION) return;
                Offer offer=data.get(getAdapterPosition());
                String id = String.valueOf(offer.getId());
                SharedPreferences.Editor editor=mPreference.edit();
                // Reading the preference here picks up any saves made on other screens since this
                // adapter was built.
                String favAds = mPreference.getString("fav_ads", "");
                String[] strArr = favAds.split(":");
                String str="";
                boolean notFirst=false;
                // The ids are rebuilt without this one, joined with colons and no trailing colon.
                // Discarding 7 from "7:3:" stores "3". When the id is absent, "5:" still becomes
                // "5".
                for (String s:strArr){
                    if(!id.equals(s)){
                        if(notFirst) str=str+":"+s;
                        else str=s;
                        notFirst=true;
                    }
                }
                editor.putString("fav_ads",str);
                editor.commit();
                // Removes the offer from the same list object the caller handed in.
                data.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
                // Rebinds every remaining row so each holder matches the list after the shift.
                notifyItemRangeChanged(0,data.size());

                Toast.makeText(mContext, "Offer Removed Successfully", Toast.LENGTH_SHORT).show();

            }
        };
    }


    View.OnClickListener itemClickListner=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intentOfferDetail=new Intent(mContext, OfferDetailActivity.class);
            intentOfferDetail.putExtra("offer_id",((TextView)view.findViewById(R.id.textview_saved_offer_id)).getText().toString());
            // Starts the activity from the clicked view's own context, with no new-task flag.
            view.getContext().startActivity(intentOfferDetail);
        }
    };


}
