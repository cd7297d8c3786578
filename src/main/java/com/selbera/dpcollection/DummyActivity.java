/*
 * One activity hosts every screen of the app. An int extra "activity_type", read in onCreate,
 * picks the title and the fragment put in the container. Menu items and the back key start a new
 * DummyActivity with another type and finish the current one. Type 1, the subscriber list, acts as
 * home: back there asks before exiting and clears stored preferences, while back anywhere else
 * returns to type 1. Both logout callbacks end in resetAndRestart, which empties the shared
 * in-memory data and restarts at SplashScreen, and every creation except type 4 starts the
 * ProcessPendingSyncTransactions service.
 */
package com.selbera.dpcollection;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.agent.api.LogoutRequest;
import app.collection.ui.AgentDetailFragment;
import app.collection.ui.ChangePasswordFragment;
import app.collection.ui.CollectionFragment;
import app.collection.ui.CollectionsFragment;
import app.collection.ui.EkycFragment;
import app.collection.ui.ProfileFragment;
import app.collection.ui.RetrackFragment;
import app.collection.ui.SearchFragment;
import app.collection.ui.SubscriberListFragment;
import app.collection.ui.SubscriberListFragment2;
import app.collection.ui.TodaysCollectionFragment;
import app.model.SharedState;
import app.model.Subscriber;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.fragments.ActivationReport;
import com.selbera.dpcollection.fragments.RenewFragment;
import com.selbera.dpcollection.fragments.SubscribeActivation;
import com.selbera.dpcollection.fragments.UpdateCustomer;
import com.selbera.dpcollection.services.ProcessPendingSyncTransactions;

/**
 * Implements LogoutRequest.LogoutCallback so that the request started from the logout menu item
 * reports back to this activity.
 */
public class DummyActivity extends AppCompatActivity implements LogoutRequest.LogoutCallback {

    public Toolbar toolbar;
    public Subscriber subscriber;

    public ImageView backgroundImage;
    /**
     * Fragment chosen for the current type; it stays null when activity_type matches no case, and
     * then nothing is added to the container.
     */
    public Fragment fragment;
    /**
     * Name of the SharedPreferences file that clearPreferences empties when the user confirms
     * exit.
     */
    public String prefsName = "imcl.dpcollection";
    public int activityType;
    /**
     * Set to this in onCreate; the isFinishing checks in onDestroy and showExitDialog read it.
     */
    public Activity activity;
    public TextView titleView;
    /**
     * Null until the logout item is chosen; kept so onDestroy can cancel a logout that was
     * started.
     */
    public LogoutRequest signOutTask;

    @Override
    public void onLogoutError(int responseCode, String errorMessage) {

        ProgressHelper.hideProgress();
        resetAndRestart();
    }

    @Override
    public void onLogoutSuccess() {
        ProgressHelper.hideProgress();
        resetAndRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);

        activity = this;
        // A missing extra defaults to 1, the subscriber list, which is also the type every back
        // navigation asks for.
        activityType = getIntent().getIntExtra("activity_type",1);

        // Only case 3 hands this subscriber to its fragment; for the other types it may be null
        // and goes unused here.
        subscriber =(Subscriber)getIntent().getSerializableExtra("subscriber");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = findViewById(R.id.textview_name);

        backgroundImage = findViewById(R.id.image_bk);

        // One Bundle is shared by all cases; only types 3 and 4 fill it, and each clears it first.
        Bundle arguments = new Bundle();

