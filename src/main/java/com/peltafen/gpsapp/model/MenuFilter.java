/*
 * Holds one filter menu entry with an id, title, icon, count and selection flags.
 */
package com.peltafen.gpsapp.model;

public class MenuFilter implements Comparable<MenuFilter> {

	public int menuID;
	public String title;
	public int icon;
	public int count;
	public boolean checked = false;
	public int colorSelected = 0;
	public boolean removeSelector = false;

	public MenuFilter(int menuID, String title, int icon, int colorSelected, boolean removeSelector, int count) {
		super();
		this.menuID = menuID;
		this.title = title;
		this.icon = icon;
		this.colorSelected = colorSelected;
		this.removeSelector = removeSelector;
		this.count = count;
	}

	/**
	 * Orders by title with case-sensitive String.compareTo, so sorting a list arranges filters by
	 * title; a null title on either side throws.
	 */
	@Override
	public int compareTo(MenuFilter item) {
		return this.title.compareTo(item.title);
	}

}
