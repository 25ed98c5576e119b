/*
 * Lists a retailer's offers in a RecyclerView, each row showing the offer id, title, creation
 * date, retailer logo and a star that marks it as a favourite. Favourites are stored in shared
 * preferences under "fav_ads" as offer ids, each followed by a colon. strArr caches that string
 * split on colons, so binding can test membership without reading preferences. The constructor
 * loads the cache, onBindViewHolder reads it to pick the star, and the star's listener and its
 * Undo action write the preference and then refresh the cache. Tapping a row opens
 * OfferDetailActivity with the offer id.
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

public class RetailerOfferAdapter extends RecyclerView.Adapter<RetailerOfferAdapter.RetailerOfferViewHolder>{
    private LayoutInflater inflater;
    private ArrayList<Offer> data=new ArrayList<>();
    private Context mContext;
    private ImageLoader imgLoader;
    /**
     * Same preferences file and "fav_ads" key that SavedOfferAdapter edits.
     */
    SharedPreferences mPreference;
    String favAds="";
    /**
     * Splitting drops trailing empty strings, so "7:3:" gives ["7","3"], while an empty store
     * gives [""], which matches no offer id.
     */
    String[] strArr=null;

    public RetailerOfferAdapter(Context context) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        mPreference=context.getSharedPreferences("preference_cashoncoupon",Context.MODE_PRIVATE);
        favAds=mPreference.getString("fav_ads","");
        // Read once here; after this, only the star and Undo listeners below refresh strArr.
        strArr=favAds.split(":");
    }

    /**
     * The list is kept by reference, not copied. Every row is redrawn, as the row count may have
     * changed.
     */
    public void setRetailerOfferData(ArrayList<Offer> data){
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public RetailerOfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.row_retailer_offer,parent,false);
        RetailerOfferViewHolder viewHolder=new RetailerOfferViewHolder(view);
        // One listener serves every row; it learns which offer was tapped from the id text inside
        // the clicked row.
        view.setOnClickListener(itemClickListner);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RetailerOfferViewHolder holder, int position) {
        Offer offer=data.get(position);
        // Concatenating with "" turns the int id into text, which the item click listener later
        // reads back as the offer id.
        holder.textViewOfferId.setText(""+offer.getId());
        holder.textViewOfferTitle.setText(offer.getTitle());
        int retailerId=offer.getRetailer().getId();
        // For retailer id 0 the URL is set to null, so a recycled row does not keep the logo of
        // the offer it showed before.
        if(retailerId!=0){
                // The image loader is fetched from VolleySingleton for the first row with a
                // nonzero retailer id and reused after that.
                if(imgLoader==null)
                    imgLoader= VolleySingleton.getVolleySingleton(mContext).getImageLoader();
                // The logo URL is the base retailer-logo URL plus the id and ".png"; for example,
                // id 12 gives base + "12.png".
                holder.imageRetailerLogo.setImageUrl(BaseUrl.getRetailerLogoUrl() + retailerId + ".png",imgLoader);
        }
        else
            holder.imageRetailerLogo.setImageUrl(null,imgLoader);
        holder.textViewOfferSince.setText(MyDateUtils.getFormatedDate(offer.getCreatedAt()));
        // Both branches set a drawable because a recycled row keeps whichever star it showed last.
        boolean contains = Arrays.asList(strArr).contains(String.valueOf(offer.getId()));
        if(contains)
            holder.imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_on));
        else
            holder.imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start_off));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RetailerOfferViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView imageRetailerLogo;
        TextView textViewOfferTitle;
        TextView textViewOfferSince;
        TextView textViewOfferId;
        ImageButton imageButtonStar;
        public RetailerOfferViewHolder(View itemView){
            super(itemView);
            imageRetailerLogo=(NetworkImageView)itemView.findViewById(R.id.imageview_retailer_offer_retailer);
            textViewOfferTitle=(TextView)itemView.findViewById(R.id.textview_offer_title);
            textViewOfferSince=(TextView)itemView.findViewById(R.id.textview_offer_since);
            textViewOfferId=(TextView)itemView.findViewById(R.id.textview_offer_id);
            imageButtonStar=(ImageButton)itemView.findViewById(R.id.btn_offer_save);
            imageButtonStar.setOnClickListener(clickListenerImageButtonStar);
        }

        View.OnClickListener clickListenerImageButtonStar=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows the row's current place in
                // data.
                Offer offer=data.get(getAdapterPosition());
                final String id = String.valueOf(offer.getId());
                // Membership is tested against the cached array, not the stored string.
                boolean contains = Arrays.asList(strArr).contains(id);
                if(contains){
                    Toast.makeText(mContext, "Offer Already Saved!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else{
                    SharedPreferences.Editor editor = mPreference.edit();
                    // The new id is prepended with a trailing colon: saving 7 onto "3:" stores
                    // "7:3:", and saving 7 onto an empty store gives "7:".
                    editor.putString("fav_ads", id + ":" + mPreference.getString("fav_ads", ""));
                    // commit writes synchronously, so the read on the next line already sees the
                    // new value.
                    editor.commit();
                    // keep the cached list in step with the stored favourites
                    strArr=mPreference.getString("fav_ads","").split(":");
                    imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_on));
                }
                // The snackbar is shown only for a new save, so Undo removes just that offer. The
                // root view must contain a view with id coordinator.
                Snackbar snack=Snackbar.make(view.getRootView().findViewById(R.id.coordinator),"Offer Saved",Snackbar.LENGTH_LONG);
                snack.setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor=mPreference.edit();
                        // Rereads the stored string rather than the cache, then rebuilds it
                        // without the undone id.
                        favAds=mPreference.getString("fav_ads","");
                        strArr=favAds.split(":");
                        String str="";
                        boolean notFirst=false;
                        // The remaining ids are joined with colons and no trailing colon: undoing
                        // 7 from "7:3:" stores "3", and undoing the only saved id stores "".
                        for(String s:strArr){
                            if(!id.equals(s)){
                                if(notFirst) str=str+":"+s;
                                else str=s;
                                notFirst=true;
                            }
                        }
                        editor.putString("fav_ads",str);
                        editor.commit();
                        // Splitting an empty result gives [""], which again matches no offer.
                        strArr=str.split(":");
                        imageButtonStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_start_off));
                    }
                });
                snack.show();
            }
        };
    }


    View.OnClickListener itemClickListner=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id is taken from the clicked row's id text view and passed as a String extra
            // named "offer_id".
            Intent intentOfferDetail=new Intent(mContext, OfferDetailActivity.class);
            intentOfferDetail.putExtra("offer_id",((TextView)view.findViewById(R.id.textview_offer_id)).getText().toString());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity
            // context.
            intentOfferDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intentOfferDetail);
        }
    };


}
