/*
 * Shows one tutorial page: an image, a title and a text, each drawn from a resource id.
 * newInstance copies those ids into plain fields rather than an arguments bundle.
 * onSaveInstanceState writes them to the saved state, and onCreateView reads them back when the
 * fragment is rebuilt, so they survive a recreation only through that state. A fragment recreated
 * with no saved state starts with all three ids at zero.
 */
package com.lanmeren.utilities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeren.R;

public final class TutorialFragment extends Fragment {
    private static final String KEY_IMAGE = "TutorialFragment:image";
    private static final String KEY_NAME = "TutorialFragment:name";
    private static final String KEY_CONTENT = "TutorialFragment:content";

    private int imageResId;
    private int nameResId;
    private int contentResId;

    public static TutorialFragment newInstance(TestFragmentAdapter.Item content) {
        TutorialFragment fragment = new TutorialFragment();

        fragment.imageResId = content.imageResId;
        fragment.nameResId = content.nameResId;
        fragment.contentResId = content.contentResId;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image key alone stands in for all three, since onSaveInstanceState always writes
        // them together.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_IMAGE)) {
            imageResId = savedInstanceState.getInt(KEY_IMAGE);
            nameResId = savedInstanceState.getInt(KEY_NAME);
            contentResId = savedInstanceState.getInt(KEY_CONTENT);
        }

        View layout = inflater.inflate(R.layout.tutorial, container, false);

        ImageView image = layout.findViewById(R.id.image);
        TextView name = layout.findViewById(R.id.name);
        TextView content = layout.findViewById(R.id.content);

        image.setImageResource(imageResId);
        name.setText(nameResId);
        content.setText(contentResId);

        // The background is fixed here in code, whatever the layout file sets.
        layout.setBackgroundColor(Color.parseColor("#FDFDFD"));

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_IMAGE, imageResId);
        outState.putInt(KEY_NAME, nameResId);
        outState.putInt(KEY_CONTENT, contentResId);
    }
}
