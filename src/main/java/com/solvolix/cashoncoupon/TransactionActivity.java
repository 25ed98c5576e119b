/*
 * Shows a user's earnings history and payment history in two lists, totals the confirmed earnings,
 * and lets the user ask for a payout. onCreate wires the views and queues two GET requests on the
 * shared Volley queue; each success callback fills its list, hands it to its adapter and switches
 * between the spinner, the list and an empty-state image and text. The earnings callback sums
 * amounts with status CONFIRM into confirmAmount, and that sum decides whether the payment request
 * button is shown. Tapping the button opens a confirm dialog, and OK sends a third request through
 * postPaymentRequest. All three requests carry the stored app_token as their Authorization header.
 */
package com.solvolix.cashoncoupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvolix.cashoncoupon.adapter.PaymentAdapter;
import com.solvolix.cashoncoupon.adapter.TransactionAdapter;
import com.solvolix.cashoncoupon.model.Payment;
import com.solvolix.cashoncoupon.model.Transaction;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity {

    private RecyclerView recyclerTransactions;
    private TransactionAdapter txnAdapter;
    /**
     * Parses the server's created_at and updated_at strings, which must have the form
     * year-month-day hours:minutes:seconds. Both feeds share this one instance; Volley delivers
     * responses on the main thread, so the two callbacks do not use it at the same time.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Opened in onCreate and read again inside each request's getHeaders, so a token saved under
     * app_token before a request is sent is the one that request uses.
     */
    private SharedPreferences mPreference;
    private TextView txtEarningAmount, txtEarningWarning;
    private Button btnPaymentReq;
    private ProgressBar progressTransaction;
    private ImageView imageTransactionNot;
    private TextView txtTransactionNot;

    private RecyclerView recyclerPayment;
    private PaymentAdapter paymentAdapter;
    private ProgressBar progressPayment;
    private ImageView imagePaymentNot;
    private TextView txtPyamentNot;

    /**
     * Filled by getPaymentFeed and handed whole to paymentAdapter; entries are only ever added
     * here.
     */
    private ArrayList<Payment> listPayment;
    /**
     * Filled by getTransactionFeed and handed whole to txnAdapter; entries are only ever added
     * here.
     */
    private ArrayList<Transaction> listTransaction;

    private Tracker mTracker;
    private String token = "";
    /**
     * Running sum of earnings whose status is CONFIRM, e.g. CONFIRM 100, CONFIRM 200 and PENDING
     * 50 give 300. Only getTransactionFeed adds to it.
     */
    private double confirmAmount = 0;

    /**
     * Creates both lists at construction time so they already exist when the first response
     * callback adds to them.
     */
    public TransactionActivity() {
        listPayment = new ArrayList<Payment>();
        listTransaction = new ArrayList<Transaction>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        mPreference = getSharedPreferences("preference_cashoncoupon", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtEarningAmount = (TextView) findViewById(R.id.textview_earning_amount);
        txtEarningWarning = (TextView) findViewById(R.id.textview_earning_warning);
        btnPaymentReq = (Button) findViewById(R.id.button_payment_request);

        btnPaymentReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK calls postPaymentRequest; CANCEL only closes the dialog and sends nothing.
                new AlertDialog.Builder(TransactionActivity.this).setMessage("Make Payment Request?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        postPaymentRequest();
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

        recyclerTransactions = (RecyclerView) findViewById(R.id.retailer_recycler_transaction);
        recyclerTransactions.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter starts with no data and stays so until the earnings response calls
        // setTransactionData.
        txnAdapter = new TransactionAdapter(getApplicationContext());
        recyclerTransactions.setAdapter(txnAdapter);
        getTransactionFeed();
        progressTransaction = (ProgressBar) findViewById(R.id.transaction_progress);
        imageTransactionNot = (ImageView) findViewById(R.id.imageview_transaction_history);
        txtTransactionNot = (TextView) findViewById(R.id.textview_transaction_history_not);

        recyclerPayment = (RecyclerView) findViewById(R.id.retailer_recycler_payment);
        recyclerPayment.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        paymentAdapter = new PaymentAdapter(getApplicationContext());
        recyclerPayment.setAdapter(paymentAdapter);
        getPaymentFeed();
        progressPayment = (ProgressBar) findViewById(R.id.payment_progress);
        imagePaymentNot = (ImageView) findViewById(R.id.imageview_payment_history);
        txtPyamentNot = (TextView) findViewById(R.id.textview_payment_history_not);

        // The cast requires the app's Application class to be AnalyticsApplication, which supplies
        // the shared tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Transaction Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends the payout request and acts on the reply. Only a status of exactly "done" counts as
     * success and hides the button; any other status shows a retry toast and leaves the button
     * visible. A reply without a status key throws JSONException, which is only logged.
     */
    private void postPaymentRequest() {

        JsonObjectRequest jsonObjectRequestPayment = new JsonObjectRequest(
                Request.Method.GET,
                BaseUrl.getPaymentRequestUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("res", response.toString());
                            if (response.getString("status").equals("done")) {
                                // Hiding the button keeps the user from sending a second request
                                // from this screen.
                                btnPaymentReq.setVisibility(View.GONE);
                                Toast.makeText(getApplication(), "Payment Request is submitted, You will get payment in your bank within 3-5 business days.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are logged and the user is asked to try again.
                        error.printStackTrace();
                        Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headerParams = new HashMap<String, String>();
                        // The token is sent as is, with no scheme prefix; if none is stored, an
                        // empty header value goes out.
                        headerParams.put("Authorization", mPreference.getString("app_token", ""));
                        return headerParams;
                    }
                };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(jsonObjectRequestPayment);
    }

    /**
     * Loads payment history and builds one Payment per array entry, in server order. A status of
     * "ok" fills the list, "not-found" shows the empty state, and any other value, including an
     * empty one, shows a retry toast.
     */
    private void getPaymentFeed() {

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                BaseUrl.getPaymentUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").length() > 0) {
                                Log.d("res", response.toString());
                                if (response.getString("status").equals("ok")) {

                                    JSONArray payments = response.getJSONArray("payments");
                                    try {
                                        for (int i = 0; i < payments.length(); i++) {
                                            JSONObject paymentJson = payments.getJSONObject(i);
                                            Payment payment = new Payment();
                                            // Serial numbers start at 1 and follow array position,
                                            // so the third entry gets 3.
                                            payment.setSrNo(i + 1);
                                            payment.setAmount(paymentJson.getDouble("amount"));
                                            payment.setStatus(paymentJson.getString("status"));
                                            // A date that does not match dateformat, or a missing
                                            // key, throws and jumps to the catch below, ending the
                                            // loop; the adapter is then not updated and the
                                            // spinner stays visible.
                                            payment.setDate(dateformat.parse(paymentJson.getString("created_at")));
                                            payment.setPaidOn(dateformat.parse(paymentJson.getString("updated_at")));
                                            listPayment.add(payment);
                                        }
                                        // The spinner is hidden before the check below, so with
                                        // entries present the filled list is what the user sees.
                                        progressPayment.setVisibility(View.GONE);
                                        paymentAdapter.setPaymentData(listPayment);
                                        // An "ok" reply with an empty payments array is treated
                                        // like "not-found": list hidden, empty-state image and
                                        // text shown.
                                        if (payments.length() == 0) {
                                            progressPayment.setVisibility(View.GONE);
                                            recyclerPayment.setVisibility(View.GONE);
                                            imagePaymentNot.setVisibility(View.VISIBLE);
                                            txtPyamentNot.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (response.getString("status").equals("not-found")) {
                                    progressPayment.setVisibility(View.GONE);
                                    recyclerPayment.setVisibility(View.GONE);
                                    imagePaymentNot.setVisibility(View.VISIBLE);
                                    txtPyamentNot.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On a network or HTTP error only the spinner is hidden; the empty-state
                        // views stay hidden, leaving a blank area.
                        progressPayment.setVisibility(View.GONE);
                        Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("Authorization", mPreference.getString("app_token", ""));
                        return headerParams;
                    }
                };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

    /**
     * Loads the earnings history, fills the list and totals confirmed amounts into confirmAmount,
     * then shows the total and picks between the payment button and the warning text.
     */
    private void getTransactionFeed() {

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                BaseUrl.getTransationUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").length() > 0) {
                                if (response.getString("status").equals("ok")) {
                                    Log.d("resp txn", response.toString());

                                    // Earnings arrive under the key earnings, not transactions.
                                    JSONArray arrTransactions = response.getJSONArray("earnings");
                                    if (arrTransactions.length() > 0) {
                                        try {
                                            for (int i = 0; i < arrTransactions.length(); i++) {
                                                JSONObject object = arrTransactions.getJSONObject(i);

                                                // Only confirmed earnings count towards the payable amount
                                                if (object.getString("status").equals("CONFIRM")) {
                                                    // Amounts are read as strings and parsed, so "120.5"
                                                    // adds 120.5; a non-numeric value throws
                                                    // NumberFormatException, caught by the outer catch,
                                                    // which ends the loop with the sum so far.
                                                    confirmAmount += Double.parseDouble(object.getString("amount"));
                                                }
                                                Transaction txn = new Transaction();
                                                // Numbering is 1-based and counts every entry,
                                                // confirmed or not.
                                                txn.setSrNo(i + 1);
                                                txn.setAmount(Double.parseDouble(object.getString("amount")));
                                                txn.setDate(dateformat.parse(object.getString("created_at")));
                                                txn.setStatus(object.getString("status"));
                                                listTransaction.add(txn);
                                            }
                                            txnAdapter.setTransactionData(listTransaction);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Runs even if the loop above stopped early, so it shows
                                        // whatever was summed until then. String concatenation of
                                        // a double keeps the decimal part, so 300 shows as
                                        // "300.0".
                                        txtEarningAmount.setText("" + confirmAmount);
                                        // A payment request is offered only once confirmed earnings reach 250
                                        if (confirmAmount >= 250) {
                                            // With 250 or more, e.g. 250.0, the button appears and
                                            // the warning hides; 249.99 gives the opposite.
                                            btnPaymentReq.setVisibility(View.VISIBLE);
                                            txtEarningWarning.setVisibility(View.GONE);
                                        } else {
                                            btnPaymentReq.setVisibility(View.GONE);
                                            txtEarningWarning.setVisibility(View.VISIBLE);
                                        }
                                        progressTransaction.setVisibility(View.GONE);
                                    } else {
                                        txtTransactionNot.setVisibility(View.VISIBLE);
                                        imageTransactionNot.setVisibility(View.VISIBLE);
                                        recyclerTransactions.setVisibility(View.GONE);
                                        progressTransaction.setVisibility(View.GONE);
                                    }
                                } else if (response.getString("status").equals("not-found")) {
                                    txtTransactionNot.setVisibility(View.VISIBLE);
                                    imageTransactionNot.setVisibility(View.VISIBLE);
                                    recyclerTransactions.setVisibility(View.GONE);
                                    progressTransaction.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Only the spinner is hidden here; the total text, button and warning keep
                        // their layout defaults.
                        progressTransaction.setVisibility(View.GONE);
                        Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("Authorization", mPreference.getString("app_token", ""));
                        return headerParams;
                    }
                };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
