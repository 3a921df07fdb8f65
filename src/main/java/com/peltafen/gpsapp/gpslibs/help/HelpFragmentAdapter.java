/*
 * List adapter for the help topics, showing one row per entry of arrHelpTitle with the icon at the
 * same index of arrImageLeft. getView reuses recycled rows through a holder stored in the row's
 * tag, so the child views are looked up once per row view.
 */
package com.peltafen.gpsapp.gpslibs.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class HelpFragmentAdapter extends BaseAdapter {

    /**
     * getCount uses this array's length, one entry here, so arrImageLeft needs at least as many
     * entries or getView fails on the missing index.
     */
    private int[] arrHelpTitle = {R.string.help_tracking_title};

    private int[] arrImageLeft = {
            R.drawable.ic_distance};

    private Context mContext;

    public HelpFragmentAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HelpHolder holder;
        // A new row is inflated only when no recycled view is given; otherwise the holder saved in
        // its tag supplies the views.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.help_list_item, parent, false);
            holder = new HelpHolder();
            holder.imageLeft = (ImageView) convertView.findViewById(R.id.help_list_icon_item);
            holder.helpText = (ExtendedTextView) convertView.findViewById(R.id.help_list_content_item);
            convertView.setTag(holder);
        } else {
            holder = (HelpHolder) convertView.getTag();
        }

        holder.helpText.setText(mContext.getResources().getString(arrHelpTitle[position]));
        holder.imageLeft.setVisibility(View.VISIBLE);
        holder.imageLeft.setImageResource(arrImageLeft[position]);
        return convertView;
    }

    @Override
    public int getCount() {

        return arrHelpTitle.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the string resource id, not the text.
        return arrHelpTitle[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    private class HelpHolder {
        ImageView imageLeft;
        ExtendedTextView helpText;
    }
}
