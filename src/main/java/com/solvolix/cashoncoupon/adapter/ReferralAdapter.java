/*
 * Lists referred users, each row showing an upper-cased initial, the name, the email and a date.
 * setReferralData supplies the list and onBindViewHolder fills the rows; there is no click
 * handling.
 */
package com.solvolix.cashoncoupon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolix.cashoncoupon.R;
import com.solvolix.cashoncoupon.model.Referral;
import com.solvolix.cashoncoupon.util.MyDateUtils;

import java.util.ArrayList;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Referral> data = new ArrayList<>();

    public ReferralAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setReferralData(ArrayList<Referral> data) {
        this.data = data;
        // Keeps the given list itself rather than a copy, then redraws every row, as the row count
        // may have changed.
        notifyDataSetChanged();
    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_referral, parent, false);
        return new ReferralViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReferralViewHolder holder, int position) {

        Referral ref = this.data.get(position);

        // Only the first character is shown, upper-cased, so "abc" shows "A"; the name must be
        // non-empty for charAt(0).
        holder.textFirstChar.setText(String.valueOf(ref.getName().charAt(0)).toUpperCase());
        holder.textName.setText(ref.getName());
        holder.textEmail.setText(ref.getEmail());
        // Uses the same date formatter as the payment rows.
        holder.textDate.setText(MyDateUtils.getFormatedDatePaymentTransaction(ref.getDate()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ReferralViewHolder extends RecyclerView.ViewHolder {

        TextView textFirstChar;
        TextView textName;
        TextView textEmail;
        TextView textDate;

        public ReferralViewHolder(View itemView) {
            super(itemView);

            // The initial is shown in the view with id textview_sr_no of row_referral.
            textFirstChar = (TextView) itemView.findViewById(R.id.textview_sr_no);
            textName = (TextView) itemView.findViewById(R.id.textview_name);
            textEmail = (TextView) itemView.findViewById(R.id.textview_email);
            textDate = (TextView) itemView.findViewById(R.id.textview_since);
        }
    }

}
