/*
 * Pager adapter that builds one page per image path, each showing the image and the description
 * string at the same index. instantiateItem inflates and adds the page view and returns that view
 * as the page key, and destroyItem removes it. isViewFromObject matches by identity, so the key
 * and the view must stay the same object.
 */
package com.peltafen.gpsapp.gpslibs.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;

/**
 * Help adapter.
 */
public class HelpPagerAdapter extends PagerAdapter {
    private String[] imagerViewPager;

    private int[] textHep;

    private Context mContext;

    public HelpPagerAdapter(Context mContext, String[] imagerViewPager, int[] textHep) {

        this.mContext = mContext;
        this.imagerViewPager = imagerViewPager;
        this.textHep = textHep;
    }

    @Override
    public int getCount() {
        // The page count comes from the image array, so textHep needs at least as many entries.
        return imagerViewPager.length;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(View container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view is added to the pager below.
        View itemView = inflater.inflate(R.layout.help_detail_item, null);
        // Locate the views in help_detail_item.xml
        RecyclingImageView image = (RecyclingImageView) itemView.findViewById(R.id.help_content_image);
        TextView description = (TextView) itemView.findViewById(R.id.help_content_description);

        // Capture position and set to the ImageView
        image.setImageReview(imagerViewPager[position]);
        // For position 2 this shows the third image path and the third string id, which in
        // HelpFragment is R.string.help_tracking_three.
        description.setText(textHep[position]);
        // Add help_detail_item.xml to ViewPager
        ((ViewPager) container).addView(itemView, 0);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove help_detail_item.xml from ViewPager
        try {
            // If the cast fails, the exception is printed and the view stays in the container.
            container.removeView((View) object);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
