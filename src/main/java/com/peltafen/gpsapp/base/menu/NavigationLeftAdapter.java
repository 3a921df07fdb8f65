/*
 * Adapts a List of NavigationItem to the drawer's main menu, using the same row layout as the
 * filter list but hiding its status text. Colors are resolved once in the constructor. setChecked
 * clears every checked flag, marks the row at the given index and refreshes, so right after it
 * returns only that row is highlighted.
 */
package com.peltafen.gpsapp.base.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.List;

public class NavigationLeftAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so changes to the caller's list show up after the next
	 * notifyDataSetChanged.
	 */
	private List<NavigationItem> mList;
	private LayoutInflater inflater;
	private int activeColorItem;
	private int inactiveColorItem;
	private int activeBkgItem;
	private int inactiveBkgItem;
	private int activeDividerLeft;
	
	public NavigationLeftAdapter(NavigationMenuActivity main, List<NavigationItem> itens) {
		mList = itens;
		activeColorItem = ContextCompat.getColor(main, R.color.menu_active_item);
		inactiveColorItem = ContextCompat.getColor(main, R.color.menu_inactive_item);
		activeBkgItem = ContextCompat.getColor(main, R.color.nav_item_active_bkg);
		inactiveBkgItem = ContextCompat.getColor(main, R.color.full_transperent);
		activeDividerLeft = ContextCompat.getColor(main, R.color.red_main);
		
		inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Goes by list index, matching the positions ListView passes in.
	 */
	public NavigationItem getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Descrição - Seta a cor a linha como selecionada
	 * 
	 * @param line: Linha
	 */
	public void setChecked(int line) {
		resetarCheck();
		// An index outside the list throws here, after resetarCheck has already cleared every
		// flag.
		mList.get(line).checked = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Descrição - Desmarca todos os checkbox
	 */
	public void resetarCheck() {
		for (int i= 0; i < mList.size(); i++) {
			mList.get(i).checked = false;
		}
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		NavigationItem item = mList.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates only for a new row; recycled rows reuse the child views cached in the
			// ViewHolder tag.
			convertView = inflater.inflate(R.layout.navigation_left_list_item, parent, false);
			
			holder.title = (ExtendedTextView) convertView.findViewById(R.id.title);
			holder.value = (ExtendedTextView) convertView.findViewById(R.id.status);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.dividerLeft = convertView.findViewById(R.id.divider_left);
			holder.dividerBottom = convertView.findViewById(R.id.navigation_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(item.title);
		holder.icon.setImageResource(item.icon);
		
		// Set to GONE on every bind because the shared layout carries a status view that this menu
		// never fills, so a recycled row never shows it.
		holder.value.setVisibility(View.GONE);
		
		// Only the title, icon, left divider and row background are recolored; both branches set
		// all four, so a recycled row drops the previous item's highlight.
		if (item.checked) {
			holder.title.setTextColor(activeColorItem);
			holder.icon.setColorFilter(activeColorItem);
			holder.dividerLeft.setBackgroundColor(activeDividerLeft);
			convertView.setBackgroundColor(activeBkgItem);
		} else {
			holder.title.setTextColor(inactiveColorItem);
			holder.icon.setColorFilter(inactiveColorItem);
			holder.dividerLeft.setBackgroundColor(inactiveBkgItem);
			convertView.setBackgroundColor(inactiveBkgItem);
		}
		return convertView;
	}
	
	class ViewHolder {
		public ExtendedTextView title;
		public ExtendedTextView value;
		public ImageView icon;
		View dividerLeft;
		View dividerBottom;
	}
}
