/*
 * Pages through image URLs; each page is an ImageFragment built by ImageFragment.FACTORY from the
 * URL at that position. The state adapter lets off-screen pages be destroyed while keeping their
 * saved state.
 */
package com.dordalor.app.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dordalor.app.views.base.ImageFragment;

import java.util.ArrayList;

public final class ImagePagerAdapter extends FragmentStatePagerAdapter {
    // Fragment showing the image at the given page
    @Override
    public Fragment getItem(int position) {
        ImageFragment.Factory factory = ImageFragment.FACTORY;
        Object imageUrl = this.imageUrls.get(position);
        return factory.newInstance((String) imageUrl);
    }

    // Number of pages
    @Override
    public int getCount() {
        return this.imageUrls.size();
    }

    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<String> imagesList) {
        super(fragmentManager);

        // The list is kept as passed, not copied, so changes the caller makes to it show in
        // getCount.
        this.imageUrls = imagesList;
    }

    private final ArrayList<String> imageUrls;
}
