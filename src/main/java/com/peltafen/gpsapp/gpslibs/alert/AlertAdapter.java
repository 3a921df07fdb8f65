/*
 * Shows each AlertHistory as a list row with a title taken from its warning type, the vehicle
 * plate, a tinted type icon and a two-line time. The list passed in is held by reference, so the
 * owner must call notifyDataSetChanged after changing it. Row taps go through the ViewHolder's
 * bind to the OnItemClickListener the caller supplies.
 */
package com.peltafen.gpsapp.gpslibs.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.constant.GCMServerMark;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.ArrayList;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AlertHistory> alertHistories;
    private Context mContext;
    private final OnItemClickListener listener;
    /**
     * Tints for read and unread icons. They are resolved once in the constructor, so each bind
     * only applies a colour filter.
     */
    private int colorRead,colorNotRead;
    AlertAdapter(Context context, ArrayList<AlertHistory> alertHistories, OnItemClickListener listener) {
        this.mContext = context;
        this.alertHistories = alertHistories;
        this.listener = listener;
        colorRead = ContextCompat.getColor(context, R.color.gray_main);
        colorNotRead = ContextCompat.getColor(context,R.color.main_bg);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(mContext).inflate(R.layout.alert_list_item, parent, false);
        return new ViewHolder(inflatedView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates this adapter's own ViewHolder. The check keeps the
        // cast below from failing for any other holder.
        if (holder instanceof ViewHolder) {
            final AlertHistory item = alertHistories.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Binding is redone each time a recycled holder is reused, so the click listener
            // always captures the item at the current position.
            viewHolder.bind(item, listener);
            viewHolder.alertTitle.setText(GCMServerMark.getKey(item.warningType));
            viewHolder.alertContent.setText(item.vehiclePlate);
            // Both branches set the filter because a recycled holder keeps the tint of its
            // previous row.
            if (item.isStateRead)
                viewHolder.imageLeft.setColorFilter(colorRead);
            else viewHolder.imageLeft.setColorFilter(colorNotRead);
            // Chooses the icon by comparing warningType with the listed GCMServerMark ids in
            // order. Any other type falls through to the generic warning icon.
            if (item.warningType == GCMServerMark.srv_overvelocity.getId()) {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_alert_speeding);
            } else if (item.warningType == GCMServerMark.srv_gsmsignalloss.getId()) {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_alert_lost_gsm);
            } else if (item.warningType == GCMServerMark.srv_gpssignalloss.getId()) {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_alert_lost_gps);
            } else if (item.warningType == GCMServerMark.srv_warningfuelchange.getId()) {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_alert_low_power);
            } else if (item.warningType == GCMServerMark.srv_warningBen.getId()) {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_warning_ben);
            } else if (item.warningType == GCMServerMark.srv_warningConcreteMoving.getId()) {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_concrete_moving);
            } else {
                viewHolder.imageLeft.setImageResource(R.drawable.ic_warning);
            }
            // timeStart is scaled from seconds to milliseconds before the cached delta is
            // subtracted. For example, 1,000 becomes 1,000,000 ms minus the delta. The long
            // literal keeps the product from overflowing int.
            viewHolder.alertTime.setText(Utils.formatDateTimeTwoLine(item.timeStart * 1000L- SharedCache.getDeltaTime(), Setting.get().getLocale()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than throwing.
        return alertHistories == null ? 0 : alertHistories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageLeft;
        private ExtendedTextView alertTitle;
        private ExtendedTextView alertContent;
        private ExtendedTextView alertTime;
        ViewHolder(View itemView) {
            super(itemView);
            imageLeft = (ImageView) itemView.findViewById(R.id.alert_list_icon_item);
            alertTitle = (ExtendedTextView) itemView.findViewById(R.id.alert_list_title_item);
            alertContent = (ExtendedTextView) itemView.findViewById(R.id.alert_list_content_item);
            alertTime = (ExtendedTextView) itemView.findViewById(R.id.alert_list_time_item);
        }
        /**
         * Replaces any listener left from the row's previous item, so a tap reports the item bound
         * last.
         */
        void bind(final AlertHistory item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Callback the owner supplies to react when a row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(AlertHistory item);
    }
}
