/*
 * Shows payment transactions in a RecyclerView, one row per Transaction with its serial number,
 * amount, date and status. setTransactionData swaps in the list, kept by reference, and redraws
 * every row. onBindViewHolder formats each field and picks a text colour from the status string.
 */
package com.solvolix.cashoncoupon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolix.cashoncoupon.R;
import com.solvolix.cashoncoupon.model.Transaction;
import com.solvolix.cashoncoupon.util.MyDateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Transaction> data=new ArrayList<>();
    private Context mContext;
    /**
     * The pattern "#0.00" always prints two decimals and at least one integer digit, with no
     * grouping: 5 gives "5.00", 0.5 gives "0.50", 1234.567 gives "1234.57".
     */
    private DecimalFormat dfmt;

    public TransactionAdapter(Context context) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        dfmt=new DecimalFormat("#0.00");
    }

    public void setTransactionData(ArrayList<Transaction> data){
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.row_transaction,parent,false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction txn=data.get(position);
        holder.textSrNo.setText(String.valueOf(txn.getSrNo()));
        // An amount of 250 shows as "Amount:  250.00 Rs.", with two spaces after the colon.
        holder.textAmount.setText("Amount:  "+dfmt.format(txn.getAmount())+" Rs.");
        holder.textDate.setText(MyDateUtils.getFormatedDatePaymentTransaction(txn.getDate()));
        holder.textStatus.setText(txn.getStatus());
        // Matching is exact and case-sensitive, and getStatus must not be null because equals is
        // called on it. Any other value, such as "confirm" in lowercase, gets the processing
        // colour. Every branch sets a colour because recycled rows keep their previous text
        // colour.
        if(txn.getStatus().equals("CONFIRM")){
            holder.textStatus.setTextColor(mContext.getResources().getColor(R.color.colorConfirm));
        }else if(txn.getStatus().equals("CANCELLED")){
            holder.textStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
        }else if(txn.getStatus().equals("PAID")){
            holder.textStatus.setTextColor(mContext.getResources().getColor(R.color.colorCyan));
        }else{
            holder.textStatus.setTextColor(mContext.getResources().getColor(R.color.colorProcessing));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView textSrNo,textAmount,textDate,textStatus;
        public TransactionViewHolder(View itemView){
            super(itemView);
            textSrNo=(TextView)itemView.findViewById(R.id.textview_sr_no);
            textAmount=(TextView)itemView.findViewById(R.id.textview_amount);
            textDate=(TextView)itemView.findViewById(R.id.textview_date);
            textStatus=(TextView)itemView.findViewById(R.id.textview_status);
        }

    }


}
