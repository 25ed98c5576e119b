/*
 * Builds a five-field form in which index i ties together one input layout, one edit text, one
 * JSON key and one label. In edit mode, onCreate fetches the saved record with a GET and copies
 * each key into its field. The save button validates the form, then POSTs the same five keys to
 * the same URL. Both requests send the token from the private preferences file as their
 * Authorization header. A "done" reply opens the account screen and closes this one.
 */
package com.solvolix.cashoncoupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or edits the user's bank details (extra "bank_extra": "create" or "edit"), then shows
 * the account screen again.
 */
public class BankDetailActivity extends AppCompatActivity {

    // the keys of the bank object, in the order of the form's fields
    private static final String[] KEYS = {"name", "branch", "ac_holder_name", "ac_number", "ifsc"};
    /**
     * Used only in error messages. Entry i must match KEYS[i] and entry i of both view arrays, so
     * a new field has to be added at the same position in all four.
     */
    private static final String[] LABELS = {"Bank name", "Branch", "Account holder name", "Account number", "IFSC"};

    /**
     * Filled in onCreate in the same order as KEYS. validateInput and both requests walk these
     * arrays by index, so any reordering must be made in every array at once.
     */
    private TextInputLayout[] inputLayouts;
    private EditText[] txtFields;
    private Button btnSave;

    /**
     * Supplies the app_token for the header. onCreate sets it before the button listener or the
     * edit fetch can run.
     */
    private SharedPreferences mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);

        mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayouts = new TextInputLayout[] {
                (TextInputLayout) findViewById(R.id.bank_name_wraper),
                (TextInputLayout) findViewById(R.id.bank_branch_wraper),
                (TextInputLayout) findViewById(R.id.ac_holder_name_wraper),
                (TextInputLayout) findViewById(R.id.ac_number_wraper),
                (TextInputLayout) findViewById(R.id.ifsc_wraper)};
        txtFields = new EditText[] {
                (EditText) findViewById(R.id.edittext_bank_name),
                (EditText) findViewById(R.id.edittext_bank_branch),
                (EditText) findViewById(R.id.edittext_ac_holder_name),
                (EditText) findViewById(R.id.edittext_ac_number),
                (EditText) findViewById(R.id.edittext_ifsc)};

        btnSave = (Button) findViewById(R.id.button_bank_detail_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInput()){
                    saveBankDetail();
                }
            }
        });

        // Only the exact extra "edit" triggers the fetch. "create", a missing extra or any other
        // value leaves the form blank, and calling equals on the literal keeps a null extra from
        // throwing.
        if("edit".equals(getIntent().getStringExtra("bank_extra"))){
            getBankDetail();
        }
    }

    private boolean validateInput(){

        // Clears errors from the last attempt first, so a field the user has fixed no longer shows
        // its message.
        for(int i = 0; i < txtFields.length; i++){
            inputLayouts[i].setError(null);
        }
        // Stops at the first empty field, so only one error shows at a time. With name and branch
        // both blank, only the first layout gets "Bank name can not be blank!". Spaces count as
        // filled, because isEmpty checks only length.
        for(int i = 0; i < txtFields.length; i++){
            if(TextUtils.isEmpty(txtFields[i].getText())){
                inputLayouts[i].setError(LABELS[i] + " can not be blank!");
                return false;
            }
        }
        return true;
    }

    // fills the form with the saved bank details
    private void getBankDetail(){

        // Not cancelable, so the form stays blocked until one of the two listeners dismisses the
        // dialog.
        final ProgressDialog pDialog = ProgressDialog.show(this, "Progress", "Please wait...");
        pDialog.setCancelable(false);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, BaseUrl.getBankDetailUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            // A status other than "ok" leaves the form empty and shows no message.
                            if(response.getString("status").equals("ok")){
                                JSONObject objectBank = response.getJSONObject("bank");
                                for(int i = 0; i < KEYS.length; i++){
                                    txtFields[i].setText(objectBank.getString(KEYS[i]));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token is read from
                // preferences at that moment, not when the request is built.
                return authHeader();
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

    private void saveBankDetail(){

        final ProgressDialog pDialog = ProgressDialog.show(this, "Progress", "Please wait...");
        pDialog.setCancelable(false);

        // The body maps each of the five KEYS to the untrimmed field text. validateInput has
        // already ensured that none of them is empty.
        JSONObject postBody = new JSONObject();
        try {
            for(int i = 0; i < KEYS.length; i++){
                postBody.put(KEYS[i], txtFields[i].getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BaseUrl.getBankDetailUrl(), postBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            // Only "done" counts as saved here, while the GET reply uses "ok". On
                            // success, the account screen starts and this form finishes, so it is
                            // gone from the back stack.
                            if(response.getString("status").equals("done")){
                                Toast.makeText(getApplication(), "Bank detail is saved successfully", Toast.LENGTH_SHORT).show();

                                Intent intentAccount = new Intent(BankDetailActivity.this, AccountActivity.class);
                                startActivity(intentAccount);
                                finish();
                            }else {
                                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(getApplication(), "Sorry, something goes wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeader();
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

    /**
     * Builds a new map for every request. When no token is stored, the Authorization header is
     * still sent, with an empty value.
     */
    private Map<String, String> authHeader(){
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", mPreference.getString("app_token", ""));
        return headerParams;
    }

}
