package com.dordalor.app.views.adapters;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.t;

import com.dordalor.app.views.base.ImageFragment;

import java.util.ArrayList;

public final class ImagePagerAdapter extends t {
    // Fragment showing the image at the given page
    @Override
    public i a(int position) {
        ImageFragment.Factory factory = ImageFragment.Companion;
        // position must be in 0..size-1 of imageUrls. The caller's list is stored without copying.
        Object imageUrl = this.imageUrls.get(position);
        return (i) factory.newInstance((String) imageUrl);
    }

    // Number of pages
    @Override
    public int b() {
        return this.imageUrls.size();
    }

    public ImagePagerAdapter(n fragmentManager, ArrayList<String> imagesList) {
        super(fragmentManager);

        this.imageUrls = imagesList;
    }

    private final ArrayList<String> imageUrls;
}