        switch (activityType){

            case 1:
                titleView.setText(R.string.title_section1);
                fragment = new SubscriberListFragment();
                break;

            case 15:
                titleView.setText(R.string.title_todaysCollection);
                fragment = new TodaysCollectionFragment();
                break;


            case 2:
                titleView.setText(R.string.title_section2);
                fragment = new SearchFragment();
                break;


            case 3:
                titleView.setText(R.string.title_section3);
                fragment = new CollectionFragment();

                arguments.clear();
                arguments.putSerializable("subscriber",subscriber);
                fragment.setArguments(arguments);
                break;


            case 4:
                titleView.setText(R.string.title_section4);

                // Status defaults to 2 when the caller sends none and reaches CollectionsFragment
                // as its "status" argument.
                int status = getIntent().getIntExtra("status",2);
                fragment = new CollectionsFragment();

                arguments.clear();
                arguments.putInt("status",status);
                fragment.setArguments(arguments);
                break;


            case 5:
                titleView.setText(R.string.title_section5);
                fragment = new SubscriberListFragment2();

                break;


            case 6:
                titleView.setText(R.string.title_section6);
                fragment = new ProfileFragment();

                break;

            case 7:
                titleView.setText(R.string.title_section7);
                fragment = new ChangePasswordFragment();

                break;

            case 8:
                titleView.setText(R.string.title_retrack);
                fragment = new RetrackFragment();

                break;

            case 9:
                titleView.setText(R.string.title_agent_details);
                fragment = new AgentDetailFragment();

                break;

            case 10:
                titleView.setText(R.string.title_ekyc);
                fragment = new EkycFragment();

                break;

            case 11:
                titleView.setText(R.string.title_renew);
                fragment = new RenewFragment();

                break;

            case 12:
                titleView.setText(R.string.title_subscribe);
                fragment = new SubscribeActivation();

                break;

            case 13:
                titleView.setText(R.string.title_update);
                fragment = new UpdateCustomer();

                break;

        case 14:
            titleView.setText(R.string.title_activation_report);
            fragment = new ActivationReport();

            break;


        }

