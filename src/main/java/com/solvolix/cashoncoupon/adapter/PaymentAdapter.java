/*
 * Lists payment records, each row showing a serial number, the amount with two decimals, two dates
 * and a status colored by whether it is exactly "PAID". setPaymentData supplies the list and
 * onBindViewHolder formats each record; rows have no click handling.
 */
package com.solvolix.cashoncoupon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolix.cashoncoupon.R;
import com.solvolix.cashoncoupon.model.Payment;
import com.solvolix.cashoncoupon.util.MyDateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private DecimalFormat dfmt;
    private ArrayList<Payment> data = new ArrayList<>();

    public PaymentAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // "#0.00" always gives two decimals, at least one integer digit and no grouping: 5 gives
        // "5.00", 0.5 gives "0.50" and 1234.5 gives "1234.50".
        dfmt = new DecimalFormat("#0.00");
    }

    public void setPaymentData(ArrayList<Payment> data) {
        this.data = data;
        // Keeps the given list itself rather than a copy, then redraws every row, as the row count
        // may have changed.
        notifyDataSetChanged();
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_payment, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {

        Payment payment = this.data.get(position);

        holder.textSrNo.setText(String.valueOf(payment.getSrNo()));
        // For an amount of 5 the row reads "Amount:  5.00 Rs.", with two spaces after the colon.
        holder.textAmount.setText("Amount:  " + dfmt.format(payment.getAmount()) + " Rs.");
        // The request date and the paid date go through the same formatter.
        holder.textDate.setText(MyDateUtils.getFormatedDatePaymentTransaction(payment.getDate()));
        holder.textPaidDate.setText(MyDateUtils.getFormatedDatePaymentTransaction(payment.getPaidOn()));
        holder.textStatus.setText(payment.getStatus());

        // The match is exact and case-sensitive, so any other text, "paid" included, gets the
        // processing color. A color is set in both branches, so recycled rows are reset.
        if(payment.getStatus().equals("PAID")) {
            holder.textStatus.setTextColor(mContext.getResources().getColor(R.color.colorConfirm));
        } else {
            holder.textStatus.setTextColor(mContext.getResources().getColor(R.color.colorProcessing));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the five text views once per row so that binding only sets text and colors.
     */
    class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView textSrNo;
        TextView textAmount;
        TextView textDate;
        TextView textPaidDate;
        TextView textStatus;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            textSrNo = (TextView) itemView.findViewById(R.id.textview_sr_no);
            textAmount = (TextView) itemView.findViewById(R.id.textview_amount);
            textDate = (TextView) itemView.findViewById(R.id.textview_date);
            textPaidDate = (TextView) itemView.findViewById(R.id.textview_paid_date);
            textStatus = (TextView) itemView.findViewById(R.id.textview_status);
        }
    }

}
