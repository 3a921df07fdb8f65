/*
 * Builds the swipeable full-size pages over a list of camera images, with one inflated layout per
 * page showing the zoomable image, address, local time and channel. The fragment creates a new
 * adapter on each grid click, over the whole response list. ViewPager calls instantiateItem to add
 * a page and destroyItem to drop it, and isViewFromObject matches the two because the page object
 * is the view itself.
 */
package com.peltafen.gpsapp.gpslibs.home.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.model.ImageCamera;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.image.TouchImageView;

import java.util.List;

public class VehicleImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<ImageCamera> imageUrls;
    /**
     * Label and fallback text are read once from resources in the constructor rather than for each
     * page.
     */
    private String addressLabel = "";
    private String addressNull = "";

    public VehicleImagePagerAdapter(Context mContext, List<ImageCamera> imageUrls) {
        this.mContext = mContext;
        this.imageUrls = imageUrls;
        addressLabel = this.mContext.getString(R.string.vehicle_detail_address);
        addressNull = this.mContext.getString(R.string.vehicle_detail_address_empty);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public Object instantiateItem(View collection, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.camera_image_detail, null);
        ExtendedTextView addressView = view.findViewById(R.id.camera_image_address);
        TouchImageView imgView = view.findViewById(R.id.camera_image_view);
        ExtendedTextView vehicleImageDateView = view.findViewById(R.id.vehicle_image_date_v);
        ExtendedTextView vehicleImageChannelView = view.findViewById(R.id.vehicle_image_channel_v);
        ImageCamera imageCamera = imageUrls.get(position);
        if (imageCamera != null) {
            // A non-empty address is prefixed with the label; an empty one shows only the fallback
            // text.
            if (!imageCamera.address.isEmpty()) {
                addressView.setText(addressLabel + " " + imageCamera.address);
            } else {
                addressView.setText(addressNull);
            }

            imgView.setImageReview(imageCamera.imageLink);
            // createdDate is in seconds. It is scaled to milliseconds and shifted back by
            // SharedCache's delta, the reverse of the shift applied when the fragment sends its
            // request time.
            vehicleImageDateView.setText(Utils.formatDateTimeShort(imageCamera.createdDate * 1000L - SharedCache.getDeltaTime(), Setting.get().getLocale()));
            vehicleImageChannelView.setText(mContext.getResources().getString(R.string.camera_image_channel) + " " + imageCamera.channel);
            ((ViewPager) collection).addView(view, 0);
        } else {
            // A null entry gets a hidden view that is returned but never added to the pager.
            view.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // A cast failure is logged instead of stopping page removal.
            container.removeView((View) object);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
