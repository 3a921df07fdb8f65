/*
 * Shows a single alert summary in a row inflated from a layout resource. The title text comes from
 * GCMServerMark.getKey applied to the alert's warning type, the detail is the alert content, and a
 * count badge is capped for display.
 */
package com.peltafen.gpsapp.gpslibs.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.constant.GCMServerMark;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class AlertShortLayout extends LinearLayout {
    private ExtendedTextView alertTitle;
    private ExtendedTextView alertDetail;
    private ExtendedTextView warningCount;
    private static final int ALERT_COUNT_MAX = 99;

    /**
     * The layout is inflated with a null root, so its XML root layout attributes are dropped; the
     * explicit MATCH_PARENT/WRAP_CONTENT params are set before adding the view.
     */
    @SuppressLint("InflateParams") public AlertShortLayout(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_short_layout, null);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(layout);
        initView(layout);
    }

    private void initView(View layout) {
        alertTitle = (ExtendedTextView) layout.findViewById(R.id.alert_message_title);
        alertDetail = (ExtendedTextView) layout.findViewById(R.id.alert_message_detail);
        warningCount = (ExtendedTextView) layout.findViewById(R.id.alert_message_count);
    }

    /**
     * Initial views must be bound by the constructor first; later calls overwrite all three texts.
     */
    public void updateAlertToView(AlertHistory alertHistory, int count) {
        alertTitle.setText(GCMServerMark.getKey(alertHistory.warningType));
        alertDetail.setText(alertHistory.warningContent);
        // Counts up to 99 show as-is, so 99 shows "99" and 150 shows "99+".
        if (count <= ALERT_COUNT_MAX) {
            warningCount.setText(count + "");
        } else {
            warningCount.setText(ALERT_COUNT_MAX + "+");
        }
    }
}
