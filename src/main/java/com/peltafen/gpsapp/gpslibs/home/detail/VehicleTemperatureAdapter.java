/*
 * Lists temperature report rows in a RecyclerView and asks for more rows as the user scrolls near
 * the end. The constructor attaches a scroll listener that calls the OnLoadMoreListener once and
 * then stays quiet until setLoaded is called, so the owner must call setLoaded after each page. A
 * null entry in the list stands for the loading row: getItemViewType maps it to a progress view
 * and maps real entries to report rows.
 */
package com.peltafen.gpsapp.gpslibs.home.detail;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.loadmore.LoadingViewHolder;
import com.peltafen.gpsapp.base.loadmore.OnLoadMoreListener;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.ReportTemperature;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.List;

public class VehicleTemperatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item types returned by getItemViewType; onCreateViewHolder builds a holder for these two
     * only.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * True from the moment load-more fires until setLoaded. It is set even with no listener
     * attached, so only setLoaded re-arms the trigger.
     */
    private boolean isLoading;
    /**
     * Number of rows before the end at which load-more fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    private MainActivity main;
    private List<ReportTemperature> temperatures;

    VehicleTemperatureAdapter(MainActivity main, RecyclerView recyclerView, List<ReportTemperature> temperatures) {
        this.main = main;
        this.temperatures = temperatures;

        // The RecyclerView must already have a LinearLayoutManager, or a GridLayoutManager, which
        // extends it, before this adapter is built, because the scroll listener reads it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the last visible row is within five of the end. With 20 rows and row
                // 15 last visible, 20 <= 15 + 5 triggers, while with row 14 it does not.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as the loading row rather than as a report.
        return temperatures.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(main).inflate(R.layout.vehicle_temperatures_item, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(main).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
        // Only reached for a view type that getItemViewType never returns.
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ReportTemperature report = temperatures.get(position);
            ViewHolder itemHolder = (ViewHolder) holder;

            itemHolder.distanceView.setText("" + Utils.formatDistanceTotal(report.totalKm));
            // The degree sign and C go on a second line under the formatted value.
            itemHolder.temperView.setText(Utils.formatDouble(report.temperature) + "\n" + "\u00B0" + "C");
            // Start and end times are in seconds, scaled to milliseconds and shifted back by
            // SharedCache's delta before being formatted to minutes.
            itemHolder.timeStartView.setText(Utils.formatTimeMinute(report.startTime * 1000L - SharedCache.getDeltaTime()));
            itemHolder.timeEndView.setText(Utils.formatTimeMinute(report.endTime * 1000L - SharedCache.getDeltaTime()));
            // Null or empty addresses are set to empty text, so a recycled row does not keep
            // another report's address.
            if (!TextUtils.isEmpty(report.startAddress))
                itemHolder.addressStartView.setText(report.startAddress);
            else
                itemHolder.addressStartView.setText("");

            if (!TextUtils.isEmpty(report.endAddress))
                itemHolder.addressEndView.setText(report.endAddress);
            else
                itemHolder.addressEndView.setText("");
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner runs without a fixed progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return temperatures == null ? 0 : temperatures.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, and bolds the distance and
     * temperature text.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ExtendedTextView distanceView;
        private ExtendedTextView temperView;
        private TextView timeStartView;
        private TextView timeEndView;
        private ExtendedTextView addressStartView;
        private ExtendedTextView addressEndView;

        ViewHolder(View itemView) {
            super(itemView);
            distanceView = (ExtendedTextView) itemView.findViewById(R.id.total_km_view);
            distanceView.setBold();
            temperView = (ExtendedTextView) itemView.findViewById(R.id.temperature_view);
            temperView.setBold();
            timeStartView = (TextView) itemView.findViewById(R.id.time_start_view);
            timeEndView = (TextView) itemView.findViewById(R.id.time_end_view);
            addressStartView = (ExtendedTextView) itemView.findViewById(R.id.address_start_view);
            addressEndView = (ExtendedTextView) itemView.findViewById(R.id.address_end_view);
        }
    }
}