        // Tapping the background image shows the subscriber list with the home title but leaves
        // activityType as it was, so back from there still follows the rule of the original type;
        // commitAllowingStateLoss lets the tap work even after state has been saved.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new SubscriberListFragment();

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, fragment);
                ft.commitAllowingStateLoss();

                titleView.setText(R.string.title_section1);
            }
        });

        // A recreated activity gets its fragments back from the saved state.
        if(fragment != null && savedInstanceState == null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, fragment);
            ft.commit();
        }

        // Each navigation creates a new instance, so for every type but 4 the sync service is
        // started again on each screen change.
        if (activityType != 4) {

            Intent serviceIntent = new Intent(this, ProcessPendingSyncTransactions.class);
            serviceIntent.putExtra("KEY1", "Dummy Data");
            // From API 26 on, startForegroundService is the call for a service that may run while
            // the app is in the background, and such a service must then promote itself with
            // startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }



    @Override
    public void onDestroy() {
        // The shared alert and progress are dismissed only when destruction is not a finish, for
        // example on a configuration change.
        if (activity != null && !activity.isFinishing()) {

            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }

        // Runs on every destroy once a logout has been started, including destroys caused by the
        // finish() calls used for navigation.
        if (signOutTask != null) {
            signOutTask.cancelRequest();
        }

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back is consumed here, so the default finish never runs: on type 1 the exit dialog
        // decides, and any other type is replaced by a fresh type 1 instance.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(activityType ==1) {
                showExitDialog();
            }
            else{
                Intent intent = new Intent(DummyActivity.this,DummyActivity.class);
                intent.putExtra("activity_type",1);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item except logout opens a new DummyActivity and finishes this one, so this
        // instance does not stay below the new one. Items map to types as: home 1, subscriber 5,
        // report 4, search 2, profile 6, retrack 8, agent details 9, ekyc 10, renew 11, subscribe
        // 12, update 13, activation report 14, today's collection 15.
        switch (id) {
            case android.R.id.home:
                Intent intent1 = new Intent(DummyActivity.this,DummyActivity.class);
                intent1.putExtra("activity_type",1);
                startActivity(intent1);
                finish();
                break;

            case R.id.action_subscriber:
                Intent intent2 = new Intent(DummyActivity.this,DummyActivity.class);
                intent2.putExtra("activity_type",5);
                startActivity(intent2);
                finish();
                break;

            case R.id.action_report:
                Intent intent3 = new Intent(DummyActivity.this,DummyActivity.class);
                intent3.putExtra("activity_type",4);
                startActivity(intent3);
                finish();
                break;

            case R.id.action_search:
                Intent intent4 = new Intent(DummyActivity.this, DummyActivity.class);
                intent4.putExtra("activity_type", 2);
                startActivity(intent4);
                finish();
                break;


            case R.id.action_profile:
                Intent intent5 = new Intent(DummyActivity.this,DummyActivity.class);
                intent5.putExtra("activity_type",6);
                startActivity(intent5);
                finish();
                break;

            case R.id.action_retrack:
                Intent intent6 = new Intent(DummyActivity.this,DummyActivity.class);
                intent6.putExtra("activity_type",8);
                startActivity(intent6);
                finish();
                break;

            case R.id.action_agent_details:
                Intent intent7 = new Intent(DummyActivity.this,DummyActivity.class);
                intent7.putExtra("activity_type",9);
                startActivity(intent7);
                finish();
                break;

            case R.id.action_ekyc:
                Intent intent8 = new Intent(DummyActivity.this, DummyActivity.class);
                intent8.putExtra("activity_type", 10);
                startActivity(intent8);
                finish();
                break;

            case R.id.action_renew:
                Intent intent9 = new Intent(DummyActivity.this,DummyActivity.class);
                intent9.putExtra("activity_type",11);
                startActivity(intent9);
                finish();
                break;

            case R.id.action_subscribe:
                Intent intent10 = new Intent(DummyActivity.this,DummyActivity.class);
                intent10.putExtra("activity_type",12);
                startActivity(intent10);
                finish();
                break;

            case R.id.action_update:
                Intent intent11 = new Intent(DummyActivity.this,DummyActivity.class);
                intent11.putExtra("activity_type",13);
                startActivity(intent11);
                finish();
                break;

            case R.id.action_activation_report:
                Intent intent12 = new Intent(DummyActivity.this,DummyActivity.class);
                intent12.putExtra("activity_type",14);
                startActivity(intent12);
                finish();
                break;

            case R.id.action_todays_collection:
                Intent intent13 = new Intent(DummyActivity.this,DummyActivity.class);
                intent13.putExtra("activity_type",15);
                startActivity(intent13);
                finish();
                break;

            case R.id.action_logout:
                // The progress shown here is hidden by whichever of the two logout callbacks
                // fires.
                ProgressHelper.showProgress(activity, getString(R.string.progress_signingout));
                signOutTask = new LogoutRequest(activity, DummyActivity.this);
                signOutTask.requestLogout();
                break;
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Hides any soft keyboard still open when the screen comes back to the foreground.
        AppUtils.hideKeyboard(DummyActivity.this);
    }

    /**
     * Called from both logout callbacks. It empties the subscriber and collection lists held
     * statically on MyApplication and the SharedState maps, then opens SplashScreen and finishes,
     * so the next screen starts with no cached data.
     */
    public final void resetAndRestart(){

        MyApplication.collections.clear();
        MyApplication.subscribers.clear();
        // The four SharedState maps are cleared together, and toDateMap being non-empty is the
        // test for all four.
        if(!SharedState.toDateMap.isEmpty()) {

            SharedState.amountMap.clear();
            SharedState.mobileMap.clear();
            SharedState.fromDateMap.clear();
            SharedState.toDateMap.clear();
        }

        startActivity(new Intent(DummyActivity.this,SplashScreen.class));
        finish();
    }

    /**
     * The dialog is built only while the activity is alive and not finishing.
     */
    public final void showExitDialog() {

        if (activity != null && !activity.isFinishing()) {

            new AlertDialog.Builder(DummyActivity.this)
                    .setTitle(getString(R.string.exit))
                    .setMessage(getString(R.string.really_exit_from_app))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming exit clears the stored preferences before finishing; "No"
                            // only closes the dialog.
                            clearPreferences();
                            DummyActivity.this.finish();
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }


    /**
     * commit writes synchronously on the calling thread, so the cleared preferences are on disk
     * before the activity finishes.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
}
