package com.peltafen.gpsapp.base.loadmore;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;

/**
 * The loading row shown at the end of a list while the next page is added. Its view is
 * R.layout.layout_loading_item.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
    }
}
