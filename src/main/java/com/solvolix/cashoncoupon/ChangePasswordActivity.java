/*
 * Lets a signed-in user set a new password. Both entries must match, and the new value is then
 * POSTed with the stored Authorization token. Only a "done" reply writes that value to preferences
 * under user_password and closes the screen. Any other status, or a network error, leaves the
 * stored value untouched and shows a retry toast.
 */
package com.solvolix.cashoncoupon;

import android.app.ProgressDialog;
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

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Only the confirm field has a layout, so every validation error appears under it, including
     * an empty first field.
     */
    private TextInputLayout inputLayoutConfirmPassword;
    private EditText txtPassword, txtConfirmPassword;
    private Button btnChangePassword;

    /**
     * Read for the header token and written with the new password after a successful change.
     */
    private SharedPreferences mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayoutConfirmPassword = (TextInputLayout) findViewById(R.id.password_confirm_wraper);
        txtPassword = (EditText) findViewById(R.id.edittext_user_password);
        txtConfirmPassword = (EditText) findViewById(R.id.edittext_user_password_confirm);

        btnChangePassword = (Button) findViewById(R.id.button_change_password);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInput()){
                    changePassword();
                }
            }
        });
    }

    private boolean validateInput(){

        // Clears the previous message so that a corrected pair no longer shows it.
        inputLayoutConfirmPassword.setError(null);

        // One message covers three cases: either field is empty, or the two texts differ. "abc"
        // and "abd" fail, "abc" twice passes, and the comparison is exact, so a trailing space
        // makes the pair differ.
        if(TextUtils.isEmpty(txtPassword.getText()) || TextUtils.isEmpty(txtConfirmPassword.getText()) || !(txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString()))) {
            inputLayoutConfirmPassword.setError("Password do not match!");
            return false;
        }
        return true;
    }

    private void changePassword(){

        final ProgressDialog pDialog = ProgressDialog.show(this, "Progress", "Please wait...");
        pDialog.setCancelable(false);

        // Final so that the success listener stores the text that was actually sent, not whatever
        // the field holds when the reply arrives.
        final String password = txtPassword.getText().toString();
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BaseUrl.postChangePasswordUrl(), postBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed before the status is read, so the dialog closes even when
                            // the reply has no status and the read throws.
                            pDialog.dismiss();

                            if(response.getString("status").equals("done")){
                                // the splash signs in silently with the saved password
                                SharedPreferences.Editor editor = mPreference.edit();
                                editor.putString("user_password", password);
                                // commit writes synchronously, so the new value is stored before
                                // the screen finishes.
                                editor.commit();

                                Toast.makeText(getApplication(), "Password is changed successfully", Toast.LENGTH_SHORT).show();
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
                // The token is read when Volley sends the request; an absent token gives an empty
                // Authorization value.
                Map<String, String> headerParams = new HashMap<String, String>();
                headerParams.put("Authorization", mPreference.getString("app_token", ""));
                return headerParams;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

}
