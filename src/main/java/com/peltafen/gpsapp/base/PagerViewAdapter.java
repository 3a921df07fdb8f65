/*
 * Feeds a ViewPager from a list of AbstractView pages. instantiateItem builds a page's layout,
 * adds it to the container and returns the AbstractView as the pager's key. isViewFromObject and
 * destroyItem map that key back to its layout.
 */
package com.peltafen.gpsapp.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class PagerViewAdapter extends PagerAdapter {
    private ArrayList<AbstractView> mPagers;

    public PagerViewAdapter(ArrayList<AbstractView> mPagers) {
        this.mPagers = mPagers;
    }

    @Override
    public int getCount() {
        return mPagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        try {
            // An object that is not an AbstractView logs the cast error and matches no view.
            return view == ((AbstractView) object).getLayout();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AbstractView pagerView = mPagers.get(position);
        // Runs each time this position is instantiated, including when a destroyed page comes
        // back.
        pagerView.createPage();
        container.addView(pagerView.getLayout(), 0);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView(((AbstractView) object).getLayout());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPagers.get(position).getTitle();
    }

    public Object getItem(int position) {
        return mPagers.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page rather than keep the
        // existing ones.
        return POSITION_NONE;
    }
}
