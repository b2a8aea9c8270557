/*
 * Hosts the signed-in main screen: a left ResideMenu whose items swap page fragments into
 * R.id.main_fragment, with currentTabStatus recording the shown page and surviving recreation
 * through the saved state. A system receiver toggles the network error banner, and a local
 * receiver shows payment result dialogs; both are registered in onResume and removed in onPause.
 * Location callbacks are passed on to the first attached fragment that implements
 * LocationListener. Logout asks for confirmation, calls Backend.logOut with this activity as
 * listener, and on a response clears the session and restarts at SplashActivity. Back returns to
 * home, and on home it exits only on a second press within two seconds.
 */
package com.lanmeren;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.appointment.HomePageFragment;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.LogoutResponse;
import com.lanmeren.core.Passenger;
import com.lanmeren.coupon.CouponFragment;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.dialog.PayBillDialogFragment;
import com.lanmeren.payment.PaymentFragment;
import com.lanmeren.utilities.Utility;
import com.bralavel.SafeFragActivity;
import com.bralavel.common.location.LocationListener;
import com.bralavel.common.location.LocationSupportFragment;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.Iterator;
import java.util.List;

public class ResideMenuActivity extends SafeFragActivity implements ResideMenuItem.ClickableMenu_Item, LocationListener, Response.ErrorListener, Response.Listener<LogoutResponse>, BaseApp.OnAppNeedUpdateListener {
   
	/**
	 * Static so other classes can reach these views without an activity reference; each onCreate
	 * overwrites them with the newest instance's views.
	 */
	public static Button edit_profile;
    private RelativeLayout network_error;
    public static FrameLayout main_frame_layout;
    private TextView page_name;
    public static RelativeLayout gpsErrorLayout;
    /**
     * Index of the shown page, using displayView's positions: 0 home, 1 payment, 2 coupon, 3
     * history, 4 profile, 5 support, 6 about. It is saved in onSaveInstanceState, and displayView
     * skips the fragment swap when it already matches.
     */
    private int currentTabStatus = 0;
    /**
     * Set by the first back press on home and cleared by a posted runnable 2000 ms later; finish
     * runs only while it is still true.
     */
    private boolean backPressedToExitOnce = false;
    private ResideMenu resideMenu;
    /**
     * Indexed by menu tag minus one, so the array needs at least seven entries for mi_Click's
     * reads of indices 0 to 6.
     */
    private String[] navMenuTitles;
    private TextView logo;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private IntentFilter filter_pay_success;
    private IntentFilter filter_pay_fail;
    private BroadcastReceiver local_receiver;
    /**
     * Assigned in onResume, which the lifecycle always runs before onPause unregisters through it.
     */
    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * Created when logout is confirmed and dismissed by closeProgressDialog from either logout
     * callback.
     */
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page title, logo and menu button are views in R.layout.main, so the platform action
        // bar is hidden.
        ActionBar actionBar = getActionBar();
        actionBar.hide();
        setContentView(R.layout.main);

        network_error = findViewById(R.id.network_error_layout);
        main_frame_layout=findViewById(R.id.main_layout);
        page_name = findViewById(R.id.current_page_name);
        edit_profile=findViewById(R.id.edit_profile);
        logo = findViewById(R.id.logo);
        gpsErrorLayout = findViewById(R.id.gps_error_layout);

        navMenuTitles=getResources().getStringArray(R.array.nav_drawer_items);

        // Init ResideMenu
        setUpMenu();

        // After recreation the fragment manager restores the shown fragment itself, so home is
        // only set up on a fresh start; the restored page's position comes back with it.
        if (savedInstanceState == null) {
            changeFragment(new HomePageFragment(), HomePageFragment.class.getSimpleName());
        } else {
            currentTabStatus = savedInstanceState.getInt("currentTabStatus");
        }

