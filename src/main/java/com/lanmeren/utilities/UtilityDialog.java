/*
 * Shows and hides one GPS alert dialog per activity, using the dialog class's simple name as the
 * fragment tag for both lookups. showGpsEnableAlert adds a dialog only when none carries that tag,
 * so repeated calls do not stack copies. closeGpsEnableAlert dismisses whatever fragment holds the
 * tag.
 */
package com.lanmeren.utilities;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanmeren.dialog.GPSAlertDialog;

public class UtilityDialog
{
    public static void showGpsEnableAlert(FragmentActivity activity)
    {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(GPSAlertDialog.class.getSimpleName());

        if (fragment == null)
            GPSAlertDialog.newInstance().show(activity.getSupportFragmentManager(),
                    GPSAlertDialog.class.getSimpleName());

    }

    public static void closeGpsEnableAlert(FragmentActivity activity)
    {
        // The cast assumes the fragment under this tag is a DialogFragment; it does nothing when
        // no fragment is found.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(GPSAlertDialog.class.getSimpleName());
        if(fragment != null)
        {
            fragment.dismiss();
        }
    }
}
