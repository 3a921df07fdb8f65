/*
 * Binds a list of vehicle camera images to a RecyclerView, where a null entry in the list stands
 * for a loading row with a spinning progress bar. A scroll listener added in the constructor calls
 * the load-more listener once the last visible row comes within five rows of the end. It then
 * keeps isLoading true until the caller calls setLoaded, so scrolling starts no second load in the
 * meantime. Each image row shows the address, capture time, channel and a Picasso-loaded picture,
 * and reports taps by position to the click listener.
 */
package com.peltafen.gpsapp.gpslibs.home.detail;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.loadmore.LoadingViewHolder;
import com.peltafen.gpsapp.base.loadmore.OnLoadMoreListener;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.ImageCamera;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * VehicleImageAdapter
 * @FileName: com.peltafen.gpsapp.gpslibs.home.detail
 */
public class VehicleImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Cached by the scroll listener on each scroll and compared against visibleThreshold to decide
     * when to ask for more rows.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is started and cleared only by setLoaded, so the caller must call setLoaded
     * after adding the new items or no further loads happen.
     */
    private boolean isLoading;
    private int visibleThreshold = 5;
    private OnLoadMoreListener mOnLoadMoreListener;
    private MainActivity main;
    private List<ImageCamera> imageCameras;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VehicleImageAdapter(MainActivity main,
                               List<ImageCamera> imageCameras,
                               RecyclerView recyclerView,
                               OnItemClickListener listener) {
        this.main = main;
        this.imageCameras = imageCameras;
        this.listener = listener;
        // The cast requires the RecyclerView to already have a LinearLayoutManager set; any other
        // layout manager makes this constructor throw.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when total <= last visible + 5: with 20 items and row 15 visible, 20 <= 20
                // starts a load. isLoading is set even when no listener is registered.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry is rendered as the loading row, so the caller adds null while loading
        // and removes it once the data arrives.
        return imageCameras.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(main).inflate(R.layout.vehicle_camera_item, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(main).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
        // Only the two view types from getItemViewType ever reach this method, so the null return
        // is not hit by them.
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ImageCamera imageCamera = imageCameras.get(position);
            ViewHolder imageHolder = (ViewHolder) holder;
            // The click handler captures the position at bind time, so it reports the index the
            // row had when it was last bound.
            imageHolder.bind(position, listener);
            if (!TextUtils.isEmpty(imageCamera.address)) {
                imageHolder.addressView.setText(imageCamera.address);
            } else {
                imageHolder.addressView.setText("");
            }
            // createdDate is in seconds; it is turned into milliseconds and shifted by the cached
            // delta, as the detail screen does for its dates.
            imageHolder.imageDateView.setText(Utils.formatTimeMinute(imageCamera.createdDate * 1000L - SharedCache.getDeltaTime()));
            imageHolder.channelView.setText(main.getResources().getString(R.string.camera_image_channel) + " " + imageCamera.channel);
            try {
                // Tagging with the activity groups these requests under it for Picasso. Load
                // failures show ic_image_fail, and so does a request that cannot be built (an
                // empty link).
                Picasso.get().load(imageCamera.imageLink)
                        .placeholder(R.drawable.ic_camera_default)
                        .error(R.drawable.ic_image_fail)
                        .fit()
                        .tag(main)
                        .into(imageHolder.imageView);
            } catch (Exception e) {
                // When building the request throws, any pending load for this recycled view is
                // cancelled so an older image cannot arrive later, and the failure icon is shown.
                Picasso.get().cancelRequest(imageHolder.imageView);
                imageHolder.imageView.setImageResource(R.drawable.ic_image_fail);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the data exists.
        return imageCameras == null? 0 : imageCameras.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding only sets text, images
     * and the click handler.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclingImageView imageView;
        private ExtendedTextView addressView;
        private ExtendedTextView imageDateView;
        private ExtendedTextView channelView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.camera_image_view);
            addressView = itemView.findViewById(R.id.camera_image_address);
            imageDateView = itemView.findViewById(R.id.vehicle_image_date_v);
            channelView = itemView.findViewById(R.id.vehicle_image_channel_v);
        }

        /**
         * A new click listener replaces the previous one on each bind, so a recycled row never
         * reports its earlier position.
         */
        void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }



}
