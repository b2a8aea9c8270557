/*
 * Supplies a pager with a cover page first, followed by one tutorial page for each Item in
 * content. Positions are shifted by one so that page 1 shows content[0].
 */
package com.lanmeren.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeren.CoverFragment;
import com.lanmeren.R;

public class TestFragmentAdapter extends FragmentPagerAdapter {
    protected Item[] content = new Item[]{};

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
        content = new Item[]
        {
            new Item(R.drawable.support_ride, R.string.ride, R.string.support_ride),
            new Item(R.drawable.support_requestpickup, R.string.request, R.string.support_request),
            new Item(R.drawable.support_rate, R.string.rate, R.string.support_rate)
        };
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0) {
            return CoverFragment.newInstance();
        } else {
            // Position 2 maps to content[1], the request page.
            return TutorialFragment.newInstance(content[position - 1]);
        }
    }

    @Override
    public int getCount() {
        // Three items plus the cover gives 4 pages.
        return content.length + 1;
    }

    class Item {
        int imageResId;
        int nameResId;
        int contentResId;

        public Item(int imageResId, int nameResId, int contentResId) {
            this.imageResId = imageResId;
            this.nameResId = nameResId;
            this.contentResId = contentResId;
        }
    }
}
