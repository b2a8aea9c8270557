/*
 * Inflates the about page and fills its version line by passing the build's version name as the
 * argument of the about_version format string.
 */
package com.lanmeren;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        TextView version = view.findViewById(R.id.about_version);
        // BuildConfig.VERSION_NAME is the build's versionName; a wrong argument count for
        // about_version would show up only at run time here.
        version.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        return view;
    }
}
