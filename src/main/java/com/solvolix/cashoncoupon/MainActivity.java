/*
 * Main screen: a toolbar, a navigation drawer whose menu depends on login state, and four tabs of
 * fragments in a ViewPager. onCreate reads the shared preferences. A stored user email removes the
 * logged-out menu group and shows the name and email in the drawer header; otherwise the logged-in
 * group is removed. Drawer and options-menu items start sharing, the store page, social pages and
 * account screens, and send analytics events for sharing. Logout removes the four stored login
 * keys and finishes the activity. onCreate also starts the background notification service unless
 * ActivityManager already lists it as running. The tracker is assigned near the end of onCreate
 * and is used by onResume and the menu handlers.
 */
package com.solvolix.cashoncoupon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends AppCompatActivity {

    /**
     * An inner (non-static) class, so its field initialiser can call the activity's
     * getResources().
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter{

        /**
         * getPageTitle indexes this array with positions 0 to 3, so the tab_titles array needs at
         * least four entries.
         */
        CharSequence tabsTitle[] = getResources().getStringArray(R.array.tab_titles);
        /**
         * Must match the positions getItem handles, 0 to 3; raising it without a new branch makes
         * getItem return null.
         */
        int numberOfTabs = 4;

        /**
         * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved
         * state, so getItem must return a new instance each time.
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                return new HotOfferFragment();
            }
            else if(position == 1){
                return new MobileComputerFragment();
            }
            else if(position == 2){
                return new RetailerFragment();
            }
            else if(position == 3){
                return new SavedOfferFragment();
            }
            // Reached only for a position outside 0 to 3, which getCount never yields.
            return null;
        }

        @Override
        public int getCount() {
            return this.numberOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabsTitle[position];
        }

    }

    private DrawerLayout mDrawerLayout;

    private SharedPreferences mPreference;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPreference = getSharedPreferences("preference_cashoncoupon", MODE_PRIVATE);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Taps on this icon arrive in onOptionsItemSelected as android.R.id.home, which opens the
        // drawer.
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

        final TextView tvName = (TextView)findViewById(R.id.nav_drawer_header_text_name);
        final TextView tvEmail = (TextView)findViewById(R.id.nav_drawer_header_text_email);

        // Login state is judged only by a non-empty user_email, which LoginActivity writes and
        // logout removes.
        if(mPreference.getString("user_email","").length() > 0){
            navigationView.getMenu().removeGroup(R.id.group_before_login);

            tvName.setText(mPreference.getString("user_name", ""));
            tvEmail.setText(mPreference.getString("user_email", ""));
        }
        else {
            navigationView.getMenu().removeGroup(R.id.group_after_login);

            tvName.setText("Hello");
            tvEmail.setText("");
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Marks the item and closes the drawer before acting on it.
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();

                        switch(menuItem.getItemId()){
                            case R.id.navigation_item_share:
                                // mTracker is assigned later in onCreate, but this listener runs
                                // only on user taps after onCreate has finished, so it is set by
                                // then.
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Share")
                                        .setLabel("Application Share")
                                        .build());

                                Intent intentShare = new Intent();
                                intentShare.setAction(Intent.ACTION_SEND);
                                // ACTION_SEND with a text/plain type lets the system offer any app
                                // that can share plain text.
                                intentShare.putExtra(Intent.EXTRA_TEXT, ""+
                                        "New way to shop online and get extra cashback on each shopping.\n" +
                                        "CashOnCoupon -Extra Cashback. Best deals, offers & coupons on online shopping with extra cashback. \n" +
                                        "https://play.google.com/store/apps/details?id=com.solvolix.cashoncoupon");
                                intentShare.setType("text/plain");
                                startActivity(intentShare);
                                break;

                            case R.id.navigation_item_rate:
                                // ACTION_VIEW on the store listing link opens it in whatever app
                                // handles it.
                                Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solvolix.cashoncoupon"));
                                startActivity(intentAction);
                                break;

                            case R.id.navigation_my_account:
                                Intent intentAccount = new Intent(MainActivity.this, AccountActivity.class);
                                startActivity(intentAccount);
                                break;

                            case R.id.navigation_referral_network:
                                Intent intentReferral = new Intent(MainActivity.this, ReferralActivity.class);
                                startActivity(intentReferral);
                                break;

                            case R.id.navigation_item_login:
                                Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intentLogin);
                                break;
                            case R.id.navigation_item_register:
                                Intent intentReg = new Intent(MainActivity.this, RegisterActivity.class);
                                startActivity(intentReg);
                                break;

                            case R.id.navigation_item_logout:
                                // Removes exactly the four keys LoginActivity writes; the next
                                // creation of MainActivity then finds no user_email and shows the
                                // logged-out menu.
                                SharedPreferences.Editor editor = mPreference.edit();
                                editor.remove("user_email");
                                editor.remove("user_password");
                                editor.remove("app_token");
                                editor.remove("user_name");
                                editor.commit();

                                // The activity is closed rather than rebuilt, so the drawer is
                                // never shown with a stale logged-in menu.
                                finish();
                                break;

                            case R.id.navigation_item_change_password:
                                Intent intentChangePassword = new Intent(MainActivity.this, ChangePasswordActivity.class);
                                startActivity(intentChangePassword);
                                break;

                            case R.id.navigation_item_transaction:
                                Intent intentTransactions = new Intent(MainActivity.this, TransactionActivity.class);
                                startActivity(intentTransactions);
                                break;

                        }
                        // Returning true tells the NavigationView the selection was handled,
                        // including for ids not listed above.
                        return true;
                    }
                });

        TabPagerAdapter mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mTabPagerAdapter);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Avoids a second startService call when the service is already listed as running.
        if(!isMyServiceRunning(BackgroundNotificationService.class)){
            startService(new Intent(getBaseContext(), BackgroundNotificationService.class));
        }
        else{
            Log.d("Background", "Running....");
        }

    }

    /**
     * Scans the running services reported by ActivityManager (MAX_VALUE asks for all of them) and
     * matches on the fully qualified class name; returns false when no entry matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning from a started activity counts as another screen
        // view.
        mTracker.setScreenName("Main Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed case counts as handled; only the default branch defers to the superclass.
        boolean handled = true;

        int id = item.getItemId();

        switch (id){

            case R.id.share_app:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Share")
                        .setLabel("Application Share")
                        .build());

                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_TEXT, "" +
                        "New way to shop online and get extra cashback on each shopping.\n" +
                        "CashOnCoupon -Extra Cashback. Best deals, offers & coupons on online shopping with extra cashback. \n" +
                        "https://play.google.com/store/apps/details?id=com.solvolix.cashoncoupon");
                intentShare.setType("text/plain");
                startActivity(intentShare);
                break;

            case R.id.rate_app:
                Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solvolix.cashoncoupon"));
                startActivity(intentAction);
                break;

            // This case and the two after it open the app's social pages in a browser or matching
            // app.
            case R.id.action_facebook:
                Intent intentActionFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/cashoncoupon"));
                startActivity(intentActionFacebook);
                break;

            case R.id.action_twitter:
                Intent intentActionTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/CashOnCoupon"));
                startActivity(intentActionTwitter);
                break;

            case R.id.action_google:
                Intent intentActionGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+Cashoncoupons"));
                startActivity(intentActionGoogle);
                break;

            // The toolbar's navigation icon opens the drawer from the start edge.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
