/*
 * Keeps the user on a network-error screen until a button press finds a connection, then restarts
 * the app flow at SplashActivity and closes itself.
 */
package com.solvolix.cashoncoupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.solvolix.cashoncoupon.util.ConnectionDetector;

public class NetworkErrorActivity extends AppCompatActivity
{
    private Button btnNetworkError;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);

        btnNetworkError = (Button) findViewById(R.id.btn_network_error);
        btnNetworkError.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Connectivity is checked again on every press; while offline the click does
                // nothing and shows no message.
                ConnectionDetector mConnectionDetector = new ConnectionDetector(getApplicationContext());
                if(mConnectionDetector.isConnectingToInternet())
                {
                    Intent intentSplashActivity = new Intent(NetworkErrorActivity.this, SplashActivity.class);
                    startActivity(intentSplashActivity);
                    // finish takes this screen off the back stack, so Back from the splash flow
                    // cannot return to it.
                    NetworkErrorActivity.this.finish();
                }
            }
        });
    }


}
