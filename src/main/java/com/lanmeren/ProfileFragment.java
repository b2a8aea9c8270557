/*
 * Shows and edits the passenger's profile with one header button. onViewCreated shows the fields
 * read-only, takes over ResideMenuActivity's edit_profile button and loads the profile from the
 * backend into the fields. The first press of the button enables the fields; the next sends them
 * to the backend and, on success, copies them into the shared Passenger and locks the fields
 * again. onDestroyView hands the button back, and both requests report network failure through
 * onErrorResponse.
 */
package com.lanmeren;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.GetMyProfileResponse;
import com.lanmeren.core.Passenger;

/**
 * Shows the passenger's profile. The header's edit_profile button makes it editable, and pressed
 * again saves it.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, Response.ErrorListener {
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText phone;
    /**
     * While false the fields are disabled and the header reads edit; while true they are enabled
     * and it reads save.
     */
    private boolean editing;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstName = view.findViewById(R.id.profile_first_name);
        lastName = view.findViewById(R.id.profile_last_name);
        email = view.findViewById(R.id.profile_email);
        phone = view.findViewById(R.id.profile_phone);
        // The page opens read-only, whatever was typed in an earlier view.
        setEditing(false);

        // The header button belongs to this page only while it is shown.
        ResideMenuActivity.edit_profile.setVisibility(View.VISIBLE);
        ResideMenuActivity.edit_profile.setOnClickListener(this);

        // The token and device id of the shared passenger authenticate the profile request.
        Passenger passenger = BaseApp.getPassenger();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        Backend.getUserProfile(params, new Response.Listener<GetMyProfileResponse>() {
            @Override
            public void onResponse(GetMyProfileResponse response) {
                // The reply can come after the fragment left its activity; returning then keeps
                // getActivity and the views from being used.
                if (!isAdded()) return;
                if (response.success()) {
                    firstName.setText(response.getfName());
                    lastName.setText(response.getlName());
                    email.setText(response.getEmail());
                    phone.setText(response.getPhone());
                } else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener stops the shared header button from calling into this fragment
        // after its view is gone.
        ResideMenuActivity.edit_profile.setOnClickListener(null);
        ResideMenuActivity.edit_profile.setVisibility(View.GONE);
    }

    /**
     * Keeps the enabled state of all four fields and the header label in step with the editing
     * flag.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        firstName.setEnabled(editing);
        lastName.setEnabled(editing);
        email.setEnabled(editing);
        phone.setEnabled(editing);
        ResideMenuActivity.edit_profile.setText(editing ? R.string.profile_page_save : R.string.profile_page_edit);
    }

    @Override
    public void onClick(View v) {
        // A press while read-only only unlocks the fields; nothing is sent.
        if (!editing) {
            setEditing(true);
            return;
        }

        // Trimmed values are kept final so the reply can store exactly what was sent.
        final String first = firstName.getText().toString().trim();
        final String last = lastName.getText().toString().trim();
        final String mail = email.getText().toString().trim();
        final String mobile = phone.getText().toString().trim();
        final Passenger passenger = BaseApp.getPassenger();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_first_name", first);
        params.add("ent_last_name", last);
        params.add("ent_email", mail);
        params.add("ent_phone", mobile);
        Backend.updateUserProfile(params, new Response.Listener<com.lanmeren.backend.response.Response>() {
            @Override
            public void onResponse(com.lanmeren.backend.response.Response response) {
                if (!isAdded()) return;
                // On failure the fields stay editable, so the passenger can correct them and press
                // save again; the server message is shown either way.
                if (response.success()) {
                    // The rest of the app reads these from the passenger.
                    passenger.setName(first + " " + last);
                    passenger.setEmail(mail);
                    passenger.setMobileNumber(mobile);
                    setEditing(false);
                }
                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Both the load and the save report network failure here.
        if (!isAdded()) return;
        Toast.makeText(getActivity(), R.string.network_connection_fail, Toast.LENGTH_SHORT).show();
    }
}
