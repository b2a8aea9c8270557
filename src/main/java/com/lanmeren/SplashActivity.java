/*
 * Launch screen that either skips sign-in or runs it. onCreate reads the session's login flag from
 * shared preferences and checks that the shared Passenger from BaseApp holds a backend token. If
 * both are set, openMainScreen moves on at once. Otherwise the form is bound and shown. onClick
 * gathers the fields, the device id, the push token and the last passive location into Params and
 * passes them to Backend.login, with this activity as both listeners. onResponse copies the reply
 * into the Passenger and sets the session flag before moving on, and onErrorResponse shows a
 * network failure.
 */
package com.lanmeren;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.Params;
import com.lanmeren.backend.response.LoginResponse;
import com.lanmeren.core.Passenger;
import com.lanmeren.utilities.SessionManager;

import java.util.UUID;

/**
 * The launcher. A stored session (the session's login flag plus the passenger's token) goes
 * straight on to ResideMenuActivity; otherwise it signs the passenger in with email and password.
 */
public class SplashActivity extends Activity implements View.OnClickListener, Response.Listener<LoginResponse>, Response.ErrorListener {

    private EditText email;
    private EditText password;
    private TextView message;
    private Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.splash);

        // Logout clears the session's flag, so a logged-out passenger signs in again here.
        boolean isLogin = getSharedPreferences(SessionManager.PREF_NAME, MODE_PRIVATE).getBoolean(SessionManager.IS_LOGIN, false);
        // Both checks must pass: a set flag with a null token falls through to the form.
        if (isLogin && BaseApp.getPassenger().getBackendToken() != null) {
            openMainScreen();
            // Returning here skips the view lookups, so the form fields stay null on this path and
            // no click can reach onClick.
            return;
        }

        email = findViewById(R.id.signin_email);
        password = findViewById(R.id.signin_password);
        message = findViewById(R.id.signin_message);
        signIn = findViewById(R.id.signin_button);
        signIn.setOnClickListener(this);
        // The form is made visible only after the stored-session check has failed.
        findViewById(R.id.signin_form).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Passenger passenger = BaseApp.getPassenger();
        // The device keeps one id across sign-ins; the first sign-in makes it.
        String deviceId = passenger.getDeviceId() != null ? passenger.getDeviceId() : UUID.randomUUID().toString();
        Location location = getLastLocation();

        Params params = new Params();
        // The email is trimmed; the password is sent exactly as typed, so its leading or trailing
        // spaces are kept.
        params.add("ent_email", email.getText().toString().trim());
        params.add("ent_password", password.getText().toString());
        params.add("ent_dev_id", deviceId);
        params.add("ent_push_token", passenger.getPushToken());
        // With no last known fix, latitude and longitude are both sent as 0.
        params.add("ent_latitude", location == null ? 0 : location.getLatitude());
        params.add("ent_longitude", location == null ? 0 : location.getLongitude());

        message.setText("");
        // The button stays disabled until onResponse or onErrorResponse re-enables it, which
        // blocks repeat taps while a login is pending.
        signIn.setEnabled(false);
        // The id is stored before the reply arrives, so a failed attempt still keeps it for the
        // next try.
        passenger.setDeviceId(deviceId);
        Backend.login(params, this, this);
    }

    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The passive provider only hands back a fix that another request already obtained; it
        // returns null when there is none, and onClick handles that.
        return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    @Override
    public void onResponse(LoginResponse response) {
        // Re-enabled first, so the form works again whatever the outcome.
        signIn.setEnabled(true);
        if (!response.success()) {
            // A wrong password or an empty field: the server says which, and the form stays.
            message.setText(response.getMessage());
            return;
        }

        Passenger passenger = BaseApp.getPassenger();
        passenger.setBackendToken(response.getToken());
        passenger.setEmail(response.getEmail());
        // First and last name are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
        passenger.setName(response.getfName() + " " + response.getlName());
        passenger.setMobileNumber(response.getMobile());
        passenger.setCurrencySymbol(response.getCurrency());
        passenger.setServerChannel(response.getServerChn());
        passenger.setMyChannel(response.getChn());
        passenger.setLogin(true);
        // This session flag, together with the token set above, is what onCreate checks on the
        // next launch.
        BaseApp.getSessionManager().setIsLogin(true);
        openMainScreen();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        signIn.setEnabled(true);
        // Every Volley error, whether a timeout or a server failure, shows this same message.
        message.setText(R.string.network_connection_fail);
    }

    private void openMainScreen() {
        startActivity(new Intent(this, ResideMenuActivity.class));
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        // Finishing removes the splash from the back stack, so Back from the main screen leaves
        // the app.
        finish();
    }
}
