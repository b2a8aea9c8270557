package com.lanmeren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanmeren.R;

/**
 * Asks to turn location on, with a button to the system's location settings. UtilityDialog shows
 * it while GPS is off and dismisses it when GPS is back.
 */
public class GPSAlertDialog extends DialogFragment {

    public static GPSAlertDialog newInstance() {
        return new GPSAlertDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.gps_alert_title)
                .setMessage(R.string.gps_alert_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
    }
}
