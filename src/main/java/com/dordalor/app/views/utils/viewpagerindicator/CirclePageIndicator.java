/*
 * Draws one dot per page of the attached pager and repaints when a page is selected. setViewPager
 * needs a non-null pager; it registers this view as the pager's listener and takes the pager's
 * current page.
 */
package com.dordalor.app.views.utils.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager it is set to, the current page's dot filled white.
 */
public final class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw until a pager with an adapter is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dots are spaced evenly and centred. With height 40, the radius is 10 and the step is 30,
        // so three dots in a width of 200 start at (200 - 60) / 2 = 70 and sit at 70, 100 and 130.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float startX = (getWidth() - step * (count - 1)) / 2f;
        for (int page = 0; page < count; page++) {
            paint.setColor(page == currentPage ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(startX + page * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
