/*
 * Adapts a SparseArray of MenuFilter entries to the drawer's filter list, drawing each row with a
 * title, an icon and a count followed by a label, and painting checked rows in the active colors
 * resolved once in the constructor. setChecked, resetarCheck and resetCount change the shared
 * MenuFilter objects in place. The first two call notifyDataSetChanged, while resetCount leaves
 * redrawing to a later notify.
 */
package com.peltafen.gpsapp.base.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.model.MenuFilter;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class NavigationFilterAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so edits made here and by the owner of the array act on the same entries.
	 */
	private SparseArray<MenuFilter> mList;
	private LayoutInflater inflater;
	private NavigationMenuActivity main;
	private int activeColorItem;
	private int inactiveColorItem;
	private int activeBkgItem;
	private int inactiveBkgItem;
	private int activeDividerLeft;	
	
	public NavigationFilterAdapter(NavigationMenuActivity main, SparseArray<MenuFilter> items) {
		mList = items;
		this.main = main;
		activeColorItem = ContextCompat.getColor(main, R.color.menu_active_item);
		inactiveColorItem = ContextCompat.getColor(main, R.color.menu_inactive_item);
		activeBkgItem = ContextCompat.getColor(main, R.color.nav_item_active_bkg);
		inactiveBkgItem = ContextCompat.getColor(main, R.color.full_transperent);
		activeDividerLeft = ContextCompat.getColor(main, R.color.red_main);
		
		inflater = (LayoutInflater) this.main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Looks up by key, unlike getItem, which goes by index: with keys 3 and 7, getItem(0) returns
	 * key 3's entry while getMenuItem(0) returns null.
	 */
	public MenuFilter getMenuItem(int position) { 
		return mList.get(position);
	}
	
	public MenuFilter getItem(int position) {
		return mList.valueAt(position);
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
		// The line argument is a key, not a list position; a missing key makes get return null and
		// this assignment throw.
		mList.get(line).checked = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Descrição - Desmarca todos os checkbox
	 */
	public void resetarCheck() {
		for (int i= 0; i < mList.size(); i++) {
			mList.valueAt(i).checked = false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Descrição - Limpa a quantidade de itens
	 */
	public void resetCount() {
		// There is no notifyDataSetChanged here, so the list shows the old counts until something
		// else triggers a redraw.
		for (int i= 0; i < mList.size(); i++) {
			mList.valueAt(i).count = 0;
		}
	}
	
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		MenuFilter item = getItem(position);
		
		// Inflates only when there is no recycled row, caching the looked-up child views in a
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.navigation_left_list_item, parent, false);
			
			holder.title = (ExtendedTextView) convertView.findViewById(R.id.title);
			holder.status = (ExtendedTextView) convertView.findViewById(R.id.status);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.dividerLeft = convertView.findViewById(R.id.divider_left);
			holder.dividerBottom = convertView.findViewById(R.id.navigation_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(item.title);
		holder.icon.setImageResource(item.icon);
		// A count of 5 shows as 5, a space, then the car_title string.
		holder.status.setText(item.count + " " + this.main.getResources().getString(R.string.car_title));
		
		// Both branches set every color, so a recycled row never keeps the previous item's
		// highlight; unchecked rows paint the left divider with the transparent background color.
		if (item.checked) {
			holder.title.setTextColor(activeColorItem);
			holder.status.setTextColor(activeColorItem);
			holder.icon.setColorFilter(activeColorItem);
			holder.dividerLeft.setBackgroundColor(activeDividerLeft);
			convertView.setBackgroundColor(activeBkgItem);
		} else {
			holder.title.setTextColor(inactiveColorItem);
			holder.status.setTextColor(inactiveColorItem);
			holder.icon.setColorFilter(inactiveColorItem);
			holder.dividerLeft.setBackgroundColor(inactiveBkgItem);
			convertView.setBackgroundColor(inactiveBkgItem);
		}
		return convertView;
	}
	
	class ViewHolder {
		public ExtendedTextView title;
		public ExtendedTextView status;
		public ImageView icon;
		View dividerLeft;
		View dividerBottom;
	}
}
