/*
 * Runs a background loop that roughly every 30 minutes, for up to ten days, asks the server for
 * the newest offer id and posts a notification when it is newer than the last one notified,
 * skipping the check while an app screen is in front. onStartCommand forwards each start to
 * ServiceHandler on its own HandlerThread, whose handleMessage holds that thread for the whole
 * loop, so later starts queue behind it. Each check runs CheckAds, which fetches the newest id
 * with Apache HttpClient; getAdDetail then loads the offer through Volley. The notified id is
 * saved as "last_view_ad_id" in shared preferences, and the next check compares against it.
 */
package com.solvolix.cashoncoupon;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvolix.cashoncoupon.util.BaseUrl;
import com.solvolix.cashoncoupon.util.VolleySingleton;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class BackgroundNotificationService extends Service {

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    private SharedPreferences mPreference;

    @Override
    public void onCreate() {

        // A separate thread, so the long blocking loop in handleMessage stays off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // If the process is killed, the system recreates the service and calls this again, which
        // starts the ten-day loop over from the beginning.
        return START_STICKY;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

    }

    private final class ServiceHandler extends Handler {

        /**
         * Initialized when onCreate builds the handler, after the service has a context for
         * getSystemService.
         */
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // 10*24*60*60*1000 is 864,000,000 ms, which is ten days and still fits in an int.
            long endTime = System.currentTimeMillis() + 10*24*60*60*1000;
            while (System.currentTimeMillis() < endTime) {

                // wait needs the handler's monitor; here it serves as a 1,800,000 ms pause before
                // each check.
                synchronized (this) {

                    try {

                        // Call after 30 min
                        wait(30 * 60 * 1000);

                        if (!isForgroundRunning()) {
                            checkAds();
                        }

                    } catch (Exception e) {
                        // Catching here keeps the loop going after any failure in a single cycle.
                        e.printStackTrace();
                    }

                }

            }

            // stopSelf(startId) stops the service only if no newer start has arrived since this
            // one.
            stopSelf(msg.arg1);

        }

        private boolean isForgroundRunning() {

            // The app's own process has foreground importance only while one of its screens is in
            // front; then the check is skipped.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);

            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            } else {
                return false;
            }
        }

        private void checkAds(){

            new CheckAds().execute();


        }

        private void getAdDetail(final int adId) {

            // The offer id is appended to the detail URL, so id 57 requests the base URL followed
            // by "57".
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(BaseUrl.getOfferDetailUrl()+adId, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        Intent intentAdDetails = new Intent(getApplicationContext(), OfferDetailActivity.class);
                        intentAdDetails.putExtra("offer_id", String.valueOf(adId));

                        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle("CashOnCoupon Best Deal")
                                .setContentText(response.getString("name"))
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        // Adds OfferDetailActivity's declared parent beneath it, so Back from the
                        // opened offer leads to that parent.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplication());

                        stackBuilder.addParentStack(OfferDetailActivity.class);
                        stackBuilder.addNextIntent(intentAdDetails);

                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // replaces its extras with the newest offer's.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                        notification.setContentIntent(resultPendingIntent);

                        // The fixed id makes each new offer replace the previous notification
                        // instead of stacking.
                        notificationManager.notify(9999, notification.build());

                        SharedPreferences.Editor editor = mPreference.edit();
                        // Saved only after the notification is posted, so a failed detail request
                        // or a missing "name" leaves the old id and the same offer is tried again
                        // next cycle.
                        editor.putString("last_view_ad_id", String.valueOf(adId));
                        editor.commit();

                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(jsonObjectRequest);

        }

        class CheckAds extends AsyncTask<Void, Void, String> {

            int lastViewAdId;

            public CheckAds(){

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The default "0" makes any positive server id count as new on the first check.
                lastViewAdId = Integer.parseInt(mPreference.getString("last_view_ad_id","0"));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(Void... params) {

                String url = BaseUrl.getCheckLastAdUrl();

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getReq = new HttpGet(url);
                    HttpResponse httpResponse = httpClient.execute(getReq);
                    BufferedReader inputStream = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                    StringBuffer buffer = new StringBuffer("");
                    String line = "";
                    String NL = System.getProperty("line.separator");
                    // Reads the whole body line by line; the added separators are whitespace,
                    // which the JSON parse ignores.
                    while ((line = inputStream.readLine()) != null) {
                        buffer.append(line + NL);
                    }
                    inputStream.close();
                    httpClient.getConnectionManager().shutdown();

                    // Example: server id "57" with stored 42 leads to getAdDetail(57); an id of 42
                    // or lower does nothing.
                    int lastId = Integer.parseInt(new JSONObject(buffer.toString()).getString("last_id"));
                    if (lastId > lastViewAdId) {
                        getAdDetail(lastId);
                    }

                    return null;


                } catch (Exception e) {
                    // A network or parse failure skips this cycle only; the loop tries again after
                    // the next wait.
                    Log.d("Ex", "Exception in do back....");
                    e.printStackTrace();
                }

                return null;
            }
        }

    }

}