        filter =new IntentFilter();
        filter.addAction("com.lanmeren.internetStatus");
        // A STATUS extra of "1" hides the network error banner; any other value, e.g. "0", shows
        // it.
        receiver=new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getExtras().getString("STATUS").equals("1"))
                    network_error.setVisibility(View.GONE);
                else
                    network_error.setVisibility(View.VISIBLE);
            }

        };

        filter_pay_success =new IntentFilter("PAYSUCCESS");
        filter_pay_fail =new IntentFilter("PAYFAIL");
        // One receiver serves both local actions. Success shows a fixed success string, while
        // failure shows the "message" extra the broadcaster sent. Both dialogs go through the
        // platform fragment manager, not the support manager that holds the pages.
        local_receiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("PAYSUCCESS")) {
                    PayBillDialogFragment alertDialogFragment = PayBillDialogFragment.newInstance(R.drawable.paybillsuccess, getString(R.string.pay_success), null);
                    Utility.printLog("ckPay", "Pay success");
                    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                } else if(intent.getAction().equals("PAYFAIL")){
                    String message=intent.getStringExtra("message");
                    PayBillDialogFragment alertDialogFragment = PayBillDialogFragment.newInstance(R.drawable.paybillfail, message, null);
                    Utility.printLog("ckPay", "Pay fail");
                    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            }

        };

        // Added without a container view, so this fragment has no UI of its own. After recreation
        // the fragment manager restores it, like the page.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(new LocationSupportFragment(), LocationSupportFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads when restoring.
        outState.putInt("currentTabStatus", currentTabStatus);
    }

    private void setUpMenu() {
        // Init ResideMenu
        resideMenu = new ResideMenu(this);

        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        ResideMenuItem itemHome = new ResideMenuItem(this, R.drawable.menu_home_selector,getString(R.string.book),this,1);
        ResideMenuItem itemPayment = new ResideMenuItem(this, R.drawable.menu_payments_selector,getString(R.string.payment),this,2);
        ResideMenuItem itemCoupon = new ResideMenuItem(this, R.drawable.menu_coupon_selector,getString(R.string.coupon),this,3);
        ResideMenuItem itemBookings = new ResideMenuItem(this, R.drawable.menu_booking_selector,getString(R.string.history),this,4);
        ResideMenuItem itemProfile= new ResideMenuItem(this, R.drawable.menu_profile_selector,getString(R.string.profile),this,5);
        ResideMenuItem itemSupport = new ResideMenuItem(this, R.drawable.menu_support_selector,getString(R.string.support),this,6);
        ResideMenuItem itemAbout = new ResideMenuItem(this, R.drawable.menu_about_selector,getString(R.string.about),this,7);
        ResideMenuItem itemLogout = new ResideMenuItem(this, R.drawable.menu_logout_selector,getString(R.string.logout),this,8);

        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemPayment, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCoupon, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemBookings, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemProfile, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSupport, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemAbout, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_LEFT);

        // Disable swiping in from the right
         resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // The title bar button opens the same left menu that a swipe would open.
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.printLog("ResideMenuActivity inside onClick DIRECTION_LEFT");
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is routed through resideMenu so it can track menu swipes, and its return
        // value is what the activity reports as handled.
        return resideMenu.dispatchTouchEvent(ev);
    }


    @Override
	public void mi_Click(View clickedView) {
    	Utility.printLog("ResideMenuActivity inside onClick view="+clickedView.getTag());
    	if((Integer)clickedView.getTag()==1){
    		page_name.setText(navMenuTitles[0]);
    		displayView(0);
    	} else if((Integer)clickedView.getTag()==2){
    		page_name.setText(navMenuTitles[1]);
    		displayView(1);
    	}else if((Integer)clickedView.getTag()==3){
    		page_name.setText(navMenuTitles[2]);
    		displayView(2);
    	}else if((Integer)clickedView.getTag()==4){
    		page_name.setText(navMenuTitles[3]);
    		displayView(3);
    	}else if((Integer)clickedView.getTag()==5){
    		page_name.setText(navMenuTitles[4]);
    		displayView(4);
    	}else if((Integer)clickedView.getTag()==6){
    		page_name.setText(navMenuTitles[5]);
    		displayView(5);
    	}else if((Integer)clickedView.getTag()==7){
    		page_name.setText(navMenuTitles[6]);
    		displayView(6);
    	}else if((Integer)clickedView.getTag()==8){

            // The logout confirmation is offered only when a network is available; otherwise the
            // user sees the banner and an alert, and nothing is sent.
            if(Utility.isNetworkAvailable(ResideMenuActivity.this)){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResideMenuActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.alert));

                // set dialog message
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.logout_alert_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();

                                // Utility may return no dialog, hence the null check here and in
                                // closeProgressDialog.
                                progressDialog = Utility.GetProcessDialog(ResideMenuActivity.this);
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }

                                Passenger passenger = BaseApp.getPassenger();
                                // The token and device id of the stored passenger authenticate the
                                // request. This activity is passed as both the success and error
                                // listener, so the result arrives in onResponse or
                                // onErrorResponse.
                                AuthParams authParams = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
                                Backend.logOut(authParams, ResideMenuActivity.this, ResideMenuActivity.this);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }else{
                network_error.setVisibility(View.VISIBLE);
                Utility.ShowAlert(getResources().getString(R.string.network_connection_fail), ResideMenuActivity.this);
            }
    	}
    	// Reached after every branch, including logout, so the menu closes whether or not the page
    	// changed.
    	resideMenu.closeMenu();
	}


	/**
	 * Position 0 shows the logo in place of the page title; any other position shows the title
	 * that mi_Click has just set. When the requested page is already current, only the menu
	 * closes, so reselecting payment while on payment (1 == 1) keeps the existing fragment instead
	 * of building a new one.
	 */
	private void displayView(int position) {
        if (position == 0) {
			page_name.setVisibility(View.INVISIBLE);
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.INVISIBLE);
			page_name.setVisibility(View.VISIBLE);
		}
        // update the main content by replacing fragments
        if (currentTabStatus==position) {
            resideMenu.closeMenu();
		} else {
            // Each case stores its position before swapping. An out-of-range position falls to
            // default and leaves both the page and currentTabStatus unchanged.
            switch (position) {
                case 0:
                    currentTabStatus=0;
                    changeFragment(new HomePageFragment(), HomePageFragment.class.getSimpleName());
                    break;
                case 1:
                    currentTabStatus=1;
                    changeFragment(new PaymentFragment());
                    break;
                case 2:
                    currentTabStatus=2;
                    changeFragment(new CouponFragment());
                    break;
                case 3:
                    currentTabStatus=3;
                    changeFragment(new CalendarAppointmentFragment());
                    break;

                case 4:
                    currentTabStatus=4;
                    changeFragment(new ProfileFragment());
                    break;
                case 5:
                    currentTabStatus=5;
                    changeFragment(new SupportFragment());
                    break;
                case 6:
                    currentTabStatus=6;
                    changeFragment(new AboutFragment());
                    break;
                default:
                    break;
            }
		}

	}
    /**
     * All pages except home share the tag "fragment", so home is the only page findable by a
     * unique tag.
     */
    private void changeFragment(Fragment targetFragment){
        changeFragment(targetFragment, "fragment");
    }
    private void changeFragment(Fragment targetFragment, String name){
        // Resets the menu's list of ignored views so that entries registered for the outgoing page
        // no longer affect touch handling.
        resideMenu.clearIgnoredViewList();
        // Replace removes whatever page sits in R.id.main_fragment. The UI-less
        // LocationSupportFragment has no container, so it stays attached.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, name)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
    
    /**
     * Returns the single menu built in setUpMenu; it is null until onCreate has run.
     */
    public ResideMenu getResideMenu(){
    	return resideMenu;
    }

    @Nullable
    private LocationListener getChildLocationListener() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LocationListener) {
                    return (LocationListener) fragment;
                }
            }
        }
        return null;
    }

    @Override
    public void onProviderEnable() {
        // When no attached fragment listens, the event is dropped.
        LocationListener locationListener = getChildLocationListener();
        if (locationListener != null) {
            locationListener.onProviderEnable();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationListener locationListener = getChildLocationListener();
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisable() {
        LocationListener locationListener = getChildLocationListener();
        if (locationListener != null) {
            locationListener.onProviderDisable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are active only between onResume and onPause. These register calls and the
        // unregister calls in onPause must stay paired, because Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(receiver,filter);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // The same receiver is registered under two filters. The single unregisterReceiver call in
        // onPause removes both registrations.
        mLocalBroadcastManager.registerReceiver(local_receiver, filter_pay_success);
        mLocalBroadcastManager.registerReceiver(local_receiver, filter_pay_fail);
        // This activity is passed as the OnAppNeedUpdateListener, so the answer comes back through
        // onAppNeedUpdateResult.
        BaseApp.checkNewVersion(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        mLocalBroadcastManager.unregisterReceiver(local_receiver);
    }
    @Override
    public void onBackPressed() {
        if (currentTabStatus == 0) {
            // For example, a press at 0 s shows the toast and a press at 1.5 s finishes, while a
            // press at 2.5 s finds the flag already reset and starts the cycle again.
            if (backPressedToExitOnce) {
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            } else {
                this.backPressedToExitOnce = true;
                Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedToExitOnce = false;
                    }
                }, 2000);
            }
		} else {
			// Off home, back goes to home rather than leaving. This mirrors displayView(0) without
			// its equality check and without changing the page_name text.
			page_name.setVisibility(View.INVISIBLE);
			logo.setVisibility(View.VISIBLE);
            currentTabStatus=0;
            changeFragment(new HomePageFragment(), HomePageFragment.class.getSimpleName());
		}
    }

    @Override
    public void onResponse(LogoutResponse logoutResponse) {
        // The dialog is closed before the result is handled, so it never outlives the request.
        closeProgressDialog();

        // A null response keeps the session and leaves the user on this screen.
        if(logoutResponse!=null){
            // The login flag, session and card data are cleared before SplashActivity starts, and
            // finish removes this screen from the back stack.
            BaseApp.getSessionManager().setIsLogin(false);
            BaseApp.getSessionManager().clearSession();
            BaseApp.clearCardManager();
            Intent intent = new Intent(ResideMenuActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        closeProgressDialog();
        // A failed logout leaves the session untouched and shows a generic error, so the user can
        // retry from the menu.
        Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAppNeedUpdateResult(boolean isNeedUpdate) {
        // When an update is needed, the update screen is opened and this activity finishes. A
        // false result changes nothing.
        if (isNeedUpdate) {
            startActivity(new Intent(BaseApp.getInstance(), RequestUpdateAppActivity.class));
            finish();
        }
    }
}
