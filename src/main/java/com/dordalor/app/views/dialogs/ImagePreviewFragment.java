/*
 * Full-screen dialog that pages through a list of image paths, with a dot indicator when there is
 * more than one. Companion.newInstance stores the path list and a starting position in the
 * arguments. setupViews, which the base class calls once the window is configured, reads them and
 * gives the ViewPager an ImagePagerAdapter backed by child fragments. It then either hides the
 * indicator for a single image, or binds the indicator to the pager and jumps to the starting
 * page. This class keeps its own view cache, and its findCachedView override is also the one the
 * base class's toolbar lookup calls.
 */
package com.dordalor.app.views.dialogs;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import c.c.b.g;
import c.c.b.i;

import com.dordalor.app.R;
import com.dordalor.app.views.adapters.ImagePagerAdapter;
import com.dordalor.app.views.utils.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImagePreviewFragment extends BaseDialogFragment {

    public final static ImagePreviewFragment.Companion Companion = new ImagePreviewFragment.Companion(
            (g) null);
    /**
     * Separate from the base class's map; filled by this class's findCachedView and emptied by its
     * clearViewCache.
     */
    private HashMap viewCache;

    /**
     * Same lookup rule as the base version but against this class's own map, so null results are
     * retried and entries are dropped only through clearViewCache.
     */
    @Override
    public View findCachedView(int resId) {
        if (viewCache == null)
            viewCache = new HashMap();
        else {
            Object obj = viewCache.get(resId);
            if (obj != null) return (View) obj;
        }
        View view = getView();
        if (view == null) return null;
        Object v = view.findViewById(resId);
        viewCache.put(resId, v);
        return (View) v;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialogfragment_image_preview;
    }

    @Override
    public void setupViews() {
        // Without arguments, or without an imagesList entry, the pager gets no adapter.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments == null) i.a();

            ArrayList paths = arguments.getStringArrayList("imagesList");
            if (paths != null) {
                ViewPager pager = (ViewPager) findCachedView(R.id.viewPager);
                i.a(pager, "viewPager");

                // The child fragment manager is used because the pages live inside this dialog
                // fragment.
                pager.setAdapter(
                        (PagerAdapter) (new ImagePagerAdapter(this.getChildFragmentManager(), paths)));
                CirclePageIndicator indicator;
                // Only a list of exactly one image hides the indicator; an empty list takes the
                // other branch, so the indicator shows. With three paths and imagePosition 2, the
                // indicator is shown and bound, and the pager opens on the third page.
                if (1 == paths.size()) {
                    indicator = (CirclePageIndicator) findCachedView(
                            R.id.circlePagerIndicator);
                    if (indicator == null) {
                        i.a();
                    }

                    indicator.setVisibility(View.GONE);
                } else {
                    indicator = (CirclePageIndicator) findCachedView(
                            R.id.circlePagerIndicator);
                    if (indicator == null) {
                        i.a();
                    }

                    indicator.setVisibility(View.VISIBLE);
                    indicator = (CirclePageIndicator) findCachedView(
                            R.id.circlePagerIndicator);
                    if (indicator == null) {
                        i.a();
                    }

                    pager = (ViewPager) findCachedView(R.id.viewPager);
                    if (pager == null) {
                        i.a();
                    }

                    indicator.setViewPager(pager);
                    pager = (ViewPager) findCachedView(R.id.viewPager);
                    if (pager == null) {
                        i.a();
                    }

                    Bundle positionArguments = this.getArguments();
                    if (positionArguments == null) {
                        i.a();
                    }

                    // imagePosition defaults to 0 when absent and is applied only in the
                    // multi-image branch, after the indicator is bound to the pager.
                    pager.setCurrentItem(positionArguments.getInt("imagePosition", 0));
                }
            }
        }

    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }

        /**
         * The list goes into the bundle under imagesList, the key setupViews reads; imagePosition
         * is the zero-based page to open first.
         */
        public static ImagePreviewFragment newInstance(
                ArrayList<String> imagesList, int imagePosition) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagesList", imagesList);
            bundle.putInt("imagePosition", imagePosition);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
