/*
 * A ViewPager that ignores the normal setAdapter and installs the adapter kept by storeAdapter
 * only when the view is attached to a window. storeAdapter must therefore be called before
 * attachment; an adapter stored later stays unused until the next attach.
 */
package com.calnevia.jtv.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class NewViewPager extends ViewPager {

    PagerAdapter mPagerAdapter;
    public NewViewPager(Context context) {
        super(context);
    }

    public NewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // once attached, hand the stored adapter to ViewPager's own setAdapter
        super.onAttachedToWindow();
        if (mPagerAdapter != null) {
            super.setAdapter(mPagerAdapter);
        }
    }

    /**
     * Adapters passed here are discarded; only storeAdapter plus a later attach installs one.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // don't call super.setAdapter
    }

    public void storeAdapter(PagerAdapter adapter) {
        this.mPagerAdapter = adapter;
    }

}
